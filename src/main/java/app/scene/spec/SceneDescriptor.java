package app.scene.spec;

import neat.crypt.ByteSource;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.Deletable;
import neat.system.ObjectPool;

/**
 * A scene (SceneView.loadScene): its depth projection (renderLayerRef, a
 * RenderSpec) and overlay plane (overlayLayerRef, an OverlaySpec), the
 * selection highlight (highlightKey: the image key its group shows;
 * highlightRef: a sprite record), whether it takes items of the base pass
 * (itemsEnabled) and of the overlay pass (attachedEnabled), the items it
 * starts with (references to ItemSpec records), its headers by pass and kind
 * (SceneHeader records, keyed as SceneView.findConfig reads) and the draw
 * priorities (maxPriority, priorityStep, priorityRange).
 */
public class SceneDescriptor extends Shadow {

	private static ObjectPool pool = new ObjectPool(SceneDescriptor.class);

	public Handle renderLayerRef = null;
	public Handle overlayLayerRef = null;
	public ByteSource highlightKey = null;
	public Handle highlightRef = null;
	public boolean itemsEnabled = false;
	public boolean attachedEnabled = false;
	public DumpList initialItems = null;
	public DumpList headers = null;
	public int maxPriority = 0;
	public int priorityStep = 1;
	public int priorityRange = 1;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Deletable[] owned = { renderLayerRef, overlayLayerRef, highlightKey, highlightRef, initialItems, headers };
		for (int i = 0; i < owned.length; i++) {
			if (owned[i] != null) {
				owned[i].delete();
			}
		}
		renderLayerRef = null;
		overlayLayerRef = null;
		highlightKey = null;
		highlightRef = null;
		itemsEnabled = false;
		attachedEnabled = false;
		initialItems = null;
		headers = null;
		maxPriority = 0;
		priorityStep = 1;
		priorityRange = 1;
		super.recycle();
	}
}
