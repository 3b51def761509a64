package app.game;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;

import app.pool2.Context;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.LaggedRandom;
import neat.crypt.dump.DumpList;
import neat.system.ServiceHost;
import neat.system.graphics.GraphicsContext;
import neat.system.graphics.renderer.RenderFactory;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.Viewport;
import neat.system.input.InputService;

/**
 * Runs the program: opens the window, then runs the frame loop (input,
 * update, draw) until the window is closed or shutdown() is called. Without
 * a display (headless) the frames are drawn off screen.
 */
public class Engine {

	public static final int WIDTH = 800;
	public static final int HEIGHT = 600;

	/** time of one frame, in milliseconds */
	public static final int FRAME_TIME = 20;

	private static volatile boolean running = false;

	/** the random numbers of the game */
	protected LaggedRandom random = null;

	/** the effect runtime: the effects the game starts run in it */
	protected Context effects = null;

	/** frames run so far */
	protected long frameCount = 0;

	/** the folder (or class path folder) the game's data documents are read from */
	public static final String DATA_PATH = "data/";
	/** the document, and the list in it, of the views the game starts with */
	public static final String START_DOCUMENT = "game";
	public static final String START_VIEWS = "views";

	/** references to the records of the views the game starts with, read at start */
	protected DumpList views = null;

	private Frame window = null;
	private GraphicsContext graphics = null;

	/** the program's services; the renderer is one of them */
	protected ServiceHost services = null;

	/** draws the scene into the window each frame */
	protected SceneRenderer renderer = null;
	private final ArrayDeque<AWTEvent> events = new ArrayDeque<AWTEvent>();
	private final InputService inputService = new InputService();

	public Engine() {
	}

	/**
	 * Runs the program until it is shut down.
	 *
	 * @param seed the seed of the game's random numbers
	 */
	public void run(long seed) {
		random = LaggedRandom.acquire();
		random.setSeed((int) seed);
		effects = new Context((int) seed);
		running = true;
		load();
		open();
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			input();
			update((int) (now - last));
			draw();
			frameCount++;
			last = now;
			long rest = now + FRAME_TIME - System.currentTimeMillis();
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					running = false;
				}
			}
		}
		close();
	}

	/** Ends the frame loop; run() returns after the frame it is in. */
	public static void shutdown() {
		running = false;
	}

	private void open() {
		GraphicsContext.initialize();
		graphics = GraphicsContext.current();
		services = ServiceHost.obtain();
		renderer = SceneRenderer.obtain(services, new RenderFactory(graphics, WIDTH, HEIGHT));
		renderer.setViewport(Viewport.obtain(0, 0, WIDTH, HEIGHT));
		renderer.prepare();
		if (GraphicsEnvironment.isHeadless()) {
			graphics.attach(null, WIDTH, HEIGHT);
			return;
		}
		Canvas canvas = new Canvas();
		canvas.setSize(WIDTH, HEIGHT);
		canvas.setBackground(Color.BLACK);
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				post(e);
			}

			public void keyReleased(KeyEvent e) {
				post(e);
			}

			public void keyTyped(KeyEvent e) {
				post(e);
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				post(e);
			}

			public void mouseReleased(MouseEvent e) {
				post(e);
			}

			public void mouseMoved(MouseEvent e) {
				post(e);
			}

			public void mouseDragged(MouseEvent e) {
				post(e);
			}
		};
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		window = new Frame();
		window.setResizable(false);
		window.add(canvas);
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				shutdown();
			}
		});
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		canvas.requestFocus();
		graphics.attach(canvas, WIDTH, HEIGHT);
	}

	/** @return the folder the game's data documents are read from */
	public ByteSource getBasePath() {
		return ByteSource.of(DATA_PATH);
	}

	/**
	 * Reads the game's data: references to records resolve through the
	 * shared loader, which reads the documents from the base path; the list
	 * of start views is read now, so that a broken document stops the start.
	 */
	protected void load() {
		ResourceLoader data = ResourceLoader.getInstance();
		ByteSource path = getBasePath();
		data.addPath(path);
		path.delete();
		ByteSource document = ByteSource.of(START_DOCUMENT);
		ByteSource name = ByteSource.of(START_VIEWS);
		views = (DumpList) data.load(document, null, name);
		document.delete();
		name.delete();
		if (views == null) {
			throw new RuntimeException("no " + START_VIEWS + " in the " + START_DOCUMENT + " data");
		}
	}

	private void post(AWTEvent e) {
		synchronized (events) {
			events.add(e);
		}
	}

	/** @return the service the screens ask for by its ID (InputService.ID), or null */
	public Object getService(Object id) {
		return id == InputService.ID ? inputService : null;
	}

	/** Takes the input events that came since the last frame and hands them to the screens. */
	protected void input() {
		synchronized (events) {
			while (!events.isEmpty()) {
				inputService.put(events.poll());
			}
		}
		inputService.dispatch();
	}

	/**
	 * Moves the game on.
	 *
	 * @param elapsed milliseconds since the last frame
	 */
	protected void update(int elapsed) {
	}

	/** Draws the scene: the renderer draws what changed and shows the frame. */
	private void draw() {
		renderer.renderFrame();
	}

	private void close() {
		if (window != null) {
			window.dispose();
			window = null;
		}
		renderer.delete();
		renderer = null;
		services.delete();
		services = null;
		random.delete();
		random = null;
		views.delete();
		views = null;
	}
}
