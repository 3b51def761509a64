package neat.geom;

/**
 * <p>
 * Point definerer en punktform for neat-systemet.
 * </p>
 */
public interface Point
{
    /**
     * @return X
     */
    long getX();

    /**
     * @return Y
     */
    long getY();

    /**
     * @param index koordinatens index
     * @return koordinaten for index
     */
    long getCoord( int index );

    /**
     * @param target Fixed der bruges af punktet
     */
    Point assign( Fixed target );
}
