package neat.system.input;

public interface Slot
{

    public abstract RenderFactory poll();

    public abstract void clear();
}
