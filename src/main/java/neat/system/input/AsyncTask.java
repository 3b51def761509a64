package neat.system.input;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class AsyncTask implements Poolable {
    public static final boolean DEBUG = false;
    private static StreamLoader scheduler = null;
    private static ObjectPool pool;
    private boolean active;
    private DataSource source = null;
    byte[] data = null;
    int dataLength;
    public int width;
    public int height;
    neat.system.graphics.renderer.RenderTarget renderTarget = null;
    boolean queued;
    boolean decoding;
    boolean complete;
    boolean failed;
    int progress;
    boolean deleteWhenDone;
    private static Class implClass;
    private static String[] implNames;

    static {
        String[] names = new String[2];
        names[0] = decode("L1a0ZQ#2(\u000EQ<~{\u000BM5g>\u001E");
        names[1] = decode("V5s/TK)a/\u001FU~{5\nM$<\u001A\u0009A>q\u000F\u001BK;");
        implNames = names;
        scheduler = null;
        pool = new ObjectPool(implClass != null ? implClass : (implClass = loadClass(implNames[1])));
    }

    // XOR cipher over the class's string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0: key = 56; break;
            case 1: key = 80; break;
            case 2: key = 18; break;
            case 3: key = 91; break;
            default: key = 122; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public void start(DataSource source, boolean loadPixels, int width, int height, neat.system.graphics.renderer.RenderTarget renderTarget) {
        if (active)
            return;
        
        active = true;
        this.source = source;
        this.data = source.getData();
        this.dataLength = source.getLength();
        this.width = width;
        this.height = height;
        this.renderTarget = renderTarget;
        
        if (scheduler == null)
            scheduler = StreamLoader.acquire();
        scheduler.reset(this, loadPixels);
    }

    /**
     * Determine whether this task has been started.
     * @return <code>true</code> if the task is active, otherwise
     * <code>false</code>.
     */
    public boolean isRunning() {
        return active;
    }
    
    /**
     * Determine whether the scheduler still has this task queued.
     * @return <code>true</code> if queued, otherwise <code>false</code>.
     */
    public boolean isBusy() {
        if (active && scheduler != null)
            return scheduler.isQueued(this);
        return false;
    }
    
    /**
     * Determine whether the scheduler reports this task as complete.
     * @return <code>true</code> if complete, otherwise <code>false</code>.
     */
    public boolean isComplete() {
        if (active && scheduler != null)
            return scheduler.isComplete(this);
        return false;
    }
    
    /**
     * Obtain load progress for this AsyncTask.
     */
    public int getProgress() {
        if (active && scheduler != null) {
            return scheduler.getProgress(this);
        }
        return 0;
    }

    /**
     * Determine whether the scheduler reports this task as failed.
     * @return <code>true</code> if it has failed, otherwise
     * <code>false</code>.
     */
    public boolean isFailed() {
        if (active && scheduler != null)
            return scheduler.isFailed(this);
        return false;
    }
    
    void returnToPool() {
        pool.release(this);
    }
    
    public void clearData() {
        if (isBusy()) {
            throw new RuntimeException(implNames[0]);
        }
        data = null;
        dataLength = 0;
        if (source != null) {
            source.release();
            source = null;
        }
    }
    
    /**
     * Pass management of the render target to the caller.
     * If the task is still queued, return <code>null</code>.
     */
    public neat.system.graphics.renderer.RenderTarget takeRenderTarget() {
        if (isBusy())
            return null;
        neat.system.graphics.renderer.RenderTarget result = renderTarget;
        renderTarget = null;
        return result;
    }
    
    /**
     * Obtain an &lt;AsyncTask&gt; instance.
     * @return A pooled &lt;AsyncTask&gt; to use.
     */
    public static AsyncTask obtain() {
        return (AsyncTask)pool.obtain();
    }

    public void delete() {
        if (active && scheduler != null) {
            // The scheduler may refuse to drop the task; it then stays out of the pool.
            if (!scheduler.discard(this))
                return;
        }
        pool.release(this);
    }
    
    public void reuse() {
        active = false;
        dataLength = 0;
        queued = false;
        decoding = false;
        complete = false;
        failed = false;
        progress = 0;
        deleteWhenDone = false;
    }
    
    public void recycle() {
        data = null;
        dataLength = 0;
        if (source != null) {
            source.release();
            source = null;
        }
        if (renderTarget != null) {
            renderTarget.delete();
            renderTarget = null;
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfx) {
            throw new NoClassDefFoundError(cnfx.getMessage());
        }
    }
}
