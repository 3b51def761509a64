package app.effect2;

import app.editor.Interactive;
import app.editor.TooltipHandle;
import app.graphics.RecyclableSpriteState;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.SceneView;
import app.scene.Sprite;
import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class Button implements Poolable, Interactive
{
	public void advance(int elapsed)
	{
		tickTimers(elapsed);
	}
	public void pause()
	{
	}
	// ------------------------------------------------------------
	// initialization and configuration.
	// ------------------------------------------------------------
	public void setEnabled(boolean enabled)
	{
		if (this.enabled == enabled)
			return;

		this.enabled = enabled;
		updateClip();
	}
	public void resume()
	{
	}
	public void bind(RecyclableSpriteState state)
	{
		release();

		resetListeners();
		reset(state);

		loadClips(state);
		loadBinding(state);
		loadFrame(state);
		bindHandle(state);
	}
	private void release()
	{
		releaseHandle();
		clearFrame();
		releaseClips();
		releaseBinding();
		clearListeners();
		resetState();
	}
	private void loadFrame(RecyclableSpriteState state)
	{
		clearFrame();
		attached = true;

		if (state.resourceRef != null)
		{
			frame = state.resourceRef.buildRegion();
			if (!frame.isValid())
			{
				frame.delete(); frame = null;
			}
		}
	}
	private void clearFrame()
	{
		attached = false;
		if (frame != null)
		{
			frame.delete(); frame = null;
		}
	}
	public void activate()
	{
		attached = true;
		updateState();
	}
	public void deactivate()
	{
		attached = false;
		updateState();
	}
	public void refresh()
	{
		updateState();
	}

	// ------------------------------------------------------------
	// tap events.
	// ------------------------------------------------------------
	public boolean onPress(int x,int y)
	{
		if (frame == null)
			return false;
	
		setArmed(frame.contains(x,y));
		return armed;
	}
	public boolean onTap(int x,int y)
	{
		if (!attached)
			return false;

		if (!animating)
			return false;
			
		if (armed)
		{
			trigger();
			return triggered;
		}
		return false;
	}
	public boolean onTapCancel(int x,int y)
	{
		if (!attached)
			return false;

		if (!animating)
			return false;

		if (armed)
		{
			if (triggered)
			{
				untrigger();
				return false;
			}
		}
		return false;
	}
	// ------------------------------------------------------------
	// rendering.
	// ------------------------------------------------------------
	public boolean render(Bounds viewport)
	{
		if (viewport == null)
			return false;

		viewport.clear();

		if (frame == null)
			return false;

		viewport.add(frame);
		return true;
	}
	// ------------------------------------------------------------
	// transition listeners.
	// ------------------------------------------------------------
	private void resetListeners()
	{
		clearListeners();
		listeners = ObjectList.obtain();
		notified = false;
	}
	private void clearListeners()
	{
		notifyDeactivated();

		if (listeners != null)
		{
			listeners.delete(); listeners = null;
		}
	}
	public void addListener(TransitionListener listener)
	{
		if (listeners == null)
			return;

		if (listeners.contains(listener))
		{
			RuntimeException exception = 
				new RuntimeException(strings[1] + listener);
			throw exception;
		}
		listeners.add(listener);
		if (notified)
		{
			listener.onStart(this);
		}
	}
	public void requireListener(TransitionListener listener)
	{
		if (listeners == null)
			return;

		if (!listeners.remove(listener))
		{
			RuntimeException exception = 
				new RuntimeException(strings[0] + listener);
			throw exception;
		}
	}
	private void notifyDeactivated()
	{
		if (listeners == null)
			return;

		ObjectIterator opposite = listeners.iterator();
		while (opposite.hasNext())
		{
			TransitionListener listener = 
				(TransitionListener)opposite.next();
			listener.onChange(this);
		}
		opposite.delete();
	}
	private void syncListeners()
	{
		if (listeners == null)
			return;

		if (active != notified)
		{
			notified = active;
			ObjectIterator opposite = listeners.iterator();
			while (opposite.hasNext())
			{
				TransitionListener listener = 
					(TransitionListener)opposite.next();
				if (notified)
				{
					listener.onStart(this);
				}
				else
				{
					listener.onStop(this);
				}
			}
			opposite.delete();
		}
	}
	// ------------------------------------------------------------
	// event handling.
	// ------------------------------------------------------------
	private void bindHandle(RecyclableSpriteState state)
	{
		releaseHandle();

		if (state.overlayRef == null)
			return;

		handle = owner.getInput()
			.createHandle(state.overlayRef, this);
	}

	private void releaseHandle()
	{
		if (handle != null)
		{
			handle.delete();
			handle = null;
		}
	}
	private void updateHandle()
	{
		if (handle != null)
		{
			handle.setHighlighted(
				animating &&
				armed &&
				owner.isActiveOnly());

			handle.setPressed(
				animating &&
				triggered &&
				owner.isActiveOnly());
		}
	}
	/** @implem Interactive
	 */
	public SceneView getStage()
	{
		return owner.getEngine();
	}
	/** @implem Interactive
	 */
	public void detachTooltip(TooltipHandle handle)
	{
		if (this.handle == handle)
		{
			this.handle = null;
		}
	}
	// ------------------------------------------------------------
	// state control.
	// ------------------------------------------------------------
	private void reset(RecyclableSpriteState state)
	{
		resetState();
		active = false;
		animating = false;
		hovered = false;
		armed = false;
		triggered = false;
		toggle = state.enabled;
		holdDelay = state.count;
		cycling = false;
		cyclePeriod = state.capacity;
	}
	private void resetState()
	{
		setActive(false);
	}
	public void setActive(boolean active)
	{
		if (this.active != active)
		{
			this.active = active;
			updateState();
		}
	}
	public boolean isActive()
	{
		return active;
	}
	public void setHovered(boolean hovered)
	{
		if (this.hovered != hovered)
		{
			this.hovered = hovered;
			updateState();
		}
	}
	private void updateState()
	{
		// define: state synchronization.
		animating = (active && hovered | armed && attached);
		if (!animating && triggered)
		{
			triggered = false;
		}
		syncListeners();
		updateClip();
		updateHandle();
	}
	private void setArmed(boolean armed)
	{
		if (this.armed != armed)
		{
			this.armed = armed;
			updateState();
		}
	}
	public boolean isArmed()
	{
		return armed;
	}
	private void trigger()
	{
		if (!animating)
			return;
			
		if (!triggered)
		{
			triggered = true;
			notifyBinding();
			if (toggle)
			{
				holdTimer = holdDelay;
			}
			updateState();
			if (toggle)
			{
				if (holdTimer == 0)
				{
					triggered = false;
					updateState();
				}
			}
		}
	}
	private void untrigger()
	{
		if (!animating)
			return;

		if (triggered)
		{
			triggered = false;
			updateState();
		}
	}
	public boolean isTriggered()
	{
		return triggered;
	}
	public void setToggle(boolean toggle)
	{
		if (this.toggle != toggle)
		{
			this.toggle = toggle;
			if (toggle && triggered)
			{
				holdTimer = holdDelay;
			}
			updateClip();
		}
	}
	public void setCycling(boolean cycling)
	{
		if (this.cycling != cycling)
		{
			this.cycling = cycling;
			this.cycleFlag = animating;
			this.cycleTimer = 0;
			updateClip();
		}
	}
	private void tickTimers(int elapsed)
	{
		if (!active)
			return;

		if (triggered)
		{
			if (toggle)
			{
				holdTimer -= elapsed;
				if (holdTimer <= 0)
				{
					triggered = false;
					updateState();
				}
			}
		}
		if (cycling)
		{
			cycleTimer += elapsed;
			if (cycleTimer >= cyclePeriod)
			{
				cycleTimer = 0;
				cycleFlag = !cycleFlag;
				updateClip();
			}
		}
	}
	// ------------------------------------------------------------
	// clip painting.
	// ------------------------------------------------------------
	private void loadClips(RecyclableSpriteState state)
	{
		releaseClips();

		if (state.primaryRef != null)
		{
			audio = owner.getEngine().createLayer(state.primaryRef);
			if (state.auxRef != null)
			{
				Transform fade = state.auxRef.createTransform();
				audio.setTransform(fade); fade.delete();
			}
			audio.setEnabled(false);
		}
		if (state.sizeRef != null)
		{
			idleClip = state.sizeRef.name().copy();
		}
		if (state.offsetRef != null)
		{
			hoverClip = state.offsetRef.name().copy();
		}
		if (state.scaleRef != null)
		{
			pressedClip = state.scaleRef.name().copy();
		}
		if (state.tintRef != null)
		{
			triggeredClip = state.tintRef.name().copy();
		}
		appliedClip = null;
		speed = 1;
		updateClip();
	}
	private void releaseClips()
	{
		appliedClip = null;

		if (idleClip != null)
		{
			idleClip.delete(); idleClip = null;
		}
		if (hoverClip != null)
		{
			hoverClip.delete(); hoverClip = null;
		}
		if (pressedClip != null)
		{
			pressedClip.delete(); pressedClip = null;
		}
		if (triggeredClip != null)
		{
			triggeredClip.delete(); triggeredClip = null;
		}
		if (audio != null)
		{
			audio.delete(); audio = null;
		}
	}
	public void resetSpeed()
	{
		setSpeed(1);
	}
	public void setSpeed(float speed)
	{
		if (this.speed != speed)
		{
			this.speed = speed;
			updateClip();
		}
	}
	private void updateClip()
	{
		if (audio == null)
			return;

		if (!enabled)
		{
			audio.setEnabled(false);
			return;
		}
		// ------------------------------------------------------------
		// define: arrange animation.
		// ------------------------------------------------------------
		ByteSource key = null;

		if (!active || !attached)
		{
			key = idleClip;
		}
		else
		{
			if (triggered)
			{
				key = triggeredClip;
			}
			else if (armed
						|| animating
						|| (cycling && cycleFlag))
			{
				key = pressedClip;
			}
			else
			{
				key = hoverClip;
			}
		}
		boolean defined =
			(key != null &&
			speed != 0);
		// ------------------------------------------------------------
		// apply animation.
		// ------------------------------------------------------------
		if (!defined)
		{
			audio.setEnabled(false);
		}
		else
		{
			audio.setEnabled(true);

			if (audio instanceof Sprite)
			{
				if (speed == 1)
				{
					((Sprite)audio).resetScale();
				}
				else
				{
					((Sprite)audio).setFade(speed);
				}
			}
			if (appliedClip != key)
			{
				appliedClip = key;

				if (key != null)
				{
					if (audio instanceof AnimatedSprite)
					{
						((AnimatedSprite)audio).setModelFromKey(key);
					}
				}
			}
		}
	}
	// ------------------------------------------------------------
	// shadow binding.
	// ------------------------------------------------------------
	private void loadBinding(RecyclableSpriteState state)
	{
		releaseBinding();
		binding = owner.lookupNode(state.shadowRef == null ? null : state.shadowRef.name());
	}
	private void releaseBinding()
	{
		owner.unselect(binding);
		binding = null;
	}
	protected void notifyBinding()
	{
		owner.selectAny(binding);
	}
	// ------------------------------------------------------------
	// recycling.
	// ------------------------------------------------------------
	public static Button obtain(Board owner)
	{
		Button node = (Button)pool.obtain();
		node.owner = owner;
		return node;
	}
	public void delete()
	{
		pool.release(this);
	}
	public void reuse()
	{
		enabled = false;
		attached = false;
		active = false;
	}
	public void recycle()
	{
		release();
		owner.checkBlock(this);
		owner = null;
	}
	// ------------------------------------------------------------
	// pooling.
	// ------------------------------------------------------------
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException exception)
		{
			NoClassDefFoundError error =
				new NoClassDefFoundError(exception.getMessage());

			throw error;
		}
	}
	private static ObjectPool pool;
	private static String strings[];
	private static Class cachedClass;
	static
	{
		String _strings[] = new String[3];
		int index, key;
		char[] chars;

		// each string is decoded with a rolling xor key.
		chars = "Y2!}A[> )JZ/rh@Q>63\u0004".toCharArray();
		index = 0;
		do
		{
			switch (index % 5)
			{
			case 0:		key = 0x35;		break;
			case 1:		key = 0x5b;		break;
			case 2:		key = 0x52;		break;
			case 3:		key = 0x09;		break;
			default:	key = 0x24;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		_strings[0] = new String(chars).intern();

		chars = "Y2!}A[> )EQ?7m\u0004A,;jA\u000F{".toCharArray();
		index = 0;
		do
		{
			switch (index % 5)
			{
			case 0:		key = 0x35;		break;
			case 1:		key = 0x5b;		break;
			case 2:		key = 0x52;		break;
			case 3:		key = 0x09;		break;
			default:	key = 0x24;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		_strings[1] = new String(chars).intern();

		chars = "T+\"'AS=7jP\u0007u\u0010|PA4<".toCharArray();
		index = 0;
		do
		{
			switch (index % 5)
			{
			case 0:		key = 0x35;		break;
			case 1:		key = 0x5b;		break;
			case 2:		key = 0x52;		break;
			case 3:		key = 0x09;		break;
			default:	key = 0x24;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		_strings[2] = new String(chars).intern();

		strings = _strings;
		pool = new ObjectPool(
			(cachedClass != null) ?
				cachedClass : (cachedClass = classForName(strings[2])));
	}
	// ------------------------------------------------------------
	// instance fields.
	// ------------------------------------------------------------
	private Board owner;
	// { ----------------------------------------
	// { initialization.
	// {
	private boolean enabled;
	private boolean attached;
	// }
	// }
	// { ----------------------------------------
	// { graphics.
	// {
	private boolean active;
	private Bounds frame;
	private ObjectList listeners;
	private boolean notified;
	private TooltipHandle handle;
	// }
	// }
	// { ----------------------------------------
	// { interaction.
	// {
	private boolean animating;
	private boolean hovered;
	private boolean armed;
	private boolean triggered;
	private boolean toggle;
	private int holdDelay, holdTimer;
	private boolean cycling;
	private int cyclePeriod, cycleTimer;
	private boolean cycleFlag;
	// }
	// }
	// { ----------------------------------------
	// { painting.
	// {
	private LayerBase audio = null;
	private ByteSource appliedClip = null;
	private ByteSource
				idleClip = null, hoverClip = null,
				pressedClip = null, triggeredClip = null;
	private float speed;
	// }
	// }
	// { ----------------------------------------
	// { shadow binding.
	// {
	private ByteSource binding = null;
	// }
	// }

	/** Sets region to the button's area (as render does). @return false if it has none */
	public boolean applyRegion(Bounds region)
	{
		return render(region);
	}
}
