package app.effect2;

import app.graphics.PooledCommand;
import app.graphics.TimedAction;

/**
 * Effect started by a timed action.
 *
 * While running it follows the position of its owning slot, or a point
 * on the registry's path when no slot is attached, and it ends itself
 * once the base transition is no longer running.
 */

public class TimedEffect extends FadeEffect implements ElementListener
{
    private static String[] lookupNames = new String[] {
        decode("".toCharArray())
    };

    private static neat.system.ObjectPool pool = new neat.system.ObjectPool(
        app.effect2.TimedEffect.class);

    private PooledElement slot = null ;
    private boolean active ;

    private void onTimedEvent(TimedAction action) {
	detach();
	active = false ;
    }

    private void detach() { //CARE: slot may not be attached.
        active = false ;
        if (slot != null) {
            slot.removeListener(this);
            slot = null;
        }
    }

    private void attach() {
        if (active) return;
        neat.geom.transform.Transform transform = neat.geom.transform.Transform.obtain();
	SplinePath path = null;
	EffectRegistry state = board.lastFrame();
	if (state != null) {
	    slot = state.getSlot();
	    if (slot == null) {
		// find translation for referenced point.
		path = state.getPath();
		if (path != null) {
		    neat.geom.Fixed point_ = neat.geom.Fixed.obtain();
		    point_.set(path.getHead());
		    path.getPosition(transform, point_);
		    point_.delete();
		    active = true ;
		}
	    } else {
		// register notifications
		slot.addListener(this);
		slot.getPosition(transform);
		active = true ;
	    }
	}
	if (active) {
	    startTransition(transform);
	}
	transform.delete();
	enableUpdates();
    }

    public void initialize(PooledCommand ob) {
	super.initialize(ob);
        // cast command to target
        if (ob instanceof TimedAction) {
	    onTimedEvent((TimedAction)ob);
	} else {
	    throw new RuntimeException(lookupNames[0]+ob);
	}
    }

    public void updateMatrix(neat.geom.linear.Vector3 v) {
        super.updateMatrix(v);
        attach();
    }

    public void onStep(int deltaT) {
        super.onStep(deltaT);
        updateOutput(deltaT);
    }

    /** Follows the slot position and ends the effect once the transition has stopped. */
    private void updateOutput(int deltaT) {
        if (! active) return;

        if (slot != null){
            neat.geom.transform.Transform v = neat.geom.transform.Transform.obtain();
            slot.getPosition(v);
            setTarget(v);
            v.delete();
        }

        if (! isRunning()) {
            terminate();
            unregister();
            delete();
        }
    }

    /** Stops following the slot. */
    private void unregister() {
        if (slot != null) {
            slot.removeListener(this);
        }
    }

    /** Interface ElementListener notification */
    public void elementReleased(PooledElement owner) {
        if (slot != owner) return ;
        slot = null ;
    }

    public static TimedEffect obtain(Board board) {
        TimedEffect result = (TimedEffect)pool.acquire();
        result.board = board;
        return result;
    }

    public void updateFrame() {
        pool.release(this);
    }

    public void reuse() {
        super.reuse();
	active = false;
    }

    public void recycle() {
        detach();
        super.recycle();
    }

    private static String decode(char[] data) {
        for (int i = 0; i < data.length; i++)
            data[i] ^= i % 5 == 0 ? 69 :
                    i % 5 == 1 ? 31 :
                    i % 5 == 2 ? 82 :
                    i % 5 == 3 ? 102 : 71;
        return new String(data).intern();
    }
}
