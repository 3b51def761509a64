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
import java.io.File;
import java.util.ArrayDeque;

import app.page.BaseScene;
import app.page.GamePage;
import app.page.element.PageSpec;
import app.scene.spec.SceneDescriptor;
import app.pool2.Context;
import engine.scene.data.GameSettings;
import neat.core.data.ResourceLoader;
import neat.crypt.ByteSource;
import neat.crypt.LaggedRandom;
import neat.crypt.ObjectIterator;
import neat.crypt.dump.DumpList;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.dump.core.Command;
import neat.system.ServiceHost;
import neat.system.graphics.GraphicsContext;
import neat.system.graphics.renderer.RenderFactory;
import neat.system.graphics.renderer.SceneRenderer;
import neat.system.graphics.renderer.Viewport;
import neat.system.input.InputService;
import neat.system.input.InputSystem;
import neat.system.timer.FrameLimiter;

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

	/** the running program, from its start to its end */
	private static Engine instance = null;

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
	/** the record of the display settings in the start document */
	public static final String SETTINGS = "settings";
	/** the document, and the record in it, of the page the program shows */
	public static final String PAGE_DOCUMENT = "page";
	public static final String PAGE_SPEC = "page";

	/** the document, and the record in it, of the scene the game shows its items in */
	public static final String SCENE_DOCUMENT = "scene";
	public static final String SCENE_SPEC = "scene";

	/** references to the records of the views the game starts with, read at start */
	protected DumpList views = null;

	/** the display settings read at start, or null if the data has none */
	protected GameSettings settings = null;

	/** runs the parts of the program in the game's scene */
	protected GameManager manager = null;

	private Frame window = null;
	private GraphicsContext graphics = null;

	/** the program's services; the renderer is one of them */
	protected ServiceHost services = null;

	/** draws the scene into the window each frame */
	protected SceneRenderer renderer = null;

	/** the sound device (a stand-in: no sound output) */
	protected SoundDevice sound = null;
	private final ArrayDeque<AWTEvent> events = new ArrayDeque<AWTEvent>();
	private final InputService inputService = new InputService();
	/** hands the screens a refresh each frame, and the program's system events */
	private final FrameLimiter limiter = new FrameLimiter();
	/** the page screen the program shows */
	protected GamePage page = null;
	/** the base scene of the stage, its image manager, and the stage: the scene container of the game's items, drawn each frame */
	protected BaseScene stageScene = null;
	protected app.scene.SceneRenderer stageImages = null;
	protected app.scene.SceneView stage = null;

	public Engine() {
	}

	/**
	 * Runs the program until it is shut down, or until the trial time the
	 * stage's base scene counts down is used up.
	 *
	 * @param seed the seed of the game's random numbers
	 */
	public void run(long seed) {
		start(seed);
		long last = System.currentTimeMillis();
		while (running && stageScene.isTimeLeft()) {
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

	/**
	 * Starts the program: reads its data, opens the window, and opens the
	 * start views in the game's scene, which the game manager then runs.
	 */
	protected void start(long seed) {
		random = LaggedRandom.acquire();
		random.setSeed((int) seed);
		effects = new Context((int) seed);
		app.effect.Bootstrap.initAll();
		running = true;
		instance = this;
		load();
		open();
		manager = GameManager.start(this, GameView.getInstance());
		inputService.addListener(manager);
		ObjectIterator i = views.values();
		while (i.hasNext()) {
			Shadow record = ((Handle) i.next()).resolve();
			if (record instanceof Command) {
				manager.openView((Command) record);
			} else if (record != null) {
				record.delete();
			}
		}
		i.delete();
	}

	/** Ends the frame loop; run() returns after the frame it is in. */
	public static void shutdown() {
		running = false;
	}

	private void open() {
		GraphicsContext.initialize();
		graphics = GraphicsContext.current();
		services = ServiceHost.obtain();
		sound = SoundDevice.obtain(services);
		renderer = SceneRenderer.obtain(services, new RenderFactory(graphics, WIDTH, HEIGHT));
		renderer.setViewport(Viewport.obtain(0, 0, WIDTH, HEIGHT));
		renderer.prepare();
		services.register(InputService.ID, inputService);
		services.register(FrameLimiter.ID, limiter);
		services.register(InputSystem.INPUT_SERVICE, new InputSystem(getUserFolder()));
		openPage();
		openStage();
		effects.attachScene(stage);
		if (GraphicsEnvironment.isHeadless()) {
			graphics.attach(null, WIDTH, HEIGHT);
			return;
		}
		Canvas canvas = new Canvas();
		canvas.setSize(WIDTH, HEIGHT);
		canvas.setBackground(Color.BLACK);
		canvas.setFocusTraversalKeysEnabled(false);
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

	/** @return the running program, or null */
	public static Engine getInstance() {
		return instance;
	}

	/** @return the UI scene the program shows (the view of the game's scene that is one), or null */
	public app.editor.Config getUI() {
		ObjectIterator i = GameManager.views();
		app.editor.Config ui = null;
		while (ui == null && i.hasNext()) {
			Object view = i.next();
			if (view instanceof app.editor.Config) {
				ui = (app.editor.Config) view;
			}
		}
		i.delete();
		return ui;
	}

	/** @return the stage: the scene container the game's items and the widgets' layers are shown in */
	public app.scene.SceneView getStage() {
		return stage;
	}

	/** @return the folder of the user's own documents (getUserFolder()), ending in '/' */
	public ByteSource getUserPath() {
		return ByteSource.of(getUserFolder().getPath() + '/');
	}

	/** @return the folder the game state is saved in: the system property neat.user, else ~/.neat */
	public static File getUserFolder() {
		return new File(System.getProperty("neat.user", System.getProperty("user.home") + File.separator + ".neat"));
	}

	/** Shows the page of the page document: the page screen starts on the program's services. */
	private void openPage() {
		ByteSource document = ByteSource.of(PAGE_DOCUMENT);
		ByteSource name = ByteSource.of(PAGE_SPEC);
		PageSpec spec = (PageSpec) ResourceLoader.getInstance().load(document, null, name);
		document.delete();
		name.delete();
		page = GamePage.obtain();
		page.setPageSpec(spec);
		page.open(services);
	}

	/** Makes the stage, on a base scene of its own with the layer its selection shows in (the record named by the scene's highlightKey), and loads it with the scene of the scene document. */
	private void openStage() {
		stageScene = BaseScene.create();
		stageScene.setEngine(services);
		stageImages = app.scene.SceneRenderer.acquire(stageScene);
		stage = stageImages.createNode();
		Handle root = Handle.obtain();
		root.group = ByteSource.of(SCENE_DOCUMENT);
		root.name = ByteSource.of(SCENE_SPEC);
		Shadow scene = root.get();
		Handle layer = Handle.obtain();
		layer.group = ByteSource.of(SCENE_DOCUMENT);
		layer.name = ((SceneDescriptor) scene).highlightKey.copy();
		stageScene.applyView(layer);
		layer.delete();
		scene.delete();
		stage.setRootRef(root);
		root.delete();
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
		name.delete();
		name = ByteSource.of(SETTINGS);
		settings = (GameSettings) data.load(document, null, name);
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

	/** @return the service the screens ask for by its ID (InputService.ID, FrameLimiter.ID, ...), or null */
	public Object getService(Object id) {
		return id == InputService.ID ? inputService : services == null ? null : services.getKind(id);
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
		manager.update(elapsed);
		effects.update(elapsed);
	}

	/** @return the display settings of the data, or null */
	public GameSettings getSettings() {
		return settings;
	}

	/**
	 * Draws the scene: the parts draw, the stage draws its items (its base
	 * layer and sprites are shown in the layer the renderer draws alone, the
	 * page's, where one shows), then the frame limiter has the screens draw,
	 * the renderer drawing what changed.
	 */
	protected void draw() {
		manager.paint();
		stageImages.step();
		if (renderer.getViewLayer() != null) {
			stageScene.showOverlaysIn(renderer.getViewLayer());
		}
		limiter.tick(System.currentTimeMillis());
	}

	protected void close() {
		if (instance == this) {
			instance = null;
		}
		inputService.removeListener(manager);
		effects.reset(); // the running effects go while the scenes their layers stand in are open
		effects.update(0);
		manager.close();
		manager = null;
		if (settings != null) {
			settings.delete();
			settings = null;
		}
		limiter.post(WindowEvent.WINDOW_CLOSING);
		stage.delete();
		stageImages.delete();
		stageScene.delete();
		page.close();
		page.delete();
		page = null;
		if (window != null) {
			window.dispose();
			window = null;
		}
		renderer.delete();
		renderer = null;
		sound.delete();
		sound = null;
		services.delete();
		services = null;
		random.delete();
		random = null;
		views.delete();
		views = null;
	}
}
