package neat.geom;

import neat.geom.transform.ShaderState;
import neat.geom.linear.Vector3;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * <p>
 * Matrix4 er en 4x4 matrice med 16 celler, lagret række for række.
 * </p>
 */
public class Matrix4 implements Poolable
{
    /** Index 0 inden for en gruppe af fire celler */
    public final static int ROW_0 = 0;

    /** Index 1 inden for en gruppe af fire celler */
    public final static int ROW_1 = 1;

    /** Index 2 inden for en gruppe af fire celler */
    public final static int ROW_2 = 2;

    /** Index 3 inden for en gruppe af fire celler */
    public final static int ROW_3 = 3;

    /** Offset for den første gruppe af fire celler */
    public final static int COL_0 = 0;

    /** Offset for den anden gruppe af fire celler */
    public final static int COL_1 = 4;

    /** Offset for den tredje gruppe af fire celler */
    public final static int COL_2 = 8;

    /** Offset for den fjerde gruppe af fire celler */
    public final static int COL_3 = 12;

    /** Celle-index konstanter */
    public final static int INDEX_0 = 0;

    public final static int INDEX_1 = 1;

    public final static int INDEX_2 = 2;

    public final static int INDEX_3 = 3;

    public final static int INDEX_4 = 4;

    public final static int INDEX_5 = 5; 

    public final static int INDEX_6 = 6;

    public final static int INDEX_7 = 7;  

    public final static int INDEX_8 = 8;  

    public final static int INDEX_9 = 9;

    public final static int INDEX_10 = 10; 

    public final static int INDEX_11 = 11;

    public final static int INDEX_12 = 12;

    public final static int INDEX_13 = 13;

    public final static int INDEX_14 = 14;

    public final static int INDEX_15 = 15;

    public final static int INDEX_16 = 16;

    public static ObjectPool pool;

    /** Matricens 16 celler */
    public Fixed[] cells = new Fixed[16];

    /** cached class */
    private static Class cachedClass;

    /** Klassenavnet som poolen opretter instanser ud fra */
    private static String className;

    static
    {
	className = encrypt( "\u0001\u0017\u0008qC\u0008\u0017\u0006hC\"\u0013\u001Dw\u0004\u0017F" ).intern();
	pool = new ObjectPool( cachedClass != null ? cachedClass : ( cachedClass = loadClass( className ) ) );
    }

    public Matrix4()
    {
    }

    /**
     * Sætter alle celler til 0
     */
    public void clear()
    {
	for( int i = 0; i < 16; i++ )
        {
	    cells[i].set( 0L );
        }
    }

    /**
     * Sætter matricen til identitetsmatricen
     */
    public void setIdentity()
    {
	clear();
	cells[0].set( 1L );
	cells[5].set( 1L );
	cells[10].set( 1L );
	cells[15].set( 1L );
    }

    /**
     * Nulstiller og sætter de tre første diagonalceller til value, den sidste til 1
     * 
     * @param value diagonalværdi
     */
    public void setDiagonal( Point value )
    {
	clear();
	cells[0].set( value );
	cells[5].set( value );
	cells[10].set( value );
	cells[15].set( 1L );
    }

    /**
     * Nulstiller og sætter de tre første diagonalceller, den sidste til 1
     * 
     * @param x celle 0
     * @param y celle 5
     * @param z celle 10
     */
    public void setDiagonal( Point x, Point y, Point z )
    {
	clear();
	cells[0].set( x );
	cells[5].set( y );
	cells[10].set( z );
	cells[15].set( 1L );
    }

    /**
     * Sætter cellerne 12, 13 og 14 til value
     * 
     * @param value værdi
     */
    public void setTranslation( Point value )
    {
	cells[12].set( value );
	cells[13].set( value );
	cells[14].set( value );
    }

    /**
     * @return en ny matrice fra poolen med samme celler
     */
    public Matrix4 copy()
    {
	// Alloc target
	Matrix4 target = Matrix4.obtain();

	// Copy data
	for( int i = 0; i < 16; i++ )
        {
	    target.cells[i].copy( cells[i] );
        }

	// Ready
	return target;
    }

    /**
     * Ganger denne matrice med value
     * 
     * @param value højre faktor
     */
    public void multiply( Matrix4 value )
    {
	// Copy self
	Matrix4 copy = copy();
	if( value == this )
        {
	    value = copy;
        }

	// Multiply matrices
	for( int i = 0; i <= 12; i += 4 )
        {
	    for( int j = 0; j <= 3; j++ )
            {
		cells[i + j].setProduct( copy.cells[i], value.cells[j] );
		cells[i + j].addProduct( copy.cells[i + 1], value.cells[4 + j] );
		cells[i + j].addProduct( copy.cells[i + 2], value.cells[8 + j] );
		cells[i + j].addProduct( copy.cells[i + 3], value.cells[12 + j] );
            }
        }

	// Release
	copy.delete();
    }

    /**
     * Ganger denne matrice med den transponerede af value
     * 
     * @param value højre faktor, der bruges transponeret
     */
    public void multiplyTransposed( Matrix4 value )
    {
	// Copy self
	Matrix4 copy = copy();
	if( value == this )
        {
	    value = copy;
        }

	// Multiply matrices
	for( int i = 0; i <= 12; i += 4 )
        {
	    for( int j = 0; j <= 3; j++ )
            {
		cells[i + j].setProduct( copy.cells[i], value.cells[j * 4] );
		cells[i + j].addProduct( copy.cells[i + 1], value.cells[j * 4 + 1] );
		cells[i + j].addProduct( copy.cells[i + 2], value.cells[j * 4 + 2] );
		cells[i + j].addProduct( copy.cells[i + 3], value.cells[j * 4 + 3] );
            }
        }

	// Release
	copy.delete();
    }

    /**
     * Sætter matricen ud fra orientering og position i state
     * 
     * @param state kilde
     */
    public void setFromState( ShaderState state )
    {
	setIdentity();
	cells[0].copy( state.orientation.xAxis.x );
	cells[1].copy( state.orientation.xAxis.y );
	cells[2].copy( state.orientation.xAxis.z );
	cells[4].copy( state.orientation.yAxis.x );
	cells[5].copy( state.orientation.yAxis.y );
	cells[6].copy( state.orientation.yAxis.z );
	cells[8].copy( state.orientation.zAxis.x );
	cells[9].copy( state.orientation.zAxis.y );
	cells[10].copy( state.orientation.zAxis.z );
	cells[12].copy( state.position.x );
	cells[13].copy( state.position.y );
	cells[14].copy( state.position.z );
    }

    /**
     * Sætter cellerne 12, 13 og 14 til vektorens koordinater
     * 
     * @param value vektor
     */
    public void setTranslation( Vector3 value )
    {
	cells[12].set( value.getX() );
	cells[13].set( value.getY() );
	cells[14].set( value.getZ() );
    }

    /**
     * Kopierer de første cols celler af de første rows rækker til out
     * 
     * @param out modtager
     * @param cols antal celler pr. række
     * @param rows antal rækker
     * @param qualifier gives videre til konverteringen af hver celle
     */
    public void copyTo( int[] out, int cols, int rows, int qualifier )
    {
	int index = 0;
	for( int y = 0; y < rows * 4; y += 4 )
        {
	    for( int x = 0; x < cols; x++ )
            {
		out[index++] = (int)cells[y + x].round( qualifier );
            }
        }
    }

    /**
     * Returnerer en ledig Matrix4 instans fra Matrix4-poolen
     */
    public static Matrix4 obtain()
    {
	return (Matrix4)Matrix4.pool.acquire();
    }

    // Override
    public void delete()
    {
	Matrix4.pool.release( this );
    }

    // Override
    public void reuse()
    {
	for( int i = 0; i < 16; i++ )
        {
	    cells[i] = Fixed.obtain();
        } 
	setIdentity();
    }

    // Override
    public void recycle()
    {
	for( int i = 0; i < 16; i++ )
        {
	    cells[i].delete();
	    cells[i] = null;
        }
    }

    /** loads class by name */
    static Class loadClass( String className )
    {
	try
        {
	    return Class.forName( className );
        } 
 	catch( ClassNotFoundException cnfe ) 
        {
	    throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }

    /** XOR-decodes the stored class name */
    private static String encrypt( String data ) 
    {
	char[] buffer = data.toCharArray();
	for( int i = 0; i < buffer.length; ++i ) 
        {
	    int key;
	    switch( i % 5 )
            {
	    case 0:
		key = 111;
		break;
	    case 1:
		key = 114;
		break;
	    case 2:
		key = 105;
		break;
	    case 3:
		key = 5;
		break;
	    default:
		key = 109;
		break;
            }
	    buffer[i] = (char)( buffer[i] ^ key ); 
        } 
	return new String( buffer );
    }
}
//End of Matrix4
