/*
 * Runs a worker loop that takes AsyncTask entries from a queue and decodes each task's data with
 * an Ogg decoder into the locked resource of its Surface render target. Each task's queued,
 * decoding, complete, failed and progress flags are read and written under one lock shared by all
 * loaders. reset queues a task or decodes it on the calling thread, and run drains the queue.
 * discard and abort only mark a task while it is being decoded, and decode acts on those marks
 * when it finishes. Loaders come from a pool: reuse starts a session binding with the loader as
 * its Runnable, and delete or recycle stop the loop, which then returns the loader to the pool
 * itself.
 */
package neat.system.input;

import neat.crypt.ByteSource;
import neat.crypt.ObjectList;
import neat.crypt.ServerSession;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.Surface;
import neat.system.wrapper.directx.DxOggDecoder;
import neat.system.wrapper.directx.DxResource;

public class StreamLoader
    implements Poolable, Runnable
{

    /**
     * A task that is already queued is left alone. With decodeNow the caller decodes the task on
     * its own thread, waiting up to 10000 ms for any running decode to end; otherwise the task is
     * appended to the queue and the waiting worker is woken.
     */
    void reset(AsyncTask task, boolean decodeNow)
    {
        synchronized(lock)
        {
            if(task.queued)
                return;
            task.queued = true;
            task.decoding = false;
            task.complete = false;
            task.failed = false;
            task.progress = 0;
            task.deleteWhenDone = false;
            if(!decodeNow)
            {
                queue.add(task);
                lock.notify();
            }
        }
        // The call is made after the synchronized block ends, so the long decoding work runs
        // without holding the shared lock.
        if(decodeNow)
            decode(task, 10000);
    }

    public boolean isQueued(AsyncTask task)
    {
        boolean queued;
        synchronized(lock)
        {
            lock.notify();
            queued = task.queued;
        }
        return queued;
    }

    public boolean isComplete(AsyncTask task)
    {
        boolean complete;
        synchronized(lock)
        {
            lock.notify();
            complete = task.complete;
        }
        return complete;
    }

    /**
     * Once complete this reports 100 whatever is stored; the shown code stores only 0 or 100 in
     * progress.
     */
    public int getProgress(AsyncTask task)
    {
        synchronized(lock)
        {
            if(!task.complete)
            {
                return task.progress;
            } else
            {
                return 100;
            }
        }
    }

    public boolean isFailed(AsyncTask task)
    {
        boolean failed;
        synchronized(lock)
        {
            lock.notify();
            failed = task.failed;
        }
        return failed;
    }

    /**
     * A task that is not being decoded is taken off the queue and returned to its pool at once.
     */
    boolean discard(AsyncTask task)
    {
        synchronized(lock)
        {
            if(task.decoding)
            {
                // Still being decoded: the decoding thread deletes it when done
                task.deleteWhenDone = true;
                lock.notify();
                return false;
            }
            queue.remove(task);
            task.returnToPool();
            return false;
        }
    }

    /**
     * A task that is not being decoded is taken off the queue and reset. A task mid-decode keeps
     * its state, and the failed flag set here makes decode report failure when it ends.
     */
    void abort(AsyncTask task)
    {
        synchronized(lock)
        {
            if(!task.decoding)
            {
                queue.remove(task);
                task.queued = false;
                task.complete = false;
                task.progress = 0;
            }
            task.failed = true;
            lock.notify();
        }
    }

    /**
     * Waits in 100 ms steps while another decode is running. With timeoutMs 1000, j reaches 1000
     * after ten increments, so the call gives up after the eleventh wait, about 1.1 s.
     */
    private boolean decode(AsyncTask task, int timeoutMs)
    {
        int result;
        DxOggDecoder decoder;
        synchronized(lock)
        {
            if(busy)
            {
                // Wait for the running decode to end, giving up after the timeout
                int j = 0;
                while(true)
                {
                    try
                    {
                        lock.wait(100L);
                    }
                    catch(InterruptedException _ex) { }
                    Thread.yield();
                    if(!busy)
                        break;
                    if(j >= timeoutMs)
                        return false;
                    j += 100;
                }
            }
            // A null task means the worker is calling, so the head of the queue is taken; if
            // nothing comes back the call returns false.
            if(task == null)
                task = (AsyncTask)queue.removeAt(0);
            if(task == null)
                return false;
            // Starting a second decode of a task that is already decoding is treated as an error.
            if(task.decoding)
                throw new RuntimeException(strings[1]);
            // Both flags are set before the lock is released, so other callers wait on busy and
            // discard or abort only mark the task.
            busy = true;
            task.decoding = true;
            // A task that was marked failed or set for deletion before decoding began is not
            // decoded. Busy is cleared before returning.
            if(task.failed || task.deleteWhenDone)
            {
                queue.remove(task);
                if(task.deleteWhenDone)
                {
                    task.delete();
                } else
                {
                    task.queued = false;
                    task.complete = false;
                    task.failed = true;
                    task.progress = 0;
                }
                task.decoding = false;
                busy = false;
                return false;
            }
            // result 1 means failure; it becomes 0 only if every chunk decodes and getHeader2
            // succeeds.
            result = 1;
            decoder = null;
        }
        // Tracks whether the surface resource is held, so the catch block unlocks it only if it is
        // still locked.
        boolean locked = false;
        try
        {
            // Tasks with no data or a non-Surface target skip decoding, keep result 1 and end up
            // failed.
            if(task.dataLength != 0 && (task.renderTarget instanceof Surface))
            {
                DxResource resource = ((Surface)task.renderTarget).lockResource();
                locked = true;
                decoder = DxOggDecoder.newDxOggDecoder();
                if(decoder.load(task.data, task.dataLength))
                {
                    int headerSize = decoder.getHeaderSize();
                    boolean first = true;
                    int offset = 0;
                    while(true)
                    {
                        // The first pass starts after the header. If getHeaderSize returns 4096
                        // and decode2 returns 5000, offset goes 4096, then 9096.
                        if(first)
                        {
                            first = false;
                            offset += headerSize;
                        }
                        int decodedBytes = decoder.decode2(resource, offset, 100000);
                        // A negative count sets offset to -1 so the header step is skipped and
                        // result stays 1; a zero count ends the loop normally.
                        if(decodedBytes < 0)
                        {
                            offset = -1;
                            break;
                        }
                        if(decodedBytes == 0)
                            break;
                        offset += decodedBytes;
                        Thread.yield();
                    }
                    if(offset >= 0 && decoder.getHeader2(resource))
                    {
                        decoder.close();
                        result = 0;
                    }
                }
                locked = false;
                ((Surface)task.renderTarget).unlockResource();
            }
        }
        catch(Throwable throwable)
        {
            if(locked)
                ((Surface)task.renderTarget).unlockResource();
            result = 1;
        }
        // The decoder is deleted after both success and failure, including after a throw.
        if(decoder != null)
            decoder.delete();
        boolean decoded = result == 0;
        synchronized(lock)
        {
            busy = false;
            task.decoding = false;
            // A deleteWhenDone mark set by discard during the decode wins. Otherwise a failed mark
            // set by abort turns a successful decode into a failure.
            if(task.deleteWhenDone)
            {
                task.delete();
            } else
            {
                if(task.failed)
                    decoded = false;
                task.queued = false;
                task.complete = decoded;
                task.failed = !decoded;
                task.progress = decoded ? 100 : 0;
            }
        }
        return decoded;
    }

    /**
     * Each pass checks stopped first, then waits up to 1 s when the queue is empty, and otherwise
     * decodes one queued task outside the lock. On stop it clears active before calling delete, so
     * delete returns the loader to the pool instead of deferring again.
     */
    public void run()
    {
        while(true)
        {
            synchronized(lock)
            {
                if(stopped)
                {
                    active = false;
                    break;
                }
                if(queue.isEmpty())
                {
                    try
                    {
                        lock.wait(1000L);
                    }
                    catch(InterruptedException _ex) { }
                    continue;
                }
            }
            // The 1000 ms limit applies only when a decode started through reset is still running.
            decode(null, 1000);
        }
        delete();
    }

    public static StreamLoader acquire()
    {
        return (StreamLoader)pool.obtain();
    }

    /**
     * While the worker is active this only sets stopped, and the worker calls delete again after
     * it leaves its loop.
     */
    public void delete()
    {
        synchronized(lock)
        {
            if(active)
            {
                // The worker thread returns this to the pool when it stops
                stopped = true;
                return;
            }
        }
        pool.release(this);
    }

    /**
     * Runs when the loader is taken from the pool: a fresh queue, a session built from strings[0]
     * and started with this loader as its Runnable, and active set so delete defers to the loop.
     */
    public void reuse()
    {
        synchronized(lock)
        {
            stopped = false;
            queue = ObjectList.obtain();
            busy = false;
            ByteSource source = ByteSource.fromString(strings[0]);
            binding = ServerSession.create(source);
            source.delete();
            binding.start(this);
            active = true;
        }
    }

    /**
     * Wakes the worker after setting stopped, so a loop waiting on an empty queue exits without
     * waiting out its full second.
     */
    public void recycle()
    {
        synchronized(lock)
        {
            stopped = true;
            if(binding != null)
            {
                binding.delete();
                binding = null;
            }
            lock.notify();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s)
    {
        // XOR is its own inverse, so applying the same key sequence again restores the input.
        char ac[] = s.toCharArray();
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 51;
                break;
            case 1:
                key = 82;
                break;
            case 2:
                key = 54;
                break;
            case 3:
                key = 50;
                break;
            default:
                key = 90;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return (new String(ac)).intern();
    }

    /**
     * Static, so one monitor guards the queue and task flags of every loader and carries all of
     * their waits and notifies.
     */
    private static Object lock;
    private static ObjectPool pool;
    private volatile boolean stopped;
    private ObjectList queue = null;
    private ServerSession binding = null;
    private boolean active;
    /**
     * True from the point a decode claims a task until it finishes; reset callers wait on it.
     */
    private volatile boolean busy;
    private static Class cachedClass;
    private static String strings[];

    /**
     * Fills strings from three encoded literals, then builds the pool for the class named by
     * strings[2], caching that class in cachedClass.
     */
    static 
    {
        String decoded[] = new String[3];
        decoded[0] = decrypt("@&DW;^rZ];W7D");
        decoded[1] = decrypt("G3EYzZ!\u0016V?P=RW>\u00133Z@?R6O");
        decoded[2] = decrypt("]7WFt@+EF?^|_\\*F&\u0018a.A7W_\u0016\\3RW(");
        strings = decoded;
        lock = new Object();
        pool = new ObjectPool(cachedClass != null ? cachedClass : (cachedClass = loadClass(strings[2])));
    }
}
