import app.game.Engine;

public class Main extends Engine
{
	public static int exitCode = 0;

	/** The JVM entry: runs the program, seeded with the start time, and exits with exitCode. */
	public static void main(String[] args)
	{
		main(System.currentTimeMillis());
		System.exit(exitCode);
	}
	
    public static void main(final long seed)
    {
    	try
    	{
	    	Engine engine = new Engine();
	    	
	    	engine.run(seed);
    	}
    	catch(Throwable t) { exitCode = 1; }
    }

    public static void exit()
    {
    	Engine.shutdown();
    }
}
