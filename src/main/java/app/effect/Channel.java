package app.effect;

import app.page.ShapeFactory;
import neat.crypt.ByteSource;

/**
 * The music channel of the effects, on which the tile scenes start their
 * songs: one song plays at a time, looping unless told otherwise, as a clip
 * of the game's sound device (app.page.ShapeFactory) named "track" and the
 * song's clip index. A song that plays already goes on.
 */
public class Channel {

	private static ShapeFactory music = null;
	private static int song = -1;
	private static boolean looping = true;

	/** Plays song from its clip index, unless that song plays already. */
	public static void play(int song, int index) {
		if (music != null && Channel.song == song && music.isPlaying()) {
			return;
		}
		if (music != null) {
			music.delete();
		}
		Channel.song = song;
		music = ShapeFactory.create();
		ByteSource key = ByteSource.of("track" + index);
		music.setKey(key);
		key.delete();
		music.setLooping(looping);
		music.play();
	}

	/** Sets whether the songs loop. */
	public static void setLooping(boolean looping) {
		Channel.looping = looping;
		if (music != null) {
			music.setLooping(looping);
		}
	}
}
