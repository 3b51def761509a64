package app.effect;

import app.effect2.Board;
import app.effect2.TileGrid;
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

	protected int readIndex() {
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
		return board.findGrid(mapRef);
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
		if (map.pickSpawn(spawn, 's', chosen)) {
			spawn.position.assign(position);
			appendMatrix((Vector3) spawn);
		}
		spawn.delete();
	}

	protected char classifyTile(Vector3 matrix) {
		TileGrid map = getMap();
		if (map == null) return 'e';
		return map.cellAt((int) matrix.getX().toLong(), (int) matrix.getY().toLong());
	}

	protected boolean traceRoute(Vector3 result, Vector3 matrix, Vector3 target) {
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
			leg.copyFrom((Vector2) end);
			leg.subtract(start);
			leg.x.scale(step).divideBy(ray);
			leg.y.scale(step).divideBy(ray);
			leg.add((Vector2) start);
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

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		this.mapRef = null;

		super.recycle();
	}
}
