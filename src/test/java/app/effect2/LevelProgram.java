package app.effect2;

import app.game.Engine;
import app.game.GameManager;
import neat.crypt.ByteSource;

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

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			input();
			update(FRAME_TIME);
			draw();
		}
	}
}
