package app.editor;

import app.graphics.PooledBinding;
import app.scene.AnimatedSprite;
import app.scene.shape.Bounds;
import app.scene.LayerBase;
import neat.crypt.ByteSource;
import neat.geom.transform.Transform;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The tooltip of a widget: a layer of the stage that shows its hover image
 * once the pointer has rested on the widget for the hover delay, and its
 * press image while the widget is held for the press delay; it sits at the
 * widget's position plus an offset.
 */
public class TooltipHandle implements Poolable {

	private static ObjectPool pool = new ObjectPool(TooltipHandle.class);

	private Config host = null;
	private TooltipListener listener = null;
	private Interactive target = null;
	private LayerBase layer = null;
	private ByteSource hoverImage = null;
	private ByteSource pressImage = null;
	private int hoverDelay;
	private int pressDelay;
	private int offsetX;
	private int offsetY;
	private boolean hoverWanted;
	private boolean pressWanted;
	private int waited;
	private ByteSource shown = null;
	/** the area the tooltip answers a touch in (handleTouch), or null */
	private Bounds region = null;
	private boolean enabled = true;

	public static TooltipHandle create(Config host) {
		TooltipHandle tooltip = (TooltipHandle) pool.obtain();
		tooltip.host = host;
		return tooltip;
	}

	public void setListener(TooltipListener value) {
		listener = value;
	}

	/** Takes the tooltip's look from its record and follows the given target. */
	public void init(PooledBinding binding, Interactive value) {
		target = value;
		hoverDelay = binding.enabled;
		pressDelay = binding.visible;
		offsetX = binding.startX;
		offsetY = binding.startY;
		if (binding.firstSource != null) {
			hoverImage = binding.firstSource.copy();
		}
		if (binding.secondSource != null) {
			pressImage = binding.secondSource.copy();
		}
		if (binding.binding != null) {
			layer = host.getStage().createLayer(binding.binding);
			layer.setEnabled(false);
		}
	}

	public void setHoverVisible(boolean value) {
		if (hoverWanted != value) {
			hoverWanted = value;
			waited = 0;
		}
	}

	public void setPressVisible(boolean value) {
		if (pressWanted != value) {
			pressWanted = value;
			waited = 0;
		}
	}

	public void setHighlighted(boolean value) {
		setHoverVisible(value);
	}

	public void setPressed(boolean value) {
		setPressVisible(value);
	}

	public void update(int elapsed) {
		waited += elapsed;
		ByteSource image = null;
		if (pressWanted && waited >= pressDelay) {
			image = pressImage;
		} else if (hoverWanted && waited >= hoverDelay) {
			image = hoverImage;
		}
		show(image);
	}

	private void show(ByteSource image) {
		if (image == shown) {
			return;
		}
		shown = image;
		if (image == null) {
			host.clearActiveTooltip(this);
			if (layer != null) {
				layer.setEnabled(false);
			}
			return;
		}
		host.setActiveTooltip(this);
		if (layer == null) {
			return;
		}
		if (layer instanceof AnimatedSprite) {
			((AnimatedSprite) layer).setModelFromKey(image);
		}
		Transform place = target.getColor();
		place.x.add(offsetX);
		place.y.add(offsetY);
		layer.setTransform(place);
		place.delete();
		layer.setEnabled(true);
	}

	/** Sets the area the tooltip answers a touch in (a copy is kept). */
	public void setRegion(Bounds value) {
		if (region != null) {
			region.delete();
		}
		region = value == null ? null : (Bounds) value.copy();
	}

	public void setEnabled(boolean value) {
		enabled = value;
		if (!enabled) {
			setHoverVisible(false);
		}
	}

	public void setActive(boolean value) {
		setEnabled(value);
	}

	/** A touch at (x, y): in the region of an enabled tooltip it shows its hover. @return whether it did */
	public boolean handleTouch(int x, int y) {
		boolean inside = enabled && region != null && region.contains(x, y);
		setHoverVisible(inside);
		return inside;
	}

	/** The pointer moves while the tooltip shows: it stays. */
	public boolean onPointerMove(int x, int y) {
		return false;
	}

	/** A press while the tooltip shows hides it and goes on to the scene. */
	public boolean onPointerPress(int x, int y) {
		hoverWanted = false;
		pressWanted = false;
		show(null);
		return false;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		waited = 0;
		hoverWanted = false;
		pressWanted = false;
	}

	public void recycle() {
		show(null);
		if (listener != null) {
			listener.detachTooltip(this);
			listener = null;
		}
		host.removeTooltip(this);
		host = null;
		target = null;
		if (layer != null) {
			layer.delete();
			layer = null;
		}
		if (hoverImage != null) {
			hoverImage.delete();
			hoverImage = null;
		}
		if (pressImage != null) {
			pressImage.delete();
			pressImage = null;
		}
		if (region != null) {
			region.delete();
			region = null;
		}
		enabled = true;
	}
}
