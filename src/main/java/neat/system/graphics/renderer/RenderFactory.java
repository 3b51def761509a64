package neat.system.graphics.renderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.imageio.ImageIO;

import neat.crypt.ByteSource;
import neat.crypt.ObjectMap;
import neat.crypt.TextLayout;
import neat.metrics.MetricsSnapshot;
import neat.system.graphics.GraphicsContext;

/**
 * The software back end of the renderer: it makes the layers, objects and
 * images, draws each frame into a back buffer with Java2D and shows it
 * through the program's graphics context (the window).
 */
public class RenderFactory {

	private final GraphicsContext context;
	private final Canvas backBuffer;
	private Graphics2D graphics = null;

	private RenderSettings settings = new RenderSettings();
	private LayerEffects layerEffects = new LayerEffects();
	private final MetricsSnapshot metrics = new MetricsSnapshot();

	private boolean directMode = false;
	private boolean doubleBuffered = true;
	private boolean ready = false;
	private int batchDepth = 0;

	/** the side of the blank image that stands for missing art */
	public static final int PLACEHOLDER_SIZE = 32;

	private final ObjectMap sprites = ObjectMap.obtain();
	private int nextSprite = 1;

	private final ParticleBlock particles = new ParticleBlock();

	private final ObjectMap textLinks = ObjectMap.obtain();

	public RenderFactory(GraphicsContext context, int width, int height) {
		this.context = context;
		backBuffer = Canvas.obtain(width, height, 0);
	}

	public int getWidth() {
		return backBuffer.getWidth();
	}

	public int getHeight() {
		return backBuffer.getHeight();
	}

	// parts

	public Config createConfig() {
		return Config.obtain(this);
	}

	public void releaseConfig(Config config) {
		config.delete();
	}

	public RenderObject createObject() {
		return RenderObject.obtain(this);
	}

	public void releaseObject(RenderObject object) {
		object.delete();
	}

	// images

	/** @return the back buffer each frame is drawn into */
	public Canvas getDefaultCanvas() {
		return backBuffer;
	}

	public Canvas createCanvas(int width, int height) {
		return createCanvas(width, height, 0);
	}

	public Canvas createCanvas(int width, int height, int structure) {
		return Canvas.obtain(width, height, structure);
	}

	public Canvas createBuffer(int width, int height) {
		return createCanvas(width, height, 0);
	}

	public Canvas createBuffer(int width, int height, int structure) {
		return createCanvas(width, height, structure);
	}

	/** @return an image just big enough for the text, drawn in it */
	public Canvas createTextCanvas(TextRun run) {
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.getGraphics().getFontMetrics(run.font);
		String text = run.text.toString();
		Canvas canvas = createCanvas(fm.stringWidth(text) + 1, fm.getHeight());
		Graphics2D g = canvas.graphics();
		g.setFont(run.font);
		g.setColor(new Color(run.color));
		g.drawString(text, 0, fm.getAscent());
		canvas.finish();
		canvas.source = run.copy();
		return canvas;
	}

	public Canvas createTextBuffer(TextRun run) {
		return createTextCanvas(run);
	}

	/**
	 * Loads the image stored at path among the program's resources (a PNG
	 * where the path names no type). Missing art gets a blank placeholder.
	 */
	public Canvas loadImage(ByteSource path, int mode) {
		String name = path.toString();
		if (name.indexOf('.') < 0) {
			name += ".png";
		}
		BufferedImage image = null;
		InputStream in = RenderFactory.class.getResourceAsStream("/" + name);
		if (in != null) {
			try {
				image = ImageIO.read(in);
				in.close();
			} catch (IOException e) {
				image = null;
			}
		}
		if (image == null) {
			image = new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.GRAY);
			g.fillRect(0, 0, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(0, 0, PLACEHOLDER_SIZE - 1, PLACEHOLDER_SIZE - 1);
			g.dispose();
		}
		return Canvas.obtain(image, path);
	}

	/** Gives canvas the colour matrix of the layer effects. */
	public void fillColorMatrix(Canvas canvas) {
		canvas.setPaint(layerEffects.colorMatrix);
	}

	public void storeCanvas(Canvas canvas) {
		canvas.delete();
	}

	/** @return how many pixels within radius of (x, y) the canvas does not leave transparent */
	public int hitTest(Canvas canvas, int x, int y, int radius) {
		BufferedImage image = canvas.getImage();
		int hits = 0;
		for (int py = Math.max(0, y - radius); py <= Math.min(image.getHeight() - 1, y + radius); py++) {
			for (int px = Math.max(0, x - radius); px <= Math.min(image.getWidth() - 1, x + radius); px++) {
				if ((image.getRGB(px, py) >>> 24) != 0) {
					hits++;
				}
			}
		}
		return hits;
	}

	// sprites: image strips cut into frames

	private LoadRequest addSprite(Canvas strip) {
		LoadRequest sprite = new LoadRequest(nextSprite++, strip);
		sprites.put(Integer.valueOf(sprite.id), sprite);
		return sprite;
	}

	public LoadRequest createImageSprite(Image source, int width, int height, int frameWidth) {
		Canvas strip = createCanvas(width, height);
		strip.graphics().drawImage(source, 0, 0, width, height, null);
		strip.finish();
		return addSprite(strip);
	}

	/** @param bytes the pixels, 4 bytes (alpha, red, green, blue) each, row by row */
	public LoadRequest createRawSprite(byte[] bytes, int width, int height, int frameWidth, int frameHeight) {
		Canvas strip = createCanvas(width, height);
		for (int i = 0; i < width * height && i * 4 + 3 < bytes.length; i++) {
			int argb = ((bytes[i * 4] & 255) << 24) | ((bytes[i * 4 + 1] & 255) << 16) | ((bytes[i * 4 + 2] & 255) << 8) | (bytes[i * 4 + 3] & 255);
			strip.getImage().setRGB(i % width, i / width, argb);
		}
		strip.refresh();
		return addSprite(strip);
	}

	public LoadRequest createStyledSprite(ByteSource text, TextLayout layout, int structure) {
		TextRun run = TextRun.create(null, text, layout.size);
		run.font = run.font.deriveFont(layout.bold ? Font.BOLD : Font.PLAIN);
		run.color = layout.color;
		Canvas strip = createTextCanvas(run);
		run.delete();
		return addSprite(strip);
	}

	/** @param bytes an encoded image (PNG, GIF, JPEG, BMP); null if it can't be read */
	public LoadRequest createByteSprite(byte[] bytes, int structure) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
			if (image == null) {
				return null;
			}
			Canvas strip = Canvas.obtain(image, null);
			return addSprite(strip);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/** @param root an AWT image or the bytes of an encoded one */
	public LoadRequest createSprite(Object root) {
		if (root instanceof Image) {
			Image image = (Image) root;
			return createImageSprite(image, image.getWidth(null), image.getHeight(null), image.getWidth(null));
		}
		if (root instanceof byte[]) {
			return createByteSprite((byte[]) root, 0);
		}
		return null;
	}

	public void removeSprite(LoadRequest sprite) {
		if (sprites.remove(Integer.valueOf(sprite.id))) {
			sprite.strip.delete();
		}
	}

	/** @return 1 while a sprite stands in the slot, else 0 */
	public int getSlotState(int slot) {
		return sprites.containsKey(Integer.valueOf(slot)) ? 1 : 0;
	}

	// text styles: names linked parent to child (no weights are kept: a styled text takes its weight from its layout)

	public void setTextStyle(ByteSource style) {
	}

	public void removeTextStyle(ByteSource style) {
		textLinks.remove(style);
	}

	/** @return the style linked from root, followed to the end of the links */
	public ByteSource getTextStyle(ByteSource root) {
		ByteSource style = root;
		for (int i = 0; i < textLinks.size() && textLinks.containsKey(style); i++) {
			style = (ByteSource) textLinks.get(style);
		}
		return style;
	}

	public void setTextStyleLink(ByteSource parent, ByteSource child) {
		textLinks.put(parent.copy(), child.copy());
	}

	public void setTextStyleWeight(ByteSource style, int weight) {
	}

	public void applyTextStyle(ByteSource style) {
	}

	/** @return the slots the particle effects write into */
	public ParticleBlock getParticles() {
		return particles;
	}

	// settings

	public RenderSettings getRenderSettings() {
		return settings;
	}

	public void setRenderSettings(RenderSettings settings) {
		this.settings = settings;
	}

	public LayerEffects getLayerEffects() {
		return layerEffects;
	}

	public void setLayerEffects(LayerEffects layerEffects) {
		this.layerEffects = layerEffects;
	}

	public void setClipping(boolean clipping) {
		settings.clipping = clipping;
	}

	public void setOpacity(float opacity) {
		settings.opacity = opacity;
	}

	public void setAlpha(int alpha) {
		setOpacity(alpha / 255.0f);
	}

	public void setDirectMode(boolean direct) {
		directMode = direct;
	}

	public boolean isDirectMode() {
		return directMode;
	}

	public void setDoubleBuffered(boolean doubleBuffered) {
		this.doubleBuffered = doubleBuffered;
	}

	public boolean isDoubleBuffered() {
		return doubleBuffered;
	}

	// frames

	public void prepare() {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	/** @return true while there is no screen to show the frames on */
	public boolean isSuspended() {
		return !ready;
	}

	/** @return the graphics the current frame is drawn with */
	public Graphics2D graphics() {
		if (graphics == null) {
			graphics = backBuffer.graphics();
		}
		return graphics;
	}

	public void beginFrame() {
		graphics();
	}

	/** Ends the frame; it is shown unless a batch is open (or in direct mode, where each frame is shown as drawn). */
	public void endFrame() {
		metrics.frames++;
		if (batchDepth == 0 || directMode) {
			swapBuffers();
		}
	}

	public void beginBatch() {
		batchDepth++;
	}

	public void endBatch() {
		if (batchDepth > 0 && --batchDepth == 0) {
			swapBuffers();
		}
	}

	/** Shows the back buffer on the screen. */
	public void swapBuffers() {
		flush();
		Graphics2D screen = context.begin();
		screen.drawImage(backBuffer.getImage(), 0, 0, null);
		context.end();
	}

	/** Ends the drawing begun into the back buffer. */
	public void flush() {
		graphics = null;
		backBuffer.syncPixels();
	}

	/** Stops showing frames. */
	public void shutdown() {
		flush();
		ready = false;
	}

	// settings kept from one run to the next, in the file the system property neat.settings names

	private File settingsFile() {
		return new File(System.getProperty("neat.settings",
				System.getProperty("user.home") + File.separator + ".neat" + File.separator + "settings.properties"));
	}

	private Properties loadSettings() {
		Properties settings = new Properties();
		File file = settingsFile();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				settings.load(in);
			} catch (IOException e) {
				settings.clear();
			}
		}
		return settings;
	}

	/** @return the setting stored under key, or null */
	public ByteSource readSetting(ByteSource key) {
		String value = loadSettings().getProperty(key.toString());
		return (value == null) ? null : ByteSource.fromString(value);
	}

	public void writeSetting(ByteSource key, ByteSource value) {
		Properties settings = loadSettings();
		settings.setProperty(key.toString(), value.toString());
		File file = settingsFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			settings.store(out, null);
		} catch (IOException e) {
			throw new RuntimeException(file.getPath(), e);
		}
	}

	public MetricsSnapshot getMetrics() {
		return metrics;
	}

	public void flushMetrics() {
		metrics.clear();
	}
}
