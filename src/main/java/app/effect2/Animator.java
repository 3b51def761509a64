package app.effect2;

import app.graphics.Vehicle;
import app.scene.LayerBase;
import app.scene.SceneView;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.crypt.PacketCodec;
import neat.crypt.ReportBuilder;
import neat.crypt.dump.Handle;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The board's texture animation (a Vehicle record): each score a slot makes
 * sends an item (brushA; brushB when it follows the layout's spline) from
 * where the score was made to the vehicle's position, at the score's speed
 * (else the vehicle's, never above its top speed), in pixels per second.
 */
public class Animator implements Poolable {

	private static ObjectPool pool = new ObjectPool(Animator.class);

	private Board board = null;
	private Handle plainItem = null;
	private Handle splineItem = null;
	private int targetX;
	private int targetY;
	private int speed;
	private int maxSpeed;
	/** the flights under way: int[] {slot, x, y, speed} in 1/1000 pixels, and their layers */
	private ObjectList flights = null;
	private ObjectList layers = null;

	public static Animator obtain(Board board) {
		Animator animator = (Animator) pool.obtain();
		animator.board = board;
		return animator;
	}

	public void load(Vehicle pack) {
		plainItem = pack.brushA == null ? null : pack.brushA.copy();
		splineItem = pack.brushB == null ? null : pack.brushB.copy();
		targetX = pack.positionX;
		targetY = pack.positionY;
		speed = pack.speed;
		maxSpeed = pack.maxSpeed;
	}

	/** Sends the item of slot index from value (x, y) toward the vehicle's position at speed (0: the vehicle's). */
	public void apply(int index, ByteSource base, ByteSource sheet, Vector3 value, int speed) {
		start(index, (int) value.x.toLong(), (int) value.y.toLong(), speed, sheet != null);
	}

	private void start(int index, int x, int y, int speed, boolean spline) {
		if (speed <= 0) {
			speed = this.speed;
		}
		speed = Math.min(speed, maxSpeed);
		flights.add(new int[] { index, x * 1000, y * 1000, speed, spline ? 1 : 0 });
		Handle item = spline ? splineItem : plainItem;
		SceneView scene = board.getEngine();
		layers.add(item == null || scene == null ? null : scene.createLayer(item));
		place(flights.size() - 1);
	}

	private void place(int i) {
		LayerBase layer = (LayerBase) layers.get(i);
		if (layer != null) {
			int[] flight = (int[]) flights.get(i);
			Vector3 at = Vector3.create().setInts(flight[1] / 1000, flight[2] / 1000, 0);
			layer.setPosition(at);
			at.delete();
		}
	}

	/** Moves the items on by ms milliseconds; an item that arrives goes. */
	public void setLayer(int ms) {
		for (int i = flights.size() - 1; i >= 0; i--) {
			int[] flight = (int[]) flights.get(i);
			long dx = targetX * 1000L - flight[1];
			long dy = targetY * 1000L - flight[2];
			double distance = Math.sqrt((double) dx * dx + (double) dy * dy);
			double step = (double) flight[3] * ms;
			if (step >= distance) {
				end(i);
			} else {
				flight[1] += (int) Math.round(dx * step / distance);
				flight[2] += (int) Math.round(dy * step / distance);
				place(i);
			}
		}
	}

	private void end(int i) {
		LayerBase layer = (LayerBase) layers.removeAt(i);
		if (layer != null) {
			layer.delete();
		}
		flights.removeAt(i);
	}

	/** Ends every flight. */
	public void flush() {
		while (!flights.isEmpty()) {
			end(flights.size() - 1);
		}
	}

	/** @return the flights under way, "slot,x,y,speed,spline" each */
	public ByteSource saveState() {
		ReportBuilder report = ReportBuilder.obtain();
		report.appendInt(flights.size());
		ObjectIterator it = flights.iterator();
		while (it.hasNext()) {
			int[] flight = (int[]) it.next();
			for (int k = 0; k < flight.length; k++) {
				report.appendText(",");
				report.appendInt(k == 1 || k == 2 ? flight[k] / 1000 : flight[k]);
			}
		}
		it.delete();
		return report.build();
	}

	/** Starts again the flights saveState wrote. @return false if the text is not such a state */
	public boolean restoreState(ByteSource state) {
		ObjectList values = PacketCodec.split(state, ',');
		if (values == null) {
			return false;
		}
		boolean valid = values.size() > 0;
		int count = valid ? PacketCodec.parseInt((ByteSource) values.get(0), -1) : -1;
		valid = count >= 0 && values.size() == 1 + count * 5;
		if (valid) {
			flush();
			for (int i = 0; i < count; i++) {
				int[] v = new int[5];
				for (int k = 0; k < 5; k++) {
					v[k] = PacketCodec.parseInt((ByteSource) values.get(1 + i * 5 + k), 0);
				}
				start(v[0], v[1], v[2], v[3], v[4] != 0);
			}
		}
		values.destroyAll();
		values.delete();
		return valid;
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		flights = ObjectList.obtain();
		layers = ObjectList.obtain();
	}

	public void recycle() {
		flush();
		flights.delete();
		layers.delete();
		flights = layers = null;
		if (plainItem != null) {
			plainItem.delete();
		}
		if (splineItem != null) {
			splineItem.delete();
		}
		plainItem = splineItem = null;
		board = null;
	}
}
