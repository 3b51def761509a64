package app.effect2;

import app.effect2.graphics.PooledNodeState;
import app.graphics.State;
import neat.system.ObjectPool;

public class PooledNode extends TimedEffect2
{
	protected void configure(State state)
	{
		super.configure(state);
		if (!(state instanceof PooledNodeState))
		{
			RuntimeException exception = 
				new RuntimeException(strings[0] + state);
			throw exception;
		}
		PooledNodeState context = (PooledNodeState)state;
	}
	protected void onActiveChanged(boolean active)
	{
		timer.stop();
		setDuration(200);
		if (active)
		{
			timer.start();
		}
	}
	/** plays the node's emitter each time it runs out, while the node is active */
	private final Timer timer = new Timer();

	private void setDuration(int duration)
	{
		timer.duration = duration;
	}

	protected void update(int deltaTime)
	{
		super.update(deltaTime);
		if (timer.advance(deltaTime))
		{
			playEffect(100);
		}
	}

	/** A countdown that starts again each time it runs out. */
	private static final class Timer
	{
		int duration;
		private int left;
		private boolean running;

		void start()
		{
			running = true;
			left = duration;
		}

		void stop()
		{
			running = false;
		}

		/** @return true each time the countdown runs out */
		boolean advance(int ms)
		{
			if (!running) return false;
			left -= ms;
			if (left > 0) return false;
			left += duration;
			return true;
		}
	}

	public static PooledNode obtain()
	{
		return (PooledNode)pool.obtain();
	}
	public void delete()
	{
		pool.release(this);
	}
	public void reuse()
	{
		super.reuse();
	}
	public void recycle()
	{
		timer.stop();
		super.recycle();
	}
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException exception)
		{
			NoClassDefFoundError error =
				new NoClassDefFoundError(exception.getMessage());

			throw error;
		}
	}
	private static ObjectPool pool;
	private static String strings[];
	private static Class cachedClass;
	static
	{
		String _strings[] = new String[2];
		int index, key;
		char[] chars;

		// each string is decoded with a rolling xor key.
		chars = "v\u0014\u0019o~8\u0015\u0002+z8\u0008\u0019.k}AM".toCharArray();
		index = 0;
		do
		{
			switch (index % 5)
			{
			case 0:		key = 0x18;		break;
			case 1:		key = 0x7b;		break;
			case 2:		key = 0x6d;		break;
			case 3:		key = 0x4f;		break;
			default:	key = 0x1f;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		_strings[0] = new String(chars).intern();

		chars = "y\u000B\u001Daz~\u001D\u0008,k*U= pt\u001E\u0009\u0001p|\u001E".toCharArray();
		index = 0;
		do
		{
			switch (index % 5)
			{
			case 0:		key = 0x18;		break;
			case 1:		key = 0x7b;		break;
			case 2:		key = 0x6d;		break;
			case 3:		key = 0x4f;		break;
			default:	key = 0x1f;
			}
			chars[index] = (char)(chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		_strings[1] = new String(chars).intern();

		strings = _strings;
		pool = new ObjectPool(
			(cachedClass != null) ?
				cachedClass : (cachedClass = classForName(strings[1])));
	}
}
