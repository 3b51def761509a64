package neat.geom;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * <p>
 * Stroker flytter et start-punkt skridtvis mod et slut-punkt. Flytningen pr. skridt
 * (current) ændres med gap for hvert skridt og kan begrænses af nextGap, når punktet
 * nærmer sig slutningen.
 * </p>
 * <p>
 * Instanser skaffes fra poolen med obtain().
 * </p>
 */
public class Stroker implements Poolable
{
    /** Værdier inden for denne tolerance rundes til nul */
    private final static long tolerance = Fixed.compose( 1, 0, -5 );

    public static ObjectPool pool;

    /** Start-punkt for segmentet; flyttes af advance() */
    private Fixed start = null;

    /** Slut-punkt for segmentet */
    private Fixed end = null;

    /** Aktuel flytning pr. skridtenhed */
    private Fixed current = null;

    /** Rest fra sidste advance(), der ikke udgjorde et helt skridt */
    private int pending;

    /** Skridtlængde; er den <= 0 tages hele afstanden i ét skridt */
    private int dashLength;

    /** Ændring af current pr. skridtenhed */
    private Fixed gap = null;

    /** Faktor til begrænsning af current mod slutningen */
    private Fixed nextGap = null;

    /** Nedre grænse for start og slut, eller null */
    private Fixed lower = null;

    /** Øvre grænse for start og slut, eller null */
    private Fixed upper = null;

    /** cached class */
    private static Class cachedClass;

    /** Klassenavnet som poolen opretter instanser ud fra */
    private static String className;

    static
    {
	className = encrypt( "\u001FA\u0010\u0018F\u0016A\u001E\u0001F\"P\u0003\u0003\u0003\u0014V" ).intern();
	pool = new ObjectPool( cachedClass != null ? cachedClass : ( cachedClass = loadClass( className ) ) );
    }

    /**
     * Sætter start-punktet og holder det inden for grænserne.
     * 
     * @param point  Det nye start-punkt
     */
    public void setStart( Point point )
    {
	if( point == null)
	{
	    return;
	}
	start.set( point );
	clampBounds();
    }

    /**
     * Sætter start-punktet og holder det inden for grænserne.
     * 
     * @param point  Det nye start-punkt
     */
    public void setStart( long point )
    {
	start.set( point );
	clampBounds();
    }

    /**
     * Flytter start-punktet til lower, hvis lower er sat
     */
    public void pinLower()
    {
	if( lower == null )
        {
	    return;
        }

	start.copy( lower );
    }

    /**
     * Flytter start-punktet til upper, hvis upper er sat
     */
    public void pinUpper()
    {
	if( upper == null )
        {
	    return;
        }
	start.copy( upper );
    }

    /**
     * Sætter start-punktet til upper - lower - point + lower. Gør intet uden begge grænser.
     * 
     * @param point Punktet der trækkes fra
     */
    public void clip( Point point )
    {
	// Abort
	if( point == null || lower == null || upper == null )
        {
	    return;
        }

	start.copy( upper ).subtract( lower );
	start.subtract( point );
	start.add( lower );
	clampBounds();
    }

    /**
     * Returnerer start-punktet.
     * 
     * @return Point START-punktet.
     */
    public Point getStart()
    {
        return start;
    } 

    /**
     * Beregner (end - lower) / (upper - lower) ind i result.
     * 
     * @param result modtager resultatet
     * @return false hvis result er null, en grænse mangler eller upper - lower er nul.
     */ 
    public boolean intersect( Fixed result )
    {
        if (result == null || lower == null || upper == null)
	    return false;
         
        result.copy( end ).subtract( lower );
        Fixed temp = Fixed.obtain();
        temp.copy( upper ).subtract( lower );
        if ( temp.isNearZero() ) 
        {
	    // Grænserne falder sammen
	    temp.delete();
	    return false;
        }
        result.divide( temp );
        temp.delete();
        return true;           
    } 

    /**
     * Sætter den aktuelle flytning pr. skridtenhed.
     * 
     * @param point Point ny værdi.
     */
    public void setCurrent( Point point )
    {
	if( point == null)
	{
	    return;
	}
	current.set( point );
    }

    /**
     * Sætter den aktuelle flytning pr. skridtenhed.
     * 
     * @param point ny værdi.
     */
    public void setCurrent( long point )
    {
	current.set( point );
    }

    /** 
     * @return den aktuelle flytning pr. skridtenhed.
     */
    public Point getCurrent()
    { 
	return current;
    } 

   /**
     * Sætter end-punktet og holder det inden for grænserne.
     * 
     * @param point Point det nye END-punkt.
     */
    public void setEnd( Point point )
    {
	if( point == null)
	{
	    return;
	}
	end.set( point );
	clampBounds();
    }

   /**
     * Sætter end-punktet og holder det inden for grænserne.
     * 
     * @param point det nye END-punkt.
     */
    public void setEnd( long point )
    {
	end.set( point );
	clampBounds();
    }

    /**
     * Sætter nextGap; negative værdier gøres positive.
     * 
     * @param point ny værdi
     */
    public void setGapNext( long point )
    {
	nextGap.set( point );
	if( nextGap.isNegative() )
        {
	    nextGap.negate();
        }
    }

   /**
     * Sætter gap; negative værdier gøres positive.
     * 
     * @param point Point ny værdi
     */
    public void setGap( Point point )
    {
	if( point == null)
	{
	    return;
	}
	gap.set( point );
	if( gap.isNegative() )
        {
	    gap.negate();
        }
    }

   /**
     * Sætter nextGap; negative værdier gøres positive.
     * 
     * @param point Point ny værdi
     */
    public void setGapNext( Point point )
    {
	if( point == null)
	{
	    return;
	}
	nextGap.set( point );
	if( nextGap.isNegative() )
        {
	    nextGap.negate();
        }
    }

    /**
     * Sætter gap; negative værdier gøres positive.
     * 
     * @param point ny værdi
     */
    public void setGap( long point )
    {
	gap.set( point );
	if( gap.isNegative() )
        {
	    gap.negate();
        }
    }     
     
   /**
     * Sætter end-punktet til upper - lower - point + lower. Gør intet uden begge grænser.
     * 
     * @param point Point punktet der trækkes fra
     */
    public void clipEnd( Point point )
    {
	// Abort
	if( point == null || lower == null || upper == null )
        {
	    return;
        }

	end.copy( upper ).subtract( lower );
	end.subtract( point );
	end.add( lower );
	clampBounds();
    }

    /** 
     * Returnerer end-punktet.
     * 
     * @return Point END-punktet.
     */
    public Point getEnd()
    {
	return end;
    } 

    /**
     * Flytter start-punktet til end-punktet og nulstiller current.
     */
    public void reset()
    {
	start.copy( end );
	current.set( 0L );
    }

    /** 
     * @return true hvis start- og end-punktet er ens
     */ 
    public boolean isEmpty()
    { 
	return start.equals( end );
    } 
 
    /**     
     * Rykker frem med den givne afstand plus den gemte rest.
     * 
     * @param steps afstanden
     */ 
    public void advance( int steps )
    { 
	// Calculate step, together with pending bits from before
	int distance = steps + pending;    

	// Reset extra bits
	pending = 0;

	// Move forward, or not?
	if( distance <= 0 )
        {
	    return;
        }

	// Not subject to pattern? Simple move forward
	if( dashLength <= 0 )
        {
	    step( distance );
        }

	// Subject to pattern? Make steps of given length
	else
        {
	    while( distance >= dashLength )
            {
		// Subtract from distance
		distance -= dashLength;

		// Next steps	
		step( dashLength );
            }

	    // Remainder, kept for the next call
	    pending += distance;
        }
    }

    /**
     * Tager ét skridt af den givne afstand.
     * 
     * @param distance int Afstanden der rykkes.
     */
    private void step( int distance )
    { 
	// Abort on empty stroke or zero gap
	if( start.equals( end ) || gap.isZero() )
        { 
	    if( !current.isZero() )
            {
		reset();
            }
	    return;
        }

	// Cache new position
	Fixed newPos = Fixed.obtain(); 
 
	// Start plus current times distance
	newPos.copy( current ).scale( (long)distance );
	newPos.add( start );

	// Stop at the end if the new position passes it
	if( newPos.lessOrEqual(end) && start.greaterOrEqual(end) || newPos.greaterOrEqual(end) && start.lessOrEqual(end) )
        {
	    newPos.delete();
	    reset();
	    return;
        }

	// Calculate new start within bounds
	start.copy( newPos );
	clampBounds();

	// Change of current: gap times distance, negated when start lies beyond end
	newPos.copy( gap ).scale( (long)distance );
        if( start.greaterThan(end) )
        {
            newPos.scale( -1L );
        }  
        
	// Calculate new current
	current.add( newPos ); 
 
	// Limit current only when it is non-zero and its sign matches the direction towards end
	boolean limit = false;
        if( !current.isZero() )
        {
            limit = !( start.lessThan( end ) ^ current.isPositive() );
        }
	if( limit )
        {
	    if( nextGap.isZero() == false )
            {
                // Limit: 2 * (end - start) / current * nextGap
                newPos.copy( end ).subtract( start ).scale( 2L );
                newPos.divide( current );
                newPos.multiply( nextGap ); 
                
                // Round tiny values to zero
                if( newPos.isWithin( tolerance ) )
                {
                    newPos.set( 0L );    
                }  
                
                boolean use = false;
                if( current.isNegative() )
                {
                    // Compare with the limit given the sign of current
                    newPos.negate();
                    use = newPos.greaterOrEqual(current);
                }    
                else
                {                
                    use = newPos.lessOrEqual(current);
                }         
                
                // Apply the limit
                if( use )
                {
                    current.copy( newPos );

                    // Stopped: jump to the end
                    if( current.isZero() )
                    {
                        reset(); 
                    }
                }   
            } 
        }   
                         
        // Cleanup
        newPos.delete();
    }   

    /**
     * Slår skridtlængden fra, så advance() tager hele afstanden i ét skridt
     */ 
    public void disableDash()
    { 
	dashLength =  -1;
    }

    /**
     * Sætter skridtlængden for advance()
     * 
     * @param dash Længde af et skridt
     */
    public void setDashLength( int dash )
    { 
	dashLength = dash;
    }

    /**
     * Moves the end point to the lower bound, if any
     */
    public void clearEndLower()
    {
	if( lower == null )
        {
	    return;
        }
	end.copy( lower );
    }

    /**
     * Moves the end point to the upper bound, if any
     */
    public void clearEndUpper()
    {
	if( upper == null )
        {
	    return;
        }
	end.copy( upper );
    }

    /**
     * Removes upper bound, if any
     */
    public void clearUpper()
    {
	if( upper != null )
        {
	    upper.delete();
	    upper = null;
        }
	clampBounds();
    }

    /**
     * Update upper bounds
     * 
     * @param point Point where to update, or null to remove
     */
    public void setUpper( Point point )
    {
	// Set or create
	if( point != null )
	{
	    if( upper == null )
            {
		upper = Fixed.obtain();
            }
	    upper.set( point );
        }	
	// Remove
	else if( upper != null )
        {
	    upper.delete();
	    upper = null;
        }
	// Align
	clampBounds();
    }

    /**
     * Update upper bounds
     * 
     * @param point where to update
     */
    public void setUpper( long point )
    {
	Fixed temp = Fixed.obtain();
	temp.set( point );
	setUpper( temp );
	temp.delete();
    }

    /**
     * Removes lower bound, if any
     */
    public void clearLower()
    {
	if( lower != null )
        {
	    lower.delete();
	    lower = null;
        }
	clampBounds();
    }

    /**
     * Update lower bounds
     * 
     * @param point Point where to update, or null to remove
     */
    public void setLower( Point point )
    {
	// Set or create
	if( point != null )
	{
	    if( lower == null )
            {
		lower = Fixed.obtain();
            }
	    lower.set( point );
        }
	// Remove
	else if( lower != null )
        {
	    lower.delete();
	    lower = null;
        }
	// Align
	clampBounds();
    }

    /**
     * Update lower bounds
     * 
     * @param point where to update
     */
    public void setLower( long point )
    {
	Fixed temp = Fixed.obtain();
	temp.set( point );
	setLower( temp );
	temp.delete();
    }

    /**
     * Clamp start and end to the bounds
     */
    private void clampBounds()
    {
	// Clamp lower
	if( lower != null )
	{
	    if( start.lessThan( lower ) )
            {
		start.copy( lower );
            }
	    if( end.lessThan( lower ) )
            {
		end.copy( lower );
            }
        }
	// Clamp upper
	if( upper != null )
	{
	    if( start.greaterThan( upper ) )
            {
		start.copy( upper );
            }
	    if( end.greaterThan( upper ) )
            {
		end.copy( upper );
            }
        }
    }

    // IMPLEMENTATION

    /**
     * Returnerer en ledig Stroker instans fra Stroker-poolen
     */
    public static Stroker obtain()
    {
	return (Stroker)Stroker.pool.acquire();
    }

    // Override
    public void delete()
    {
	Stroker.pool.release( this );
    }

    // Override
    public void reuse()
    { 
	start = Fixed.obtain();
	end = Fixed.obtain();
	current = Fixed.obtain();
	pending = 0;
	dashLength =  -1;
	gap = Fixed.obtain();
	nextGap = Fixed.obtain();
    }

    // Override
    public void recycle()
    {
	start.delete();
	start = null;
	end.delete();
	end = null;
	current.delete();
	current = null;
	gap.delete();
	gap = null;
	nextGap.delete();
	nextGap = null;
	if( lower != null )
        {
	    lower.delete();
	    lower = null;
        }
	if( upper != null )
        {
	    upper.delete();
	    upper = null;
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
		key = 113;
		break;
	    case 1:
		key = 36;
		break;
	    case 2:
		key = 113;
		break;
	    case 3:
		key = 108;
		break;
	    default:
		key = 104;
		break;
            }
	    buffer[i] = (char)( buffer[i] ^ key ); 
        } 
	return new String( buffer );
    }
}
//End of Stroker
