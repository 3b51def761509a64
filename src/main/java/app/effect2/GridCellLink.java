package app.effect2;

import app.graphics.PooledCommand;

import app.effect2.graphics.LinkCommand;

import neat.geom.linear.Vector3;
import neat.geom.linear.Vector3;

import neat.system.ObjectPool;

public class GridCellLink extends FadeEffect implements ElementListener {
	private PooledElement owner = null;
	private boolean attached;

	private static Class poolClass;

	private static ObjectPool pool;

	private void command(LinkCommand cmd) {
		releaseOwner();
		attached = false;
	}

	private void releaseOwner() {
		attached = false;
		if (owner != null) {
			owner.removeListener(this);
			owner = null;
		}
	}

	public void attachTo(PooledElement owner) {
		if (attached) return;
		if (owner == null) {
			delete();
			return;
		}

		attached = true;
		this.owner = owner;
		owner.addListener(this);

		Vector3 startPosition = Vector3.obtain();
		owner.getPosition(startPosition);
		startTransition(startPosition);
		startPosition.delete();
	}

	private void onTick(int delta) {
		if (!attached) {
			return;
		}

		if (owner != null) {
			Vector3 origin = Vector3.obtain();
			owner.getPosition(origin);
			setTarget(origin);
			origin.delete();
		}

		if (!isRunning()) {
			stopTransition();
			delete();
		}
	}

	public void initialize(PooledCommand ob) {
		super.initialize(ob);
		if (!(ob instanceof LinkCommand)) {
			throw new RuntimeException(new StringBuffer(messages[0]).append(ob).toString());
		}
		command((LinkCommand) ob);
	}

	public void updateMatrix(Vector3 world) {
		super.updateMatrix(world);
	}

	public void onStep(int delta) {
		super.onStep(delta);
		onTick(delta);
	}

	public void elementReleased(PooledElement ob) {
		if (owner == ob) {
			owner = null;
		}
	}

	public static GridCellLink obtain(Board ownerBoard) {
		GridCellLink link = (GridCellLink) pool.obtain();
		link.board = ownerBoard;
		return link;
	}

	public void updateFrame() {
		pool.release(this);
	}

	public void reuse() {
		super.reuse();
		attached = false;
	}

	public void recycle() {
		releaseOwner();
		super.recycle();
	}

	private static String[] messages;

	// decodes the error message prefix and the pooled class name, then creates the pool
	static {
		String[] decoded = new String[2];
		char[] chars = "".toCharArray();
		for (int i = 0, n = chars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					chars[i] ^= (70-12);
					break;
				case ((1)): 
					chars[i] ^= (88-50);
					break;
				case ((2)): 
					chars[i] ^= (95-59);
					break;
				case ((3)): 
					chars[i] ^= (89+25);
					break;
				default: 
					chars[i] ^= (30-21);
					break;
			}
		}
		decoded[0] = new String(chars).intern();
		char[] nameChars = "".toCharArray();
		for (int i = 0, n = nameChars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					nameChars[i] ^= (70-12);
					break;
				case ((1)): 
					nameChars[i] ^= (88-50);
					break;
				case ((2)): 
					nameChars[i] ^= (95-59);
					break;
				case ((3)): 
					nameChars[i] ^= (89+25);
					break;
				default: 
					nameChars[i] ^= (30-21);
					break;
			}
		}
		decoded[1] = new String(nameChars).intern();
		messages = decoded;
		pool = new ObjectPool( poolClass != null ? poolClass : (poolClass = loadClass(messages[1]) ) );
	}

	static Class loadClass(String poolClassName) {
		try {
		return Class.forName(poolClassName);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
