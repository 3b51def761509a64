package neat.crypt;

/** MD5 round function F. */
class RoundF extends RoundFunction {

	RoundF(Md5Digest digest) {
		super(digest);
	}

	int round(int b, int c, int d) {
		return (b & c) | (~b & d);
	}
}
