package app.scene;

import app.scene.spec.Child;
import app.scene.spec.ChildList;
import app.scene.spec.CompositeSpec;
import neat.crypt.dump.Shadow;
import app.scene.spec.LayerSpec;
import app.scene.spec.NodeSpec;
import app.scene.spec.SpriteSpec;

import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.ReportBuilder;
import neat.crypt.PacketCodec;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.crypt.dump.Handle;
import neat.crypt.dump.DumpList;
import neat.geom.Matrix4;
import neat.geom.Point;
import neat.system.input.InputDevice;
import neat.system.graphics.renderer.FilterSpec;
import neat.system.graphics.renderer.Renderer;
import neat.system.graphics.renderer.Surface;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class SceneRenderer implements Poolable {

	public static final boolean logEnabled = false, traceEnabled = false;

	private static final ByteSource sceneTag       = ByteSource.fromString(decode(prepareChars("9O\u0019wi\u001C")));

	private static final ByteSource layerTag     = ByteSource.fromString(decode(prepareChars("9_\u0015b~")));

	private static final ByteSource pinTag   = ByteSource.fromString(decode(prepareChars("9L\u0013|")));

	private static ObjectPool pool;

	private static Class poolClass;

	private static String[] strings = {
		decode(prepareChars("YO\u0013hbY")),
		decode(prepareChars("\u0010Q\u001BubYW\u001Fk'\u0018P\u0008wf\u001DEZas\u0016N\u001Fv=Y")),
		decode(prepareChars("\u0017S\u000E2fY_\u0015\u007Fw\u0016O\u0013fbYN\u001Fqh\u000BX@2")),
		decode(prepareChars("\u0017S\u000E2fY_\u0015\u007Fw\u0016O\u0013fbYL\u001B`sC\u001C")),
		decode(prepareChars("\u0017SZ{j\u0018[\u001F('")),
		decode(prepareChars("\u0017SZ{j\u0018[\u001F2a\u0016NZbf\u000BH@2")),
		decode(prepareChars("\u0017SZar\u000BZ\u001BqbC\u001C")),
		decode(prepareChars("\u0012Y\u00032h\u001F\u001C\u001B2j\u0018X\u001F2n\u0014]\u001Dw=Y")),
		decode(prepareChars("\u0017S\u000E2fYO\n`n\rYZ`b\u001AS\u0008v=Y")),
		decode(prepareChars("\u0017S\u000E2fYO\n`n\rYZ`b\u001AS\u0008v=Y")),
		decode(prepareChars("\u001A]\u0019zb\u001D\u0006")),
		decode(prepareChars("\u0012Y\u00032h\u001F\u001C\u001B2j\u0018X\u001F2n\u0014]\u001Dw=Y")),
		decode(prepareChars("\u0017SZ{j\u0018[\u001F2r\u0017X\u001F`=Y")),
		decode(prepareChars("\u0010Q\u001BubYQ\u001B|f\u001EY\u0008")),
		decode(prepareChars("\nI\u0009bb\u0017X\u001Fv")),
		decode(prepareChars("\u000BY\u0009gj\u001CX")),
		decode(prepareChars("\u0017S\u000E2f\u0017\u001C\u0013\u007Ff\u001EYZtn\u0015H\u001F`=Y")),
		decode(prepareChars("\u0017SZaw\u000BU\u000Ew")),
		decode(prepareChars("\nL\u0008{s\u001C\u001C\u0014}sYQ\u001BvbYT\u001F`bC\u001C")),
		decode(prepareChars("\n_\u001F|bYR\u0015f'\u0014]\u001Ew'\u0011Y\u0008w=Y")),
		decode(prepareChars("\u0017S\u000E2fYO\u000F`a\u0018_\u001F2l\u001CE@2")),
		decode(prepareChars("\u001A]\u0014|h\r\u001C\u0017sl\u001C\u001C\u0009gu\u001F]\u0019w'")),
		decode(prepareChars("\u001A]\u0014|h\r\u001C\u0019}w\u0000\u001C\u0013\u007Ff\u001EY@2")),
		decode(prepareChars("\u0009U\u0014|b\u001D\u001C\u0019}w\u0010Y\u00092f\u000BYZ|h\r\u001C\u0017sc\u001C")),
		decode(prepareChars("\u0018L\n<t\u001AY\u0014w)*_\u001F|b+Y\u0014vb\u000BY\u0008"))
	};

	public int offset = 0;

	private app.scene2.SceneView context = null;

	private ObjectList mainStore = null;
	private ObjectList secondaryStore = null;


	private ObjectMap keyedCache = null;

	private ObjectMap handleMap = null;
	private int nextId;

	private ObjectMap textureMap = null;
	private boolean deferRelease;
	private boolean suspended;

	private ObjectMap sharedMap = null;

	private boolean overrideEnabled;
	private int overrideX, overrideY, overrideZ;

	static {
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = findClass(strings[24])));
	}

	public app.scene2.SceneView getContext() {
		return context;
	}

	private void rebuildMainStore() {
		releaseMainStore();
		mainStore = ObjectList.obtain();
	}

	private void releaseMainStore() {
		if (mainStore != null) {
			mainStore.clear();
			mainStore.delete();
			mainStore = null;
		}
	}

	public SceneView createNode() {
		app.scene.SceneView node = app.scene.SceneView.create(this);
		mainStore.add(node);
		return node;
	}

	/** Steps each scene of the manager (the stage and the scenes made for the game's views), once a frame. */
	public void step() {
		ObjectIterator nodes = mainStore.iterator();
		while (nodes.hasNext()) {
			((app.scene.SceneView) nodes.next()).step();
		}
		nodes.delete();
	}

	final void verifyNode(app.scene.SceneView node) {
		if (mainStore.remove(node) == false) {
			throw new RuntimeException(strings[19] + node);
		}
	}

	public void releaseElement(Shadow element) {
		if (element == null) {
			return;
		}

		if (element instanceof SpriteSpec == false) {
			throw new RuntimeException(strings[8] + element);
		}

		SpriteSpec spec = (SpriteSpec)element;
		if (spec.shared) {
			Animation anim = buildSprite(spec);
			if (anim != null) {
				anim.delete();
			}
		}
		else {
			spec.delete();
		}
	}

	private void resetSecondary() {
		releaseSecondary();
		secondaryStore = ObjectList.obtain();
		keyedCache = ObjectMap.create();
	}

	private void releaseSecondary() {
		if (keyedCache != null) {
			keyedCache.clear();
			keyedCache.delete();
			keyedCache = null;
		}
		if (secondaryStore != null) {
			secondaryStore.clear();
			secondaryStore.delete();
			secondaryStore = null;
		}
	}

	public boolean containsEntity(Handle src) {
		if (src == null) {
			return false;
		}

		Shadow obj = src.get();
		if (obj == null) {
			return false;
		}
		if (obj instanceof SpriteSpec == false) {
			obj.delete();
			return false;
		}

		SpriteSpec spec = (SpriteSpec)obj;
		boolean ok = false;

		try {
			if (spec.path != null) {
				InputDevice sound = context.getSound();
				ByteSource key = PacketCodec.join(spec.path, context.getPrefix());
				ok = (sound.find(key, -1) != null);
				key.delete();
			}
		}
		catch (Throwable ex) {
			ok = false;
		}
		spec.delete();
		return ok;
	}

	public Animation resolveSprite(Handle src) {
		if (src == null) {
			return null;
		}

		Shadow obj = src.get();
		if (obj == null) {
			return null;
		}
		if (obj instanceof SpriteSpec == false) {
			throw new RuntimeException(strings[9] + src);
		}

		return buildSprite((SpriteSpec)obj);
	}

	public Animation buildSprite(SpriteSpec spec) {
		if (spec == null) {
			return null;
		}

		boolean useCache = spec.cached || spec.shared;

		ByteSource key = null;
		if (useCache) {
			ReportBuilder builder = ReportBuilder.create();
			builder.appendText(strings[10]);
			builder.append(spec.getKey());
			key = builder.build();

			Animation cached = (Animation)keyedCache.get(key);
			if (cached != null) {
				spec.delete();
				key.delete();
				cached.retain();
				return cached;
			}
		}

		Animation anim = Animation.create(this);
		secondaryStore.add(anim);

		anim.loadSpec(spec);
		anim.initialize();

		if (useCache) {
			anim.retain();
			keyedCache.put(key, anim);
			key = null;
		}
		return anim;
	}

	/**
	 * @return a new image of the scene tree: the sprite model of each child
	 *         of its root drawn at its place, turned and scaled about its
	 *         centre, on a blank image as large as they reach; kept under the
	 *         tree's source while the cache keeps it
	 */
	public Animation buildNode(NodeSpec spec) {
		if (spec.source != null) {
			Animation cached = (Animation)keyedCache.get(spec.source);
			if (cached != null) {
				cached.retain();
				return cached;
			}
		}
		ChildList children = (spec.root == null) ? null : spec.root.children;
		int count = (children == null) ? 0 : children.size();
		Animation[] images = new Animation[count];
		int width = 1, height = 1;
		for (int i = 0; i < count; i++) {
			Child child = (Child)children.valueAt(i);
			images[i] = resolveSprite(child.ref);
			if (images[i] != null) {
				width = Math.max(width, child.x + images[i].getWidth());
				height = Math.max(height, child.y + images[i].getHeight());
			}
		}
		Animation anim = buildSpriteAt(width, height, false);
		for (int i = 0; i < count; i++) {
			if (images[i] == null) {
				continue;
			}
			Child child = (Child)children.valueAt(i);
			images[i].setRotation(child.angle);
			images[i].setScale(child.scaleX, child.scaleY);
			images[i].drawTo(anim, child.x, child.y);
			images[i].delete();
		}
		if (spec.source != null) {
			anim.retain();
			keyedCache.put(spec.source.copy(), anim);
		}
		return anim;
	}

	/** @return the sprites kept by key (cached and shared models, scene trees by source) */
	public ObjectMap getCache() {
		return keyedCache;
	}

	/** @return the key buildSprite keeps a cached or shared sprite under */
	final ByteSource cacheKey(SpriteSpec spec) {
		ReportBuilder builder = ReportBuilder.create();
		builder.appendText(strings[10]);
		builder.append(spec.getKey());
		return builder.build();
	}

	public Animation buildSpriteFromKey(ByteSource key, int mode, boolean second) {
		if (key == null) {
			return null;
		}
		Animation anim = Animation.create(this);
		secondaryStore.add(anim);

		anim.loadKey(key, mode, second);
		anim.initialize();
		return anim;
	}

	public Animation buildSpriteAt(int id, int mode, boolean flag) {
		Animation anim = Animation.create(this);
		secondaryStore.add(anim);

		anim.loadById(id, mode, flag);
		anim.initialize();
		return anim;
	}

	final void removeSprite(Animation anim) {
		if (anim == null) {
			throw new RuntimeException(strings[17]);
		}
		if (secondaryStore.remove(anim) == false) {
			throw new RuntimeException(strings[18] + anim);
		}

		ByteSource key = anim.getCacheKey();
		if (key != null) {
			ByteSource regKey = key.copy();
			keyedCache.remove(regKey);
			regKey.delete();
		}
	}

	public void advance(int ticks) {
		offset += ticks;
	}

	public final void attachLabel(ByteSource key, String text) {}

	// ----------------------------------------------
	// rendering
	// ----------------------------------------------

	private void resetAll() {
		disposeAll();
		handleMap = ObjectMap.create();
		nextId = 1;
		textureMap = ObjectMap.create();
		deferRelease = false;
		suspended = false;
		sharedMap = ObjectMap.create();
		overrideEnabled = false;
	}

	private void disposeAll() {
		resume();

		if (sharedMap != null) {
			sharedMap.delete();
			sharedMap = null;
		}

		if (handleMap != null) {
			ByteSource key;
			ObjectIterator iter;

			iter = handleMap.keys();
			while (iter.hasNext()) {
				key = (ByteSource)iter.next();
				if (findRenderer(key).isDerived()) {
					destroyHandle(key);
				}
			}
			iter.delete();

			iter = handleMap.keys();
			while (iter.hasNext()) {
				key = (ByteSource)iter.next();
				destroyHandle(key);
			}
			iter.delete();
			handleMap.clear();
			handleMap.delete();
			handleMap = null;
		}

		if (textureMap != null) {
			textureMap.clear();
			textureMap.delete();
			textureMap = null;
		}
	}

	public final void enableDefer() {
		deferRelease = true;
	}

	public ByteSource drawSprite(SpriteSpec spec, boolean persistent, boolean pinned, boolean setVisible, boolean flag) {
		if (handleMap == null) {
			return null;
		}

		ByteSource srcKey = null;
		if (spec.path != null) {
			srcKey = spec.path;
		}
		else {
			srcKey = spec.getKey();
		}

		if (srcKey.startsWith(sceneTag)) {
			throw new RuntimeException(strings[11] + srcKey);
		}
		if (srcKey.indexOf(pinTag) >= 0) {
			throw new RuntimeException(strings[11] + srcKey);
		}
		if (srcKey.indexOf(layerTag) >= 0) {
			throw new RuntimeException(strings[11] + srcKey);
		}

		boolean castAlias = (spec.path == null);

		ByteSource key = null;
		if (persistent || pinned || castAlias) {
			ReportBuilder builder = ReportBuilder.create();
			if (persistent) {
				builder.append(sceneTag);
				builder.appendInt(nextId++);
			}
			if (castAlias) {
				builder.append(layerTag);
			}
			if (pinned) {
				builder.append(pinTag);
			}
			builder.append(srcKey);
			key = builder.build();
		}
		else {
			key = srcKey.copy();
		}

		Surface rh = null;

		if (!persistent) {
			rh = findRenderer(key);
			if (rh != null) {
				return key;
			}
		}

		if (spec.composite != null) {
			ByteSource elemKey = drawComposite(key, 0, 0, 0f, 1f, 1f, null, spec.composite, false, spec.width, spec.height, spec.mode, pinned);
			key.delete();
			return elemKey;
		}

		if (spec.path != null) {
			Renderer renderer = context.getRenderer();

			ByteSource sprKey = PacketCodec.join(spec.path, context.getPrefix());
			if (pinned) {
				rh = renderer.loadPinnedImage(sprKey, spec.mode);
			}
			else {
				rh = renderer.loadImage(sprKey, spec.mode);
			}

			sprKey.delete();

			if (rh != null) {
				rh.prepare();

				rh.setVisible(setVisible);
				rh.setFlag(flag);

				if (spec.hasFilter) {
					if (spec.filterY < 0) {
						applyOverride(rh);
					}
					else {
						rh.setFilter(spec.filterX, spec.filterY, spec.filterZ);
					}
				}
				else {
					rh.clearFilter();
				}

				if (suspended == false) {
					rh.refresh();
				}
			}
		}

		if (rh == null) {
			key.delete();
			return null;
		}

		storeHandle(key, rh);
		return key;
	}

	public ByteSource drawSpriteAt(ByteSource key, int mode, boolean persistent, boolean pinned, boolean setVisible, boolean flag) {
		if (handleMap == null) {
			return null;
		}
		if (key == null) {
			return null;
		}

		if (key.startsWith(sceneTag)) {
			throw new RuntimeException(strings[7] + key);
		}
		if (key.indexOf(pinTag) >= 0) {
			throw new RuntimeException(strings[7] + key);
		}
		if (key.indexOf(layerTag) >= 0) {
			throw new RuntimeException(strings[7] + key);
		}

		ByteSource newKey = null;
		if (persistent || pinned) {
			ReportBuilder builder = ReportBuilder.create();
			if (persistent) {
				builder.append(sceneTag);
				builder.appendInt(nextId++);
			}
			if (pinned) {
				builder.append(pinTag);
			}
			builder.append(key);
			newKey = builder.build();
		}
		else {
			newKey = key.copy();
		}

		Surface rh = null;

		if (!persistent) {
			rh = findRenderer(newKey);
			if (rh != null) {
				return newKey;
			}
		}

		Renderer renderer = context.getRenderer();

		ByteSource sprKey = PacketCodec.join(key, context.getPrefix());

		if (pinned) {
			rh = renderer.loadPinnedImage(sprKey, mode);
		}
		else {
			rh = renderer.loadImage(sprKey, mode);
		}

		sprKey.delete();

		if (rh == null) {
			newKey.delete();
			return null;
		}

		rh.prepare();

		rh.setVisible(setVisible);
		rh.setFlag(flag);

		applyOverride(rh);
		if (suspended == false) {
			rh.refresh();
		}

		storeHandle(newKey, rh);
		return newKey;
	}

	// Builds the layers of a composite into one surface; nested composites draw into the parent surface.
	private ByteSource drawComposite(ByteSource key, int offsetX, int offsetY, float rotation, float scaleX, float scaleY, LayerSpec parentLayer, CompositeSpec composite, boolean applyMask, int width, int height, int mode, boolean pinned) {
		if (composite == null) {
			return null;
		}
		if (composite.layers == null) {
			return null;
		}

		Surface target = null;
		if (key != null) {
			target = findRenderer(key);
		}

		int maxWidth = -1;
		int maxHeight = -1;
		boolean measure = (target == null && width <= 0 && height <= 0);

		ObjectMap parts = ObjectMap.create();
		ObjectList masks = ObjectList.obtain();

		if (composite.layers != null) {
			parts.ensureCapacity(composite.layers.size());

			ObjectIterator iter = composite.layers.iterator();
			while (iter.hasNext()) {
				LayerSpec layer = (LayerSpec)iter.next();
				if (layer == null) {
					continue;
				}

				Object part = null;
				if (layer.imagePath != null) {
					ByteSource imageKey = drawSpriteAt(layer.imagePath, layer.mode, false, pinned, true, false);
					if (imageKey == null) {
						throw new RuntimeException(strings[4] + layer.imagePath);
					}

					if (layer.maskPath != null) {
						ByteSource maskKey = drawSpriteAt(layer.maskPath, -1, false, pinned, true, false);
						if (maskKey != null) {
							ByteSource maskCopy = duplicateSprite(maskKey, pinned, true, false);
							releaseDeferred(maskKey);
							maskKey.delete();

							Surface mask = findRenderer(maskCopy);
							if (layer.maskLayerPath != null) {
								ByteSource overlayKey = drawSpriteAt(layer.maskLayerPath, -1, false, pinned, true, false);
								if (overlayKey != null) {
									Surface overlay = findRenderer(overlayKey);
									overlay.resetTransform();
									overlay.setColorTransform(-1.0F, 1.0F);
									mask.draw(overlay, 0, 0, mask.getWidth(), mask.getHeight(), 0, 0, overlay.getWidth(), overlay.getHeight());
									releaseDeferred(overlayKey);
									overlayKey.delete();
								}
							}

							ByteSource imageCopy = duplicateSprite(imageKey, pinned, true, false);
							releaseDeferred(imageKey);
							imageKey.delete();
							imageKey = imageCopy;

							findRenderer(imageKey).setMask(mask);
							masks.add(maskCopy);
						}
					}
					part = imageKey;
				}
				else if (layer.compositeRef != null) {
					Shadow resource = layer.compositeRef.get();
					if (resource instanceof CompositeSpec == false) {
						throw new RuntimeException(strings[2] + layer.compositeRef);
					}

					if (!measure && (layer.clipWidth <= 0 || layer.clipHeight <= 0)) {
						part = resource;
					}
					else {
						part = drawComposite(null, 0, 0, 0f, 1f, 1f, null, (CompositeSpec)resource, true, layer.width, layer.height, layer.mode, pinned);
						resource.delete();
					}
				}

				if (part == null) {
					continue;
				}

				parts.put(iter.index(), part);

				if (part instanceof ByteSource == false) {
					continue;
				}

				Surface partSurface = findRenderer((ByteSource)part);
				if (width <= 0 || height <= 0) {
					int left = layer.x + offsetX;
					int top = layer.y + offsetY;

					int partWidth;
					int partHeight;
					if (layer.width > 0 && layer.height > 0) {
						partWidth = layer.width;
						partHeight = layer.height;
					}
					else if (layer.clipWidth > 0 && layer.clipHeight > 0) {
						partWidth = layer.clipWidth;
						partHeight = layer.clipHeight;
					}
					else {
						partWidth = partSurface.getWidth();
						partHeight = partSurface.getHeight();
					}

					if (layer.centered) {
						left -= partWidth / 2;
						top -= partHeight / 2;
					}

					int right = left + partWidth;
					int bottom = top + partHeight;

					if (maxWidth < 0 || maxWidth < right) {
						maxWidth = right;
					}
					if (maxHeight < 0 || maxHeight < bottom) {
						maxHeight = bottom;
					}

					// centered layers need room on both sides of the middle
					if (layer.centered) {
						if (maxWidth < right * 2) {
							maxWidth = right * 2;
						}
						if (maxHeight < bottom * 2) {
							maxHeight = bottom * 2;
						}
						if (maxWidth < -left * 2) {
							maxWidth = -left * 2;
						}
						if (maxHeight < -top * 2) {
							maxHeight = -top * 2;
						}
					}
				}
				measure = false;
			}
			iter.delete();
		}

		ByteSource surfaceKey;
		if (target == null) {
			if (maxWidth < 0) {
				if (width < 0) {
					return null;
				}
				maxWidth = width;
			}
			if (maxHeight < 0) {
				if (height < 0) {
					return null;
				}
				maxHeight = height;
			}
			surfaceKey = createSurface(key, maxWidth, maxHeight, mode, pinned, true, false);
		}
		else {
			surfaceKey = key.copy();
		}

		Surface surface = findRenderer(surfaceKey);
		if (surface == null) {
			throw new RuntimeException(strings[6] + surfaceKey);
		}

		if (key == null) {
			maxWidth = surface.getWidth();
			maxHeight = surface.getHeight();
		}

		if (composite.background >= 0) {
			surface.fillRect(0, 0, maxWidth, maxHeight, composite.background);
		}

		if (composite.layers != null) {
			ObjectIterator iter = composite.layers.iterator();
			while (iter.hasNext()) {
				LayerSpec layer = (LayerSpec)iter.next();
				if (layer == null) {
					continue;
				}

				Object part = parts.get(iter.index());
				if (part == null) {
					continue;
				}

				int left = layer.x + offsetX;
				int top = layer.y + offsetY;
				float angle = layer.rotation + rotation;
				float sx = layer.scaleX * scaleX;
				float sy = layer.scaleY * scaleY;

				if (part instanceof ByteSource) {
					Surface image = findRenderer((ByteSource)part);
					if (image == null) {
						throw new RuntimeException(strings[5] + (ByteSource)part);
					}

					int imageWidth = image.getWidth();
					int imageHeight = image.getHeight();

					int srcLeft;
					int srcTop;
					int srcRight;
					int srcBottom;
					if (layer.clipWidth > 0 && layer.clipHeight > 0) {
						srcLeft = layer.clipX;
						srcTop = layer.clipY;
						srcRight = srcLeft + layer.clipWidth;
						srcBottom = srcTop + layer.clipHeight;
						if (srcLeft < 0) {
							srcLeft = 0;
						}
						if (srcTop < 0) {
							srcTop = 0;
						}
						if (srcRight > imageWidth) {
							srcRight = imageWidth;
						}
						if (srcBottom > imageHeight) {
							srcBottom = imageHeight;
						}
					}
					else {
						srcLeft = 0;
						srcTop = 0;
						srcRight = srcLeft + imageWidth;
						srcBottom = srcTop + imageHeight;
					}

					int drawWidth;
					int drawHeight;
					if (layer.width > 0 && layer.height > 0) {
						drawWidth = layer.width;
						drawHeight = layer.height;
					}
					else {
						drawWidth = srcRight - srcLeft;
						drawHeight = srcBottom - srcTop;
					}

					if (layer.centered) {
						left -= drawWidth / 2;
						top -= drawHeight / 2;
						if (key == null) {
							left += maxWidth / 2;
							top += maxHeight / 2;
						}
					}

					int right = left + drawWidth;
					int bottom = top + drawHeight;

					if (srcLeft < srcRight && srcTop < srcBottom && left < right && top < bottom) {
						Matrix4 texture = null;
						boolean ownsTexture = false;
						if (layer.textureSource != null) {
							texture = context.getRenderer().buildTransform(layer.textureSource);
							ownsTexture = true;
						}
						if (texture == null && layer.textureKey != null) {
							texture = (Matrix4)textureMap.get(layer.textureKey);
						}

						Surface source;
						if (texture == null) {
							source = image;
						}
						else {
							if (pinned) {
								source = context.getRenderer().allocatePinnedSurface(imageWidth, imageHeight);
								source.draw(image, 0, 0, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight);
								Surface imageMask = image.getMask();
								if (imageMask != null) {
									source.setMask(imageMask);
								}
							}
							else {
								source = context.getRenderer().copySurface(image);
							}
							source.setColorTable(context.getRenderer().extractMatrix(texture));
						}

						if (layer.colorScale == 1.0F && layer.colorOffset == 0.0F) {
							source.resetColorTransform();
						}
						else {
							source.setColorTransform(layer.colorScale, layer.colorOffset);
						}

						if (angle == 0.0F && sx == 1.0F && sy == 1.0F || !layer.rotated && !layer.scaled) {
							source.resetTransform();
						}
						else {
							source.setTransform(angle, layer.rotated, layer.rotationPivot, layer.scaled, sx, sy, layer.scaleFilter);
						}

						surface.draw(source, left, top, right, bottom, srcLeft, srcTop, srcRight, srcBottom);

						if (texture != null) {
							if (pinned) {
								context.getRenderer().releasePinned(source);
							}
							else {
								context.getRenderer().release(source);
							}
							if (ownsTexture) {
								texture.delete();
							}
						}
					}
					continue;
				}

				if (part instanceof CompositeSpec == false) {
					throw new RuntimeException(strings[3] + part);
				}

				ByteSource childKey = drawComposite(surfaceKey, left, top, angle, sx, sy, layer, (CompositeSpec)part, false, layer.width, layer.height, layer.mode, pinned);
				if (childKey != null) {
					childKey.delete();
				}
			}
			iter.delete();
		}

		if (parts.size() > 0) {
			ObjectIterator iter = parts.values();
			while (iter.hasNext()) {
				Object part = iter.next();
				if (part instanceof ByteSource) {
					ByteSource partKey = (ByteSource)part;
					if (findRenderer(partKey) != null) {
						releaseDeferred(partKey);
					}
					partKey.delete();
					continue;
				}
				if (part instanceof CompositeSpec) {
					((CompositeSpec)part).delete();
				}
			}
			iter.delete();
		}
		parts.delete();

		if (masks.size() > 0) {
			ObjectIterator iter = masks.iterator();
			while (iter.hasNext()) {
				Object part = iter.next();
				if (part instanceof ByteSource) {
					ByteSource partKey = (ByteSource)part;
					if (findRenderer(partKey) != null) {
						releaseDeferred(partKey);
					}
					partKey.delete();
					continue;
				}
				if (part instanceof CompositeSpec) {
					((CompositeSpec)part).delete();
				}
			}
			iter.delete();
		}
		masks.delete();

		if (composite.maskPath != null && applyMask) {
			ByteSource maskKey = drawSpriteAt(composite.maskPath, -1, false, pinned, true, false);
			if (maskKey != null) {
				surface.setMask(findRenderer(maskKey));
				releaseDeferred(maskKey);
				maskKey.delete();
			}
		}

		surface.finishDrawing();
		return surfaceKey;
	}

	public ByteSource duplicateSprite(ByteSource key, boolean forceKey, boolean second, boolean flag) {
		if (handleMap == null) {
			return null;
		}

		Surface rh = findRenderer(key);
		if (rh == null) {
			return null;
		}

		ByteSource srcKey = null;
		ReportBuilder builder = ReportBuilder.create();
		builder.append(sceneTag);
		builder.appendInt(nextId++);
		builder.append(layerTag);
		if (forceKey) {
			builder.append(pinTag);
		}
		srcKey = builder.build();

		Surface newRh = null;

		Renderer renderer = context.getRenderer();
		if (forceKey) {
			newRh = renderer.allocatePinnedSurface(rh.getWidth(), rh.getHeight());
			newRh.draw(rh, 0, 0, rh.getWidth(), rh.getHeight(), 0, 0, rh.getWidth(), rh.getHeight());
		}
		else {
			newRh = renderer.copySurface(rh);
		}

		if (newRh == null) {
			throw new RuntimeException(strings[22] + key);
		}

		newRh.setFlag(flag);

		if (suspended == false) {
			newRh.refresh();
		}

		storeHandle(srcKey, newRh);
		return srcKey;
	}

	public ByteSource createBlank(int width, int height, int mode, boolean forceKey, boolean second, boolean flag) {
		return createSurface(null, width, height, mode, forceKey, second, flag);
	}

	private ByteSource createSurface(ByteSource key, int width, int height, int mode, boolean forceKey, boolean second, boolean flag) {
		if (handleMap == null) {
			return null;
		}

		ByteSource surfKey = null;

		if (key == null) {
			ReportBuilder builder = ReportBuilder.create();
			builder.append(sceneTag);
			builder.appendInt(nextId++);
			builder.append(layerTag);
			if (forceKey) {
				builder.append(pinTag);
			}
			builder.appendInt(width);
			builder.appendChar('x');
			builder.appendInt(height);
			surfKey = builder.build();
		}
		else {
			if (key.indexOf(layerTag) >= 0) {
				surfKey = key.copy();
			}
			else {
				throw new RuntimeException(strings[20] + key);
			}
		}

		Surface rh = null;

		Renderer renderer = context.getRenderer();
		if (forceKey) {
			rh = renderer.createPinnedSurface(width, height, mode);
		}
		else {
			rh = renderer.createSurface(width, height, mode);
		}

		if (rh == null) {
			throw new RuntimeException(strings[21] + width + "" + height);
		}

		rh.setVisible(second);
		rh.setFlag(flag);

		applyOverride(rh);

		if (suspended == false) {
			rh.refresh();
		}
		storeHandle(surfKey, rh);
		return surfKey;
	}

	private void releaseDeferred(ByteSource key) {
		if (key.startsWith(sceneTag)) {
			releaseHandle(key);
			return;
		}
		if (deferRelease) {
			return;
		}
		releaseHandle(key);
	}

	public void releaseHandle(ByteSource key) {
		if (key.startsWith(sceneTag) == false) {
			Surface rh = findRenderer(key);
			if (rh == null) {
				throw new RuntimeException(strings[12] + key);
			}

			if (rh.isInUse()) {
				return;
			}
		}
		destroyHandle(key);
	}

	private void destroyHandle(ByteSource key) {
		Surface rh = findRenderer(key);
		if (rh == null) {
			throw new RuntimeException(strings[12] + key);
		}

		rh.refresh();

		boolean castAlias = (key.indexOf(layerTag) >= 0);
		boolean tracked = (key.indexOf(sceneTag) >= 0);
		boolean pinned = (key.indexOf(pinTag) >= 0);

		boolean freeRenderer = true;

		if (suspended) {
		}
		handleMap.discard(key);

		if (freeRenderer) {
			Renderer renderer = context.getRenderer();
			if (pinned) {
				renderer.releasePinned(rh);
			}
			else {
				renderer.release(rh);
			}
		}
	}

	private void storeHandle(ByteSource key, Surface rh) {
		if (handleMap == null) {
			return;
		}
		if (handleMap.containsKey(key) == true) {
			throw new RuntimeException(strings[1] + key + strings[0] + rh.getWidth() + "" + rh.getHeight());
		}
		handleMap.put(key.copy(), rh);
	}

	final boolean hasHandle(ByteSource key) {
		if (handleMap == null) {
			return false;
		}
		return handleMap.containsKey(key);
	}

	final Surface findRenderer(ByteSource key) {
		if (suspended) {
		}
		if (handleMap == null) {
			return null;
		}
		return (Surface)handleMap.get(key);
	}

	public void suspend() {
		suspended = true;
	}

	public void resume() {
		if (suspended == false) {
			return;
		}
		suspended = false;

		ObjectIterator iter = handleMap.keys();
		while ( iter.hasNext()) {
			ByteSource key = (ByteSource)iter.next();
			Surface rh = (Surface)handleMap.get(key);
			rh.refresh();
		}
		iter.delete();
	}

	public void setOverride(int mode, int flag, int id) {
		overrideEnabled = true;
		overrideX = mode;
		overrideY = flag;
		overrideZ = id;
	}

	public void clearOverride() {
		overrideEnabled = false;
	}

	public void applyOverride(Surface rh) {
		if (overrideEnabled == false) {
			rh.clearFilter();
		}
		else {
			rh.setFilter(overrideX, overrideY, overrideZ);
		}
	}

	final int[] applyTransform(Matrix4 texture) {
		Renderer renderer = context.getRenderer();
		return renderer.extractMatrix(texture);
	}

	public Matrix4 loadTexture(Point src) {
		Renderer renderer = context.getRenderer();
		return renderer.buildTransform(src);
	}

	public Matrix4 createBlankTexture() {
		Renderer renderer = context.getRenderer();
		return renderer.buildMirror();
	}

	public Matrix4 loadTextureCopy(Point src) {
		Renderer renderer = context.getRenderer();
		return renderer.buildLuma(src);
	}

	public Matrix4 composeTexture4(Point p1, Point p2, Point p3, Point p4) {
		Renderer renderer = context.getRenderer();
		return renderer.buildColorMatrix(p1, p2, p3, p4);
	}

	public Matrix4 loadTextureRaw(Point src) {
		Renderer renderer = context.getRenderer();
		return renderer.buildIdentity(src);
	}

	public Matrix4 composeTexture3(Point p1, Point p2, Point p3) {
		Renderer renderer = context.getRenderer();
		return renderer.buildScale3(p1, p2, p3);
	}

	public Matrix4 loadTextureStream(Point src) {
		Renderer renderer = context.getRenderer();
		return renderer.buildBlur(src);
	}

	public Matrix4 loadTextureRegion(neat.system.graphics.renderer.CompositeSpec sprite) {
		Renderer renderer = context.getRenderer();
		return renderer.buildFilter(sprite);
	}

	public Matrix4 loadTextureDescriptor(FilterSpec descriptor) {
		Renderer renderer = context.getRenderer();
		return renderer.buildFilterFromSpec(descriptor);
	}

	public void setSurfaceOwner(ByteSource spr, DumpList container) {
		if (container == null) {
			return;
		}

		int count = container.size();
		for (int i = 0; i < count; ++i) {
			ByteSource key = container.keyAt(i);
			neat.system.graphics.renderer.CompositeSpec sprite = (neat.system.graphics.renderer.CompositeSpec)container.valueAt(i);

			ReportBuilder builder = ReportBuilder.create();
			if (spr != null) {
				builder.append(spr);
			}
			builder.append(key);
			ByteSource newKey = builder.build();

			bindSprite(newKey, sprite);
			newKey.delete();
		}
	}

	public void bindContent(ByteSource key, Handle src) {
		if (src == null) {
			return;
		}
		Shadow obj = src.get();
		if (obj instanceof neat.system.graphics.renderer.CompositeSpec) {
			bindSprite(key, (neat.system.graphics.renderer.CompositeSpec)obj);
		}
		else if (obj instanceof DumpList) {
			setSurfaceOwner(key, (DumpList)obj);
		}
		else {
			throw new RuntimeException(strings[16] + src);
		}
		obj.delete();
	}

	public void bindSprite(ByteSource key, neat.system.graphics.renderer.CompositeSpec sprite) {
		if (sprite == null) {
			return;
		}

		Matrix4 texture = loadTextureRegion(sprite);
		bindImage(key, texture);
	}

	public void bindImage(ByteSource key, Matrix4 texture) {
		if ((key == null) || (texture == null)) {
			return;
		}

		textureMap.remove(key);
		textureMap.put(key.copy(), texture);
	}

	// ----------------------------------------------
	// Pool
	// ----------------------------------------------

	public void onPreRender(Surface rh) {}

	public void onPostRender(Surface rh) {}

	public static SceneRenderer acquire(app.scene2.SceneView context) {
		SceneRenderer renderer = (SceneRenderer)pool.acquire();
		renderer.context = context;
		return renderer;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		resetAll();
		resetSecondary();
		rebuildMainStore();
	}

	public void recycle() {
		releaseMainStore();
		releaseSecondary();

		disposeAll();
		context = null;
	}

	static Class findClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// Strings are stored masked; these two helpers undo the mask.
	private static char[] prepareChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length >= 2) {
			return chars;
		}
		while (chars.length == 0) {
			// an empty string never gets past this loop
		}
		chars[0] ^= 7;
		return chars;
	}

	private static String decode(char[] chars) {
		int i = 0;
		do {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 121;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 122;
					break;
				case 3:
					mask = 18;
					break;
				default:
					mask = 7;
					break;
			}
			chars[i] = (char)(chars[i] ^ mask);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
