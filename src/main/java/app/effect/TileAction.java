package app.effect;

import app.effect2.Board;
import app.effect2.TileGrid;
import app.scene.AnimatedSprite;
import app.scene.LayerBase;
import app.pool2.Context;
import app.pool2.Node;
import neat.crypt.ByteSource;
import neat.crypt.PacketCodec;
import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.vector.Vector2;
import neat.geom.vector.Vector2;
import neat.geom.vector.Vector2;
import neat.geom.linear.Vector3;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;

public abstract class TileAction extends Node {

	public static final ByteSource rootKey;

	public static final ByteSource sceneKey;

	private ByteSource mapRef = null;

	protected int getTrack() {
		ByteSource value = resolveSize(sceneKey, null);
		return value == null ? -1 : PacketCodec.toInt(value, -1);
	}

	protected TileGrid getMap() {
		if (mapRef == null) {
			mapRef = resolveSize(rootKey, null);
			if (mapRef == null) return null;
		}
		Board board = Context.get().getBoard();
		if (board == null) return null;
		return board.getNode(mapRef);
	}

	/**
	 * Spawns at an 's' tile picked from the index's share of all such tiles
	 * plus a random offset.
	 */
	protected void placeItem(int index, int count, Point position) {
		TileGrid map = getMap();
		if (map == null) return;
		int best = map.countOf('s');
		if (best == 0) return;
		if (count <= 0) count = 1;
		int bias = index % count * best / count;
		int chosen = bias + Context.get().nextInt(best / count * 2 % 32767);
		Transform spawn = Transform.obtain();
		if (map.fillSlot(spawn, 's', chosen)) {
			spawn.position.assign(position);
			appendMatrix((Vector3) spawn);
		}
		spawn.delete();
	}

	protected char testMove(Vector3 matrix) {
		TileGrid map = getMap();
		if (map == null) return 'e';
		return map.cellAt((int) matrix.getX().toLong(), (int) matrix.getY().toLong());
	}

	protected boolean canMove(Vector3 result, Vector3 matrix, Vector3 target) {
		if (matrix == null) return false;
		TileGrid map = getMap();
		if (target == null || map == null) {
			if (result != null) result.setFrom(matrix);
			return false;
		}
		Vector2 start = Vector2.obtain();
		start.setFrom(matrix.getX(), matrix.getY());
		Vector2 end = Vector2.obtain();
		end.setFrom(target.getX(), target.getY());
		Fixed ray = start.distanceTo(end);
		ray.scale(2L);
		if (result != null) result.setFrom(matrix);
		boolean clear = true;
		Vector2 leg = Vector2.obtain();
		int px = -1, py = -1;
		// Steps along the line in half units; only 's' and 'm' tiles keep it clear,
		// and result keeps the last point reached.
		for (int step = 0; !ray.isAtMost(step); step++) {
			leg.copyFrom(end);
			leg.subtract(start);
			leg.x.scale(step).divideBy(ray);
			leg.y.scale(step).divideBy(ray);
			leg.add(start);
			int cx = (int) leg.x.toLong();
			int cy = (int) leg.y.toLong();
			if (px != cx || py != cy) {
				px = cx;
				py = cy;
				char kind = map.cellAt(cx, cy);
				if (kind != 's' && kind != 'm') {
					clear = false;
					break;
				}
			}
			if (result != null) {
				result.x.assign(leg.x);
				result.y.assign(leg.y);
			}
		}
		leg.delete();

		ray.delete();
		start.delete();
		end.delete();
		return clear;
	}

	static {
		char[] chars = "X`Qi".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 29;
					break;
				default:
					mask = 35;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			++index;
		} while (index < chars.length);
		rootKey = ByteSource.of(new String(chars).intern());
		chars = "Yl[sF".toCharArray();
		index = 0;
		do {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 29;
					break;
				default:
					mask = 35;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			++index;
		} while (index < chars.length);
		sceneKey = ByteSource.of(new String(chars).intern());
	}

	/** Starts the scene's music. */
	protected abstract void startMusic();

	/** One scene a group; its item is the effect item named as its grid (the root parameter). */
	protected void onEnter() {
		group.setSize(1, 1);
		group.setVisible(true);
		group.setActive(true);
		group.bindKey(rootKey, resolveSize(rootKey, null));
		startMusic();
	}

	/** Shows the scene's item at a walkable tile picked for the n-th scene. */
	protected void onSized(int index) {
		addAt0(rootKey);
		placeItem(index, 1, getMatrix().z);
	}

	/** Queues the song on the music channel, from its clip index (it goes on if it plays already); the channel plays a song at its own speed. */
	protected final void queueTrack(int index, int song, Fixed speed) {
		Channel.play(song, index);
	}

	protected final int getInt(ByteSource key, int fallback) {
		return resolveInt(key, fallback);
	}

	protected final ByteSource getKey(ByteSource key, ByteSource fallback) {
		return resolveSize(key, fallback);
	}

	/** @return where the scene stands on its grid */
	protected final Vector3 getPosition() {
		return getMatrix();
	}

	protected final void moveTo(Vector3 position) {
		appendMatrix(position);
	}

	/** Turns the scene's item to the heading angle (degrees). */
	protected final void setAngle(Fixed angle) {
		setVectorOne(angle);
	}

	/** @return the scene's item, or null */
	protected final LayerBase getLayer() {
		return getFirstFrame();
	}

	/** Shows the model of the key on the scene's item. */
	protected final void setImage(ByteSource key) {
		updateAllBinds(key);
	}

	/** Shows the item's models under the overlay of the key. */
	protected final void setOverlay(ByteSource key) {
		LayerBase layer = getLayer();
		if (layer instanceof AnimatedSprite) {
			((AnimatedSprite) layer).setOverlay(key);
		}
	}

	/** Plays the animation of the mood over and over on the scene's item. */
	protected final void setMood(ByteSource mood) {
		updateAllCalls(mood);
	}

	/** Draws the scene's item at the level (its scale). */
	protected final void setLevel(Point level) {
		setScale(level);
	}

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		this.mapRef = null;

		super.recycle();
	}
}
