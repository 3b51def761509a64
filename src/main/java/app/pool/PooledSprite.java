/*
 * Pooled element holding forty-nine optional Handle fields, one ByteSource timer handle and three
 * integer counters, drawn from and returned to a single class-wide ObjectPool. The static
 * initializer unmasks a class name from a character array, loads that class and builds the pool
 * for it, so the pool exists before any obtain, newShadow or release call can run. reuse clears
 * the counters after the parent's reset, and recycle deletes and nulls each non-null handle before
 * handing off to the parent's recycle. createView supplies a Scene2 taken from that type's own
 * obtain.
 */
package app.pool;

import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;
import app.page.element.ElementBase;
import app.view.View;

public class PooledSprite extends ElementBase {

    /**
     * Each Handle field below starts null and may stay null; recycle deletes only the ones that
     * are set, so an unset field is simply skipped.
     */
    public Handle baseSceneSpec = null;
    public Handle panelSpec = null;
    public Handle tableEditorSpec = null;
    public Handle cursorSpec = null;
    public Handle brushSpec = null;
    public Handle triggerSpec = null;
    public Handle tickerSpec = null;
    public Handle boardPanelSpec = null;
    public Handle altBoardPanelSpec = null;
    public Handle counterSpec = null;
    public Handle dialogSpec = null;
    public Handle configuredDialogSpec = null;
    public Handle progressSpec = null;
    public Handle confirmSpec = null;
    public Handle spriteFactorySpec = null;
    public Handle bannerSpec = null;
    public Handle fadeViewSpec = null;
    public Handle overlaySpec = null;
    public Handle stateNodeSpec = null;
    public Handle scrollerSpec = null;
    public Handle opFactorySpec = null;
    public Handle emptyOpFactorySpec = null;
    public Handle promptSpec = null;
    public Handle selectionPanelSpec = null;
    public Handle spinnerSpec = null;
    public Handle gridSpec = null;
    public Handle markerFactorySpec = null;
    public Handle buttonViewSpec = null;
    public Handle altButtonViewSpec = null;
    public Handle statusViewSpec = null;
    public Handle meterSpec = null;
    public Handle captionSpec = null;
    public Handle indicatorSpec = null;
    public Handle toastSpec = null;
    public Handle menuScreenSpec = null;
    public Handle multiAnimatorSpec = null;
    public Handle animatorSpec = null;
    public Handle fieldViewSpec = null;
    public Handle infoViewSpec = null;
    public Handle helpViewSpec = null;
    public Handle noticeViewSpec = null;
    public Handle menuNodeSpec = null;
    public Handle listNodeSpec = null;
    public Handle indexNodeSpec = null;
    public Handle infoNodeSpec = null;
    public Handle choiceNodeSpec = null;
    /**
     * mode, state and level hold no resource; reuse sets them back to 0, and recycle leaves them
     * alone.
     */
    public int mode;
    public int state;
    public int level;
    /**
     * The only ByteSource field here; recycle deletes it last, after every Handle field, even
     * though it is declared between them.
     */
    public ByteSource timerHandle = null;
    public Handle detailNodeSpec = null;
    public Handle exitNodeSpec = null;
    public Handle messageSpec = null;

    /**
     * Builds the view for this element from Scene2's own obtain; the sprite keeps no reference to
     * the returned view.
     */
    public View createView() {
        return Scene2.obtain();
    }

    /**
     * Returns this instance to the class-wide pool built in the static initializer, the same pool
     * that obtain and newShadow draw from.
     */
    public void release() {
        pool.free(this);
    }

    /**
     * Same acquire as obtain, but typed as the Shadow base rather than PooledSprite; both methods
     * draw from one pool, so their callers share the same instances.
     */
    public static Shadow newShadow() {
        return (Shadow) pool.acquire();
    }

    /**
     * ownerClass caches the loaded class, pool is the single pool shared by every instance, and
     * ownerName keeps the unmasked name; all three are set once during class initialization.
     */
    private static Class ownerClass;
    private static ObjectPool pool;
    private static String ownerName;

    static {
        // Decodes the class name handed to the pool.
        char[] chars = "\u0015(:\rq\u001B7&\rQ\u001B7&Fe'(8Ju\u0011".toCharArray();
        // Each character is XORed with a key chosen by its position modulo 5, so the five keys
        // repeat in order: index 0 uses 116, index 7 gives 7 % 5 = 2 and uses 74, and index 9
        // gives 4 and takes the default 1.
        int length = chars.length;
        int index = 0;
        // The do-while applies the key to index 0 before testing the bound, so the masked array
        // must hold at least one character.
        do {
            int key = switch (index % 5) {
                case 0 -> 116;
                case 1 -> 88;
                case 2 -> 74;
                case 3 -> 35;
                default -> 1;
            };
            // XOR with the same key is its own inverse, so this step undoes the masking in place
            // and leaves the plain name in the array.
            chars[index] ^= key;
            index++;
        } while (index < length);
        // Interning makes ownerName the canonical String instance for that text.
        ownerName = new String(chars).intern();
        // ownerClass still holds its default null at this point in class initialization, so
        // loadClass runs here and its result is stored before the pool is built for that class.
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    /**
     * Takes an instance from the class-wide pool and casts it to PooledSprite.
     */
    public static PooledSprite obtain() {
        return (PooledSprite) pool.acquire();
    }

    /**
     * The parent reset runs first, then the three counters go to 0; the handle fields are not
     * touched here, because recycle is where they are deleted and nulled.
     */
    public void reuse() {
        super.reuse();
        this.mode = 0;
        this.state = 0;
        this.level = 0;
    }

    /**
     * Each non-null handle is deleted and then set to null, so a second call to recycle deletes
     * nothing and no field is left pointing at a deleted handle.
     */
    public void recycle() {
        if (baseSceneSpec != null) {
            this.baseSceneSpec.delete();
            this.baseSceneSpec = null;
        }

        if (panelSpec != null) {
            this.panelSpec.delete();
            this.panelSpec = null;
        }

        if (tableEditorSpec != null) {
            this.tableEditorSpec.delete();
            this.tableEditorSpec = null;
        }

        if (cursorSpec != null) {
            this.cursorSpec.delete();
            this.cursorSpec = null;
        }

        if (brushSpec != null) {
            this.brushSpec.delete();
            this.brushSpec = null;
        }

        if (triggerSpec != null) {
            this.triggerSpec.delete();
            this.triggerSpec = null;
        }

        if (tickerSpec != null) {
            this.tickerSpec.delete();
            this.tickerSpec = null;
        }

        if (boardPanelSpec != null) {
            this.boardPanelSpec.delete();
            this.boardPanelSpec = null;
        }

        if (altBoardPanelSpec != null) {
            this.altBoardPanelSpec.delete();
            this.altBoardPanelSpec = null;
        }

        if (counterSpec != null) {
            this.counterSpec.delete();
            this.counterSpec = null;
        }

        if (dialogSpec != null) {
            this.dialogSpec.delete();
            this.dialogSpec = null;
        }

        if (configuredDialogSpec != null) {
            this.configuredDialogSpec.delete();
            this.configuredDialogSpec = null;
        }

        if (progressSpec != null) {
            this.progressSpec.delete();
            this.progressSpec = null;
        }

        if (confirmSpec != null) {
            this.confirmSpec.delete();
            this.confirmSpec = null;
        }

        if (spriteFactorySpec != null) {
            this.spriteFactorySpec.delete();
            this.spriteFactorySpec = null;
        }

        if (bannerSpec != null) {
            this.bannerSpec.delete();
            this.bannerSpec = null;
        }

        if (fadeViewSpec != null) {
            this.fadeViewSpec.delete();
            this.fadeViewSpec = null;
        }

        if (overlaySpec != null) {
            this.overlaySpec.delete();
            this.overlaySpec = null;
        }

        if (stateNodeSpec != null) {
            this.stateNodeSpec.delete();
            this.stateNodeSpec = null;
        }

        if (scrollerSpec != null) {
            this.scrollerSpec.delete();
            this.scrollerSpec = null;
        }

        if (opFactorySpec != null) {
            this.opFactorySpec.delete();
            this.opFactorySpec = null;
        }

        if (emptyOpFactorySpec != null) {
            this.emptyOpFactorySpec.delete();
            this.emptyOpFactorySpec = null;
        }

        if (promptSpec != null) {
            this.promptSpec.delete();
            this.promptSpec = null;
        }

        if (selectionPanelSpec != null) {
            this.selectionPanelSpec.delete();
            this.selectionPanelSpec = null;
        }

        if (spinnerSpec != null) {
            this.spinnerSpec.delete();
            this.spinnerSpec = null;
        }

        if (gridSpec != null) {
            this.gridSpec.delete();
            this.gridSpec = null;
        }

        if (markerFactorySpec != null) {
            this.markerFactorySpec.delete();
            this.markerFactorySpec = null;
        }

        if (buttonViewSpec != null) {
            this.buttonViewSpec.delete();
            this.buttonViewSpec = null;
        }

        if (altButtonViewSpec != null) {
            this.altButtonViewSpec.delete();
            this.altButtonViewSpec = null;
        }

        if (statusViewSpec != null) {
            this.statusViewSpec.delete();
            this.statusViewSpec = null;
        }

        if (meterSpec != null) {
            this.meterSpec.delete();
            this.meterSpec = null;
        }

        if (captionSpec != null) {
            this.captionSpec.delete();
            this.captionSpec = null;
        }

        if (indicatorSpec != null) {
            this.indicatorSpec.delete();
            this.indicatorSpec = null;
        }

        if (toastSpec != null) {
            this.toastSpec.delete();
            this.toastSpec = null;
        }

        if (menuScreenSpec != null) {
            this.menuScreenSpec.delete();
            this.menuScreenSpec = null;
        }

        if (multiAnimatorSpec != null) {
            this.multiAnimatorSpec.delete();
            this.multiAnimatorSpec = null;
        }

        if (animatorSpec != null) {
            this.animatorSpec.delete();
            this.animatorSpec = null;
        }

        if (fieldViewSpec != null) {
            this.fieldViewSpec.delete();
            this.fieldViewSpec = null;
        }

        if (infoViewSpec != null) {
            this.infoViewSpec.delete();
            this.infoViewSpec = null;
        }

        if (helpViewSpec != null) {
            this.helpViewSpec.delete();
            this.helpViewSpec = null;
        }

        if (noticeViewSpec != null) {
            this.noticeViewSpec.delete();
            this.noticeViewSpec = null;
        }

        if (menuNodeSpec != null) {
            this.menuNodeSpec.delete();
            this.menuNodeSpec = null;
        }

        if (listNodeSpec != null) {
            this.listNodeSpec.delete();
            this.listNodeSpec = null;
        }

        if (indexNodeSpec != null) {
            this.indexNodeSpec.delete();
            this.indexNodeSpec = null;
        }

        if (infoNodeSpec != null) {
            this.infoNodeSpec.delete();
            this.infoNodeSpec = null;
        }

        if (choiceNodeSpec != null) {
            this.choiceNodeSpec.delete();
            this.choiceNodeSpec = null;
        }

        if (detailNodeSpec != null) {
            this.detailNodeSpec.delete();
            this.detailNodeSpec = null;
        }

        if (exitNodeSpec != null) {
            this.exitNodeSpec.delete();
            this.exitNodeSpec = null;
        }

        if (messageSpec != null) {
            this.messageSpec.delete();
            this.messageSpec = null;
        }

        // The ByteSource field is cleared after all the Handle fields, as the last field-level
        // step before the parent cleanup.
        if (timerHandle != null) {
            this.timerHandle.delete();
            this.timerHandle = null;
        }

        // Runs last, so the parent's cleanup sees this instance with every field of this class
        // already cleared.
        super.recycle();
    }

    /**
     * A static initializer cannot throw a checked exception, so the ClassNotFoundException is
     * rethrown as NoClassDefFoundError carrying its message, and a missing class makes class
     * initialization itself fail.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
