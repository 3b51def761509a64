package app.game;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;

import neat.crypt.LaggedRandom;
import neat.system.graphics.GraphicsContext;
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

	/** frames run so far */
	protected long frameCount = 0;

	private Frame window = null;
	private GraphicsContext graphics = null;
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
		running = true;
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

	private void draw() {
		Graphics2D g = graphics.begin();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		graphics.end();
	}

	private void close() {
		if (window != null) {
			window.dispose();
			window = null;
		}
		random.delete();
		random = null;
	}
}
