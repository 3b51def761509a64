package app.pool2;

import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.system.ObjectPool;

public class Navigation extends PooledObject {
    public ObjectList startPath = null;
    public ObjectList endPath = null;
    private ObjectList stack = null;
    private int maxDepth;

    private void initStack() {
        stack = ObjectList.obtain();
        maxDepth = 20;
    }

    private void releaseStack() {
        init();
        stack.delete();
        stack = null;
    }

    public Effect2 acquire() {
        return acquireFrom( null );
    }

    /**
     * Once the stack is full, a random stored waypoint is reused
     * instead of creating a new one.
     */
    public Effect2 acquireFrom( Effect2 done ) {
        Waypoint waypoint = null;
        if ( stack.size() >= maxDepth ) {
            waypoint = (Waypoint) stack.get( Context.randomInt( stack.size() ) );
        } else {
            waypoint = Waypoint.obtain( this, done );
            stack.add( waypoint );
        }
        return Effect2.obtain( waypoint );
    }

    /**
     * Intentionally does nothing.
     */
    final void push( Waypoint waypoint ) {
    }

    /**
     * Detaches all stored waypoints, deleting those not in use, and empties the stack.
     */
    public void init() {
        if ( stack.isEmpty() ) {
            return;
        }
        ObjectIterator iterator = stack.iterator();
        while ( iterator.hasNext() ) {
            Waypoint item = (Waypoint) iterator.next();
            if ( !item.isInUse() ) {
                item.context = null;
                item.delete();
            } else {
                item.context = null;
            }
        }
        iterator.delete();
        stack.clear();
    }

    private static ObjectPool pool =
            new ObjectPool( loadClass( decode( "Bk6QdLt*M:mz0\u0016sBo/\u0010z" ) ) );

    /**
     * Obtains new instance from object pool
     *
     * @return new instance
     */
    static public Navigation obtain( Context context ) {
        Navigation obj = (Navigation) pool.obtain();
        obj.attach( context );
        return obj;
    }

    /**
     * Put this instance into object pool.
     */
    public void delete() {
        pool.free( this );
    }

    /**
     * Sets properties to initial state.
     */
    public void reuse() {
        super.reuse();
        startPath = ObjectList.obtain();
        endPath = ObjectList.obtain();
        initStack();
    }

    /**
     * Deletes owned properties and sets all properties to null.
     */
    public void recycle() {
        releaseStack();
        startPath.clear();
        startPath.delete();
        startPath = null;
        endPath.clear();
        endPath.delete();
        endPath = null;
        super.recycle();
    }

    /**
     * Removes the XOR mask from an embedded string.
     */
    private static String decode( String masked ) {
        char[] chars = masked.toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    /**
     * Resolves a class by name, rethrowing a missing class as an error.
     */
    static Class loadClass( String name ) {
        try {
            return Class.forName( name );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
