import app.game.Engine;

public class Main extends Engine
{
	public static int exitCode = 0;
	
    public static void main(final long value)
    {
    	try
    	{
	    	Engine R = new Engine();
	    	
	    	R.run(value);
    	}
    	catch(Throwable t) {}
    }

    public static void exit()
    {
    	Engine.shutdown();
    }
}
