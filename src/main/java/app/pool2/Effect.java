package app.pool2;

import neat.geom.linear.Matrix;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

/**
 * Pooled effect that keeps its result in a reusable vector.
 */
public class Effect extends PooledObject {
    protected Matrix context = null;

    public Vector3 getContext() {
        return context;
    }

    public void prepare() {
        if ( context == null ) {
            context = Matrix.obtain();
        }
        context.setZero();
    }

    /**
     * Obtains new instance from object pool
     *
     * @return new instance
     */
    static public Effect obtain( Context context ) {
        Effect obj = (Effect) pool.obtain();
        obj.attach( context );
        return obj;
    }

    private static ObjectPool pool =
            new ObjectPool( loadClass( decode( "\u000B\r\u0008o\u0014\u0005\u0012\u0014sJ/\u001B\u001E$\u0007\u001E" ) ) );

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
        context = Matrix.obtain();
    }

    /**
     * Deletes owned properties and sets all properties to null.
     */
    public void recycle() {
        context.delete();
        context = null;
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
                    key = 106;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 100;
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
