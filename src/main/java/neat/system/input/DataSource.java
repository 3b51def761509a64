package neat.system.input;

/**
 * The bytes a streamed load (AsyncTask) decodes; the task releases them
 * when it is done with them.
 */
public interface DataSource {

	public byte[] getData();

	public int getLength();

	/**
	 * Called when the task is done; the data is not read after it.
	 */
	public void release();
}
