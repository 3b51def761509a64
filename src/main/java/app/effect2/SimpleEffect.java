package app.effect2;

import app.graphics.PooledCommand;
import app.graphics.SimpleAction;

public class SimpleEffect extends BaseEnvelopeEffect
{
    private static String[] lookupNames = new String[] {
        decode("\u0013pEO\u001B]lX\u0002\n\u0011z\u0011\u000E\u0019\u0009v^\u0001@]".toCharArray())
    };

    private static neat.system.ObjectPool pool = new neat.system.ObjectPool(
        app.effect2.SimpleEffect.class);

    private boolean started;

    private void onSetup(SimpleAction action) {
        resetState();
        started = false ;
    }

    private void resetState() {
        started = false ;
    }

    private void start() {
        if (started) return ;
        started = true ;
        neat.geom.transform.Transform envelope = neat.geom.transform.Transform.obtain();
        envelope.x.set(board.getPosX());
        envelope.y.set(board.getPosY());
        envelope.z.set(0);
	renderFull(envelope);
        envelope.delete();
    }

    /** Passes the current board position on to the envelope. */
    private void updateOutput(int deltaT) {
        if (! started) return ;
        neat.geom.transform.Transform envelope = neat.geom.transform.Transform.obtain();
        envelope.x.set(board.getPosX());
        envelope.y.set(board.getPosY());
        envelope.z.set(0);
	renderPartial(envelope);
        envelope.delete();
    }

    public void initialize(PooledCommand ob) {
	super.initialize(ob);
        // cast command to target
        if (ob instanceof SimpleAction) {
	    onSetup((SimpleAction)ob);
	} else {
	    throw new RuntimeException(lookupNames[0] + ob);
	}
    }

    public void updateMatrix(neat.geom.linear.Vector3 v) {
        super.updateMatrix(v);
        start();
    }

    public void onStep(int deltaT) {
        super.onStep(deltaT);
        updateOutput(deltaT);
    }

    public static SimpleEffect obtain(Board host) {
        SimpleEffect result = (SimpleEffect)pool.acquire();
        result.board = host;
        return result;
    }

    public void updateFrame() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();
        started = false ;
    }

    public void recycle() {
        resetState();
        super.recycle();
    }

    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++)
            data[i] ^= i % 5 == 0 ? 125 :
                    i % 5 == 1 ? 31 :
                    i % 5 == 2 ? 49 :
                    i % 5 == 3 ? 111 : 122;
        return new String(data).intern();
    }

}
