package neat.crypt;

/** MD5 round function H. */
class RoundH extends RoundFunction {

	RoundH(Md5Digest digest) {
		super(digest);
	}

	int round(int b, int c, int d) {
		return b ^ c ^ d;
	}
}
