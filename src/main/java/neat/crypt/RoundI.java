package neat.crypt;

/** MD5 round function I. */
class RoundI extends RoundFunction {

	RoundI(Md5Digest digest) {
		super(digest);
	}

	int round(int b, int c, int d) {
		return c ^ (b | ~d);
	}
}
