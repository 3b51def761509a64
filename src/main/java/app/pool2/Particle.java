package app.pool2;

import neat.geom.Fixed;
import neat.geom.linear.Matrix;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Pooled per-instance data that refers to a render node.
 */
public class Particle implements Poolable {
    /**
     * Referenced node, not owned by this object
     */
    protected RenderNode target = null;
    /**
     * Current animation frame, -1 when unset
     */
    public int frame;
    public float offsetX;
    public float offsetY;
    public Matrix material = null;
    public Fixed shape = null;
    /**
     * Defaults to 1
     */
    public float scaleX;
    /**
     * Defaults to 0
     */
    public float scaleY;

    private static ObjectPool pool =
            new ObjectPool( loadClass( decode( "7\u001F\u0016(=9\u0000\n4c\u0006\u000E\u0014r$5\u0003\u0003" ) ) );

    /**
     * Obtains new instance from object pool
     *
     * @return new instance
     */
    static public Particle obtain() {
        return (Particle) pool.obtain();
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
        frame = -1;
        offsetX = 0.0F;
        offsetY = 0.0F;
        scaleX = 1.0F;
        scaleY = 0.0F;
    }

    /**
     * Deletes owned properties and sets all properties to null.
     */
    public void recycle() {
        if ( material != null ) {
            material.delete();
            material = null;
        }
        if ( shape != null ) {
            shape.delete();
            shape = null;
        }
        target = null;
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
                    key = 86;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 77;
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
