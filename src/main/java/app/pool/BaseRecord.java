/*
 * Holds six native references shared by pooled records and ties their lifetime to the pool cycle.
 * recycle deletes and clears each one that is set, then calls the parent's recycle; reuse adds
 * nothing of its own.
 */
package app.pool;

import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;

public abstract class BaseRecord extends PooledRenderable
{

    public Handle baseRef;
    public Handle endRef;
    public Handle controlRef;
    public Handle cornerRef;
    public Handle anchorRef;
    public ByteSource matrixRef;

    public BaseRecord() {
        baseRef = null;
        endRef = null;
        controlRef = null;
        cornerRef = null;
        anchorRef = null;
        matrixRef = null;
    }

    @Override
    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
        // Each field is nulled right after delete, so a second recycle call skips it instead of
        // deleting it twice.
        if (baseRef != null) {
            baseRef.delete();
            baseRef = null;
        }
        if (endRef != null) {
            endRef.delete();
            endRef = null;
        }
        if (controlRef != null) {
            controlRef.delete();
            controlRef = null;
        }
        if (cornerRef != null) {
            cornerRef.delete();
            cornerRef = null;
        }
        if (anchorRef != null) {
            anchorRef.delete();
            anchorRef = null;
        }
        if (matrixRef != null) {
            matrixRef.delete();
            matrixRef = null;
        }
        super.recycle();
    }
}
