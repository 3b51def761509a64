/*
 * Draws a sprite's animation models either straight onto a canvas or, in the overlay pass, as
 * recorded layout nodes that get their draw order afterwards. Each overlay frame runs in order:
 * onPrepare moves the last frame's nodes into a reuse buffer, and each draw through
 * drawWithEffects takes a buffered node or a new group and stores it in drawList. onUpdate then
 * replays the list backwards to give each node a blend priority, and destroys buffered nodes that
 * no draw took. The two weights scaleX2 and scaleY2 are loaded from the SpriteDef on attach and
 * feed the factors that models and nodes get.
 */
package app.scene;

import app.scene.defs.SpriteDef;
import app.scene.shape.Bounds;
import app.scene.shape.Canvas;

public abstract class Sprite extends LayerBase
{
	/**
	 * Nodes recorded in this overlay frame, at slots 0 to drawCount-1; recordBuffer holds nodes
	 * from the last flush until a draw reuses them or endRecording destroys them.
	 */
	private neat.crypt.ObjectArray drawList = null;
	private neat.crypt.ObjectList recordBuffer = null;
	private int drawCount;
	/**
	 * Priority the last replay gave its first handled node, which seeds the next replay; it is -1
	 * before any replay.
	 */
	private int firstDrawIndex;
	/**
	 * Replay raises the priority after the nodes at these two indices; a flush resets both to -1.
	 */
	private int firstPassIndex;
	private int lastPassIndex;

	protected float scaleX2;
	protected float scaleY2;

	private void syncFromTarget()
	{
		resetTarget();
		
		SpriteDef T = ((SpriteDef)source);
		
		scaleX2 = T.scaleX2;
		scaleY2 = T.scaleY2;
	}
	
	private void resetTarget()
	{
	}

	/**
	 * Weights 1 and 0; clearAlpha gives the same result.
	 */
	public void resetScale()
	{  
		setScale(1F, 0F);
	}

	public void clearAlpha()
	{
		resetScale();
	}

	public void setAlpha(final float value2)
	{
		setFade(value2);
	}

	/**
	 * Splits one weight into a pair that adds up to 1; for example, 0.25 gives scaleX2 0.25 and
	 * scaleY2 0.75.
	 */
	public void setFade(final float value2)
	{
		setScale(value2, 1F -value2);
	}

	/** Draws the sprite with the two weights given (see setScale). */
	public void setFade(final float value2X, final float value2Y)
	{
		setScale(value2X, value2Y);
	}
	
	public void setScaleX(final float absX)
	{
		setScale(absX, 1F);
	}
	
	/**
	 * Negates the first weight and keeps the second at 1; flipY does the reverse.
	 */
	public void flipX(final float absX)
	{
		setScale(-absX, 1F);
	}
	
	public void flipY(final float absY)
	{
		setScale(1F, -absY);
	}
	
	public void setScale(final float value2X, final float value2Y)
	{
		// Refreshes only when a weight changes, so setting the same values again does not refresh.
		if((scaleX2 != value2X) ||
		   (scaleY2 != value2Y))
		{
			scaleX2 = value2X;
			scaleY2 = value2Y;
			
			refresh();
		}
	}
	
	public float getScaleX2() { return (scaleX2); }
	
	public float getScaleY2() { return (scaleY2); }

	protected final void drawWithEffects(final Object obj, final Animation model, final Canvas canvas,
			final neat.geom.paint.Paint matrix, final float rotation, final float scaleX, final float scaleY,
			final int width, final int height, final Bounds renderRegion)
	{
		// Both flags may hold at once; the draw is then recorded and also rendered.
		if(host.isPassOverlay())
		{
			recordDraw(obj, model, canvas, matrix, rotation, scaleX, scaleY, width, height,
				   renderRegion);
		}
		if(host.isPassFlag())
		{
			renderLayer(obj, model, canvas, rotation, scaleX, scaleY, width, height,
				   host.getPassLayer(), renderRegion);
		}
	}

	private void renderLayer(final Object obj, final Animation model, final Canvas canvas,
				 final float rotation, final float scaleX, final float scaleY,
				 final int width, final int height, final Animation filterLayer,
				 final Bounds viewBounds)
	{
		if(model == null ||
		   canvas == null ||
		   filterLayer == null ||
		   viewBounds == null)
		{
			return;
		}
		if(SceneView.hideLabels) { return; }

		model.setRotation(rotation);
		model.setScale(scaleX, scaleY);

		final float offsetX = model.getFactorX();
		final float offsetY = model.getFactorY();

		// With no object, the model's own X factor is multiplied by the first weight and Y becomes
		// 1 through getOffsetY(null); with an object, both factors come straight from the weights.
		if(obj == null)
		{
			model.setFactor(offsetX * getOffsetX(obj), getOffsetY(obj));
		}
		else
		{
			model.setFactor(getOffsetX(obj), getOffsetY(obj));
		}

		// The crop comes from getClipRegion, which returns null in this class unless a subclass
		// overrides it.
		model.setCrop(getClipRegion(obj));
		model.draw(canvas, filterLayer, viewBounds);

		// restore the model's own factor
		model.setFactor(offsetX, offsetY);
	}

	private void recordDraw(final Object obj, final Animation model, final Canvas canvas,
				final neat.geom.paint.Paint matrix, final float rotation, final float scaleX, final float scaleY,
				final int width, final int height, final Bounds renderRegion)
	{
		if(model == null || canvas == null || renderRegion == null)
		{
			return;
		}
		if(SceneView.hideSprites) { return; }

		LayoutNode node = null;

		// reuse a node released by an earlier flush when one is left
		if(recordBuffer != null && !recordBuffer.isEmpty())
		{
			node = (LayoutNode)recordBuffer.pop();
		}
		if(node == null) { node = host.createGroup(); }
		
		// The node takes slot drawCount, so after the increment drawCount equals the number of
		// recorded nodes.
		drawList.set(drawCount, node);
		drawCount++;

		node.bind(model);
		node.apply(model);
		node.setActive(true);
		
		Bounds captureRegion = getClipRegion(obj);
		
		// An invalid clip counts as none, so the node's crop is cleared.
		if(captureRegion != null)
		{
			if(!captureRegion.isValid()) { captureRegion = null; }
		}
		if(captureRegion == null) { node.clearCrop(); }
		else
		{
			node.setCropRect(captureRegion);
		}

		// The explicit size applies only with no crop and both sizes non-negative; drawAt and
		// drawScaledAt pass -1, so they always take the plain canvas region.
		if(width >= 0 && height >= 0 && captureRegion == null)
		{
			node.setRegionWithSize(canvas, width, height);
		}
		else
		{
			node.setRegion(canvas);
		}
		node.setSizeRegion(canvas);

		final neat.geom.transform.Transform transform = neat.geom.transform.Transform.obtain();
		// The position is the render region's top-left moved by the host view's top-left, and the
		// paint matrix is concatenated when one is given.
		transform.setPosition(renderRegion.left, renderRegion.top);
		
		Bounds zoomBounds = host.getViewBounds();
		
		transform.offsetX.add(zoomBounds.left);
		transform.offsetY.add(zoomBounds.top);
		
		if(matrix != null)
		{
			transform.concat(matrix);
		}
		
		node.setTransform(transform);
		
		transform.delete();

		node.setRotation(rotation);
		node.setScale(scaleX, scaleY);

		final float offsetX = model.getFactorX();
		model.getFactorY();
		
		if(obj == null)
		{
			node.setFactor(offsetX * getOffsetX(obj), getOffsetY(obj));
		}
		else
		{
			node.setFactor(getOffsetX(obj), getOffsetY(obj));
		}
		
		// For example, if the first draw with an object lands in slot 0, firstPassIndex becomes 1;
		// a later object-less draw in slot 3 then sets lastPassIndex to 4.
		if(obj != null)
		{
			if(firstPassIndex < 0) { firstPassIndex = drawCount; }

			onRecordItem(obj, node, drawCount);
		}
		else
		{
			if(lastPassIndex < 0 && firstPassIndex >= 0)
			{
				lastPassIndex = drawCount;
			}
		}
	}

	private void replayRecording()
	{
		if(drawList == null) { return; }

		// Walks from the last recorded node back to the first, starting from the priority the
		// previous replay gave its first handled node.
		int priority = firstDrawIndex;

		firstDrawIndex = -1;

		int firstPass = 1;

		onBeginReplay();

		for(int i2 = (drawCount -1); i2 >= 0; i2--)
		{
			LayoutNode node = (LayoutNode)drawList.get(i2);

			if(firstPass != 0)
			{
				// The host clamps the running priority before it becomes the node's blend mode.
				priority = host.clampPriority(priority);
			}
			node.setBlendMode(priority);

			if(firstDrawIndex < 0) { firstDrawIndex = priority; }

			final int priorityBefore = priority;

			// A subclass may return a new priority that applies to the nodes handled after this
			// one.
			priority = onReplayItem(priority, node, i2);

			if(priority != priorityBefore) { firstPass = 1; }
		
			// Passing a boundary index raises the priority by one for every node handled after it.
			if(i2 == firstPassIndex || i2 == lastPassIndex)
			{
				priority++;
				
				firstPass = 1;
			}
		}
		onEndReplay();
	}

	protected float getOffsetX(final Object obj)  { return (scaleX2); }

	protected float getOffsetY(final Object obj)
	{
		// Object-less draws get a Y factor of 1 instead of the second weight.
		if(obj == null) { return (1F); }

		return (scaleY2);
	}

	protected Bounds getClipRegion(final Object obj) {  return (null); }

	protected void onBeginRecord() {}

	protected void onRecordItem(final Object nodeObj,
			final LayoutNode node, final int recordIndex) { }

	protected void onBeginReplay() {}

	protected int onReplayItem(final int priority,
				   final LayoutNode node,
				   final int recordIndex) { return (priority); }

	protected void onEndReplay() {}

	protected void onAttach()
	{
		super.onAttach();
		
		// The weights are read from the SpriteDef before the draw list is set up.
		syncFromTarget();

		initRecording();
	}

	protected void onDetach()
	{
		super.onDetach();
		
		releaseRecording();
		resetTarget();
	}

	/** Before drawing in the overlay pass, the nodes of the last frame are taken back. */
	protected void onPrepare()
	{
		flushIfEnabled();
	}

	/** After all layers drew, the nodes recorded are given their draw order. */
	protected void onUpdate()
	{
		replayIfEnabled();
		endIfEnabled();
	}

	protected final void flushIfEnabled()
	{
		if (host.isPassOverlay()) { flushRecording(); }
	}

	protected final void endIfEnabled()
	{
		if (host.isPassOverlay()) { endRecording(); }
	}

	protected final void drawScaledAt(final Animation model,
				    final Canvas canvas,
				    final neat.geom.paint.Paint matrix,
				    final float rotation,
				    final float scale,
				    final float absX,
				    final Bounds renderRegion)
	{
		// The scale argument becomes the X scale and absX the Y scale; -1 sizes mean no explicit
		// region size.
		drawWithEffects(null, model, canvas, matrix, rotation, scale, absX,
			  -1, -1, renderRegion);
	}

	protected final void drawAt(final Animation model,
				    final Canvas canvas,
				    final neat.geom.paint.Paint matrix,
				    final Bounds renderRegion)
	{
		drawWithEffects(null, model, canvas, matrix, 0F, 1F, 1F,
			  -1, -1, renderRegion);
	}
	
	protected final void replayIfEnabled()
	{
		if(host.isPassOverlay()) { replayRecording(); }
	}

	protected void drawOnce(final Bounds viewBounds)
	{
		// A pooled canvas clipped to the view draws the host's base layer with this sprite as the
		// object, and is deleted afterwards.
		Canvas canvas = Canvas.obtain();

		canvas.setClip(viewBounds);

		drawWithEffects(this, host.getBaseLayer(), canvas, null, 0F, 1F, 1F, -1, -1,
			  viewBounds);
		canvas.delete();
	}
	
	public void reuse()
	{
		super.reuse();
	}
		
	public void recycle()
	{
		super.recycle();
	}
		
	public abstract void delete();

	protected final void initRecording()
	{
		// Releasing first drops any arrays left from an earlier attach before new ones are
		// obtained.
		releaseRecording();

		drawList = neat.crypt.ObjectArray.obtain();
		recordBuffer = neat.crypt.ObjectList.obtain();

		drawCount = 0;
		firstDrawIndex = -1;
		firstPassIndex = -1;
		lastPassIndex = -1;
	}

	protected final void releaseRecording()
	{
		// onBeginRecord runs before the nodes are dropped, as it also does before a flush.
		onBeginRecord();

		if(drawList != null)
		{
			drawList.deleteAll();
			drawList.delete();
			drawList = null;
		}
		if(recordBuffer != null)
		{
			recordBuffer.destroyAll();
			recordBuffer.delete();
			recordBuffer = null;
		}
	}

	private void flushRecording()
	{
		if(drawList == null) { return; }

		if(drawCount > 0)
		{
			onBeginRecord();

			if(recordBuffer != null)
			{
				// move the recorded nodes over for reuse
				for(int i = 0; i < drawCount; i++)
				{
					recordBuffer.add(drawList.get(i));
				}
				drawList.clear();
			}
			else
			{
				// Without a buffer the nodes are deleted instead of kept.
				drawList.deleteAll();
			}

			drawCount = 0;
		}
		// The pass indices are reset even when nothing was recorded.
		firstPassIndex = -1;
		lastPassIndex = -1;
	}

	private void endRecording()
	{
		if(recordBuffer != null)
		{
			// Runs after replay, so buffered nodes that no draw took this frame are destroyed.
			recordBuffer.destroyAll();
		}
	}
}
