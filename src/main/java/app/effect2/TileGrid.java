package app.effect2;

import neat.geom.linear.Vector3;

import neat.system.ObjectPool;

import neat.system.Poolable;

import neat.crypt.ByteSource;
import neat.util.CharArrayPool;
import neat.crypt.IntList;
import neat.crypt.PacketCodec;

public class TileGrid implements Poolable {
	private ByteSource sourceA = null, sourceB = null;
	private char[] cells = null;
	private int rows;
	private int columns;
	private int originX;
	private int originY;
	private IntList countsA = null, countsB = null;
	private int totalA;
	private int totalB;
	private boolean dirty;

	private static ObjectPool pool;
	private static Class poolClass;

	public TileGrid() {
	}

	public void setup(ByteSource savedA, int originX, int originY, ByteSource savedB) {
		clear();
		if (savedA == null || savedB == null) {
			return;
		}
		dirty = true;
		this.sourceB = savedA.copy();
		this.sourceA = savedB.copy();
		this.originX = originX;
		this.originY = originY;
		rebuild();
	}

	public void clear() {
		if (!dirty) {
			return;
		}
		dirty = false;
		if (sourceB != null) {
			sourceB.delete();
			sourceB = null;
		}
		if (sourceA != null) {
			sourceA.delete();
			sourceA = null;
		}
		rebuild();
	}

	// Layout: "columns,rows," then rows each started by 'L', holding runs of
	// 'e', 's' or 'm' with an optional count; the last run of a row fills it.
	private void rebuild() {
		if (!dirty) {
			CharArrayPool.free(cells);
			cells = null;
			if (countsA != null) {
				countsA.delete();
				countsA = null;
			}
			if (countsB != null) {
				countsB.delete();
				countsB = null;
			}
			return;
		}

		int index = 0;
		int length = sourceA.length();
		int headerFields = 0;
		while (headerFields < 2 && index < length) {
			int headerEnd = index;
			int comma = sourceA.indexOf(44, headerEnd);
			if (comma < 0) {
				comma = length;
			}
			ByteSource headerToken = sourceA.substring(headerEnd, comma);
			switch (headerFields) {
				case 0:
					columns = PacketCodec.parseInt(headerToken, 0);
					break;
				case 1:
					rows = PacketCodec.parseInt(headerToken, 0);
					break;
			}
			headerToken.delete();
			index = comma + 1;
			headerFields++;
		}

		if (columns <= 0 || rows <= 0 || columns > Integer.MAX_VALUE / rows) {
			clear();
			return;
		}

		int effectiveLength = columns * rows;
		if (cells == null) {
			cells = CharArrayPool.allocate(effectiveLength);
		} else if (cells.length < effectiveLength) {
			CharArrayPool.free(cells);
			cells = CharArrayPool.allocate(effectiveLength);
		}
		for (int i = 0; i < effectiveLength; i++) {
			this.cells[i] = 'e';
		}

		if (countsA == null) {
			countsA = IntList.obtain();
		}
		countsA.setSize(rows);
		for (int row = 0; row < rows; row++) {
			countsA.set(row, 0);
		}
		if (countsB == null) {
			countsB = IntList.obtain();
		}
		countsB.setSize(rows);
		for (int row = 0; row < rows; row++) {
			countsB.set(row, 0);
		}
		totalA = 0;
		int runA = 0;
		totalB = 0;
		int runB = 0;
		int row = 0;
		int y = -1;
		while (index < length) {
			char symbol = sourceA.charAt(index++);

			if (symbol == 'L') {
				if (y + 1 >= rows) {
					break;
				}
				row = 0;
				if (y >= 0) {
					countsA.set(y, runA);
				}
				totalA += runA;
				runA = 0;
				if (y >= 0) {
					countsB.set(y, runB);
				}
				totalB += runB;
				runB = 0;
				y++;
				continue;
			}

			if (symbol != 'e' && symbol != 's' && symbol != 'm') {
				continue;
			}
			if (y < 0) {
				y = 0;
			}
			char marker = symbol;
			char repeat;
			int repeatCount = 0;
			while (true) {
				if (index >= length) {
					repeatCount = columns - row;
					break;
				}
				repeat = sourceA.charAt(index);
				if (repeat == 'L') {
					repeatCount = columns - row;
					break;
				}
				if (repeat < '0' || repeat > '9') {
					break;
				}
				repeatCount = repeatCount * 10 + (repeat - '0');
				index++;
			}
			int endRow = row + repeatCount;
			if (endRow > columns) {
				endRow = columns;
			}
			if (marker == 's') {
				runA += endRow - row;
			} else if (marker == 'm') {
				runB += endRow - row;
			}
			int writeRow = row;
			while (writeRow < endRow) {
				cells[writeRow + y * columns] = marker;
				writeRow++;
			}
			row = endRow;
		}
		if (y >= 0) {
			countsA.set(y, runA);
		}
		totalA += runA;
		if (y >= 0) {
			countsB.set(y, runB);
		}
		totalB += runB;
	}

	public ByteSource source() {
		return sourceB;
	}

	public char cellAt(int x, int y) {
		if (!dirty) {
			return 'e';
		}
		int dx = x - originX;
		int dy = y - originY;
		if (dx < 0 || dx >= columns || dy < 0 || dy >= rows) {
			return 'e';
		}
		return cells[dx + dy * columns];
	}

	public int countOf(char symbol) {
		if (!dirty) {
			return 0;
		}
		if (symbol == 's') {
			return totalA;
		}
		if (symbol == 'm') {
			return totalB;
		}
		return 0;
	}

	public boolean fillSlot(Vector3 target, char symbol, int ordinal) {
		if (target == null || !dirty) {
			return false;
		}
		int total = 0;
		IntList bucket = null;
		if (symbol == 's') {
			total = totalA;
			bucket = countsA;
		} else if (symbol == 'm') {
			total = totalB;
			bucket = countsB;
		} else {
			return false;
		}
		if (bucket == null || total <= 0) {
			return false;
		}

		int slot = ordinal % total;
		int row = 0;
		while (row < rows) {
			int countInRow = bucket.get(row);
			if (countInRow > slot) {
				int column = 0;
				while (column < columns) {
					if (cells[column + row * columns] == symbol) {
						if (slot <= 0) {
							target.set(column + originX, row + originY, 0L);
							return true;
						}
						slot--;
					}
					column++;
				}
				break;
			}
			slot -= countInRow;
			row++;
		}
		return false;
	}

	public static TileGrid obtain() {
		return (TileGrid) pool.obtain();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		dirty = false;
	}

	public void recycle() {
		clear();
	}

	private static String poolClassName;

	// decodes the pooled class name, then creates the pool
	static {
		char[] chars = "9U\u000F\u000E|>C\u001ACmj\u000B+Iu=b\rI}".toCharArray();
		for (int i = 0, n = chars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					chars[i] ^= (80+8);
					break;
				case ((1)): 
					chars[i] ^= (30+7);
					break;
				case ((2)): 
					chars[i] ^= (120+7);
					break;
				case ((3)): 
					chars[i] ^= (40-8);
					break;
				default: 
					chars[i] ^= (20+5);
					break;
			}
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
