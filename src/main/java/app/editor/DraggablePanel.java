package app.editor;

import app.editor.pool.PanelDef;
import app.pool.BaseShape;
import app.pool.PooledCanvas;
import app.pool.PooledTint;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.scene.Sprite;
import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.geom.vector.Vector2;
import neat.system.ObjectPool;

public class DraggablePanel
extends BasePanel
{
	private static ObjectPool pool;
	private static Class cachedClass;
	private static String[] stringTable;
	private char alignment;
	private int width;
	private LayerBase track;
	private Matrix trackOffset;
	private Bounds trackBounds;
	private LayerBase decreaseButton;
	private Matrix decreaseOffset;
	private ByteSource decreaseAnimation;
	private ByteSource decreaseHoverAnimation;
	private Bounds decreaseBounds;
	private boolean decreaseHovered;
	private LayerBase increaseButton;
	private Matrix increaseOffset;
	private ByteSource increaseAnimation;
	private ByteSource increaseHoverAnimation;
	private Bounds increaseBounds;
	private boolean increaseHovered;
	private LayerBase knob;
	private Matrix trackStartOffset;
	private Matrix trackEndOffset;
	private ByteSource knobAnimation;
	private ByteSource knobHoverAnimation;
	private Bounds knobBounds;
	private Matrix trackStart;
	private Matrix trackEnd;
	private boolean knobHovered;
	private boolean dragging;
	private Vector2 grabOffset;
	private LayerBase label;
	private Matrix labelOffset;
	private ByteSource labelAnimation;
	private ByteSource labelHoverAnimation;
	private Bounds labelBounds;
	private char labelAlignment;
	private boolean labelHovered;
	private Fixed value;
	private Fixed step;
	private boolean listenersNotified;
	private LayerBase caption;
	public Matrix captionOffset;
	public char captionAlignment;
	private ByteSource dragSound;
	private boolean dragSoundPlaying;
	private int dragSoundTimer;
	private Fixed lastSoundValue;
	private ByteSource clickSound;

	static
	{
		String[] table = new String[3];
		table[0] = decode("\u00034(\u0009NM(0@K\u0008)|Z[\u001479\u0013\u000F");
		table[1] = decode("\u00034(\u0009NM(0@K\u0008)|ZG\u000C+9\u0013\u000F");
		table[2] = decode("\u000C+,\u0007J\u00092(F]C\u001F.HH\n:>EJ=:2LC");
		stringTable = table;
		pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(stringTable[2])));
	}

	// XOR-decodes an obfuscated string constant with a repeating five-value key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 109;
					break;
				case 1:
					key = 91;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private void setupSlider(PanelDef paramPanelDef, PooledCanvas paramPooledCanvas)
	{
		releaseSlider();
		this.alignment = '<';
		if ((paramPooledCanvas.alignment != null) && (paramPooledCanvas.alignment.length() > 0)) {
			this.alignment = paramPooledCanvas.alignment.charAt(0);
		}
		this.width = 0;
		if (paramPooledCanvas.trackResource != null)
		{
			this.track = Engine.layers().create(paramPooledCanvas.trackResource);
			this.track.setVisible(false);
		}
		if (paramPooledCanvas.trackOffset != null) {
			this.trackOffset = paramPooledCanvas.trackOffset.build();
		} else {
			this.trackOffset = Matrix.create();
		}
		if (paramPooledCanvas.trackHitArea != null) {
			this.trackBounds = paramPooledCanvas.trackHitArea.buildRegion();
		} else if (this.track != null) {
			this.trackBounds = ((Bounds)this.track.getBounds().copy());
		}
		if (paramPooledCanvas.decreaseResource != null)
		{
			this.decreaseButton = Engine.layers().create(paramPooledCanvas.decreaseResource);
			this.decreaseButton.setVisible(false);
		}
		if (paramPooledCanvas.decreaseOffset != null) {
			this.decreaseOffset = paramPooledCanvas.decreaseOffset.build();
		} else {
			this.decreaseOffset = Matrix.create();
		}
		if (paramPooledCanvas.decreaseAnimation != null) {
			this.decreaseAnimation = paramPooledCanvas.decreaseAnimation.create();
		}
		if (paramPooledCanvas.decreaseHoverAnimation != null) {
			this.decreaseHoverAnimation = paramPooledCanvas.decreaseHoverAnimation.create();
		}
		if (paramPooledCanvas.decreaseHitArea != null) {
			this.decreaseBounds = paramPooledCanvas.decreaseHitArea.buildRegion();
		} else if (this.decreaseButton != null) {
			this.decreaseBounds = ((Bounds)this.decreaseButton.getBounds().copy());
		}
		this.decreaseHovered = false;
		if (paramPooledCanvas.increaseResource != null)
		{
			this.increaseButton = Engine.layers().create(paramPooledCanvas.increaseResource);
			this.increaseButton.setVisible(false);
		}
		if (paramPooledCanvas.increaseOffset != null) {
			this.increaseOffset = paramPooledCanvas.increaseOffset.build();
		} else {
			this.increaseOffset = Matrix.create();
		}
		if (paramPooledCanvas.increaseAnimation != null) {
			this.increaseAnimation = paramPooledCanvas.increaseAnimation.create();
		}
		if (paramPooledCanvas.increaseHoverAnimation != null) {
			this.increaseHoverAnimation = paramPooledCanvas.increaseHoverAnimation.create();
		}
		if (paramPooledCanvas.increaseHitArea != null) {
			this.increaseBounds = paramPooledCanvas.increaseHitArea.buildRegion();
		} else if (this.increaseButton != null) {
			this.increaseBounds = ((Bounds)this.increaseButton.getBounds().copy());
		}
		this.increaseHovered = false;
		if (paramPooledCanvas.knobResource != null)
		{
			this.knob = Engine.layers().create(paramPooledCanvas.knobResource);
			this.knob.setVisible(false);
		}
		if (paramPooledCanvas.trackStartOffset != null) {
			this.trackStartOffset = paramPooledCanvas.trackStartOffset.build();
		} else {
			this.trackStartOffset = Matrix.create();
		}
		if (paramPooledCanvas.trackEndOffset != null) {
			this.trackEndOffset = paramPooledCanvas.trackEndOffset.build();
		} else {
			this.trackEndOffset = Matrix.create();
		}
		if (paramPooledCanvas.knobAnimation != null) {
			this.knobAnimation = paramPooledCanvas.knobAnimation.create();
		}
		if (paramPooledCanvas.knobHoverAnimation != null) {
			this.knobHoverAnimation = paramPooledCanvas.knobHoverAnimation.create();
		}
		if (paramPooledCanvas.knobHitArea != null) {
			this.knobBounds = paramPooledCanvas.knobHitArea.buildRegion();
		} else if (this.knob != null) {
			this.knobBounds = ((Bounds)this.knob.getBounds().copy());
		}
		this.trackStart = ((Matrix)this.trackStartOffset.copy());
		this.trackEnd = ((Matrix)this.trackEndOffset.copy());
		this.knobHovered = false;
		this.dragging = false;
		this.grabOffset = Vector2.create();
		if (paramPanelDef.labelResource != null)
		{
			this.label = Engine.layers().create(paramPanelDef.labelResource);
			this.label.setVisible(false);
		}
		if (paramPanelDef.labelOffset != null) {
			this.labelOffset = paramPanelDef.labelOffset.build();
		} else {
			this.labelOffset = Matrix.create();
		}
		if (paramPanelDef.labelAnimation != null) {
			this.labelAnimation = paramPanelDef.labelAnimation.create();
		}
		if (paramPanelDef.labelHoverAnimation != null) {
			this.labelHoverAnimation = paramPanelDef.labelHoverAnimation.create();
		}
		if (paramPanelDef.labelHitArea != null) {
			this.labelBounds = paramPanelDef.labelHitArea.buildRegion();
		} else if (this.label != null) {
			this.labelBounds = ((Bounds)this.label.getBounds().copy());
		}
		this.labelAlignment = this.alignment;
		if ((paramPanelDef.labelAlignment != null) && (paramPanelDef.labelAlignment.length() > 0)) {
			this.labelAlignment = paramPanelDef.labelAlignment.charAt(0);
		}
		this.labelHovered = false;
		this.value = Fixed.create();
		if (paramPooledCanvas.step != null) {
			this.step = paramPooledCanvas.step.create();
		} else {
			this.step = Fixed.create();
		}
		this.listenersNotified = false;
	}
	private void releaseSlider()
	{
		if (this.track != null)
		{
			this.track.delete();
			this.track = null;
		}
		if (this.trackOffset != null)
		{
			this.trackOffset.delete();
			this.trackOffset = null;
		}
		if (this.trackBounds != null)
		{
			this.trackBounds.delete();
			this.trackBounds = null;
		}
		if (this.decreaseButton != null)
		{
			this.decreaseButton.delete();
			this.decreaseButton = null;
		}
		if (this.decreaseOffset != null)
		{
			this.decreaseOffset.delete();
			this.decreaseOffset = null;
		}
		if (this.decreaseAnimation != null)
		{
			this.decreaseAnimation.delete();
			this.decreaseAnimation = null;
		}
		if (this.decreaseHoverAnimation != null)
		{
			this.decreaseHoverAnimation.delete();
			this.decreaseHoverAnimation = null;
		}
		if (this.decreaseBounds != null)
		{
			this.decreaseBounds.delete();
			this.decreaseBounds = null;
		}
		if (this.increaseButton != null)
		{
			this.increaseButton.delete();
			this.increaseButton = null;
		}
		if (this.increaseOffset != null)
		{
			this.increaseOffset.delete();
			this.increaseOffset = null;
		}
		if (this.increaseAnimation != null)
		{
			this.increaseAnimation.delete();
			this.increaseAnimation = null;
		}
		if (this.increaseHoverAnimation != null)
		{
			this.increaseHoverAnimation.delete();
			this.increaseHoverAnimation = null;
		}
		if (this.increaseBounds != null)
		{
			this.increaseBounds.delete();
			this.increaseBounds = null;
		}
		if (this.knob != null)
		{
			this.knob.delete();
			this.knob = null;
		}
		if (this.trackStartOffset != null)
		{
			this.trackStartOffset.delete();
			this.trackStartOffset = null;
		}
		if (this.trackEndOffset != null)
		{
			this.trackEndOffset.delete();
			this.trackEndOffset = null;
		}
		if (this.knobAnimation != null)
		{
			this.knobAnimation.delete();
			this.knobAnimation = null;
		}
		if (this.knobHoverAnimation != null)
		{
			this.knobHoverAnimation.delete();
			this.knobHoverAnimation = null;
		}
		if (this.knobBounds != null)
		{
			this.knobBounds.delete();
			this.knobBounds = null;
		}
		if (this.trackStart != null)
		{
			this.trackStart.delete();
			this.trackStart = null;
		}
		if (this.trackEnd != null)
		{
			this.trackEnd.delete();
			this.trackEnd = null;
		}
		if (this.grabOffset != null)
		{
			this.grabOffset.delete();
			this.grabOffset = null;
		}
		if (this.label != null)
		{
			this.label.delete();
			this.label = null;
		}
		if (this.labelOffset != null)
		{
			this.labelOffset.delete();
			this.labelOffset = null;
		}
		if (this.labelAnimation != null)
		{
			this.labelAnimation.delete();
			this.labelAnimation = null;
		}
		if (this.labelHoverAnimation != null)
		{
			this.labelHoverAnimation.delete();
			this.labelHoverAnimation = null;
		}
		if (this.labelBounds != null)
		{
			this.labelBounds.delete();
			this.labelBounds = null;
		}
		if (this.value != null)
		{
			this.value.delete();
			this.value = null;
		}
		if (this.step != null)
		{
			this.step.delete();
			this.step = null;
		}
	}
	private void updateSliderVisibility()
	{
		if (!isShown())
		{
			if (this.track != null) {
				this.track.setVisible(false);
			}
			if (this.decreaseButton != null) {
				this.decreaseButton.setVisible(false);
			}
			if (this.increaseButton != null) {
				this.increaseButton.setVisible(false);
			}
			if (this.knob != null) {
				this.knob.setVisible(false);
			}
			if (this.label != null) {
				this.label.setVisible(false);
			}
		}
		else
		{
			if (this.track != null) {
				this.track.setVisible(true);
			}
			if (this.decreaseButton != null) {
				this.decreaseButton.setVisible(true);
			}
			if (this.increaseButton != null) {
				this.increaseButton.setVisible(true);
			}
			if (this.knob != null) {
				this.knob.setVisible(true);
			}
			if (this.label != null) {
				this.label.setVisible(true);
			}
		}
	}
	private void updateSliderAlpha()
	{
		float f1 = getAlpha();

		boolean bool = (f1 != 0.0F) && (isShown());
		if (!bool)
		{
			if (this.track != null) {
				this.track.setVisible(false);
			}
			if (this.decreaseButton != null) {
				this.decreaseButton.setVisible(false);
			}
			if (this.increaseButton != null) {
				this.increaseButton.setVisible(false);
			}
			if (this.knob != null) {
				this.knob.setVisible(false);
			}
			if (this.label != null) {
				this.label.setVisible(false);
			}
			return;
		}
		if (this.track != null)
		{
			this.track.setVisible(true);
			if ((this.track instanceof Sprite))
			{
				Sprite localSprite = (Sprite)this.track;
				if (f1 == 1.0F) {
					localSprite.clearAlpha();
				} else {
					localSprite.setAlpha(f1);
				}
			}
		}
		if (this.decreaseButton != null)
		{
			this.decreaseButton.setVisible(true);
			if ((this.decreaseButton instanceof Sprite))
			{
				Sprite localSprite = (Sprite)this.decreaseButton;
				if (f1 == 1.0F) {
					localSprite.clearAlpha();
				} else {
					localSprite.setAlpha(f1);
				}
			}
		}
		if (this.increaseButton != null)
		{
			this.increaseButton.setVisible(true);
			if ((this.increaseButton instanceof Sprite))
			{
				Sprite localSprite = (Sprite)this.increaseButton;
				if (f1 == 1.0F) {
					localSprite.clearAlpha();
				} else {
					localSprite.setAlpha(f1);
				}
			}
		}
		if (this.knob != null)
		{
			this.knob.setVisible(true);
			if ((this.knob instanceof Sprite))
			{
				Sprite localSprite = (Sprite)this.knob;
				if (f1 == 1.0F) {
					localSprite.clearAlpha();
				} else {
					localSprite.setAlpha(f1);
				}
			}
		}
		if (this.label != null)
		{
			this.label.setVisible(true);
			if ((this.label instanceof Sprite))
			{
				Sprite localSprite = (Sprite)this.label;
				if (f1 == 1.0F) {
					localSprite.clearAlpha();
				} else {
					localSprite.setAlpha(f1);
				}
			}
		}
	}
	private void layoutSlider()
	{
		Matrix sliderTransform = getTransform();
		if (sliderTransform == null) {
			return;
		}
		if (this.alignment == '<') {
			sliderTransform.x.decrease((long)(this.width / 2));
		} else if (this.alignment == '>') {
			sliderTransform.x.increase((long)(this.width / 2));
		}
		Matrix partTransform;
		if (this.track != null)
		{
			partTransform = Matrix.create();
			partTransform.copyFrom(sliderTransform);
			partTransform.concat(this.trackOffset);
			this.track.setTransform(partTransform);
			partTransform.delete();
		}
		if (this.decreaseButton != null)
		{
			partTransform = Matrix.create();
			partTransform.copyFrom(sliderTransform);
			partTransform.concat(this.decreaseOffset);
			this.decreaseButton.setTransform(partTransform);
			partTransform.delete();
		}
		if (this.increaseButton != null)
		{
			partTransform = Matrix.create();
			partTransform.copyFrom(sliderTransform);
			partTransform.concat(this.increaseOffset);
			this.increaseButton.setTransform(partTransform);
			partTransform.delete();
		}
		this.trackStart.copyFrom(this.trackStartOffset);
		this.trackStart.concat(sliderTransform);
		this.trackEnd.copyFrom(this.trackEndOffset);
		this.trackEnd.concat(sliderTransform);
		layoutKnob();
		if (this.label != null)
		{
			partTransform = getTransform();
			if (this.labelAlignment == '<') {
				partTransform.x.decrease((long)(this.width / 2));
			} else if (this.labelAlignment == '>') {
				partTransform.x.increase((long)(this.width / 2));
			}
			partTransform.concat(this.labelOffset);
			this.label.setTransform(partTransform);
			partTransform.delete();
		}
		sliderTransform.delete();
	}
	// places the knob between track start and end according to the current value
	private void layoutKnob()
	{
		if (this.knob != null)
		{
			Matrix localMatrix = Matrix.create();
			localMatrix.copyFrom(this.trackEnd);
			localMatrix.subtract(this.trackStart);
			localMatrix.scale(this.value);
			localMatrix.concat(this.trackStart);
			this.knob.setTransform(localMatrix);
			localMatrix.delete();
		}
	}
	public void setValue(Fixed paramFixed)
	{
		if (this.value.isEqual(paramFixed)) {
			return;
		}
		this.value.copyFrom(paramFixed);
		onValueChanged();
	}
	public void applyOffset(Fixed paramFixed)
	{
		if (paramFixed == null) {
			return;
		}
		paramFixed.copyFrom(this.value);
	}
	private void onValueChanged()
	{
		// keep the value within [0, 1]
		if (this.value.isNegative()) {
			this.value.set(0L);
		} else if (this.value.exceeds(1L)) {
			this.value.set(1L);
		}
		updateDragSound();
		layoutKnob();
		this.listenersNotified = false;
		notifyListeners();
	}
	private Fixed valueAt(int x, int y)
	{
		Fixed localFixed = Fixed.create();
		Vector3 localSegment = Vector3.create();
		localSegment.copyFrom(this.trackEnd);
		localSegment.subtract(this.trackStart);
		if (localSegment.x.isGreaterThan(localSegment.y))
		{
			localFixed.set((long)x).offsetBy(Fixed.of(0, 5)).subtract(this.trackStart.x);
			if (this.dragging) {
				localFixed.add(this.grabOffset.x);
			}
			localFixed.divide(localSegment.x);
		}
		else
		{
			localFixed.set((long)y).offsetBy(Fixed.of(0, 5)).subtract(this.trackStart.y);
			if (this.dragging) {
				localFixed.add(this.grabOffset.y);
			}
			localFixed.divide(localSegment.y);
		}
		localSegment.delete();
		return localFixed;
	}
	private void updateHover()
	{
		int i = getPointerX();
		int j = getPointerY();
		boolean bool = isEnabled();
		boolean wasDecreaseHovered = this.decreaseHovered;
		boolean wasIncreaseHovered = this.increaseHovered;
		boolean wasKnobHovered = this.knobHovered;
		boolean wasLabelHovered = this.labelHovered;
		if (!bool) {
			this.dragging = false;
		}
		if (this.dragging)
		{
			this.decreaseHovered = false;
			this.increaseHovered = false;
			this.knobHovered = true;
			this.labelHovered = false;
			if (this.knob != null)
			{
				Fixed localFixed = valueAt(i, j);
				setValue(localFixed);
				localFixed.delete();
			}
		}
		else
		{
			boolean handled = false;
			this.decreaseHovered = false;
			this.increaseHovered = false;
			this.knobHovered = false;
			this.labelHovered = false;
			if ((!handled) && (this.knob != null) && (bool) && (hitTest(i, j, this.knob, this.knobBounds)))
			{
				this.knobHovered = true;
				handled = true;
			}
			if ((!handled) && (this.label != null) && (bool) && (hitTest(i, j, this.label, this.labelBounds)))
			{
				this.labelHovered = true;
				handled = true;
			}
			if ((!handled) && (this.decreaseButton != null) && (bool) && (hitTest(i, j, this.decreaseButton, this.decreaseBounds)))
			{
				this.decreaseHovered = true;
				handled = true;
			}
			if ((!handled) && (this.increaseButton != null) && (bool) && (hitTest(i, j, this.increaseButton, this.increaseBounds)))
			{
				this.increaseHovered = true;
				handled = true;
			}
		}

		AnimatedSprite localSprite;

		if ((this.decreaseHovered != wasDecreaseHovered) && (this.decreaseButton != null) && ((this.decreaseButton instanceof AnimatedSprite)))
		{
			localSprite = (AnimatedSprite)this.decreaseButton;
			if ((this.decreaseHovered) && (this.decreaseHoverAnimation != null)) {
				localSprite.setAnimation(this.decreaseHoverAnimation);
			} else if (this.decreaseAnimation != null) {
				localSprite.setAnimation(this.decreaseAnimation);
			}
		}
		if ((this.increaseHovered != wasIncreaseHovered) && (this.increaseButton != null) && ((this.increaseButton instanceof AnimatedSprite)))
		{
			localSprite = (AnimatedSprite)this.increaseButton;
			if ((this.increaseHovered) && (this.increaseHoverAnimation != null)) {
				localSprite.setAnimation(this.increaseHoverAnimation);
			} else if (this.increaseAnimation != null) {
				localSprite.setAnimation(this.increaseAnimation);
			}
		}
		if ((this.knobHovered != wasKnobHovered) && (this.knob != null) && ((this.knob instanceof AnimatedSprite)))
		{
			localSprite = (AnimatedSprite)this.knob;
			if ((this.knobHovered) && (this.knobHoverAnimation != null)) {
				localSprite.setAnimation(this.knobHoverAnimation);
			} else if (this.knobAnimation != null) {
				localSprite.setAnimation(this.knobAnimation);
			}
		}
		if ((this.labelHovered != wasLabelHovered) && (this.label != null) && ((this.label instanceof AnimatedSprite)))
		{
			localSprite = (AnimatedSprite)this.label;
			if ((this.labelHovered) && (this.labelHoverAnimation != null)) {
				localSprite.setAnimation(this.labelHoverAnimation);
			} else if (this.labelAnimation != null) {
				localSprite.setAnimation(this.labelAnimation);
			}
		}
		updateDragSound();
	}
	private void handleDragStart(boolean primary, boolean secondary, int x, int y)
	{
		if ((primary) && (this.knob != null) && (hitTest(x, y, this.knob, this.knobBounds)))
		{
			this.dragging = true;
			this.grabOffset.x.set(this.knob.getTransform().getX()).decrease((long)x).divide(Fixed.of(0, 5));
			this.grabOffset.y.set(this.knob.getTransform().getY()).decrease((long)y).divide(Fixed.of(0, 5));
		}
		updateHover();
	}
	private void handleDragEnd(boolean primary, boolean secondary, int x, int y)
	{
		if (primary) {
			this.dragging = false;
		}
		updateHover();
	}
	private boolean handleClick(int x, int y)
	{
		if (this.dragging) {
			return true;
		}
		boolean b = false;
		if ((!b) && (this.track != null) && (hitTest(x, y, this.track, this.trackBounds)))
		{
			Fixed localFixed = valueAt(x, y);
			setValue(localFixed);
			localFixed.delete();
			b = true;
		}
		if ((!b) && (this.label != null) && (hitTest(x, y, this.label, this.labelBounds)))
		{
			b = onLabelClicked();
		}
		if ((!b) && (this.decreaseButton != null) && (hitTest(x, y, this.decreaseButton, this.decreaseBounds)))
		{
			this.value.subtract(this.step);
			onValueChanged();
			b = true;
		}
		if ((!b) && (this.increaseButton != null) && (hitTest(x, y, this.increaseButton, this.increaseBounds)))
		{
			this.value.add(this.step);
			onValueChanged();
			b = true;
		}
		updateHover();
		if (b) {
			playClickSound();
		}
		return b;
	}
	// tests a point, taken relative to the layer's position, against its hit area
	private boolean hitTest(int x, int y, LayerBase paramLayerBase, Bounds paramBounds)
	{
		if (paramLayerBase != null)
		{
			x -= paramLayerBase.getX();
			y -= paramLayerBase.getY();
		}
		if (!isEnabled()) {
			return false;
		}
		if ((paramBounds != null) && (paramBounds.contains(x, y))) {
			return true;
		}
		return false;
	}
	private void notifyListeners()
	{
		if (this.listenersNotified) {
			return;
		}
		this.listenersNotified = true;
		ObjectIterator localObjectIterator = children();
		while (localObjectIterator.hasNext())
		{
			BodyListener localBodyListener = (BodyListener)localObjectIterator.next();
			if ((localBodyListener instanceof WidgetListener)) {
				((WidgetListener)localBodyListener).onSliderChanged(this, this.value);
			}
		}
		localObjectIterator.delete();
	}
	private void notifyListener(BodyListener paramBodyListener)
	{
		if ((paramBodyListener instanceof WidgetListener)) {
			((WidgetListener)paramBodyListener).onSliderChanged(this, this.value);
		}
	}
	private void setupCaption(PanelDef paramPanelDef, PooledCanvas paramPooledCanvas)
	{
		releaseCaption();
		if (paramPanelDef.captionResource != null)
		{
			this.caption = Engine.layers().create(paramPanelDef.captionResource);
			this.caption.setVisible(false);
		}
		if (paramPanelDef.captionOffset != null) {
			this.captionOffset = paramPanelDef.captionOffset.build();
		} else {
			this.captionOffset = Matrix.create();
		}
		this.captionAlignment = '<';
		if ((paramPanelDef.captionAlignment != null) && (paramPanelDef.captionAlignment.length() > 0)) {
			this.captionAlignment = paramPanelDef.captionAlignment.charAt(0);
		}
		layoutCaption();
	}
	private void releaseCaption()
	{
		if (this.caption != null)
		{
			this.caption.delete();
			this.caption = null;
		}
		if (this.captionOffset != null)
		{
			this.captionOffset.delete();
			this.captionOffset = null;
		}
	}
	private void updateCaptionVisibility()
	{
		if (this.caption == null) {
			return;
		}
		if (!isShown())
		{
			this.caption.setVisible(false);
			return;
		}
		this.caption.setVisible(true);
		layoutCaption();
	}
	private void updateCaptionAlpha()
	{
		if (this.caption == null) {
			return;
		}
		float f1 = getAlpha();

		boolean bool = (f1 != 0.0F) && (isShown());
		if (!bool)
		{
			this.caption.setVisible(false);
			return;
		}
		this.caption.setVisible(true);
		if ((this.caption instanceof Sprite)) {
			((Sprite)this.caption).setAlpha(f1);
		}
	}
	private void layoutCaption()
	{
		Matrix captionTransform = getTransform();
		if (captionTransform == null) {
			return;
		}
		if (this.caption == null)
		{
			captionTransform.delete();
			return;
		}
		Bounds localBounds = this.caption.getBounds();

		int i = localBounds.right - localBounds.left;
		if (this.captionAlignment == '<') {
			captionTransform.x.decrease((long)(i + this.width / 2));
		} else if (this.captionAlignment == '>') {
			captionTransform.x.increase((long)(this.width / 2));
		}
		captionTransform.concat(this.captionOffset);
		if (this.caption != null) {
			this.caption.setTransform(captionTransform);
		}
		captionTransform.delete();
	}
	private void setupSound(PanelDef paramPanelDef, PooledCanvas paramPooledCanvas)
	{
		releaseSound();
		if (paramPooledCanvas.dragSound != null) {
			this.dragSound = paramPooledCanvas.dragSound.create();
		}
		this.dragSoundPlaying = false;
		this.dragSoundTimer = 0;
		this.lastSoundValue = Fixed.create();
		if (this.value != null) {
			this.lastSoundValue.copyFrom(this.value);
		}
		if (paramPooledCanvas.clickSound != null) {
			this.clickSound = paramPooledCanvas.clickSound.create();
		}
	}
	private void releaseSound()
	{
		stopDragSound();
		if (this.dragSound != null)
		{
			this.dragSound.delete();
			this.dragSound = null;
		}
		if (this.lastSoundValue != null)
		{
			this.lastSoundValue.delete();
			this.lastSoundValue = null;
		}
		if (this.clickSound != null)
		{
			this.clickSound.delete();
			this.clickSound = null;
		}
	}
	protected void updateDragSound()
	{
		if (!this.dragging) {
			stopDragSound();
		} else {
			if (this.value == null) {
				return;
			}
			if (!this.lastSoundValue.isEqual(this.value))
			{
				this.lastSoundValue.copyFrom(this.value);
				if (this.dragSoundTimer < 80) {
					this.dragSoundTimer += 80;
				}
				startDragSound();
			}
		}
	}
	private void startDragSound()
	{
		if (this.dragSoundPlaying) {
			return;
		}
		if (this.dragSound != null)
		{
			Engine.audio.play(this.dragSound);
			this.dragSoundPlaying = true;
		}
	}
	private void stopDragSound()
	{
		if (!this.dragSoundPlaying) {
			return;
		}
		this.dragSoundPlaying = false;
		if (this.dragSound != null) {
			Engine.audio.stop(this.dragSound);
		}
	}
	private void playClickSound()
	{
		if (this.dragSoundPlaying) {
			return;
		}
		if (this.clickSound != null) {
			Engine.audio.play(this.clickSound);
		} else {
			playDefaultClickSound();
		}
	}
	private void tickDragSound(int paramInt)
	{
		if (!this.dragSoundPlaying) {
			return;
		}
		if (this.dragSoundTimer > 0)
		{
			this.dragSoundTimer -= paramInt;
			if (this.dragSoundTimer <= 20)
			{
				this.dragSoundTimer = 0;
				stopDragSound();
			}
		}
	}
	protected boolean onLabelClicked()
	{
		return false;
	}
	protected void setSize(int width, int height)
	{
		super.setSize(width, height);
		this.width = width;
	}
	protected void bindDefinition(BaseShape paramDef, PooledTint paramStyle)
	{
		super.bindDefinition(paramDef, paramStyle);
		if (!(paramDef instanceof PanelDef)) {
			throw new RuntimeException(new StringBuffer(stringTable[1]).append(paramDef).toString());
		}
		PanelDef localPanelDef = (PanelDef)paramDef;
		if (!(paramStyle instanceof PooledCanvas)) {
			throw new RuntimeException(new StringBuffer(stringTable[0]).append(paramStyle).toString());
		}
		PooledCanvas localPooledCanvas = (PooledCanvas)paramStyle;
		setupSlider(localPanelDef, localPooledCanvas);
		setupSound(localPanelDef, localPooledCanvas);
		setupCaption(localPanelDef, localPooledCanvas);
	}
	protected void onDispose()
	{
		releaseCaption();
		releaseSlider();
		releaseSound();
		super.onDispose();
	}
	protected void onActivate()
	{
		super.onActivate();
		updateSliderAlpha();
		updateCaptionAlpha();
	}
	protected void onDeactivate()
	{
		super.onDeactivate();
		updateSliderVisibility();
		updateCaptionVisibility();
	}
	protected void onLayout()
	{
		super.onLayout();
		layoutSlider();
		layoutCaption();
	}
	protected void onUpdate()
	{
		super.onUpdate();
		updateHover();
	}
	protected void onResize(int x, int y)
	{
		super.onResize(x, y);
		updateHover();
	}
	protected void onPointerDown(int x, int y)
	{
		super.onPointerDown(x, y);
		handleClick(x, y);
	}
	protected void onDragStart(boolean primary, boolean secondary, int x, int y)
	{
		super.onResize(x, y);
		handleDragStart(primary, secondary, x, y);
	}
	protected void onDragEnd(boolean primary, boolean secondary, int x, int y)
	{
		super.onPointerDown(x, y);
		handleDragEnd(primary, secondary, x, y);
	}
	protected void onTick(int paramInt)
	{
		super.onTick(paramInt);
		tickDragSound(paramInt);
	}
	protected void onRefresh()
	{
		super.onRefresh();
	}
	protected void onChildAdded(BodyListener paramBodyListener)
	{
		super.onChildAdded(paramBodyListener);
		notifyListener(paramBodyListener);
	}
	protected void onNotify()
	{
		super.onNotify();
		notifyListeners();
	}
	public static DraggablePanel obtain(Actor paramPoint)
	{
		DraggablePanel localDraggablePanel = (DraggablePanel)pool.acquire();

		localDraggablePanel.init(paramPoint);
		return localDraggablePanel;
	}
	public void delete()
	{
		pool.release(this);
	}
	static Class loadClass(String paramString)
	{
		try
		{
			return Class.forName(paramString);
		}
		catch (ClassNotFoundException localClassNotFoundException)
		{
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}
}
