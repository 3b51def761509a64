/*
 * Adds an integer index to the pooled shape and sets it back to 0 on reuse.
 */
package app.pool;

public abstract class BaseTextShape extends BaseShape
{

    public int index;

    public BaseTextShape() { }

    @Override
    public void reuse() {
        super.reuse();
        index = 0;
    }

    @Override
    public void recycle() {
        super.recycle();
    }
}
