/*
 * Holds the label and caption resources of a slider record, builds the slider widget for an actor,
 * and returns the record to its pool. Its fields are filled from outside the class; recycle
 * deletes each field that is set and clears it, then runs the base record's cleanup.
 */
package app.editor.pool;

import app.editor.Actor;
import app.editor.DraggablePanel;
import app.editor.NativeWidget;
import app.pool.BaseShape;
import app.resource.RectangleClip;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.VectorHandle;
import neat.system.ObjectPool;

/**
 * The record of a slider (app.editor.DraggablePanel), beside its style
 * (app.pool.PooledCanvas): its label (layer, offset, images, hit area,
 * alignment) and its caption (layer, offset, alignment).
 */
public class PanelDef extends BaseShape {

	private static ObjectPool pool = new ObjectPool(PanelDef.class);

	/**
	 * Each of these nine fields is owned by the record: recycle deletes whichever ones are set.
	 */
	public Handle labelResource = null;
	public VectorHandle labelOffset = null;
	public ByteSource labelAnimation = null;
	public ByteSource labelHoverAnimation = null;
	public RectangleClip labelHitArea = null;
	public ByteSource labelAlignment = null;
	public Handle captionResource = null;
	public VectorHandle captionOffset = null;
	public ByteSource captionAlignment = null;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	/**
	 * Returns a slider obtained for the actor; none of this record's fields are read here.
	 */
	public NativeWidget build(Actor actor) {
		return DraggablePanel.obtain(actor);
	}

	public void release() {
		pool.release(this);
	}

	/**
	 * Each field is checked for null because any of them may be unset. Setting it to null
	 * afterwards stops a reused record from deleting the same object a second time.
	 */
	public void recycle() {
		if (labelResource != null) {
			labelResource.delete();
			labelResource = null;
		}
		if (labelOffset != null) {
			labelOffset.delete();
			labelOffset = null;
		}
		if (labelAnimation != null) {
			labelAnimation.delete();
			labelAnimation = null;
		}
		if (labelHoverAnimation != null) {
			labelHoverAnimation.delete();
			labelHoverAnimation = null;
		}
		if (labelHitArea != null) {
			labelHitArea.delete();
			labelHitArea = null;
		}
		if (labelAlignment != null) {
			labelAlignment.delete();
			labelAlignment = null;
		}
		if (captionResource != null) {
			captionResource.delete();
			captionResource = null;
		}
		if (captionOffset != null) {
			captionOffset.delete();
			captionOffset = null;
		}
		if (captionAlignment != null) {
			captionAlignment.delete();
			captionAlignment = null;
		}
		// The base record's cleanup runs last, after this record's own fields are freed.
		super.recycle();
	}
}
