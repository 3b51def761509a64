package neat.crypt;

/**
 * Number conversions of the settings the board reads as floats.
 */
public final class Numbers {

	private Numbers() {
	}

	/** @return value rounded to the nearest whole number */
	public static int toInt(float value) {
		return Math.round(value);
	}
}
