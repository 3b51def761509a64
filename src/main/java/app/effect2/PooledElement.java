package app.effect2;

import app.scene.LayerBase;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.calc.VectorMath;
import neat.geom.space.Frame;
import neat.geom.space.Frame;
import neat.geom.linear.Vector3;

public abstract class PooledElement extends LinkedEffectNode {
	private static String[] strings = new String[] { decode("\u0000T\u00148\u0010NW\u0009k\u0005\u000BU\u0005jKN"), decode("\u000BW\u0005u\u0014\u0000O@p\u0010\u001D\u001B\u000EwQ\u001EZ\u0014pKN"), decode("\u000BW\u0005u\u0014\u0000O@y\u001D\u001C^\u0001|\u0008NI\u0005\u007F\u0018\u001DO\u0005j\u0014\n") };
	private static final int maxCounter = 500;
	private static final int maxStep = 100;
	protected EffectRegistry manager = null;
	protected int managerIndex;
	protected boolean visible;
	protected Fixed translation = null;
	protected Fixed scale = null;
	protected Frame transform = null;
	private boolean active;
	private boolean pending;
	private boolean paused;
	private Fixed position = null;
	private Fixed velocity = null;
	private Fixed damping = null;
	private Fixed gravity = null;
	private Fixed stiffness = null;
	private int budget;
	private Frame bufferPrimary = null;
	private Frame bufferSecondary = null;
	private Fixed tempMatrix = null;
	private Fixed tempMatrixAlt = null;
	protected Fixed anchor = null;
	protected Fixed leftAnchor = null;
	protected Fixed rightAnchor = null;
	protected Fixed upperAnchor = null;
	protected Fixed lowerAnchor = null;
	private ObjectList listeners = null;

	final void attach(EffectRegistry manager) {
		if (this.manager != null) throw new RuntimeException(strings[2]);
		this.manager = manager;
		this.managerIndex = manager.add(this);
	}

	/** @return where the element stands along its path (the front elements of chains are compared by it) */
	public Fixed getTime() {
		return getPosition();
	}

	protected int getManagerIndex() {
		return this.managerIndex;
	}

	protected final void setVisible(boolean visible) {
		if (this.visible == visible) return;
		this.visible = visible;
		this.onVisibilityChanged();
	}

	protected void onVisibilityChanged() {
	}

	protected void addTranslation(Point p) {
		if (this.translation.sameAs(p)) return;
		this.translation.set(p);
		this.onChanged();
	}

	public void addScale(Point s) {
		if (this.scale.sameAs(s)) return;
		this.scale.set(s);
		this.onChanged();
	}

	public void setTransform(Vector3 v) {
		if (this.transform.equals(v)) return;
		this.transform.setFrom(v);
		this.onChanged();
	}

	// Walks forward through the linked elements, shifting the offset by each step between neighbours.
	public void propagateForce(Point eScale, Point eOffset, Point rScale) {
		ObjectList chain = ObjectList.obtain();
		Fixed offset = Fixed.obtain();
		offset.set(eScale);
		PooledElement node = this;
		for (;;) {
			Fixed m = Fixed.obtain();
			m.assign(offset).multiply(Fixed.FACTOR).multiply(rScale);
			m.normalize();
			m.add(eOffset);
			node.transform.offset.assign(m);
			m.delete();
			chain.add(node);
			if (!node.isNextActive()) break;
			LinkedEffectNode next = node.findNextSibling();
			if (!(next instanceof PooledElement)) break;
			PooledElement nextElement = (PooledElement) next;
			Fixed step = Fixed.obtain();
			step.set(nextElement.getPosition()).subtract(node.getPosition());
			offset.subtract(step);
			step.delete();
			node = nextElement;
		}
		offset.delete();
		ObjectIterator i = chain.iterator();
		while (i.hasNext())
			((PooledElement) i.next()).onChanged();
		i.delete();
		chain.delete();
	}

	public void render(Frame context) {
		this.renderWithOffset(context, this.getPosition());
	}

	public void renderWithOffset(Frame context, Point translation) {
		SplinePath path = this.getPath();
		if (path == null) throw new RuntimeException( strings[1]);
		path.getPosition(context, translation);
		if (!this.transform.isEmpty()) {
			Frame transform = Frame.obtain();
			path.applyFrame(transform, this.transform,
					this.getPosition(), false);
			context.multiply((Vector3) transform);
			transform.delete();
		}
		context.rotation.rotate(this.manager.getAngle());
	}

	private void activate() {
		this.deactivate();
		this.position = Fixed.ofInt(0);
		this.velocity = Fixed.ofInt(0);
		this.damping = Fixed.filled(Fixed.decimal(0, 996));
		this.gravity = Fixed.filled(Fixed.scientific(1, 0, -5));
		this.stiffness = Fixed.filled(Fixed.scientific(5, 0, -5));
		this.budget = 0;
		this.active = true;
	}

	private void deactivate() {
		if (!this.active) return;
		this.active = false;
		this.pending = false;
		this.paused = false;
		this.position.delete();
		this.position = null;
		this.velocity.delete();
		this.velocity = null;
		this.damping.delete();
		this.damping = null;
		this.gravity.delete();
		this.gravity = null;
		this.stiffness.delete();
		this.stiffness = null;
	}

	public void applyImpulse(Point vDelta) {
		if (!this.active) return;
		this.velocity.set(vDelta);
		this.pending = true;
		this.budget = 500;
	}

	public void applyForce(Point pOther) {
		if (!this.active) return;
		this.position.set(pOther);
		this.velocity.fill(0L);
		this.pending = true;
		this.budget = 500;
	}

	public void setPaused(boolean value) {
		if (!this.active) return;
		if (!(this.paused = value)) return;
		this.velocity.fill(0L);
	}

	private void simulate(int cycles) {
		if (!this.pending) return;
		Fixed dv = Fixed.obtain();
		Fixed dp = Fixed.obtain();
		if (cycles > maxStep) cycles = maxStep;
		while (cycles > 0) {
			int dt = cycles > 10 ? 10 : cycles;
			cycles -= dt;
			if (!this.paused) {
				dv.assign(this.position).multiply(this.gravity).scale((long) dt).round();
				this.velocity.subtract(dv);
				this.velocity.multiply(this.damping);
				dp.assign(this.velocity).scale((long) dt);
				this.position.add(dp);
			}
			if (!this.pending) break;
			// Couple the motion to the next and previous linked elements.
			for (int d = 0; d < 2; d++) {
				LinkedEffectNode sibling;
				if (d == 0) {
					if (!this.isNextActive()) continue;
					sibling = this.findNextSibling();
				} else {
					if (!this.isPrevActive()) continue;
					sibling = this.findPrevSibling();
				}
				if (sibling instanceof PooledElement) {
					PooledElement s = (PooledElement) sibling;
					if (s.active && !s.paused) {
						if (this.budget > s.budget + 10)
							s.budget = this.budget;
						else if (this.budget + 10 < s.budget)
							this.budget = s.budget;
						dv.assign(s.position).subtract(this.position).multiply(
							this.stiffness).scale((long) dt).round();
						s.velocity.multiply(this.damping);
						s.velocity.subtract(dv);
						if (!s.velocity.isZero() && s.budget > 0)
							s.pending = true;
					}
				}
			}
			this.budget--;
		}
		if (this.budget <= 0) {
			this.budget = 0;
			this.pending = false;
			this.position.fill(0L);
		}
		Frame transform = Frame.obtain();
		transform.offset
				.assign(this.position);
		if (this.budget < maxStep)
			transform.offset
					.scale(this.budget).divide(maxStep);
		this.setTransform((Vector3) transform);
		transform.delete();
		dp.delete();
		dv.delete();
	}

	private void createBuffers() {
		this.releaseBuffers2();
		this.bufferPrimary = Frame.obtain();
		this.bufferSecondary = Frame.obtain();
		this.tempMatrix = Fixed.obtain();
		this.tempMatrixAlt = Fixed.obtain();
		this.resetAnchor();
		this.initRightAnchor();
		this.initVerticalAnchors();
		this.onChanged();
	}

	private void releaseBuffers2() {
		this.releaseAnchor();
		this.releaseSideAnchors();
		this.releaseVerticalAnchors();
		if (this.bufferPrimary != null) {
			this.bufferPrimary.delete();
			this.bufferPrimary = null;
		}
		if (this.bufferSecondary != null) {
			this.bufferSecondary.delete();
			this.bufferSecondary = null;
		}
		if (this.tempMatrix != null) {
			this.tempMatrix.delete();
			this.tempMatrix = null;
		}
		if (this.tempMatrixAlt != null) {
			this.tempMatrixAlt.delete();
			this.tempMatrixAlt = null;
		}
	}

	protected void onChanged() {
	}

	protected void update(int velocity) {
		this.simulate(velocity);
	}

	protected void onPrepare() {
	}

	private void renderCopy(LayerBase layer, Frame context) {
		Frame copy = Frame.obtain();
		copy.copyFrom(context);
		layer.applyTransform(copy);
		copy.delete();
	}

	public void addOutline(Point points) {
		super.addOutline(points);
		if (this.manager == null) return;
		this.manager.refresh(this);
	}

	protected void onDetach() {
		super.onDetach();
		this.onChanged();
	}

	protected void onFlush() {
		super.onFlush();
		if (this.manager == null) return;
		this.manager.flush(this.getOutputB());
	}

	public void reuse() {
		super.reuse();
		this.managerIndex = -1;
		this.visible = true;
		this.translation = Fixed.obtain();
		this.scale = Fixed.obtain();
		this.transform = Frame.obtain();
		this.createBuffers();
		this.activate();
		this.flushListeners();
	}

	public void recycle() {
		this.notifyListeners();
		this.releaseBuffers2();
		this.deactivate();
		if (this.manager != null) {
			this.manager.remove(this);
			this.manager = null;
		}
		this.scale.delete();
		this.scale = null;
		this.translation.delete();
		this.translation = null;
		this.transform.delete();
		this.transform = null;
		super.recycle();
	}

	private void resetAnchor() {
		this.releaseAnchor();
	}

	private void releaseAnchor() {
		if (this.anchor != null) {
			this.anchor.delete();
			this.anchor = null;
		}
	}

	public final void setAnchor(Point translation) {
		if (this.anchor == null) this.anchor = Fixed.obtain();
		if (this.anchor.sameAs(translation)) return;
		this.anchor.set(translation);
		this.onChanged();
	}

	protected final void renderTree(LayerBase target, boolean mask, boolean reset) {
		if (target == null) return;
		SplinePath path = this.getPath();
		if (path == null) return;
		Frame localBounds = this.bufferPrimary;
		this.renderNode(localBounds);
		if (reset) {
			localBounds.origin.reset();
			localBounds.offset.reset();
			localBounds.rotation.reset();
		}
		this.renderCopy(target, localBounds);
		if (mask) {
			Fixed parentTranslation = this.tempMatrix;
			parentTranslation.set(this.getOrigin());
			parentTranslation.subtract(this.translation);
			parentTranslation.subtract(this.scale);
			target.setRotation(parentTranslation);
		}
		target.setOrder((int) this.getPosition().getZ());
	}

	public void renderNode(Frame context) {
		if (this.anchor == null) {
			this.render(context);
		} else {
			Fixed worldMatrix = this.tempMatrix;
			worldMatrix.set(this.getPosition());
			worldMatrix.subtract(this.anchor);
			this.renderWithOffset(context, worldMatrix);
		}
	}

	private void initRightAnchor() {
		this.releaseSideAnchors();
		this.rightAnchor = Fixed.obtain();
	}

	private void releaseSideAnchors() {
		if (this.leftAnchor != null) {
			this.leftAnchor.delete();
			this.leftAnchor = null;
		}
		if (this.rightAnchor != null) {
			this.rightAnchor.delete();
			this.rightAnchor = null;
		}
	}

	public final void setLeftAnchor(Point translation) {
		if (this.leftAnchor == null) this.leftAnchor = Fixed
			.obtain();
		if (this.leftAnchor.sameAs(translation)) return;
		this.leftAnchor.set(translation);
		this.onChanged();
	}

	public final void setRightAnchor(Point translation) {
		if (this.rightAnchor.sameAs(translation)) return;
		this.rightAnchor.set(translation);
		this.onChanged();
	}

	protected final void renderWithAnchor(LayerBase layer, boolean visible,
			Point start) {
		if (layer == null) return;
		SplinePath path = this.getPath();
		if (path == null) return;
		Frame bounds = this.bufferPrimary;
		this.render(bounds);
		Frame neighborBounds = this.bufferSecondary;
		boolean found = false;
		if (this.isPrevActive()) {
			LinkedEffectNode sibling = this.findPrevSibling();
			if (sibling instanceof PooledElement) {
				this.rightAnchor.set(
						((PooledElement) sibling).getPosition());
				this.rightAnchor.subtract(
						this.getPosition());
				((PooledElement) sibling).render(neighborBounds);
				found = true;
			}
		}
		if (!found) {
			Fixed worldMatrix = this.tempMatrix;
			worldMatrix.set(this.getPosition());
			worldMatrix.subtract(this.rightAnchor);
			path.project(worldMatrix);
			this.renderWithOffset(neighborBounds, worldMatrix);
		}
		neighborBounds.merge(bounds);
		if (!neighborBounds.isEmpty()) {
			if (visible) {
				Fixed p = VectorMath.direction(neighborBounds.origin, neighborBounds.offset);
				if (start != null) p.assign(start);
				p.subtract(this.scale);
				layer.setRotation(p);
				p.delete();
			}
			if (this.leftAnchor != null) {
				Fixed localMatrix = this.tempMatrix;
				localMatrix.setDelta(neighborBounds.origin, neighborBounds.offset);
				Fixed worldMatrix = this.tempMatrixAlt;
				worldMatrix.assign(neighborBounds.origin).divideBy(localMatrix)
						.multiply(this.leftAnchor);
				bounds.origin.subtract(worldMatrix);
				worldMatrix.assign(neighborBounds.offset).divideBy(localMatrix)
						.multiply(this.leftAnchor);
				bounds.offset.subtract(worldMatrix);
			}
		}
		this.renderCopy(layer, bounds);
		layer.setOrder((int) this.getPosition().getZ());
	}

	private void initVerticalAnchors() {
		this.releaseVerticalAnchors();
		this.lowerAnchor = Fixed.obtain();
	}

	private void releaseVerticalAnchors() {
		if (this.upperAnchor != null) {
			this.upperAnchor.delete();
			this.upperAnchor = null;
		}
		if (this.lowerAnchor != null) {
			this.lowerAnchor.delete();
			this.lowerAnchor = null;
		}
	}

	public final void setUpperAnchor(Point translation) {
		if (this.upperAnchor == null) this.upperAnchor = Fixed
			.obtain();
		if (this.upperAnchor.sameAs(translation)) return;
		this.upperAnchor.set(translation);
		this.onChanged();
	}

	public final void setLowerAnchor(Point translation) {
		if (this.lowerAnchor.sameAs(translation)) return;
		this.lowerAnchor.set(translation);
		this.onChanged();
	}

	protected final void renderWithVertical(LayerBase layer, boolean masked,
			Point translation) {
		if (layer == null) return;
		SplinePath path = this.getPath();
		if (path == null) return;
		Frame bounds = this.bufferPrimary;
		this.render(bounds);
		Frame neighborBounds = this.bufferSecondary;
		boolean found = false;
		if (this.isNextActive()) {
			LinkedEffectNode s = this.findNextSibling();
			if (s instanceof PooledElement) {
				this.lowerAnchor.set(
						((PooledElement) s).getPosition());
				this.lowerAnchor.subtract(
						this.getPosition());
				((PooledElement) s).render(neighborBounds);
				found = true;
			}
		}
		if (!found) {
			Fixed worldMatrix = this.tempMatrix;
			worldMatrix.set(this.getPosition());
			worldMatrix.subtract(this.lowerAnchor);
			path.project(worldMatrix);
			this.renderWithOffset(neighborBounds, worldMatrix);
		}
		neighborBounds.merge(bounds);
		if (!neighborBounds.isEmpty()) {
			if (masked) {
				Fixed p = VectorMath.direction(neighborBounds.origin, neighborBounds.offset);
				p.rotate(180L);
				if (translation != null) p.assign(translation);
				p.subtract(this.scale);
				layer.setRotation(p);
				p.delete();
			}
			if (this.upperAnchor != null) {
				Fixed localMatrix = this.tempMatrix;
				localMatrix.setDelta(neighborBounds.origin, neighborBounds.offset);
				Fixed worldMatrix = this.tempMatrixAlt;
				worldMatrix.assign(neighborBounds.origin).divideBy(localMatrix)
						.multiply(this.upperAnchor);
				bounds.origin.subtract(worldMatrix);
				worldMatrix.assign(neighborBounds.offset).divideBy(localMatrix)
						.multiply(this.upperAnchor);
				bounds.offset.subtract(worldMatrix);
			}
		}
		this.renderCopy(layer, bounds);
		layer.setOrder((int) this.getPosition().getZ());
	}

	private void flushListeners() {
		this.notifyListeners();
	}

	private void notifyListeners() {
		if (this.listeners == null) return;
		while (!this.listeners.isEmpty()) {
			ElementListener s = (ElementListener) this.listeners
					.pop();
			s.elementReleased(this);
		}
		this.listeners.delete();
		this.listeners = null;
	}

	public void addListener(ElementListener s) {
		if (this.listeners == null) this.listeners = ObjectList.obtain();
		this.listeners.add(s);
	}

	public void removeListener(ElementListener s) {
		if (this.listeners == null) throw new RuntimeException(
			strings[0] + s);
		if (!this.listeners.remove(s)) throw new RuntimeException(
			strings[0] + s);
		s.elementReleased(this);
	}

	public abstract void delete();

	// Reverses the XOR mask applied to the stored string literals.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 110;
				break;
			case 1:
				key = 59;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 24;
				break;
			default:
				key = 113;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
