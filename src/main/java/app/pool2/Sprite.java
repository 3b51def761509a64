package app.pool2;

import app.scene.LayerBase;
import app.scene.SceneView;
import neat.crypt.dump.Handle;
import neat.geom.linear.Matrix;
import neat.system.ObjectPool;

public class Sprite extends PooledObject {
    public Handle model = null;
    public Matrix material = null;
    /**
     * Defaults to 1
     */
    public float scaleX;
    /**
     * Defaults to 0
     */
    public float scaleY;

    /**
     * Looks up the scene item for this sprite's model.
     */
    public LayerBase resolve( SceneView sceneView ) {
        return sceneView.getItem( model );
    }

    private static ObjectPool pool =
            new ObjectPool( loadClass( decode( "\\&C*)R9_6wn&Am-X" ) ) );

    /**
     * Obtains new instance from object pool
     *
     * @return new instance
     */
    static public Sprite obtain( Context context ) {
        Sprite obj = (Sprite) pool.obtain();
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
        scaleX = 1.0F;
        scaleY = 0.0F;
    }

    /**
     * Deletes owned properties and sets all properties to null.
     */
    public void recycle() {
        if ( model != null ) {
            model.delete();
            model = null;
        }
        if ( material != null ) {
            material.delete();
            material = null;
        }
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
                    key = 61;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 89;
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
