package app.pool2;

import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.system.ObjectPool;

public class Sequence extends PooledObject {
    public ObjectList contextRef = null;
    /**
     * When set, returned handles are kept for reuse instead of being deleted
     */
    public boolean active;
    public boolean repeat;
    private ObjectList pending = null;
    private ObjectList running = null;

    private void initList() {
        pending = ObjectList.obtain();
    }

    private void releaseList() {
        ObjectIterator iterator = pending.iterator();
        while ( iterator.hasNext() ) {
            Handle item = (Handle) iterator.next();
            item.context = null;
            item.delete();
        }
        iterator.delete();
        pending.delete();
        pending = null;
    }

    public Handle take() {
        Handle output = null;
        if ( active ) {
            if ( !pending.isEmpty() ) {
                output = (Handle) pending.pop();
                output.init();
            }
        }
        if ( output == null ) {
            output = Handle.obtain( this );
        }
        return output;
    }

    final void give( Handle input ) {
        if ( active ) {
            pending.add( input );
        } else {
            input.context = null;
            input.delete();
        }
    }

    /**
     * Deletes all kept handles and empties the list.
     */
    public void init() {
        if ( pending.isEmpty() ) {
            return;
        }
        ObjectIterator iterator = pending.iterator();
        while ( iterator.hasNext() ) {
            Handle handle = (Handle) iterator.next();
            handle.context = null;
            handle.delete();
        }
        iterator.delete();
        pending.clear();
    }

    private static ObjectPool pool =
            new ObjectPool( loadClass( decode( "\u0006q1\u001A;\u0008n-\u0006e4d0A.\u0009b$" ) ) );

    /**
     * Obtains new instance from object pool
     *
     * @return new instance
     */
    static public Sequence obtain( Context context ) {
        Sequence obj = (Sequence) pool.obtain();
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
        contextRef = ObjectList.obtain();
        active = false;
        repeat = true;
        initList();
    }

    /**
     * Deletes owned properties and sets all properties to null.
     */
    public void recycle() {
        releaseList();
        contextRef.clear();
        contextRef.delete();
        contextRef = null;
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
                    key = 103;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 75;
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
