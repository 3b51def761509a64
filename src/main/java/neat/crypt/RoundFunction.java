package neat.crypt;

/**
 * Internal function class for MD5 processing
 */
abstract class RoundFunction
{
	private final Md5Digest digest;

	abstract int round(int r1, int r2, int r3);

	RoundFunction(Md5Digest digest) {
		this.digest = digest;
	}
}
