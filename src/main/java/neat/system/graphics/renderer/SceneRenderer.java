package neat.system.graphics.renderer;

import java.awt.Image;
import java.io.InvalidObjectException;

import app.scene.shape.Bounds;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.TextLayout;
import neat.geom.Fixed;
import neat.geom.Matrix4;
import neat.geom.Point;
import neat.geom.transform.ShaderState;
import neat.geom.transform.Transform;
import neat.geom.transform.TransformBuilder;
import neat.geom.linear.Vector3;
import neat.metrics.MetricsSnapshot;
import neat.system.Drawable;
import neat.system.Resource;
import neat.system.graphics.Surface;
import neat.system.keys.Key;
import neat.system.registry.ResourceTable;

public class SceneRenderer 
	extends Resource 
	implements Drawable, RenderTarget, Layered, Renderer {
	
	public final static int TYPE_BASE = 0;
	public final static int TYPE_BITMAP = 1;
	public final static int TYPE_TEXT = 2;
	public final static int TYPE_SHAPE = 3;
	public final static int TYPE_SPRITE = 4;
	public final static int TYPE_GROUP = 5;
	public final static int TYPE_LAYER = 6;
	public final static int TYPE_MASK = 7;
	public final static int TYPE_FILTER = 8;
	public final static int TYPE_EFFECT = 9;
	public final static int TYPE_OVERLAY = 10;
	
	public final static ByteSource KEY_ONE = ByteSource.create(decodeString(toMaskedChars("\u0005Hz")));
	public final static ByteSource KEY_TWO = ByteSource.create(decodeString(toMaskedChars("\u001EQp")));
	public final static ByteSource KEY_THREE = ByteSource.create(decodeString(toMaskedChars("\u001ENm\u0003\u0018")));
	public final static ByteSource KEY_FOUR = ByteSource.create(decodeString(toMaskedChars("\u000CIj\u0014")));
	
	public final static int ALIGN_NONE = -1;
	public final static int ALIGN_LEFT = 0;
	public final static int ALIGN_CENTER = 1;
	public final static int ALIGN_RIGHT = 2;
	public final static int ALIGN_JUSTIFY = 3;
	public final static int ALIGN_FILL = 4;
	
	private final static int MASK_SIZE = 16;
	
	private final static Fixed RED_WEIGHT = neat.geom.Fixed.wrap(Fixed.fromParts(0, 299));
	private final static Fixed GREEN_WEIGHT = neat.geom.Fixed.wrap(Fixed.fromParts(0, 587));
	private final static Fixed BLUE_WEIGHT = neat.geom.Fixed.wrap(Fixed.fromParts(0, 114));
	
	private static neat.system.ObjectPool objectPool = 
		new neat.system.ObjectPool(SceneRenderer.class);
	public static final Object ownerToken = SceneRenderer.class;

	public static int createdCount = 0;
	public static int reusedCount = 0;
	public static int recycledCount = 0;
	
	private static String[] strings = {
		decodeString(toMaskedChars("\u0004I?\u0014\u0018\u0004Bz\u0014]\u000CG|\u0012\u0012\u0018_")),
		decodeString(toMaskedChars("\u0006Gf\u0003\u000FJHp\u0012]\u0003H?\n\u0014\u0019R")),
		decodeString(toMaskedChars("\u0003U?\u0008\u0012\u001E\u0006v\u0008]\u001ENv\u0015]\u0018Cq\u0002\u0018\u0018Cm")),
		decodeString(toMaskedChars("\u0006Gf\u0003\u000FJ")),
		decodeString(toMaskedChars("\u0003U?\u0012\u0015\u000F\u0006}\u0007\u001E\u0001\u0006s\u0007\u0004\u000FT")),
		decodeString(toMaskedChars("\u0005Du\u0003\u001E\u001E\u0006q\u0009\u0009JOqF\u0011\u0003Uk")),
		decodeString(toMaskedChars("\u0018Cq\u0002\u0018\u0018Cm"))
	};
	
	private Surface surface = null;
	
	private ObjectList objects;
	private ObjectList layers;
	
	private ObjectList pendingLayers;
	
	private Bounds viewRegion;
	private Bounds dirtyRegion;
	
	private boolean busy;
	
	private Viewport viewport;
	
	private RenderFactory factory;
	
	private boolean paused;
	
	private int minDepth;
	private int maxDepth;
	
	private transient RenderFactory restoredFactory = null;

	private int[] colorMatrix = new int[12];
	
	private Transform finalFilter = null;
	private Transform baseFilter = null;

	private boolean colorOverrideEnabled;
	private int overrideRed;
	private int overrideGreen;
	private int overrideBlue;
	
	/** the display mode the settings ask for */
	private int mode;
	/** false: renderFrame() draws nothing */
	private boolean enabled;
	
	public void setViewport(Viewport vp) {
		
		viewport = vp;
		
		int vpWidth = vp.getWidth();
		int vpHeight = vp.getHeight();
		
		viewRegion.setBounds(0, 0, vpWidth, vpHeight);
		
		createLayer();
		
	}
	
	public RenderFactory createFactory() {
		throw new RuntimeException(strings[0]);
	}
	
	public void setSurface(Surface s) {
		
		if (surface != null) surface.delete();
		
		surface = s;
		
	}
	
	public Surface getSurface() {
		return surface;
	}
	
	public Config createLayer() {
		
		Config layer = factory.createConfig();
		
		layers.add(layer);
		layer.attach(this);
		
		layer.setBounds(0, 0, getWidth(), getHeight());
		layer.setClipBounds(0, 0, getWidth(), getHeight());
		
		insertLayerSorted(layer);
		
		layer.setActive(true);
		
		return layer;
		
	}
	
	public void removeLayer(Config layer) {
		
		if (getBackLayer() == layer) {
			throw new RuntimeException(strings[3] + strings[4]);
		}
		
		if (!layers.contains(layer)) {
			throw new RuntimeException(strings[3] + strings[2]);
		}

		layer.setActive(false);
		layer.detach();
		
		layers.remove(layer);
		
		factory.releaseConfig(layer);
		
	}
	
	public RenderObject createObject() {
		
		RenderObject object = factory.createObject();
		
		objects.add(object);
		object.attach(this);
		
		insertObjectSorted(object);
		
		return object;
		
	}
	
	public void releaseObject(RenderObject object) {
		
		object.setActive(false);
		
		if (object.getParent() != null) {
			object.detach();
		}
		
		object.reset();
		
		objects.remove(object);
		
		factory.releaseObject(object);
		
	}
	
	public void releaseLayer(RenderLayer layer) {
		removeLayer((Config) layer);
	}
	
	// images of the scenes; an image that can't be loaded is a blank placeholder
	
	public Canvas loadImage(ByteSource path, int mode) {
		return factory.loadImage(path, mode);
	}
	
	public Canvas loadPinnedImage(ByteSource path, int mode) {
		return loadImage(path, mode);
	}
	
	public Canvas loadTexture(ByteSource path, int mode) {
		return loadImage(path, mode);
	}
	
	public Canvas createSurface(int width, int height, int mode) {
		return createCanvas(width, height, mode);
	}
	
	public Canvas createPinnedSurface(int width, int height, int mode) {
		return createCanvas(width, height, mode);
	}
	
	public Canvas allocatePinnedSurface(int width, int height) {
		return createCanvas(width, height);
	}
	
	public Canvas createImage(int width, int height, int mode) {
		return createCanvas(width, height, mode);
	}
	
	public Canvas createTexture(int width, int height, int mode) {
		return createCanvas(width, height, mode);
	}
	
	public Canvas copySurface(neat.system.graphics.renderer.Surface source) {
		return copyCanvas((Canvas) source);
	}
	
	public Canvas copyTexture(RenderHandle source) {
		return copyCanvas((Canvas) source);
	}
	
	/** Gives up one retain of the image; it goes when none is left. */
	public void releaseImage(RenderHandle image) {
		if (((Canvas) image).release()) {
			storeCanvas((Canvas) image);
		}
	}
	
	public void releaseTexture(RenderHandle image) {
		releaseImage(image);
	}
	
	public void release(neat.system.graphics.renderer.Surface image) {
		releaseImage((Canvas) image);
	}
	
	public void releasePinned(neat.system.graphics.renderer.Surface image) {
		releaseImage((Canvas) image);
	}
	
	/** @return a copy of the colour matrix m as the images take it */
	public int[] createEffect(Matrix4 m) {
		return extractMatrix(m).clone();
	}
	
	/** @return the setting stored under key, or null */
	public ByteSource readSetting(ByteSource key) {
		return factory.readSetting(key);
	}
	
	public void writeSetting(ByteSource key, ByteSource value) {
		factory.writeSetting(key, value);
	}
	
	/** Stops drawing: the frame drawn last stays on the screen. */
	public void shutdown(ByteSource reason) {
		factory.shutdown();
	}
	
	public Canvas getDefaultCanvas() {
		return factory.getDefaultCanvas();
	}
	
	public Canvas createCanvas(int width, int height) {
		return factory.createCanvas(width, height);
	}
	
	public Canvas createCanvas(int width, int height, int structure) {
		return factory.createCanvas(width, height, structure);
	}
	
	public Canvas createTextCanvas(ByteSource textData, int size) {
		
		Key root = (Key) getKind(Key.ROOT);
		
		TextRun src = TextRun.create(root, textData, size);
		
		return factory.createTextCanvas(src);
		
	}
	
	public void fillColorMatrix(Canvas target) {
		factory.fillColorMatrix(target);
	}
	
	public Canvas createBuffer(int width, int height) {
		return factory.createBuffer(width, height);
	}
	
	public Canvas createBuffer(int width, int height, int structure) {
		return factory.createBuffer(width, height, structure);
	}
	
	public Canvas createTextBuffer(ByteSource textData, int size) {
		
		Key root = (Key) getKind(Key.ROOT);
		
		TextRun src = TextRun.create(root, textData, size);
		
		return factory.createTextBuffer(src);
		
	}
	
	public Canvas copyCanvas(Canvas src) {
		
		Canvas copy;
		
		if (src.source != null) {
			
			copy = factory.createTextBuffer(src.source);
			
			copy.setBlend(src.getBlend());
			copy.setClip(src.getClip());
			
			if (src.hasPaint()) {
				if (src.isPaintMirror()) {
					copy.mirrorPaint();
				} else {
					copy.setPaint(src.getPaint());
				}
			}
			
			return copy;
			
		} else {
			
			int srcWidth = src.getWidth();
			int srcHeight = src.getHeight();
			
			if (srcWidth <= 0 || srcHeight <= 0) return null;
			
			copy = createBuffer(srcWidth, srcHeight, src.getStructure());
			
			copy.setBlend(src.getBlend());
			copy.setClip(src.getClip());
			
			if (src.hasColor) {
				copy.setColor(src.red, src.green, src.blue);
			}
			
			boolean restoreLock = src.isLocked();
			
			src.setLocked(false);
			
			src.syncPixels();
			src.commitPixels();
			
			copy.blit(src, 0, 0, srcWidth, srcHeight, 0, 0, srcWidth, srcHeight);
			
			src.setLocked(restoreLock);
			
			if (src.hasPaint()) {
				copy.setPaint(src.getPaint());
				copy.setLocked(restoreLock);
			}
			
			return copy;
			
		}
		
	}
	
	public void storeCanvas(Canvas object) {
		factory.storeCanvas(object);		
	}
	
	public int getWidth() {
		return factory.getWidth();
	}
	
	public int getHeight() {
		return factory.getHeight();
	}
	
	public Config getBackLayer() {
		return (Config) layers.get(0);
	}
	
	public void setDepthRange(int min, int max) {
		minDepth = min;
		maxDepth = max;
	}
	
	public void resetDepthRange() {
		minDepth = 0;
		maxDepth = 100000000;
	}
	
	public void setBackLayerBounds(int x, int y, int width, int height) {
		getBackLayer().setBounds(x, y, width, height);
	}
	
	public void flush() {
		factory.flush();
	}
	
	public void setDirectMode(boolean direct) {
		factory.setDirectMode(direct);
	}
	
	public boolean isDirectMode() {
		return factory.isDirectMode();
	}
	
	public void setDoubleBuffered(boolean doubleBuffered) {
		factory.setDoubleBuffered(doubleBuffered);
	}
	
	public boolean isDoubleBuffered() {
		return factory.isDoubleBuffered();
	}
	
	public void swapBuffers() {
		factory.swapBuffers();
	}

	public void markLayerDirty(Config layer) {
		if (layer.hasFlag(Config.FLAG_SORT)) {
			insertLayerSorted(layer);
		}
		dirtyRegion.union(layer.getDirtyRegion());
		dirtyRegion.intersect(viewport.getBounds());
	}
	
	public void updateObject(RenderObject object) {
		
		if (object.hasFlag(RenderObject.FLAG_SORT)) {
			insertObjectSorted(object);
		}
		
		if (factory.isSuspended()) return;
		
		if (!object.isVisible() && object.state != 2) return;
		
		ObjectIterator layerIter;
		
		Config layer;
		
		Bounds objRegion = Bounds.obtain();
		
		objRegion.copyFrom(object.getBounds());
		
		if (object.hasOldBounds()) {
			dirtyRegion.union(object.getOldBounds());
			objRegion.union(object.getOldBounds());
		}
		
		dirtyRegion.union(object.getBounds());
		
		if (!dirtyRegion.intersects(viewport.getBounds())) {
			dirtyRegion.clear();
			objRegion.delete();
			return;
		}
		
		dirtyRegion.intersect(viewport.getBounds());
		
		layerIter = layers.iterator();
		
		while (layerIter.hasNext()) {
			
			layer = (Config) layerIter.next();
			
			if (object.belongsTo(layer)) {
				layer.invalidate(objRegion);
			}
			
		}
		
		objRegion.delete();
		
		layerIter.delete();
		layerIter = null;
		
		objRegion = null;
		
	}
	
	// Moves the object within the list so that depths stay in descending order.
	private void insertObjectSorted(RenderObject object) {
		
		if (objects.size() <= 1) return;
		
		int objIdx = objects.indexOf(object);
		if (objIdx < 0) throw new RuntimeException(strings[5]);
		
		boolean advance = false;
		
		if (objIdx > 0) {
			
			RenderObject objectBack = (RenderObject) objects.get(objIdx-1);
			
			if (objectBack.getDepth() < object.getDepth()) {
				
				do {
					objects.set(objIdx, objectBack);
					if (--objIdx <= 0) break;
					objectBack = (RenderObject) objects.get(objIdx-1);
				} while (objectBack.getDepth() < object.getDepth());
				
				objects.set(objIdx, object);
				
				advance = true;
				
			}
			
		}

		if (!advance && objIdx < objects.size() - 1) {
			
			RenderObject objectFront = (RenderObject) objects.get(objIdx+1);
			
			if (objectFront.getDepth() > object.getDepth()) {
				
				do {
					objects.set(objIdx, objectFront);
					if (++objIdx >= objects.size()-1) break;
					objectFront = (RenderObject) objects.get(objIdx+1);
				} while (objectFront.getDepth() > object.getDepth());
				
				objects.set(objIdx, object);
				
			}
			
		}

	}

	// Moves the layer so that depths stay in descending order; the back layer at index 0 is not re-sorted itself.
	private void insertLayerSorted(Config layer) {
		
		if (layers.size() <= 2) return;
		
		int layerIdx = layers.indexOf(layer);
		
		if (layerIdx == 0) return;
		
		if (layerIdx < 0) throw new RuntimeException(strings[1]);
		
		boolean advance = false;
		
		if (layerIdx > 1) {
			
			Config layerBack = (Config) layers.get(layerIdx-1);
			
			if (layerBack.getDepth() < layer.getDepth()) {
				
				do {
					layers.set(layerIdx, layerBack);
					if (--layerIdx <= 1) break;
					layerBack = (Config) layers.get(layerIdx-1);
				} while (layerBack.getDepth() < layer.getDepth());
				
				layers.set(layerIdx, layer);
				
				advance = true;
				
			}
			
		}

		if (!advance && layerIdx < layers.size() - 1) {
			
			Config layerFront = (Config) layers.get(layerIdx+1);
			
			if (layerFront.getDepth() > layer.getDepth()) {
				
				do {
					layers.set(layerIdx, layerFront);
					if (++layerIdx >= layers.size()-1) break;
					layerFront = (Config) layers.get(layerIdx+1);
				} while (layerFront.getDepth() > layer.getDepth());
				
				layers.set(layerIdx, layer);
				
			}
			
		}
		
	}
	
	public void awaitResume() {
		synchronized (this) {
			if (paused) {
				try {
					wait();
				} catch (InterruptedException ie) {
					
				}
			}			
		}
	}
	
	public void setMode(int mode) {
		if (mode != this.mode) {
			this.mode = mode;
			refresh();
		}
	}
	
	public int getMode() {
		return mode;
	}
	
	/** Has the next frame draw the whole view again. */
	public void refresh() {
		ObjectIterator layerIter = layers.iterator();
		while (layerIter.hasNext()) {
			Config layer = (Config) layerIter.next();
			layer.setFlag(Config.FLAG_REDRAW);
			markLayerDirty(layer);
		}
		layerIter.delete();
	}
	
	/** Turns drawing on or off; drawing again starts with the whole view. */
	public void setEnabled(boolean enabled) {
		if (enabled && !this.enabled) {
			refresh();
		}
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void renderFrame() {
		
		if (!enabled) return;
		
		getBackLayer();
		
		synchronized (this) {
			paused = true;
		}
		
		if (factory.isSuspended()) {
			cancelRendering();
		} else {
			resolveOverlaps();			
		}

		factory.beginFrame();
		
		drawLayers();
		
		factory.endFrame();
		
		finishFrame();

		busy = false;
		
		synchronized (this) {
			paused = false;
			notifyAll();
		}
		
	}
	
	public void cancelRendering() {
		
		busy = true;
		
		ObjectIterator objIter = objects.iterator();
		
		RenderObject object;
		
		while (objIter.hasNext()) {
			
			object = (RenderObject) objIter.next();
			
			if (object.isDirty() || !object.isVisible()) continue;
			
			object.setFlag(3);
			
		}
		
		objIter.delete();
		objIter = null;
		
		ObjectIterator layerIter = layers.iterator();
		
		Config layer;
		
		while (layerIter.hasNext()) {
			
			layer = (Config) layerIter.next();
			
			if (layer.isFrozen()) continue;
			
			layer.freeze();
			
			layer.setFlag(Config.FLAG_REDRAW);
			
		}
		
		layerIter.delete();
		layerIter = null;
		
	}
	
	// Spreads dirty areas to overlapped layers and objects until nothing changes.
	private void resolveOverlaps() {
		
		boolean appliedHit;
		
		do {
			
			appliedHit = false;
			
			ObjectIterator layerIter = layers.iterator();
			
			Bounds layerRegion;
			Bounds otherRegion;
			
			ObjectIterator otherIter;
			
			ObjectIterator objIter;
			
			Config layer;
			Config other;
			
			RenderObject object;
			
			while (layerIter.hasNext()) {
				
				layer = (Config) layerIter.next();
				
				if (!layer.isDirty()) continue;
				
				layerRegion = layer.getDirtyRegion();
				
				otherRegion = Bounds.obtain();
				
				otherIter = layers.iterator();
				
				while (otherIter.hasNext()) {
					
					other = (Config) otherIter.next();
					
					if (layer == other) continue;
					
					if (layer.getDepth() < other.getDepth()) continue;
					
					if (!other.intersects(layerRegion)) continue;
					
					if (other.isDirty()) {
						
						otherRegion.copyFrom(other.getDirtyRegion());
						
						other.invalidate(layerRegion);
						
						if (!otherRegion.sameAs(other.getDirtyRegion())) appliedHit = true;
						
					} else {
						
						other.invalidate(layerRegion);

						appliedHit = true;
						
					}
					
				}
				
				otherIter.delete();
				otherIter = null;
				
				otherRegion.delete();
				otherRegion = null;
				
				objIter = objects.iterator();
				
				while (objIter.hasNext()) {
					
					object = (RenderObject) objIter.next();
					
					if (object.isDirty() || !object.belongsTo(layer)) continue;
					
					if (object.intersects(layerRegion)) {
						object.setFlag(5);
						appliedHit = true;
					}
					
				}
				
				objIter.delete();
				objIter = null;
				
			}
			
			layerIter.delete();
			layerIter = null;
			
		} while (appliedHit);
		
	}
	
	/** @return the topmost visible opaque layer: the one layer drawn while there is one; null if there is none */
	public Config getViewLayer() {
		
		Config layer;
		Config viewLayer = null;
		
		for (int i = layers.size() - 1; i >= 0; i--) {
			
			layer = (Config) layers.get(i);
			
			if (!layer.isOpaque()) continue;
			
			if (layer.isVisible()) {
				viewLayer = layer;
				break;
			}
			
		}
		
		return viewLayer;
		
	}
	
	// When an opaque visible layer exists, only the topmost such layer is drawn.
	private void drawLayers() {
		
		if (!dirtyRegion.hasArea()) return;
		
		ObjectIterator layerIter;
		
		Config layer;
		Config viewLayer = getViewLayer();
		
		Bounds resolve = Bounds.obtain();
		RenderObject o;
		ObjectIterator objIter;
		
		layerIter = layers.iterator();
		
		while (layerIter.hasNext()) {
			
			layer = (Config) layerIter.next();
			
			if (viewLayer != null && layer != viewLayer) continue;
			
			if (!layer.isVisible()) continue;
			
			layer.beginRender(viewport, dirtyRegion);
			
			objIter = objects.iterator();
			
			while (objIter.hasNext()) {
				
				o = (RenderObject) objIter.next();
				
				if (!o.isDirty()) continue;
				
				int objDepth = o.getDepth();
				if (objDepth < minDepth 
						|| objDepth > maxDepth) {
					continue;
				}
				
				if (o.isVisibleIn(layer)) {
					layer.render(o);
				}
				
			}
			
			objIter.delete();
			objIter = null;
			
			layer.endRender(viewport, dirtyRegion);

		}
		
		layerIter.delete();
		layerIter = null;
		
		resolve.delete();
		
	}
	
	private void finishFrame() {
		
		ObjectIterator layerIter = layers.iterator();
		Config layer;
		
		while (layerIter.hasNext()) {
			
			layer = (Config) layerIter.next();

			if (layer.isFrozen()) {
				layer.unfreeze();
			}
			
			if (layer.isDirty()) {
				layer.clearDirty();
			}
			
		}
		
		layerIter.delete();
		layerIter = null;
		
		ObjectIterator objIter = objects.iterator();
		RenderObject object;
		
		while (objIter.hasNext()) {
			
			object = (RenderObject) objIter.next();
			
			if (!object.isDirty()) continue;
			
			object.clearDirty();
			
		}
		
		objIter.delete();
		objIter = null;
		
		dirtyRegion.clear();
		
	}
	
	public Key getKey() {
		return (Key) getKind(Key.ROOT);
	}
	
	public RenderSettings getRenderSettings() {
		return factory.getRenderSettings();
	}
	
	public void setRenderSettings(RenderSettings rs) {
		factory.setRenderSettings(rs);
	}

	public LayerEffects getLayerEffects() {
		return factory.getLayerEffects();	
	}

	public void setLayerEffects(LayerEffects layerEffects) {
		factory.setLayerEffects(layerEffects);
	}
	
	public void setClipping(boolean clipping) {
		factory.setClipping(clipping);
	}
	
	public void setOpacity(float opacity) {
		factory.setOpacity(opacity);
	}
	
	public LoadRequest createImageSprite(Image sourceImage, 
			int width, int height, int sprWidth) {
		return factory.createImageSprite(sourceImage, width, height, sprWidth);
	}
	
	public LoadRequest createRawSprite(byte[] bytes, int width, int height, int sprWidth, int sprHeight) {
		return factory.createRawSprite(bytes, width, height, sprWidth, sprHeight);
	}
	
	public LoadRequest createStyledSprite(ByteSource source, TextLayout info, int structure) {
		return factory.createStyledSprite(source, info, structure);
	}
	
	public LoadRequest createByteSprite(byte[] bytes, int structure) {
		return factory.createByteSprite(bytes, structure);
	}
	
	public LoadRequest createSprite(Object root) {
		return factory.createSprite(root);
	}
	
	public void removeSprite(LoadRequest loadId) {
		factory.removeSprite(loadId);
	}

	public int hitTest(Canvas target, int x, int y, int radius) {
		return factory.hitTest(target, x, y, radius); 
	}
	
	public void setAlpha(int value) {
		factory.setAlpha(value);		
	}

	public void beginBatch() {
		factory.beginBatch();		
	}

	public void endBatch() {
		factory.endBatch();		
	}

	public int getSlotState(int slot) {
		return factory.getSlotState(slot);
	}
	
	public void setTextStyle(ByteSource style) {
		factory.setTextStyle(style);
	}
	
	public void removeTextStyle(ByteSource style) {
		factory.removeTextStyle(style);
	}
	
	public ByteSource getTextStyle(ByteSource root) {
		return factory.getTextStyle(root);
	}
	
	public void setTextStyleLink(ByteSource parent, ByteSource child) {
		factory.setTextStyleLink(parent, child);
	}
	
	public boolean isReady() {
		return factory.isReady();
	}
	
	public void prepare() {
		factory.prepare();
	}
	
	public void applyTextStyle(ByteSource textStyle) {
		factory.applyTextStyle(textStyle);
	}
	
	public void setTextStyleWeight(ByteSource style, int weight) {
		factory.setTextStyleWeight(style, weight);
	}
	
	public MetricsSnapshot getMetrics() {
		return factory.getMetrics();
	}
	
	public void flushMetrics() {
		factory.flushMetrics();
	}
	
	private void initFilters() {
		
		releaseFilters();
		
		Vector3 colorWeights = Vector3.obtain();
		
		colorWeights.set(1L, 1L, 1L);
		
		baseFilter = Transform.obtain();
		baseFilter.scale(colorWeights);
		
		colorWeights.delete();
		
		finalFilter = Transform.obtain();
		finalFilter.set(baseFilter);
		finalFilter.invert();

	}
	
	private void releaseFilters() {
		
		if (baseFilter != null) {
			baseFilter.delete();
			baseFilter = null;
		}
		
		if (finalFilter != null) {
			finalFilter.delete();
			finalFilter = null;
		}
		
	}
	
	public int[] extractMatrix(Matrix4 m) {
		m.copyTo(colorMatrix, 3, 4, 16);
		return colorMatrix;
	}
	
	public Matrix4 buildTransform(Point offset) {
		
		ShaderState shaderState = ShaderState.obtain();
		
		TransformBuilder builder = TransformBuilder.obtain();
		
		builder.chain.
			translate(offset)
			.apply();
		
		Transform xform = builder.build();
		
		builder.delete();
		
		shaderState.transform.set(finalFilter);
		shaderState.transform.multiply(xform);
		shaderState.transform.multiply(baseFilter);
		
		xform.delete();
		
		Matrix4 modelMatrix = Matrix4.obtain();
		
		modelMatrix.setFromState(shaderState);
		
		shaderState.delete();
		
		return modelMatrix;
		
	}
	
	public Matrix4 buildMirror() {
		
		Matrix4 mirror = Matrix4.obtain();
		
		Fixed scaleX = Fixed.fromInt(-1);
		Fixed offsetX = Fixed.fromInt(1);
		
		mirror.setDiagonal(scaleX);
		mirror.setTranslation(offsetX);
		
		scaleX.delete();
		offsetX.delete();
		
		scaleX = null;
		offsetX = null;
		
		return mirror;
		
	}
	
	public Matrix4 buildLuma(Point param) {
		return buildColorMatrix(param, RED_WEIGHT, GREEN_WEIGHT, BLUE_WEIGHT);
	}
	
	// Fills the 3x3 color part of the matrix from the given channel weights; the diagonal also gets the parameter.
	public Matrix4 buildColorMatrix(Point param, Point r, 
			                        Point g, Point b) {
		
		Matrix4 colorMatrix = Matrix4.obtain();
		
		colorMatrix.cells[0].setRaw(1L).multiplyBy(param).addTo(r).subtract(param);
		colorMatrix.cells[1].setRaw(1L).multiplyBy(param).addTo(r);
		colorMatrix.cells[2].setRaw(1L).multiplyBy(param).addTo(r);
		
		colorMatrix.cells[4].setRaw(1L).multiplyBy(param).addTo(g);
		colorMatrix.cells[5].setRaw(1L).multiplyBy(param).addTo(g).subtract(param);
		colorMatrix.cells[6].setRaw(1L).multiplyBy(param).addTo(g);
		
		colorMatrix.cells[8].setRaw(1L).multiplyBy(param).addTo(b);
		colorMatrix.cells[9].setRaw(1L).multiplyBy(param).addTo(b);
		colorMatrix.cells[10].setRaw(1L).multiplyBy(param).addTo(b).subtract(param);
		
		return colorMatrix;
		
	}
	
	public Matrix4 buildIdentity(Point param) {
		
		Matrix4 identMatrix = Matrix4.obtain();
		
		identMatrix.setDiagonal(param);
		
		return identMatrix;
		
	}
	
	public Matrix4 buildScale3(Point x, Point y, Point z) {
		
		Matrix4 scaleMatrix = Matrix4.obtain();
		
		scaleMatrix.setDiagonal(x, y, z);
		
		return scaleMatrix;
		
	}
	
	public Matrix4 buildBlur(Point param) {
		
		Matrix4 blurMatrix = Matrix4.obtain();
		Matrix4 blurFactor;
		Matrix4 blurOffset;
		
		Fixed paramOffset = Fixed.wrap(-Fixed.fromParts(0, 5));
		
		blurMatrix.setTranslation(paramOffset);
		
		paramOffset.delete();
		
		blurFactor = Matrix4.obtain();
		
		blurFactor.setDiagonal(param);
		
		blurMatrix.multiply(blurFactor);
		
		blurFactor.delete();
		
		blurOffset = Matrix4.obtain();
		
		paramOffset = Fixed.wrap(Fixed.fromParts(0, 5));
		
		blurOffset.setTranslation(paramOffset);
		
		paramOffset.delete();
		
		blurMatrix.multiply(blurOffset);
		
		blurOffset.delete();
		
		return blurMatrix;
		
	}
	
	public Matrix4 buildFilter(CompositeSpec spec) {
		
		Matrix4 modelMatrix = Matrix4.obtain();
		
		if (spec == null) return modelMatrix;
		
		Matrix4 matrixPart;
		Fixed param;
		
		if (spec.mirror) {
			
			matrixPart = buildMirror();
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (spec.offset != null) {
			
			param = spec.offset.toFixed();
			
			matrixPart = buildTransform(param);
			
			param.delete();
			param = null;
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (spec.luma != null) {
			
			param = spec.luma.toFixed();
			
			matrixPart = buildLuma(param);
			
			param.delete();
			param = null;
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (spec.blur != null) {
			
			param = spec.blur.toFixed();
			
			matrixPart = buildBlur(param);
			
			param.delete();
			param = null;
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (spec.scale != null) {
			
			param = spec.scale.toFixed();
			
			matrixPart = buildIdentity(param);
			
			param.delete();
			param = null;
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (spec.red != null || spec.green != null || spec.blue != null) {
			
			Fixed x;
			Fixed y;
			Fixed z;
			
			if (spec.red != null) x = spec.red.toFixed(); else  x = Fixed.fromInt(1);
			if (spec.green != null) y = spec.green.toFixed(); else  y = Fixed.fromInt(1);
			if (spec.blue != null) z = spec.blue.toFixed(); else  z = Fixed.fromInt(1);
			
			matrixPart = buildScale3(x, y, z);
			
			x.delete();
			y.delete();
			z.delete();
			
			x = null;
			y = null;
			z = null;
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		return modelMatrix;
		
	}
	
	public Matrix4 buildFilterFromSpec(FilterSpec spec) {
		
		Matrix4 modelMatrix = Matrix4.obtain();
		
		if (spec == null) return modelMatrix;
		
		Matrix4 matrixPart;
		
		if (spec.mirror) {
			
			matrixPart = buildMirror();
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (!spec.offset.isZero()) {
			
			matrixPart = buildTransform(spec.offset);
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (!spec.luma.isEqual(1L)) {
			
			matrixPart = buildLuma(spec.luma);
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (!spec.blur.isEqual(1L)) {
			
			matrixPart = buildBlur(spec.blur);
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (!spec.scale.isEqual(1L)) {
			
			matrixPart = buildIdentity(spec.scale);
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		if (!spec.red.isEqual(1L) 
				|| !spec.green.isEqual(1L) 
				|| !spec.blue.isEqual(1L)) {
			
			matrixPart = buildScale3(spec.red, spec.green, spec.blue);
			
			modelMatrix.multiply(matrixPart);
			
			matrixPart.delete();
			matrixPart = null;
			
		}
		
		return modelMatrix;
		
	}
	
	public float[] getData() {
		return factory.getParticles().getData();
	}
	
	public int allocate() {
		return factory.getParticles().allocate();
	}
	
	public void free(int offset) {
		factory.getParticles().free(offset);
	}
	
	public void setColorOverride(int r, int g, int b) {
		colorOverrideEnabled = true;
		overrideRed = r;
		overrideGreen = g;
		overrideBlue = b;
	}
	
	public void clearColorOverride() {
		colorOverrideEnabled = false;
	}
	
	public void applyColorOverride(Canvas target) {
		
		if (!colorOverrideEnabled) {
			target.resetColor();
		} else {
			target.setColor(overrideRed, overrideGreen, overrideBlue);
		}
		
	}
	
	public void validateObject() throws InvalidObjectException {
		
		ResourceTable table = (ResourceTable) getKind(ResourceTable.KIND);
		
		restoredFactory = (RenderFactory) table.lookup(ownerToken);
		
	}

	public static SceneRenderer obtain(Resource parent, RenderFactory factory) {
		
		SceneRenderer renderer = (SceneRenderer) objectPool.obtain();
		
		renderer.factory = factory;
		
		renderer.attach(parent, ownerToken);
		
		return renderer;
		
	}
	
	@Override
	public void delete() {
		objectPool.release(this);
	}
	
	@Override
	public void reuse() {
		
		viewport = null;
		
		objects = ObjectList.obtain();
		layers = ObjectList.obtain();
		
		pendingLayers = ObjectList.obtain();
		
		viewRegion = Bounds.obtain();
		dirtyRegion = Bounds.obtain();
		
		resetDepthRange();
		
		initFilters();
		
		colorOverrideEnabled = false;
		
		mode = 0;
		enabled = true;
		
		super.reuse();
		
	}
	
	@Override
	public void recycle() {
		
		releaseFilters();
		
		if (surface != null) {
			surface.delete();
			surface = null;
		}
		
		if (layers != null) {
			layers.clear();
			layers.delete();
			layers = null;
		}
		
		if (objects != null) {
			objects.clear();
			objects.delete();
			objects = null;
		}

		if (viewport != null) {
			viewport.delete();
			viewport = null;
		}
		
		if (viewRegion != null) {
			viewRegion.delete();
			viewRegion = null;
		}
		
		if (dirtyRegion != null) {
			dirtyRegion.delete();
			dirtyRegion = null;
		}
		
		if (pendingLayers != null) {
			pendingLayers.delete();
			pendingLayers = null;
		}
		
		super.recycle();
		
	}
	
	@Override
	public int getKind() {
		return TYPE_BASE;
	}
	
	// First step of the string decoding: a single-character text gets its character masked.
	private static char[] toMaskedChars(String text) {
		
		char[] chars = text.toCharArray();
		
		int length;
		
		do {
			length = chars.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		
		chars[0] ^= 0x7d;
		
		return chars;
		
	}
	
	// Second step of the string decoding: each character is XORed with a key cycling over five values.
	private static String decodeString(char[] chars) {
		
		int index = 0;
		
		do {
			
			int key;
			
			switch (index % 5) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 125;
					break;
			}
			
			chars[index] = (char) (chars[index] ^ key);
			
			index++;
			
		} while (index < chars.length);
		
		return new String(chars).intern();
		
	}
	
}
