package neat.geom.calc;

import neat.geom.Fixed;
import neat.geom.Point;

/**
 * Angle of a vector in the plane.
 */
public final class VectorMath {

	private VectorMath() {
	}

	/** @return a new Fixed holding the angle of the vector (x, y) in degrees, -180 to 180 */
	public static Fixed direction(Point x, Point y) {
		double degrees = Math.toDegrees(Math.atan2(y.getX(), x.getX()));
		return Fixed.obtain().setRaw(Math.round(degrees * Fixed.ONE));
	}

	public static Fixed angleOf(Point x, Point y) {
		return direction(x, y);
	}
}
