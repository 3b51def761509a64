package neat.metrics;

/**
 * What the renderer drew since the metrics were last flushed.
 */
public class MetricsSnapshot {

	public int frames = 0;
	public int layers = 0;
	public int objects = 0;

	public void clear() {
		frames = 0;
		layers = 0;
		objects = 0;
	}
}
