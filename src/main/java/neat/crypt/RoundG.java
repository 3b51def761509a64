package neat.crypt;

/** MD5 round function G. */
class RoundG extends RoundFunction {

	RoundG(Md5Digest digest) {
		super(digest);
	}

	int round(int b, int c, int d) {
		return (b & d) | (c & ~d);
	}
}
