package app.graphics;

import app.effect2.graphics.KeyedSpecMap;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.system.ObjectPool;
import neat.util.data.ValueMap;

/**
 * A scene style of the board (Board.loadScene): the scene and the records the
 * board is built from (override drawer, toggles, stage, active edit with its
 * movement and paths, panel, scene meta, slot list, slot cells, steps), the
 * marker groups, its actions, the offsets and padding of its slots, its
 * title and index, and the mappings of its setting names to values.
 */
public class StyleRef extends Shadow {

	private static ObjectPool pool = new ObjectPool(StyleRef.class);

	public Handle sceneRef = null;
	public Handle overrideRef = null;
	public Handle recordRef = null;
	public Handle sectionRef = null;
	public Handle handlerRef = null;
	public Movement handlerParam = null;
	public Handle handlerOption = null;
	public Handle rootRef = null;
	public Handle metaRef = null;
	public Handle slotListRef = null;
	public Handle slotRecordRef = null;
	public Handle stepRef = null;
	public Handle baseGroupRef = null;
	public Handle linkGroupRef = null;
	public ByteSource tagKey = null;
	public ByteSource title = null;
	public KeyedSpecMap actions = null;
	public ValueMap mappings = null;
	public int offsetX;
	public int offsetY;
	public int padX;
	public int padY;
	public int slotDepth;
	public int index;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public void recycle() {
		Shadow[] records = { handlerParam, actions, mappings };
		for (int i = 0; i < records.length; i++) {
			if (records[i] != null) {
				records[i].delete();
			}
		}
		Handle[] refs = { sceneRef, overrideRef, recordRef, sectionRef, handlerRef, handlerOption, rootRef, metaRef,
				slotListRef, slotRecordRef, stepRef, baseGroupRef, linkGroupRef };
		for (int i = 0; i < refs.length; i++) {
			if (refs[i] != null) {
				refs[i].delete();
			}
		}
		if (tagKey != null) {
			tagKey.delete();
		}
		if (title != null) {
			title.delete();
		}
		sceneRef = overrideRef = recordRef = sectionRef = handlerRef = handlerOption = rootRef = metaRef = null;
		slotListRef = slotRecordRef = stepRef = baseGroupRef = linkGroupRef = null;
		handlerParam = null;
		actions = null;
		mappings = null;
		tagKey = title = null;
		offsetX = offsetY = padX = padY = slotDepth = index = 0;
		super.recycle();
	}
}
