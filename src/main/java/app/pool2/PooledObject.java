package app.pool2;

import neat.system.Poolable;

/**
 * Poolable object that can be attached to exactly one owner context.
 */
public abstract class PooledObject implements Poolable {
    public Context owner = null;

    /**
     * Attaches the object to the given owner.
     * Fails if the object already has an owner.
     *
     * @param _owner
     *         - the new owner
     */
    protected final void attach( Context _owner ) {
        if ( owner != null ) {
            throw new RuntimeException( errorMessage );
        }
        owner = _owner;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void init() {
    }

    /**
     * Sets properties to initial state.
     */
    public void reuse() {
    }

    /**
     * Clears the reference to the owner.
     */
    public void recycle() {
        owner = null;
    }

    /**
     * Implementation must return this instance back to its pool.
     */
    public abstract void delete();

    private static String errorMessage = decode( "\u0004%yb+\u00010+o+\u0016ijij\n>eb8" );

    /**
     * Removes the XOR mask from an embedded string.
     */
    private static String decode( String masked ) {
        char[] chars = masked.toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
