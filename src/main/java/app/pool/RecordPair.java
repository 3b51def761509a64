package app.pool;

import neat.crypt.dump.Handle;

public class RecordPair extends BaseRecord
{

    public Handle firstRef;
    public Handle secondRef;
    public Handle thirdRef;
    public Handle fourthRef;

    public RecordPair() {
        firstRef = null;
        secondRef = null;
        thirdRef = null;
        fourthRef = null;
    }

    @Override
    public void reuse() {
        super.reuse();
    }

    @Override
    public void recycle() {
        if (firstRef != null) {
            firstRef.delete();
            firstRef = null;
        }
        if (secondRef != null) {
            secondRef.delete();
            secondRef = null;
        }
        if (thirdRef != null) {
            thirdRef.delete();
            thirdRef = null;
        }
        if (fourthRef != null) {
            fourthRef.delete();
            fourthRef = null;
        }
        super.recycle();
    }
}
