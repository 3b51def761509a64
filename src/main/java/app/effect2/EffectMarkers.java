/*
 * Constants shared by the effect package: separator and letter characters, small integer codes
 * counted from zero, and the digit characters '0' and '8'.
 */
package app.effect2;

public interface EffectMarkers
{

    public static final char COMMA_SEPARATOR = ',';
    public static final char SEMICOLON_SEPARATOR = ';';

    public static final char TAG_P = 'p';

    /**
     * The five MODE_ values run from 0 to 4 and the four LEVEL_ values from 0 to 3, each equal to
     * its suffix.
     */
    public static final int MODE_0 = 0 ;
    public static final int MODE_1 = 1 ;
    public static final int MODE_2 = 2 ;
    public static final int MODE_3 = 3 ;
    public static final int MODE_4 = 4;

    public static final char LETTER_C = 'c';

    public static final int LEVEL_0 = 0 ;
    public static final int LEVEL_1 = 1 ;
    public static final int LEVEL_2 = 2 ;
    public static final int LEVEL_3 = 3 ;
    public static final char DASH = '-';
    public static final char DIGIT_ZERO = '0';
    public static final char DIGIT_EIGHT = '8';

    public static final char LETTER_P = 'p';
    public static final char LETTER_D = 'd';
    public static final char LETTER_E = 'e';
    public static final char LETTER_H = 'h';
    public static final char LETTER_Z = 'z';
    public static final char LETTER_M = 'm';
}
