package app.pool3;

import app.page.element.ElementBase;

import app.game.Sequencer;

import ui.view.View;

import neat.system.ObjectPool;

import neat.util.data.Config;
import neat.crypt.dump.DumpList;
import neat.dump.core.Command;

public class SceneNode extends ElementBase {

	private static Class poolClass;

	private static ObjectPool pool;

	public View createHandle() {
		return Sequencer.obtain();
	}

	public void release() {
		pool.release(this);
	}

	public static Command newShadow() {
		return (Command) pool.obtain();
	}

	public static SceneNode obtain() {
		SceneNode result = (SceneNode) pool.obtain();
		return result;
	}

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		if(childA!=null) { childA.delete(); childA = null; }
		if(childB!=null) { childB.delete(); childB = null; }
		if(nodeA!=null) { nodeA.delete(); nodeA = null; }
		if(nodeB!=null) { nodeB.delete(); nodeB = null; }
		if(nodeC!=null) { nodeC.delete(); nodeC = null; }
		if(nodeD!=null) { nodeD.delete(); nodeD = null; }
		if(nodeF!=null) { nodeF.delete(); nodeF = null; }
		if(nodeG!=null) { nodeG.delete(); nodeG = null; }
		if(nodeE!=null) { nodeE.delete(); nodeE = null; }
		if(nodeH!=null) { nodeH.delete(); nodeH = null; }
		if(nodeI!=null) { nodeI.delete(); nodeI = null; }
		super.recycle();
	}


	public static int count = 0;
	public DumpList childA = null;
	public DumpList childB = null;
	public Config nodeA = null;
	public Config nodeB = null;
	public Config nodeC = null;
	public Config nodeD = null;
	public Config nodeE = null;
	public DumpList nodeF = null;
	public DumpList nodeG = null;
	public Config nodeH = null;
	public Config nodeI = null;

	private static String poolClassName;

	// decodes the pooled class name, then creates the pool
	static {
		char[] chars = "\u0015Fz,9\u001BYf1g'Uol,:Yng".toCharArray();
		for (int i = 0, n = chars.length; i < n; i++)
		{
			switch (i%5)
			{
				case ((0)): 
					chars[i] ^= (112+4);
					break;
				case ((1)): 
					chars[i] ^= (93-39);
					break;
				case ((2)): 
					chars[i] ^= (93-83);
					break;
				case ((3)): 
					chars[i] ^= (97-95);
					break;
				default: 
					chars[i] ^= (118-45);
					break;
			}
		}
		poolClassName = new String(chars).intern();
		pool = new ObjectPool( poolClass != null ? poolClass : (poolClass = loadClass(poolClassName) ) );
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
