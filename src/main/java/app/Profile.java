package app;

import app.game.GameView;
import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.PacketCodec;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * The player's profile: the awards won (one bit each) and the challenge modes
 * cleared (one bit each), kept with the player's values in the game state.
 */
public class Profile implements Poolable {

	private static ObjectPool pool = new ObjectPool(Profile.class);

	private static final ByteSource SECTION = ByteSource.of("profile");
	private static final ByteSource AWARDS = ByteSource.of("awards");
	private static final ByteSource MODES = ByteSource.of("modes");

	private GameView game = null;

	public static Profile create(GameView game) {
		Profile profile = (Profile) pool.obtain();
		profile.game = game;
		return profile;
	}

	public int getAwardFlags() {
		return PacketCodec.parseInt(game.readValue(SECTION, AWARDS), 0);
	}

	public void setAwardFlags(int flags) {
		write(AWARDS, flags);
	}

	public int getClearedModes() {
		return PacketCodec.parseInt(game.readValue(SECTION, MODES), 0);
	}

	public void setClearedModes(int modes) {
		write(MODES, modes);
	}

	/** @return the awards any player of the name list has won */
	public int getSeenAwardFlags() {
		int flags = getAwardFlags();
		ObjectIterator names = game.entryIterator();
		while (names.hasNext()) {
			ByteSource name = (ByteSource) names.next();
			flags |= PacketCodec.parseInt(game.readValue(name, SECTION, AWARDS), 0);
		}
		names.delete();
		return flags;
	}

	private void write(ByteSource key, int value) {
		ByteSource text = PacketCodec.fromInt(value);
		game.writeValue(SECTION, key, text);
		text.delete();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		game = null;
	}
}
