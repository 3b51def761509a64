package neat.trace;

import neat.crypt.ByteSource;

public class Config {

    public static final String firstText;

    public static final String secondText;

    public static final String thirdText;

    public static final String fourthText;

    public static final String fifthText;

    public static final String sixthText;

    public static final ByteSource ownerA;

    public static final ByteSource ownerB;

    public static final ByteSource ownerC;

    public static final int levelWarn = 2;

    public static final int levelError = 4;

    public static final int levelFatal = 5;

    public static int countA;

    public static int countB;

    public static int timeoutMs;

    public static int indexA;

    public static final int maxDepth = 5;


    public static final ByteSource handleR;

    public static final ByteSource handleS;

    public static final ByteSource handleT;

    public static final ByteSource handleU;

    public static final ByteSource handleV;

    public static final int bufferSize = 1000;
    static {
        firstText = decodeChars(xorChars(""));
        secondText = decodeChars(xorChars(""));
        thirdText = decodeChars(xorChars(""));
        fourthText = decodeChars(xorChars(""));


        fifthText = decodeChars(xorChars(""));
        sixthText = decodeChars(xorChars(""));

        ownerA = ByteSource.fromString(decodeChars(xorChars("y9Vx\u0006")));
        ownerB = ByteSource.fromString(decodeChars(xorChars("5*Pq\u0007")));
        ownerC = ByteSource.fromString(decodeChars(xorChars("5/Gy\u0017\u007F")));

        countA = 0;
        countB = 0;
        timeoutMs = 60000;
        indexA = 0;

        handleR = ByteSource.fromString(decodeChars(xorChars("")));
        handleS = ByteSource.fromString(decodeChars(xorChars("")));
        handleT = ByteSource.fromString(decodeChars(xorChars("")));
        handleU = ByteSource.fromString(decodeChars(xorChars("")));
        handleV = ByteSource.fromString(decodeChars(xorChars("")));
    }

    // First decoding step: single-character values get their only character masked.
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        char[] tmp = encoded;
        while (tmp.length < 2) {
            tmp = encoded;
            if (tmp.length == 0) return encoded;
            encoded[0] = (char)(encoded[0] ^ 99);
            return encoded;
        }
        return encoded;
    }

    // Second decoding step: every character is masked with a repeating five-value key.
    private static String decodeChars(char[] enc) {
        int len = enc.length;
        char[] workBuf = enc;

        for (int i = 0, n = len; n > 0; i = 0) {
            while (i < n) {
                char[] arrRef = workBuf;
                int pos = i;
                while (true) {
                    char c = arrRef[pos];
                    int key;
                    switch (i % 5) {
                        case 0: key = 26; break;
                        case 1: key = 88; break;
                        case 2: key = 53; break;
                        case 3: key = 16; break;
                        default: key = 99;
                    }
                    arrRef[pos] = (char)(c ^ key);
                    i++;
                    n = len;
                    if (i >= n) {
                        break;
                    }
                    arrRef = workBuf;
                    pos = i;
                }
            }
            return new String(workBuf).intern();
        }
        return new String(workBuf).intern();
    }
}
