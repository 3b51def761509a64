package app.editor;

import app.scene.LayerBase;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class FrameData implements Poolable {
	
	private static ObjectPool pool;
	private static Class classRef;
	private static String className;
	static {
		className = decode("D\u0009REYA\u0010V\u0004N\u000B?P\nQ@=C\u001F]");
		pool = new ObjectPool(classRef != null ? classRef : (classRef = FrameData.loadClass(className)));
	}
	
	// Decodes a string constant stored with a rotating XOR mask.
	private static String decode(String in_text) {
		char[] chars = in_text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 37;
				break;
			case 1:
				mask = 121;
				break;
			case 2:
				mask = 34;
				break;
			case 3:
				mask = 107;
				break;
			default:
				mask = 60;
				break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
//--------------------------------------------------------------------------------------------------
	
	public boolean active;
	public boolean paused;
	public int frame;
	
	public long elapsedTime;
	
	public LayerBase mainNode = null;
	public LayerBase backNode = null;
	public ByteSource backImage = null;
	public LayerBase overlayNode = null;
	public LayerBase frontNode = null;
	public ByteSource frontImage = null;
	
//--------------------------------------------------------------------------------------------------
	
	public static FrameData obtain() {
		return (FrameData)pool.acquire();
	}
	
	public void delete() {
		pool.release(this);
	}
	
	public void reuse() {
		active = false;
		paused = false;
		frame = 0;
		elapsedTime = 0;
	}
	
	public void recycle() {
		if (mainNode != null) {
			mainNode.delete();
			mainNode = null;
		}
		if (backNode != null) {
			backNode.delete();
			backNode = null;
		}
		if (backImage != null) {
			backImage.delete();
			backImage = null;
		}
		if (overlayNode != null) {
			overlayNode.delete();
			overlayNode = null;
		}
		if (frontNode != null) {
			frontNode.delete();
			frontNode = null;
		}
		if (frontImage != null) {
			frontImage.delete();
			frontImage = null;
		}
	}
	
	static Class loadClass(String className) {
		try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
