package app.pool2;

import app.scene.LayerBase;
import app.core.scene.Prism;
import neat.crypt.ByteSource;
import neat.geom.linear.Matrix;
import neat.system.ObjectPool;
import neat.system.Poolable;
import neat.system.graphics.renderer.Renderer;

/**
 * Pooled set of data used to draw a single node.
 */
public class RenderNode implements Poolable {
    protected ByteSource shadow = null;
    protected ByteSource outline = null;
    public LayerBase texture = null;
    public Matrix material = null;
    public Prism geometry = null;
    /**
     * Renderer assigned to this node, not owned by it
     */
    public Renderer renderer = null;
    /**
     * Defaults to 1
     */
    public float scaleX;
    /**
     * Defaults to 0
     */
    public float scaleY;

    private static ObjectPool pool =
            new ObjectPool( loadClass( decode( "'/\u0000n|)0\u001Cr\"\u0014:\u001E$i4\u0011\u001F$i" ) ) );

    /**
     * Obtains new instance from object pool
     *
     * @return new instance
     */
    static public RenderNode obtain() {
        return (RenderNode) pool.obtain();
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
        geometry = Prism.obtain();
        scaleX = 1.0F;
        scaleY = 0.0F;
    }

    /**
     * Deletes owned properties and sets all properties to null.
     */
    public void recycle() {
        if ( shadow != null ) {
            shadow.delete();
            shadow = null;
        }
        if ( outline != null ) {
            outline.delete();
            outline = null;
        }
        if ( texture != null ) {
            texture.delete();
            texture = null;
        }
        if ( material != null ) {
            material.delete();
            material = null;
        }
        geometry.delete();
        geometry = null;
        renderer = null;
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
                    key = 70;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 12;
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
