/*
 * Holds one key event's time, modifiers, key code and character, filled from either an AWT
 * KeyEvent or a DirectX input event. The AWT setter trusts the typed character and rewrites the
 * key code for a set of symbols, using VirtualKeys codes where no KeyEvent constant is used. The
 * DirectX setter works the other way, deriving the character from the key code. Both list the same
 * symbol pairs, so a symbol read either way ends with the same code and character, and each setter
 * assigns all four fields.
 */
package neat.system.input;

import java.awt.event.KeyEvent;

import neat.system.event.BaseEvent;
import neat.system.wrapper.directx.DxInputEvent;

/**
 * The state of a key input event.
 */
public class KeyInputState extends BaseEvent {
    /**
     * Milliseconds from KeyEvent.getWhen() for AWT input; always 0 for DirectX input, whose event
     * supplies no time here.
     */
    public long timestamp;
    public int modifiers;
    /**
     * Either a KeyEvent VK_ constant or a VirtualKeys constant, so code comparing it must accept
     * both ranges.
     */
    public int keyCode;
    /**
     * 0 when a DirectX key code has no character in the switch below.
     */
    public char keyChar;
    
    /**
     * Copies the AWT fields, then lets the character override the key code; characters outside the
     * chain, letters and digits among them, keep the code AWT reported. Example: an event with
     * keyChar '@' ends with keyCode VirtualKeys.AT_SIGN whatever code it carried, and '(' ends
     * with VK_OPEN_BRACKET, which setFromDxEvent turns back into '('.
     */
    protected void setFromKeyEvent(KeyEvent e) {
        timestamp = e.getWhen();
        modifiers = e.getModifiers();
        keyCode = e.getKeyCode();
        keyChar = e.getKeyChar();

        // Normalise the key code from the typed character so that both input
        // sources report the same codes.
        if (keyChar == '@')
            keyCode = VirtualKeys.AT_SIGN;
        else if (keyChar == '_')
            keyCode = VirtualKeys.UNDERSCORE;
        else if (keyChar == '.')
            keyCode = KeyEvent.VK_PERIOD;
        else if (keyChar == ',')
            keyCode = KeyEvent.VK_COMMA;
        else if (keyChar == ';')
            keyCode = KeyEvent.VK_SEMICOLON;
        else if (keyChar == ':')
            keyCode = VirtualKeys.COLON;
        else if (keyChar == '?')
            keyCode = VirtualKeys.QUESTION;
        else if (keyChar == '!')
            keyCode = VirtualKeys.EXCLAMATION;
        else if (keyChar == '-')
            keyCode = KeyEvent.VK_SUBTRACT;
        else if (keyChar == '+')
            keyCode = KeyEvent.VK_ADD;
        else if (keyChar == '*')
            keyCode = KeyEvent.VK_MULTIPLY;
        else if (keyChar == '/')
            keyCode = KeyEvent.VK_SLASH;
        else if (keyChar == '\\')
            keyCode = KeyEvent.VK_BACK_SLASH;
        else if (keyChar == '&')
            keyCode = VirtualKeys.AMPERSAND;
        else if (keyChar == '%')
            keyCode = VirtualKeys.PERCENT;
        else if (keyChar == '~')
            keyCode = VirtualKeys.TILDE;
        else if (keyChar == '=')
            keyCode = KeyEvent.VK_EQUALS;
        else if (keyChar == '(')
            keyCode = KeyEvent.VK_OPEN_BRACKET;
        else if (keyChar == ')')
            keyCode = KeyEvent.VK_CLOSE_BRACKET;
        else if (keyChar == '#')
            keyCode = VirtualKeys.HASH;
        else if (keyChar == '^')
            keyCode = VirtualKeys.CARET;
    }
    
    /**
     * Takes modifiers and key code from the DirectX event, then derives the character from the
     * code alone; modifiers are not consulted, so letters always come out upper case and shifted
     * digits still give digits.
     */
    protected void setFromDxEvent(DxInputEvent e) {
        timestamp = 0;
        modifiers = e.getModifiers();
        keyCode = e.getKeyCode();
        // Default kept for any code without a case, such as VK_ENTER or the function keys.
        keyChar = 0;
        
        // VirtualKeys values are compile-time constants, so they can be case labels, and a clash
        // with a VK_ label would stop compilation.
        switch (keyCode) {
        case KeyEvent.VK_A: keyChar = 'A'; break;
        case KeyEvent.VK_B: keyChar = 'B'; break;
        case KeyEvent.VK_C: keyChar = 'C'; break;
        case KeyEvent.VK_D: keyChar = 'D'; break;
        case KeyEvent.VK_E: keyChar = 'E'; break;
        case KeyEvent.VK_F: keyChar = 'F'; break;
        case KeyEvent.VK_G: keyChar = 'G'; break;
        case KeyEvent.VK_H: keyChar = 'H'; break;
        case KeyEvent.VK_I: keyChar = 'I'; break;
        case KeyEvent.VK_J: keyChar = 'J'; break;
        case KeyEvent.VK_K: keyChar = 'K'; break;
        case KeyEvent.VK_L: keyChar = 'L'; break;
        case KeyEvent.VK_M: keyChar = 'M'; break;
        case KeyEvent.VK_N: keyChar = 'N'; break;
        case KeyEvent.VK_O: keyChar = 'O'; break;
        case KeyEvent.VK_P: keyChar = 'P'; break;
        case KeyEvent.VK_Q: keyChar = 'Q'; break;
        case KeyEvent.VK_R: keyChar = 'R'; break;
        case KeyEvent.VK_S: keyChar = 'S'; break;
        case KeyEvent.VK_T: keyChar = 'T'; break;
        case KeyEvent.VK_U: keyChar = 'U'; break;
        case KeyEvent.VK_V: keyChar = 'V'; break;
        case KeyEvent.VK_W: keyChar = 'W'; break;
        case KeyEvent.VK_X: keyChar = 'X'; break;
        case KeyEvent.VK_Y: keyChar = 'Y'; break;
        case KeyEvent.VK_Z: keyChar = 'Z'; break;

        // Top-row and numpad digits share one character: VK_7 and VK_NUMPAD7 both give '7'.
        case KeyEvent.VK_0: // Fall through
        case KeyEvent.VK_NUMPAD0: keyChar = '0'; break;
        case KeyEvent.VK_1: // Fall through
        case KeyEvent.VK_NUMPAD1: keyChar = '1'; break;
        case KeyEvent.VK_2: // Fall through
        case KeyEvent.VK_NUMPAD2: keyChar = '2'; break;
        case KeyEvent.VK_3: // Fall through
        case KeyEvent.VK_NUMPAD3: keyChar = '3'; break;
        case KeyEvent.VK_4: // Fall through
        case KeyEvent.VK_NUMPAD4: keyChar = '4'; break;
        case KeyEvent.VK_5: // Fall through
        case KeyEvent.VK_NUMPAD5: keyChar = '5'; break;
        case KeyEvent.VK_6: // Fall through
        case KeyEvent.VK_NUMPAD6: keyChar = '6'; break;
        case KeyEvent.VK_7: // Fall through
        case KeyEvent.VK_NUMPAD7: keyChar = '7'; break;
        case KeyEvent.VK_8: // Fall through
        case KeyEvent.VK_NUMPAD8: keyChar = '8'; break;
        case KeyEvent.VK_9: // Fall through
        case KeyEvent.VK_NUMPAD9: keyChar = '9'; break;
        
        case KeyEvent.VK_TAB: keyChar = '\t'; break;
        case KeyEvent.VK_SPACE: keyChar = ' '; break;
        // Main-keyboard and keypad keys share a character, as VK_DECIMAL does with '.' and
        // VK_DIVIDE with '/'.
        case KeyEvent.VK_PERIOD: // Fall through
        case KeyEvent.VK_DECIMAL: keyChar = '.'; break;
        case KeyEvent.VK_COMMA: keyChar = ','; break;
        case KeyEvent.VK_SEMICOLON: keyChar = ';'; break;
        case KeyEvent.VK_EQUALS: keyChar = '='; break;
        case KeyEvent.VK_SLASH: // Fall through
        case KeyEvent.VK_DIVIDE: keyChar = '/'; break;
        case KeyEvent.VK_BACK_SLASH: keyChar = '\\'; break;
        case KeyEvent.VK_MULTIPLY: keyChar = '*'; break;
        case KeyEvent.VK_SUBTRACT: keyChar = '-'; break;
        case KeyEvent.VK_ADD: keyChar = '+'; break;
        
        // Brackets give parentheses, matching the AWT setter, which maps '(' and ')' to these
        // codes.
        case KeyEvent.VK_OPEN_BRACKET: keyChar = '('; break;
        case KeyEvent.VK_CLOSE_BRACKET: keyChar = ')'; break;
        
        // Reverse of the VirtualKeys assignments in setFromKeyEvent, one case per symbol.
        case VirtualKeys.UNDERSCORE: keyChar = '_'; break;
        case VirtualKeys.AT_SIGN: keyChar = '@'; break;
        case VirtualKeys.COLON: keyChar = ':'; break;
        case VirtualKeys.QUESTION: keyChar = '?'; break;
        case VirtualKeys.EXCLAMATION: keyChar = '!'; break;
        case VirtualKeys.AMPERSAND: keyChar = '&'; break;
        case VirtualKeys.CARET: keyChar = '^'; break;
        case VirtualKeys.TILDE: keyChar = '~'; break;
        case VirtualKeys.HASH: keyChar = '#'; break;
        case VirtualKeys.PERCENT: keyChar = '%'; break;
        
        // Any other key code has no character.
        }
    }
}
