package app.game.data;

import app.game.LevelScene;
import app.view.View;
import engine.component.data.ComponentData;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * The record of a level scene: its level (a scene record), the resources
 * and the layer it loads, its node document and hints, the nodes of its
 * end effect and the colours the effect cycles through (start, end and the
 * step a millisecond), and its times (ms).
 */
public class LevelSceneData extends ComponentData {

	private static ObjectPool pool = new ObjectPool(LevelSceneData.class);

	public int duration;
	public Handle levelRef = null;
	public Handle resourceRef = null;
	public Handle layerRef = null;
	public ByteSource nodeFile = null;
	public Handle hintRef = null;
	public ByteSource hintAnimId = null;
	public ByteSource insertScoreAnimId = null;
	public ByteSource explodeAnimId = null;
	public ByteSource lineAnimId = null;
	public Vector3 backStart = null;
	public Vector3 backEnd = null;
	public Vector3 backStep = null;
	public int changeFrameCount;
	public int effectDuration;

	public static Shadow newShadow() {
		return (Shadow) pool.obtain();
	}

	public View createView() {
		return LevelScene.getInstance();
	}

	public void release() {
		pool.release(this);
	}

	public void reuse() {
		duration = changeFrameCount = effectDuration = 0;
	}

	public void recycle() {
		Object[] parts = { levelRef, resourceRef, layerRef, nodeFile, hintRef, hintAnimId, insertScoreAnimId,
				explodeAnimId, lineAnimId, backStart, backEnd, backStep };
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) {
				((neat.system.Deletable) parts[i]).delete();
			}
		}
		levelRef = resourceRef = layerRef = hintRef = null;
		nodeFile = hintAnimId = insertScoreAnimId = explodeAnimId = lineAnimId = null;
		backStart = backEnd = backStep = null;
		super.recycle();
	}
}
