package app.page;

import app.view.View;
import neat.crypt.ByteSource;
import neat.system.ObjectPool;

/**
 * A scene of the program, made from a layer element record: it holds the
 * views opened in it (its view graph), by the names of their records.
 */
public class BaseScene extends app.scene2.SceneView implements View {

	private static ObjectPool pool = new ObjectPool(BaseScene.class);

	private ByteSource key = null;

	public static BaseScene create() {
		return (BaseScene) pool.obtain();
	}

	public ByteSource getKey() {
		return key;
	}

	public void setKey(ByteSource key) {
		if (this.key != null) {
			this.key.delete();
		}
		this.key = key == null ? null : key.copy();
	}

	public void delete() {
		pool.release(this);
	}

	public void recycle() {
		setKey(null);
		super.recycle();
	}
}
