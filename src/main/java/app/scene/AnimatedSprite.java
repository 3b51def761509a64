package app.scene;

import app.scene.defs.AnimatedSpriteDef;
import app.scene.spec.NodeSpec;
import app.scene.spec.SpriteSpec;
import app.scene.shape.Bounds;
import app.scene.shape.Canvas;
import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Handle;
import neat.geom.Fixed;
import neat.system.ObjectPool;

public class AnimatedSprite extends Sprite
{
	private static ObjectPool poolInstance = null;

	private Animation model = null;
	private boolean ownsModel;
	private ByteSource modelKey = null;
	private boolean useModelSize;
	private boolean useKey;
	private ByteSource overlayKey = null;
	private boolean animated;

	private ByteSource currentKey = null;
	private Animation currentModel = null;
	private boolean dirty;
	private int frameWidth;
	private int frameHeight;
	private Bounds clipRect = null;
	private Bounds boundsRect = null;
	private boolean playing;
	private boolean looping;
	private int playFrame;

	private void loadState()
	{
		clearState();
			
		final AnimatedSpriteDef T = (AnimatedSpriteDef)source;
			
		useModelSize = T.useModelSize;

		final ByteSource modelSource = T.modelKey;

		if (modelSource != null) { setModelFromKey(modelSource); }

		useKey = T.useKey;
		
		final ByteSource overlay = T.overlayKey;

		if (overlay != null) { overlayKey = overlay.copy(); }

		animated = T.animated;

		dirty = true;

		rebuildCurrent();
	}
	
	public void clearState()
	{
		releaseCurrent();
		
		if (model != null)
		{
			if (ownsModel) { model.delete(); }

			model = null;
		}
		if (modelKey != null) { modelKey.delete();  modelKey = null; }
	
		useKey = false;
	
		if (overlayKey != null) { overlayKey.delete();  overlayKey = null; }
	
		animated = false;

		playing = false;
	
		if (clipRect != null) { clipRect.delete();  clipRect = null; }
		
		if (boundsRect != null) { boundsRect.delete();  boundsRect = null; }
		
		refresh();
	}

	public void setModelFromKey(final ByteSource key)
	{
		if(key == null) { return; }
	
		if(modelKey != null && modelKey.equals(key))
		{
			return;
		}
	
		final Animation anim = findLayer(key);

		if(anim == null) { return; }
	
		if(modelKey != null)
		{
			modelKey.delete();
			modelKey = null;
		}
		if(model != null)
		{
			if(ownsModel) { model.delete(); }

			model = null;
		}

		model = anim;

		if(model == null)
		{
			throw new RuntimeException((String)stringTable[0]  +
						   key);
		}
		ownsModel = true;

		if(isNotMasked())
		{
			model.setCached(false);
		}
	
		modelKey = key.copy();
	
		refresh();
	
		updateSizeFromModel();

		refreshAfterChange();
	}

	/** Shows the models under the overlay of the key (none for null). */
	public void setOverlay(final ByteSource key)
	{
		if (overlayKey != null) { overlayKey.delete();  overlayKey = null; }

		if (key != null) { overlayKey = key.copy(); }

		dirty = true;

		rebuildCurrent();
	}

	public void setAnimation(final ByteSource key)
	{
		setModelFromKey(key);
	}

	/** Shows the frame of that name (a model of the sprite's resources). */
	public void setFrame(final ByteSource key)
	{
		setModelFromKey(key);
	}

	public void setImage(final Animation newModel)
	{
		setModel(newModel);
	}

	/** Draws the sprite at that part (0..1) of its full weight. */
	public void setProgress(final float progress)
	{
		setScaleX(progress);
	}

	/** Shows the model of the key. */
	public void select(final ByteSource key)
	{
		setModelFromKey(key);
	}

	/** Shows the model of the key and steps through its frame strip, once or over and over. */
	public void play(final ByteSource key, final boolean loop)
	{
		setModelFromKey(key);
		looping = loop;
		playFrame = 0;
		playing = (model != null);
		setFrameIndex(0);
	}

	protected void onUpdate()
	{
		super.onUpdate();

		if(!playing) { return; }

		final int frameWidth = getBounds().right - getBounds().left;
		final int count = (frameWidth > 0) ? (model.getWidth() / frameWidth) : 1;

		if(++playFrame >= count)
		{
			if(!looping) { playing = false; return; }

			playFrame = 0;
		}
		setFrameIndex(playFrame);
	}

	public void setModel(final Animation newModel)
	{
		if(model != null)
		{
			if(ownsModel) { model.delete(); }

			model = null;
		}
		if(modelKey != null)
		{
			modelKey.delete();
			modelKey = null;
		}

		model = newModel;
		ownsModel = false;

		if(isNotMasked())
		{
			model.setCached(false);
		}
	
		markDirty();
	
		updateSizeFromModel();

		refreshAfterChange();
	}

	public void setModelFromSource(final Handle config)
	{
		if(config == null) { return; }
	
		if(model != null)
		{
			if(ownsModel) { model.delete(); }

			model = null;
		}
		if(modelKey != null)
		{
			modelKey.delete();
			modelKey = null;
		}

		model = host.lookupEntity(config);

		if(model == null)
		{
			throw new  RuntimeException((String)stringTable[0] +
						    config);
		}
		ownsModel = true;

		if(isNotMasked())
		{
			model.setCached(false);
		}
	
		markDirty();
	
		updateSizeFromModel();

		refreshAfterChange();
	}

	public void setModelFromResource(final SpriteSpec modelSource)
	{
		if(modelSource == null) { return; }
	
		if(model != null)
		{
			if(ownsModel) { model.delete(); }

			model = null;
		}
		if(modelKey != null)
		{
			modelKey.delete();
			modelKey = null;
		}

		model = host.createNode(modelSource);

		if(model == null)
		{
			throw new  RuntimeException((String)stringTable[0] +
						    modelSource);
		}

		ownsModel = true;

		if(isNotMasked())
		{
			model.setCached(false);
		}

		markDirty();
	
		updateSizeFromModel();

		refreshAfterChange();
	}

	/** Shows the image the scene draws of the tree; the sprite keeps it. */
	public void setModelFromResource(final NodeSpec modelSource)
	{
		setModel(host.createNode(modelSource));

		ownsModel = true;
	}

	public void setClipRect(final Bounds clip)
	{
		if(clipRect != null)
		{
			if(clip == null) { clipRect.clear(); }
			else
			{
				if (!clip.isValid())  { clipRect.clear(); }
				else
				{
					if(clipRect.sameAs(clip)) { return; }
	
					clipRect.set(clip);
				}
			}
		}
		else
		{
			if(clip == null) { return; }
			else
			{
				if(!clip.isValid()) { return; }
	
				clipRect = (Bounds)clip.copy();
			}
		}
	
		markDirty();
	
		updateSizeFromModel();
	
		rebuildCurrent();
	}

	public void clearBounds()
	{
		setBounds2(null);
	}

	public void setBounds2(final Bounds bounds)
	{
		if(boundsRect != null)
		{
			if(bounds == null) { boundsRect.clear(); }
			else
			{
				if(!bounds.isValid()) { boundsRect.clear(); }
				else
				{
					if(boundsRect.sameAs(bounds)) { return; }

					boundsRect.set(bounds);
				}
			}
		}
		else
		{
			if(bounds == null) { return; }
			else
			{
				if(!bounds.isValid()) { return; }

				boundsRect = (Bounds)bounds.copy();
			}
		}
	
		setClipRect(boundsRect);
	
		markDirty();
	
		updateSizeFromModel();
	
		rebuildCurrent();
	}

	public void setFrameIndex(final int index)
	{
		if(clipRect == null) { clipRect = Bounds.obtain(); }
	
		final Bounds renderRect = getBounds();
		final int _frameWidth = renderRect.right - renderRect.left;
		final int _frameHeight = renderRect.bottom - renderRect.top;
		
		final int left = (index * _frameWidth);
		
		final int top = 0;
	
		final int right = left + _frameWidth;
		final int bottom = top + _frameHeight;
	
		if((clipRect.left == left)        &&
		   (clipRect.top == top)          &&
		   (clipRect.right == right)      &&
		   (clipRect.bottom == bottom)) { return; }
	
		clipRect.set(left, top, right, bottom);
	
		markDirty();
	}

	/** Shows the frame of its strip at time (seconds), the strip run at the board's 30 frames a second. */
	public void setTime(final Fixed time)
	{
		if(model == null) { return; }

		final int frameWidth = getBounds().right - getBounds().left;
		final int count = (frameWidth > 0) ? Math.max(1, model.getWidth() / frameWidth) : 1;

		setFrameIndex((int) (time.toFloat() * 30.0f) % count);
	}

	private void updateSizeFromModel()
	{
		if(model == null) { return; }
	
		if(boundsRect != null && boundsRect.isValid())
		{
			setBounds(boundsRect);
	
			dirty = true;
		}
		else
		{
			if(useModelSize)
			{
				resizeTo(model.getWidth(), model.getHeight());
		
				dirty = true;
			}
		}
	}

	private void refreshAfterChange()
	{
		releaseCurrent();

		rebuildCurrent();
	}

	private void releaseCurrent()
	{
		if(currentKey != null) { currentKey.delete();  currentKey = null; }
	
		if(currentModel != null)
		{
			detachModel();
	
			currentModel.delete();
	
			currentModel = null;
		}
	}

	private void rebuildCurrent()
	{
		if(useKey == false && overlayKey == null)
		{
			if(animated == false) { releaseCurrent(); return; }
		}
	
		if(useKey)
		{
			if(modelKey == null) { return; }
		}
	
		ByteSource key = null;
	
		final ReportBuilder keyBuilder = ReportBuilder.obtain();
	
		if(useKey) { keyBuilder.append(modelKey); }
	
		if(overlayKey != null) { keyBuilder.append(overlayKey); }
	
		if(animated)
		{
			Fixed clock = Fixed.obtain();

			clock.set(getAngle());
			clock.add(45L);
			clock.divide(90L).floor();
			clock.remainder(4L);

			if(clock.isNegative()) { clock.add(4L); }
			
			if(clock.equalsValue(1L)) { keyBuilder.appendText("_s"); }
			else
			{
				if     (clock.equalsValue(2L)) { keyBuilder.appendText("_w"); }
				else if(clock.equalsValue(3L)) { keyBuilder.appendText("_n"); }
				else                           { keyBuilder.appendText("_e"); }
			}
		}
	
		key = keyBuilder.build();
	
		if(key.length() != 0 && !key.equals(currentKey))
		{
			releaseCurrent();

			currentKey = key.copy();
			currentModel = findLayer(key);
		
			if(currentModel == null) { currentKey.delete(); currentKey = null; }
			else
			{
				frameWidth = currentModel.getWidth();
				frameHeight = currentModel.getHeight();
		
				attachModel(currentModel, useModelSize);
			}
			dirty = true;
		}
		else
		{
			if(dirty && currentModel != null)
			{
				attachModel(currentModel, useModelSize);
			}
		}
	
		key.delete();
	
		if(dirty && currentModel != null)
		{
	 		dirty = false;
	
			if(boundsRect != null && boundsRect.isValid())
			{
				applyBounds(boundsRect);
			}
		}
	}

	protected Bounds getClipRegion(final Object obj)
	{
		if(clipRect != null && clipRect.isValid()) { return(clipRect); }
	
		return (super.getClipRegion(obj));
	}

	protected void onAttach()
	{
		super.onAttach();

		loadState();
	}

	protected void onDetach()
	{
		super.onDetach();

		clearState();
	}

	protected void onRefresh()
	{
		super.onRefresh();

		rebuildCurrent();
	}
	 
	protected void drawLayer(final Canvas C,
                                       final neat.geom.paint.Paint M,
                                       final Bounds viewBounds)
	{
		if(model == null) { return; }
	
		final Bounds clip = getDrawBounds();
	
		final int width = clip.right - clip.left;
		final int height = clip.bottom - clip.top;

		drawWithEffects(this, model, C, M, getRotation(),
			  getScaleX(), getScaleY(), width, height,
			  viewBounds);

		return;
	}

	public static AnimatedSprite obtain(final SceneView _host)
	{
		final AnimatedSprite obj = (AnimatedSprite)poolInstance.acquire();
	
		obj.setHost(_host);
	
		return (obj);
	}

	public void delete()
	{
		poolInstance.release(this);
	}
	
	public void reuse()
	{
		super.reuse();
	}
		
	public void recycle()
	{
		super.recycle();
	}
		
	private static Class loaderClass = null;

	private static String[] stringTable = new String[] {
		decode("\u0011\u0014rv3\u001B\u001E>;"),
		decode("\u001E\u000B\"5/\u001C\u001E<~r>\u0015;v=\u000B\u001E6H,\r\u0012&~"),
	};

	static
	{
		loaderClass = loadClass(stringTable[1]);

		poolInstance = new ObjectPool(loaderClass);
	}

	// reverses the XOR masking of the string table entries
	private static String decode(final String text)
	{
		final char[] chars = text.toCharArray();

		for(int i = 0; i < chars.length; i++)
		{
			final int mask;

			switch(i % 5)
			{
				case 0:  mask = 127; break;
				case 1:  mask = 123; break;
				case 2:  mask = 82;  break;
				case 3:  mask = 27;  break;
				default: mask = 92;  break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return (new String(chars).intern());
	}

	static Class loadClass(String name)
	{
		try { return (Class.forName(name)); }
		catch(ClassNotFoundException e) { throw new  NoClassDefFoundError(e.getMessage()); }
	}
}
