/*
 * Defines a receiver for six kinds of pooled key and mouse events. It can be cleared, and polling
 * it yields a RenderFactory.
 */
package neat.system.input;

public interface Slot
{

    public abstract RenderFactory poll();

    public abstract void clear();

    public abstract void receiveEvent(PooledKeyEvent event);

    public abstract void receiveEvent(PooledMouseEvent event);

    public abstract void receiveEvent(PooledKeyEventB event);

    public abstract void receiveEvent(PooledMouseEventB event);

    public abstract void receiveEvent(PooledMouseEventC event);

    public abstract void receiveEvent(PooledMouseEventD event);
}
