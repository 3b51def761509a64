package app.effect2;

import app.game.Engine;
import app.game.GameManager;
import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

/** The program, headless, started from its data with the level's board open. */
class LevelProgram extends Engine {

	final Board board;

	LevelProgram() {
		try {
			start(1);
		} catch (RuntimeException e) {
			close();
			throw e;
		}
		ByteSource key = ByteSource.of("board");
		board = (Board) GameManager.get(key);
		key.delete();
	}

	void end() {
		close();
	}

	/** @return the record of that name in the level's data */
	static Object levelRecord(String name) {
		Handle ref = Handle.obtain();
		ref.group = ByteSource.of("level");
		ref.name = ByteSource.of(name);
		Object record = ref.resolve();
		ref.delete();
		return record;
	}

	/** @return how many effects are running */
	static int effects() {
		return outOfPool("app.pool2.EmitterState");
	}

	/** @return how many objects of the type are out of their pool */
	static int outOfPool(String type) {
		ObjectList pools = ObjectPool.registry();
		for (int i = 0; i < pools.size(); i++) {
			ObjectPool pool = (ObjectPool) pools.get(i);
			if (pool.name().equals(type)) {
				return pool.count();
			}
		}
		return 0;
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			input();
			update(FRAME_TIME);
			draw();
		}
	}
}
