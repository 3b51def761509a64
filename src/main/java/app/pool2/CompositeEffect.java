package app.pool2;

import neat.geom.Fixed;
import neat.geom.Point;
import neat.geom.linear.Vector3;
import neat.geom.linear.Matrix;
import neat.geom.transform.Transform;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;

public class CompositeEffect extends Effect {
    /**
     * Lower corner of the area
     */
    public Matrix baseMatrix = null;
    /**
     * Upper corner of the area
     */
    public Matrix offsetMatrix = null;
    /**
     * Optional margin used when picking a point
     */
    public Fixed shape = null;
    /**
     * Picks points along the edges of the area
     */
    public boolean mirrored;
    /**
     * Picks points inside a randomly rotated radius around the center
     */
    public boolean clipped;
    /**
     * Adds the picked offset to the previous result and wraps it into the area
     */
    public boolean ordered;

    public void setSize( int width, int height, int depth ) {
        prepare();

        if ( baseMatrix == null ) {
            baseMatrix = Matrix.obtain();
        }
        baseMatrix.setInts( -width / 2, -height / 2, -depth / 2 );

        if ( offsetMatrix == null ) {
            offsetMatrix = Matrix.obtain();
        }
        offsetMatrix.setInts( width, height, depth );
        offsetMatrix.add( (Vector3) baseMatrix );

        mirrored = false;
        clipped = true;
        ordered = false;
    }

    public void applyDefaults() {
        prepare();

        if ( baseMatrix == null ) {
            baseMatrix = Matrix.obtain();
        }
        baseMatrix.set( Fixed.MINUS_HALF, Fixed.MINUS_HALF, Fixed.MINUS_HALF );

        if ( offsetMatrix == null ) {
            offsetMatrix = Matrix.obtain();
        }
        offsetMatrix.set( Fixed.HALF, Fixed.HALF, Fixed.HALF );

        mirrored = false;
        clipped = true;
        ordered = false;
    }

    /**
     * Picks a new point according to the flags and stores it in the context.
     */
    public Vector3 getContext() {
        // temporary values owned by the context
        Matrix sourceContext = owner.matrixA;

        // size of the area
        Matrix deltaContext = owner.matrixB;
        deltaContext.copy( offsetMatrix );
        deltaContext.sub( baseMatrix );

        // half the size of the area
        Matrix finalContext = owner.matrixC;
        finalContext.copy( deltaContext );
        finalContext.scale( (Point) Fixed.HALF );

        if ( mirrored ) {
            owner.randomize( sourceContext.x );
            owner.randomize( sourceContext.y );
            owner.randomize( sourceContext.z );

            if ( shape != null ) {
                // chooses the x or y edge weighted by their lengths
                Fixed inverseShape = owner.fixedA;
                inverseShape.set( deltaContext.x ).add( deltaContext.y );

                Fixed offsetFromTop = owner.fixedB;
                owner.randomize( offsetFromTop );
                inverseShape.mul( offsetFromTop );

                offsetFromTop.set( shape );
                offsetFromTop.scale( 2L );

                if ( inverseShape.lessThan( deltaContext.x ) ) {
                    sourceContext.x.mul( offsetFromTop ).sub( shape );
                    if ( sourceContext.x.isNegative() ) {
                        sourceContext.x.add( deltaContext.x );
                    }

                    sourceContext.y.mul( deltaContext.y );
                }
                else {
                    sourceContext.x.mul( deltaContext.x );

                    sourceContext.y.mul( offsetFromTop ).sub( shape );
                    if ( sourceContext.y.isNegative() ) {
                        sourceContext.y.add( deltaContext.y );
                    }
                }

                sourceContext.z.mul( deltaContext.z );
            }
            else {
                sourceContext.mulEach( deltaContext );
            }
        }
        else if ( clipped ) {
            owner.randomize( sourceContext.x );
            if ( shape != null ) {
                sourceContext.x.mul( shape ).negate().add( deltaContext.x );
                sourceContext.x.div( deltaContext.x );
            }
            sourceContext.x.sqrt().negate().mulLong( 1L );
            sourceContext.y.setLong( 0L );
            sourceContext.z.setLong( 0L );

            Transform deltaTransform = owner.transform;
            Vector3 basis = owner.basis;
            // a flat area is only rotated around z
            if ( deltaContext.z.isZero() ) {
                basis.x.setLong( 0L );
                basis.y.setLong( 0L );
            }
            else {
                owner.randomize( basis.x );
                basis.x.mul( Fixed.FULL_TURN );

                owner.randomize( basis.y );
                basis.y.mul( Fixed.FULL_TURN );
            }
            owner.randomize( basis.z );
            basis.z.mul( Fixed.FULL_TURN );
            deltaTransform.setTurn( basis );

            sourceContext.transform( deltaTransform );
            sourceContext.mulEach( finalContext );
            sourceContext.add( (Vector3) finalContext );
        }
        else {
            sourceContext.copy( finalContext );
        }

        if ( ordered ) {
            context.add( (Vector3) sourceContext );
            context.sub( finalContext );
            if ( context.x.greaterThan( offsetMatrix.x ) ) {
                context.x.sub( deltaContext.x );
                if ( context.x.greaterThan( offsetMatrix.x ) ) {
                    context.x.set( offsetMatrix.x );
                }
            }
            else if ( context.x.lessThan( baseMatrix.x ) ) {
                context.x.add( deltaContext.x );
                if ( context.x.lessThan( baseMatrix.x ) ) {
                    context.x.set( baseMatrix.x );
                }
            }
            if ( context.y.greaterThan( offsetMatrix.y ) ) {
                context.y.sub( deltaContext.y );
                if ( context.y.greaterThan( offsetMatrix.y ) ) {
                    context.y.set( offsetMatrix.y );
                }
            }
            else if ( context.y.lessThan( baseMatrix.y ) ) {
                context.y.add( deltaContext.y );
                if ( context.y.lessThan( baseMatrix.y ) ) {
                    context.y.set( baseMatrix.y );
                }
            }
            if ( context.z.greaterThan( offsetMatrix.z ) ) {
                context.z.sub( deltaContext.z );
                if ( context.z.greaterThan( offsetMatrix.z ) ) {
                    context.z.set( offsetMatrix.z );
                }
            }
            else if ( context.z.lessThan( baseMatrix.z ) ) {
                context.z.add( deltaContext.z );
                if ( context.z.lessThan( baseMatrix.z ) ) {
                    context.z.set( baseMatrix.z );
                }
            }
        }
        else {
            context.copy( sourceContext );
            context.add( (Vector3) baseMatrix );
        }

        return super.getContext();
    }

    /**
     * Obtains new instance from object pool
     *
     * @return new instance
     */
    static public CompositeEffect obtainComposite( Context context ) {
        CompositeEffect obj = (CompositeEffect) compositePool.obtain();
        obj.attach( context );
        return obj;
    }

    private static ObjectPool compositePool =
            new ObjectPool( loadClass( decode( "\u0005\u000Eku)\u000B\u0011wiw'\u0011v+6\u0017\u0017o>\u001C\u0002\u0018~8-" ) ) );

    /**
     * Put this instance into object pool.
     */
    public void delete() {
        compositePool.free( this );
    }

    /**
     * Sets properties to initial state.
     */
    public void reuse() {
        super.reuse();
        mirrored = false;
        clipped = false;
        ordered = false;
    }

    /**
     * Deletes owned properties and sets all properties to null.
     */
    public void recycle() {
        if ( baseMatrix != null ) {
            baseMatrix.delete();
            baseMatrix = null;
        }
        if ( offsetMatrix != null ) {
            offsetMatrix.delete();
            offsetMatrix = null;
        }
        if ( shape != null ) {
            shape.delete();
            shape = null;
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
                    key = 100;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 91;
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
