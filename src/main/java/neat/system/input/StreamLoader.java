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

    void reset(AsyncTask task, boolean flag)
    {
        synchronized(lock)
        {
            if(task.started)
                return;
            task.started = true;
            task.finished = false;
            task.aborted = false;
            task.locked = false;
            task.retries = 0;
            task.pending = false;
            if(!flag)
            {
                queue.add(task);
                lock.notify();
            }
        }
        if(flag)
            decode(task, 10000);
    }

    public boolean isQueued(AsyncTask task)
    {
        boolean flag;
        synchronized(lock)
        {
            lock.notify();
            flag = task.started;
        }
        return flag;
    }

    public boolean isComplete(AsyncTask task)
    {
        boolean flag;
        synchronized(lock)
        {
            lock.notify();
            flag = task.aborted;
        }
        return flag;
    }

    public int getProgress(AsyncTask task)
    {
        synchronized(lock)
        {
            if(!task.aborted)
            {
                return task.retries;
            } else
            {
                return 100;
            }
        }
    }

    public boolean isFailed(AsyncTask asynctask)
    {
        boolean flag;
        synchronized(lock)
        {
            lock.notify();
            flag = asynctask.locked;
        }
        return flag;
    }

    boolean discard(AsyncTask asynctask)
    {
        synchronized(lock)
        {
            if(asynctask.finished)
            {
                // Still being decoded: the decoding thread deletes it when done
                asynctask.pending = true;
                lock.notify();
                return false;
            }
            queue.remove(asynctask);
            asynctask.returnToPool();
            return false;
        }
    }

    void abort(AsyncTask task)
    {
        synchronized(lock)
        {
            if(!task.finished)
            {
                queue.remove(task);
                task.started = false;
                task.aborted = false;
                task.retries = 0;
            }
            task.locked = true;
            lock.notify();
        }
    }

    private boolean decode(AsyncTask asynctask, int i)
    {
        int result;
        DxOggDecoder dxoggdecoder;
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
                    if(j >= i)
                        return false;
                    j += 100;
                }
            }
            if(asynctask == null)
                asynctask = (AsyncTask)queue.removeAt(0);
            if(asynctask == null)
                return false;
            if(asynctask.finished)
                throw new RuntimeException(strings[1]);
            busy = true;
            asynctask.finished = true;
            if(asynctask.locked || asynctask.pending)
            {
                queue.remove(asynctask);
                if(asynctask.pending)
                {
                    asynctask.delete();
                } else
                {
                    asynctask.started = false;
                    asynctask.aborted = false;
                    asynctask.locked = true;
                    asynctask.retries = 0;
                }
                asynctask.finished = false;
                busy = false;
                return false;
            }
            result = 1;
            dxoggdecoder = null;
        }
        try
        {
            if(asynctask.dataLength != 0 && (asynctask.renderTarget instanceof Surface))
            {
                DxResource resource = ((Surface)asynctask.renderTarget).lockResource();
                dxoggdecoder = DxOggDecoder.newDxOggDecoder();
                if(dxoggdecoder.load(asynctask.data, asynctask.dataLength))
                {
                    int l = dxoggdecoder.getHeaderSize();
                    boolean first = true;
                    int offset = 0;
                    while(true)
                    {
                        if(first)
                        {
                            first = false;
                            offset += l;
                        }
                        int k = dxoggdecoder.decode2(resource, offset, 100000);
                        if(k < 0)
                        {
                            offset = -1;
                            break;
                        }
                        if(k == 0)
                            break;
                        offset += k;
                        Thread.yield();
                    }
                    if(offset >= 0 && dxoggdecoder.getHeader2(resource))
                    {
                        dxoggdecoder.close();
                        result = 0;
                    }
                }
                ((Surface)asynctask.renderTarget).unlockResource();
            }
        }
        catch(Throwable throwable)
        {
            result = 1;
        }
        if(dxoggdecoder != null)
            dxoggdecoder.delete();
        boolean flag2 = result == 0;
        synchronized(lock)
        {
            busy = false;
            asynctask.finished = false;
            if(asynctask.pending)
            {
                asynctask.delete();
            } else
            {
                if(asynctask.locked)
                    flag2 = false;
                asynctask.started = false;
                asynctask.aborted = flag2;
                asynctask.locked = !flag2;
                asynctask.retries = flag2 ? 100 : 0;
            }
        }
        return flag2;
    }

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
            decode(null, 1000);
        }
        delete();
    }

    public static StreamLoader acquire()
    {
        return (StreamLoader)pool.obtain();
    }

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

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decrypt(String s)
    {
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

    private static Object lock;
    private static ObjectPool pool;
    private volatile boolean stopped;
    private ObjectList queue = null;
    private ServerSession binding = null;
    private boolean active;
    private volatile boolean busy;
    private static Class cachedClass;
    private static String strings[];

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
