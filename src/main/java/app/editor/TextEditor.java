package app.editor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import app.pool.BaseShape;
import app.pool.EditorSettings;
import app.pool.PooledCell;
import app.pool.PooledTint;
import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;
import neat.system.ObjectPool;
import neat.system.input.PooledKeyEvent;
import neat.system.input.PooledMouseEvent;

public class TextEditor extends InputEvent {

    private static final int STATE_IDLE = 0;
    private static final int STATE_EDITING = 1;
    private static final int STATE_ENTER = 2;
    private static final int STATE_ESCAPE = 3;

    private static final ByteSource cursorOn = ByteSource.of(decrypt(prepare("7")));

    private static final ByteSource cursorOff = ByteSource.of(decrypt(prepare("\u00EB")));

    private static final int blinkPeriod = 400;

    private int maxLength;

    private int maxLines;

    private boolean allowLetters;

    private boolean caseFolding;

    private boolean allowDigits;

    private boolean allowPunctuation;

    private boolean allowLimitedPunctuation;

    private boolean allowSpace;

    private int state;

    private ByteSource text = null;

    private ByteSource savedText = null;

    private int cursorPos;

    private boolean cursorVisible;

    private int blinkCounter;

    private static ObjectPool pool;

    private static String[] messages = {
        decrypt(prepare("=v\u000B\u0010ysm\u001AHls\u007F\u0016Ut79\u000CXy#|E\u0010")),
        decrypt(prepare("=v\u000B\u0010ysm\u001AHls\u007F\u0016Ut79\u000CDa?|E\u0010")),
        decrypt(prepare("2i\u000F\u001E}7p\u000B_j}M\u001AHl\u0016}\u0016Dw!"))
    };

    private void applySettings(EditorSettings settings, PooledCell cell) {

        releaseBuffers();

        maxLength = settings.maxLength;

        maxLines = settings.maxLines;

        allowLetters = settings.allowLetters;

        caseFolding = settings.caseFolding;

        allowDigits = settings.allowDigits;

        allowPunctuation = settings.allowPunctuation;

        allowLimitedPunctuation = settings.allowLimitedPunctuation;

        allowSpace = settings.allowSpace;

        if (allowLimitedPunctuation) {
            if (!allowLetters && !caseFolding) {
                allowLetters = true;
            }
            allowDigits = true;
            allowPunctuation = false;
            allowSpace = false;
        }

        if (settings.allowAll) {
            allowLetters = true;
            caseFolding = true;
            allowDigits = true;
            allowPunctuation = true;
            allowLimitedPunctuation = false;
            allowSpace = true;
        }

        state = STATE_IDLE;

        cursorPos = -1;

        cursorVisible = true;

        blinkCounter = 0;

        if (settings.startImmediately) startEditing();
    }

    private void releaseBuffers() {
        if (text != null) {
            text.delete();
            text = null;
        }
        if (savedText != null) {
            savedText.delete();
            savedText = null;
        }
    }

    private void advanceBlink(int delta) {
        if (state != STATE_EDITING) return;
        blinkCounter += delta;
        if (blinkCounter >= blinkPeriod) {
            blinkCounter -= blinkPeriod;
            cursorVisible = !cursorVisible;
            insertCursor();
            display(text);
        }
    }

    private void setState(int newState) {

        if (state == newState) return;

        int previousState = state;
        state = newState;

        switch (state) {
        case STATE_IDLE:
            break;
        case STATE_EDITING:
            if (text != null) {
                text.delete();
                text = null;
            }
            text = displayedText();
            if (text == null) {
                text = ByteSource.empty();
            }
            else {
                text = text.copy();
            }
            if (text.length() > maxLength) {
                ByteSource copy = text.substring(0, maxLength);
                text.delete();
                text = copy;
            }
            if (savedText != null) {
                savedText.delete();
                savedText = null;
            }
            savedText = text.copy();
            cursorPos = savedText.length();
            cursorVisible = true;
            blinkCounter = 0;
            insertCursor();
            display(text);
            break;
        case STATE_ENTER:
            stripCursor();
            display(text);
            setState(STATE_IDLE);
            break;
        case STATE_ESCAPE:
            text.delete();
            text = savedText.copy();
            display(savedText);
            setState(STATE_IDLE);
            break;
        }
    }

    public void setText(ByteSource newText) {

        if (newText == null) return;

        if (text != null) {
            text.delete();
            text = null;
        }

        text = newText.copy();

        if (state == STATE_EDITING) {
            cursorPos = text.length();
            cursorVisible = true;
            blinkCounter = 0;
            insertCursor();
            display(text);
        }
    }

    public ByteSource getText() {
        stripCursor();
        return text;
    }

    public void startEditing() {
        setState(STATE_EDITING);
    }

    private void stripCursor() {

        if (text == null) return;

        while (true) {

            int start = text.indexOf(cursorOn);
            int end;

            if (start >= 0) {
                end = start + cursorOn.length();
                if (end > text.length()) end = text.length();
            }
            else {
                start = text.indexOf(cursorOff);
                if (start < 0) break;
                end = start + cursorOff.length();
                if (end > text.length()) end = text.length();
            }

            ReportBuilder builder = ReportBuilder.obtain();

            if (start > 0) {
                ByteSource part = text.substring(0, start);
                builder.append(part);
                part.delete();
            }

            if (end < text.length()) {
                ByteSource part = text.tail(end);
                builder.append(part);
                part.delete();
            }

            text.delete();

            text = builder.build();
        }
    }

    private void insertCursor() {

        if (text == null) return;

        stripCursor();

        if (cursorPos < 0) cursorPos = 0;
        else if (cursorPos > text.length()) {
            cursorPos = text.length();
        }

        ReportBuilder builder = ReportBuilder.obtain();

        if (cursorPos > 0) {
            ByteSource part = text.substring(0, cursorPos);
            builder.append(part);
            part.delete();
        }

        if (cursorVisible) {
            builder.append(cursorOn);
        }
        else {
            builder.append(cursorOff);
        }

        if (cursorPos < text.length()) {
            ByteSource part = text.tail(cursorPos);
            builder.append(part);
            part.delete();
        }

        text.delete();

        text = builder.build();
    }

    private boolean handleKeyEvent(PooledKeyEvent event) {
        return processKey(
            event.keyCode,
            event.keyChar,
            event.modifiers);
    }

    private boolean processKey(int keyCode, char keyChar, int modifiers) {

        if (state != STATE_EDITING) return false;
        if (text == null) return false;

        stripCursor();

        ByteSource textBefore = text.copy();
        int posBefore = cursorPos;

        if (cursorPos < 0 || cursorPos > text.length()) {
            cursorPos = text.length();
        }

        boolean enter = false;
        boolean escape = false;

        switch (keyCode) {
        case KeyEvent.VK_BACK_SPACE:
            if (text.length() > 0) {
                ReportBuilder builder = ReportBuilder.obtain();
                if (cursorPos - 1 > 0) {
                    ByteSource part = text.substring(0, cursorPos - 1);
                    builder.append(part);
                    part.delete();
                }
                if (cursorPos < text.length()) {
                    ByteSource part = text.tail(cursorPos);
                    builder.append(part);
                    part.delete();
                }
                text.delete();
                text = builder.build();
                if (cursorPos > 0) {
                    cursorPos--;
                }
            }
            break;
        case KeyEvent.VK_LEFT:
            if (cursorPos > 0) {
                cursorPos--;
            }
            break;
        case KeyEvent.VK_RIGHT:
            if (cursorPos < text.length()) {
                cursorPos++;
            }
            break;
        case KeyEvent.VK_HOME:
            cursorPos = 0;
            break;
        case KeyEvent.VK_END:
            cursorPos = text.length();
            break;
        case KeyEvent.VK_TAB:
            enter = true;
            break;
        case KeyEvent.VK_ENTER:
            enter = true;
            break;
        case KeyEvent.VK_ESCAPE:
            escape = true;
            break;
        case KeyEvent.VK_DELETE:
            if (cursorPos < text.length()) {
                ReportBuilder builder = ReportBuilder.obtain();
                if (cursorPos > 0) {
                    ByteSource part = text.substring(0, cursorPos);
                    builder.append(part);
                    part.delete();
                }
                if (cursorPos + 1 < text.length()) {
                    ByteSource part = text.tail(cursorPos + 1);
                    builder.append(part);
                    part.delete();
                }
                text.delete();
                text = builder.build();
            }
            break;
        default:
            if (keyCode == KeyEvent.VK_V
                && (modifiers & java.awt.event.InputEvent.CTRL_MASK) != 0) {
                try {
                    Clipboard clipboard =
                        Toolkit.getDefaultToolkit().getSystemClipboard();
                    Transferable transfer = clipboard.getContents(this);
                    if (transfer.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        String data = (String)transfer.getTransferData(
                            DataFlavor.stringFlavor);
                        int length = data.length();
                        for (int i = 0; i < length; i++) {
                            char ch = data.charAt(i);
                            boolean valid =
                                (ch >= '0' && ch <= '9')
                                || (ch >= 'a' && ch <= 'z')
                                || (ch >= 'A' && ch <= 'Z');
                            if (valid) {
                                if (ch >= 'a' && ch <= 'z') {
                                    ch += ('A' - 'a');
                                }
                                typeChar(ch, 0);
                            }
                        }
                    }
                }
                catch (Throwable ignore) {}
            }
            else {
                typeChar(keyChar, modifiers);
            }
            break;
        }

        boolean changed = !text.equals(textBefore);

        changed |= posBefore != cursorPos;

        if (changed) {
            blinkCounter = 0;
            cursorVisible = true;
        }

        insertCursor();

        if (changed) {
            display(text);
            if (lineCount() > maxLines) {
                text.delete();
                text = textBefore.copy();
                insertCursor();
                display(text);
            }
        }

        textBefore.delete();

        if (enter) {
            setState(STATE_ENTER);
        }

        if (escape) {
            setState(STATE_ESCAPE);
        }

        return true;
    }

    private boolean typeChar(char ch, int modifiers) {

        if (text == null) return false;

        char c = (char)0;

        if (allowLetters || caseFolding) {
            if ((ch >= 'a' && ch <= 'z')
                || (ch >= 'A' && ch <= 'Z')) {
                if (!caseFolding) {
                    c = Character.toLowerCase(ch);
                }
                else {
                    if (!allowLetters) {
                        c = Character.toUpperCase(ch);
                    }
                    else {
                        if ((modifiers & java.awt.event.InputEvent.SHIFT_MASK) != 0) {
                            c = Character.toUpperCase(ch);
                        }
                        else {
                            c = Character.toLowerCase(ch);
                        }
                    }
                }
            }
        }

        if (allowDigits) {
            if (ch >= '0' && ch <= '9') {
                c = ch;
            }
        }

        if (allowSpace) {
            if (ch == ' ' || ch == '\t') {
                c = ' ';
            }
        }

        if (allowPunctuation) {
            if (ch == '!' || ch == '?'
                || ch == ':' || ch == ';'
                || ch == ',' || ch == '.'
                || ch == '-' || ch == '+'
                || ch == '&' || ch == '@'
                || ch == '_' || ch == '*'
                || ch == '/' || ch == '('
                || ch == ')') {
                c = ch;
            }
        }

        if (allowLimitedPunctuation) {
            if (ch == '.' || ch == '-'
                || ch == '@' || ch == '_') {
                c = ch;
            }
        }

        if (c != (char)0) {
            if (text.length() < maxLength) {
                ReportBuilder builder = ReportBuilder.obtain();
                if (cursorPos > 0) {
                    ByteSource part = text.substring(0, cursorPos);
                    builder.append(part);
                    part.delete();
                }
                builder.appendChar(c);
                if (cursorPos < text.length()) {
                    ByteSource part = text.tail(cursorPos);
                    builder.append(part);
                    part.delete();
                }
                text.delete();
                text = builder.build();
                if (cursorPos < text.length()) {
                    cursorPos++;
                }
            }
            return true;
        }

        return false;
    }

    protected void onStyleApplied(BaseShape shape, PooledTint tint) {

        super.onStyleApplied(shape, tint);

        if (!(shape instanceof EditorSettings)) {
            throw new RuntimeException(new StringBuffer(
                messages[0]).append(shape).toString());
        }

        EditorSettings settings = (EditorSettings)shape;

        if (!(tint instanceof PooledCell)) {
            throw new RuntimeException(new StringBuffer(
                messages[1]).append(tint).toString());
        }

        applySettings(settings, (PooledCell)tint);
    }

    protected void onReset() {

        releaseBuffers();

        super.onReset();
    }

    protected void onStart() {

        super.onStart();
    }

    protected boolean onKey(PooledKeyEvent event) {

        if (super.onKey(event)) return true;

        return handleKeyEvent(event);
    }

    protected boolean onMouse(PooledMouseEvent event) {

        if (super.onMouse(event)) return true;

        return false;
    }

    protected void onTick(int timeslice) {

        super.onTick(timeslice);

        advanceBlink(timeslice);
    }

    protected void onUnload() {

        super.onUnload();
    }

    protected void onFocusGained() {

        if (state == STATE_IDLE) startEditing();
    }

    public static TextEditor obtain(Actor actor) {

        TextEditor entry = (TextEditor)pool.acquire();

        entry.setOwner(actor);

        return entry;
    }

    public void delete() {

        pool.release(this);
    }

    private static Class lookupClass;
    static { pool = new ObjectPool(lookupClass != null ? lookupClass : (lookupClass=loadClass(messages[2]))); }
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    // Strings shorter than two characters get an extra mask on their first character.
    private static char[] prepare(final String str) {
        final char[] chars = str.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x18;
        return chars;
    }
    // XORs every character with a repeating five-value key.
    private static String decrypt(final char[] chars) {
        int n = chars.length;
        int i = 0;
        do {
            char c = chars[i];
            short mask;
            switch (i % 5) {
            case 0: {
                mask = 83;
                break;
            }
            case 1: {
                mask = 25;
                break;
            }
            case 2: {
                mask = 127;
                break;
            }
            case 3: {
                mask = 48;
                break;
            }
            default: {
                mask = 24;
                break;
            }
            }
            c ^= mask;
            chars[i] = c;
            ++i;
        } while (i < n);
        return new String(chars).intern();
    }
}
