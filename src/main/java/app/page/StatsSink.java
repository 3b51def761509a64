package app.page;

import neat.crypt.ByteSource;

/**
 * Takes the lines of the page screen's statistics overlay.
 */
public interface StatsSink {

	/** Shows text as line number line of the overlay. */
	public void record(int line, ByteSource text);
}
