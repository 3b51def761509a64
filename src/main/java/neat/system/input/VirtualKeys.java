/*
 * Key codes for ten symbols, which KeyInputState assigns from typed characters and turns back into
 * characters.
 */
package neat.system.input;

/**
 * Virtual key codes for characters without a java.awt.event.KeyEvent code.
 */
public class VirtualKeys {
    /**
     * Codes are consecutive offsets from this base; a new symbol would take 0x1234000A and needs
     * cases in both KeyInputState setters.
     */
    private static final int SPECIAL_BASE = 0x12340000;
    public static final int AT_SIGN = SPECIAL_BASE;    // '@'
    public static final int UNDERSCORE = SPECIAL_BASE+1;  // '_'
    public static final int COLON = SPECIAL_BASE+2;       // ':'
    public static final int QUESTION = SPECIAL_BASE+3;    // '?'
    public static final int EXCLAMATION = SPECIAL_BASE+4; // '!'
    public static final int AMPERSAND = SPECIAL_BASE+5;   // '&'
    public static final int PERCENT = SPECIAL_BASE+6;     // '%'
    public static final int TILDE = SPECIAL_BASE+7;       // '~'
    public static final int HASH = SPECIAL_BASE+8;        // '#'
    public static final int CARET = SPECIAL_BASE+9;       // '^'
}
