package app.pool;

import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;
import app.page.element.ElementBase;
import ui.view.View;

public class PooledSprite extends ElementBase {

    public Handle slotE = null;
    public Handle slotF = null;
    public Handle slotG = null;
    public Handle slotH = null;
    public Handle slotI = null;
    public Handle slotJ = null;
    public Handle slotK = null;
    public Handle slotL = null;
    public Handle slotM = null;
    public Handle slotN = null;
    public Handle slotO = null;
    public Handle slotP = null;
    public Handle slotQ = null;
    public Handle slotR = null;
    public Handle slotS = null;
    public Handle slotT = null;
    public Handle slotU = null;
    public Handle slotV = null;
    public Handle slotW = null;
    public Handle slotX = null;
    public Handle slotY = null;
    public Handle slotZ = null;
    public Handle slotAb = null;
    public Handle slotBb = null;
    public Handle slotCb = null;
    public Handle slotDb = null;
    public Handle slotEb = null;
    public Handle slotFb = null;
    public Handle slotGb = null;
    public Handle slotHb = null;
    public Handle slotIb = null;
    public Handle slotJb = null;
    public Handle slotKb = null;
    public Handle slotLb = null;
    public Handle slotMb = null;
    public Handle slotNb = null;
    public Handle slotOb = null;
    public Handle slotPb = null;
    public Handle slotQb = null;
    public Handle slotRb = null;
    public Handle slotSb = null;
    public Handle slotTb = null;
    public Handle slotUb = null;
    public Handle slotVb = null;
    public Handle slotWb = null;
    public Handle slotXb = null;
    public int mode;
    public int state;
    public int level;
    public ByteSource shape = null;
    public Handle slotCbX = null;
    public Handle slotDbX = null;
    public Handle slotEbX = null;

    public View createView() {
        return Scene2.obtain();
    }

    public void release() {
        pool.free(this);
    }

    public static Shadow newShadow() {
        return (Shadow) pool.acquire();
    }

    private static Class ownerClass;
    private static ObjectPool pool;
    private static String ownerName;

    static {
        // Decodes the class name handed to the pool.
        char[] chars = "\u0015(:\rq\u001B7&\rQ\u001B7&Fe'(8Ju\u0011".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key = switch (index % 5) {
                case 0 -> 116;
                case 1 -> 88;
                case 2 -> 74;
                case 3 -> 35;
                default -> 1;
            };
            chars[index] ^= key;
            index++;
        } while (index < length);
        ownerName = new String(chars).intern();
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    public static PooledSprite obtain() {
        return (PooledSprite) pool.acquire();
    }

    public void reuse() {
        super.reuse();
        this.mode = 0;
        this.state = 0;
        this.level = 0;
    }

    public void recycle() {
        if (slotE != null) {
            this.slotE.delete();
            this.slotE = null;
        }

        if (slotF != null) {
            this.slotF.delete();
            this.slotF = null;
        }

        if (slotG != null) {
            this.slotG.delete();
            this.slotG = null;
        }

        if (slotH != null) {
            this.slotH.delete();
            this.slotH = null;
        }

        if (slotI != null) {
            this.slotI.delete();
            this.slotI = null;
        }

        if (slotJ != null) {
            this.slotJ.delete();
            this.slotJ = null;
        }

        if (slotK != null) {
            this.slotK.delete();
            this.slotK = null;
        }

        if (slotL != null) {
            this.slotL.delete();
            this.slotL = null;
        }

        if (slotM != null) {
            this.slotM.delete();
            this.slotM = null;
        }

        if (slotN != null) {
            this.slotN.delete();
            this.slotN = null;
        }

        if (slotO != null) {
            this.slotO.delete();
            this.slotO = null;
        }

        if (slotP != null) {
            this.slotP.delete();
            this.slotP = null;
        }

        if (slotQ != null) {
            this.slotQ.delete();
            this.slotQ = null;
        }

        if (slotR != null) {
            this.slotR.delete();
            this.slotR = null;
        }

        if (slotS != null) {
            this.slotS.delete();
            this.slotS = null;
        }

        if (slotT != null) {
            this.slotT.delete();
            this.slotT = null;
        }

        if (slotU != null) {
            this.slotU.delete();
            this.slotU = null;
        }

        if (slotV != null) {
            this.slotV.delete();
            this.slotV = null;
        }

        if (slotW != null) {
            this.slotW.delete();
            this.slotW = null;
        }

        if (slotX != null) {
            this.slotX.delete();
            this.slotX = null;
        }

        if (slotY != null) {
            this.slotY.delete();
            this.slotY = null;
        }

        if (slotZ != null) {
            this.slotZ.delete();
            this.slotZ = null;
        }

        if (slotAb != null) {
            this.slotAb.delete();
            this.slotAb = null;
        }

        if (slotBb != null) {
            this.slotBb.delete();
            this.slotBb = null;
        }

        if (slotCb != null) {
            this.slotCb.delete();
            this.slotCb = null;
        }

        if (slotDb != null) {
            this.slotDb.delete();
            this.slotDb = null;
        }

        if (slotEb != null) {
            this.slotEb.delete();
            this.slotEb = null;
        }

        if (slotFb != null) {
            this.slotFb.delete();
            this.slotFb = null;
        }

        if (slotGb != null) {
            this.slotGb.delete();
            this.slotGb = null;
        }

        if (slotHb != null) {
            this.slotHb.delete();
            this.slotHb = null;
        }

        if (slotIb != null) {
            this.slotIb.delete();
            this.slotIb = null;
        }

        if (slotJb != null) {
            this.slotJb.delete();
            this.slotJb = null;
        }

        if (slotKb != null) {
            this.slotKb.delete();
            this.slotKb = null;
        }

        if (slotLb != null) {
            this.slotLb.delete();
            this.slotLb = null;
        }

        if (slotMb != null) {
            this.slotMb.delete();
            this.slotMb = null;
        }

        if (slotNb != null) {
            this.slotNb.delete();
            this.slotNb = null;
        }

        if (slotOb != null) {
            this.slotOb.delete();
            this.slotOb = null;
        }

        if (slotPb != null) {
            this.slotPb.delete();
            this.slotPb = null;
        }

        if (slotQb != null) {
            this.slotQb.delete();
            this.slotQb = null;
        }

        if (slotRb != null) {
            this.slotRb.delete();
            this.slotRb = null;
        }

        if (slotSb != null) {
            this.slotSb.delete();
            this.slotSb = null;
        }

        if (slotTb != null) {
            this.slotTb.delete();
            this.slotTb = null;
        }

        if (slotUb != null) {
            this.slotUb.delete();
            this.slotUb = null;
        }

        if (slotVb != null) {
            this.slotVb.delete();
            this.slotVb = null;
        }

        if (slotWb != null) {
            this.slotWb.delete();
            this.slotWb = null;
        }

        if (slotXb != null) {
            this.slotXb.delete();
            this.slotXb = null;
        }

        if (slotCbX != null) {
            this.slotCbX.delete();
            this.slotCbX = null;
        }

        if (slotDbX != null) {
            this.slotDbX.delete();
            this.slotDbX = null;
        }

        if (slotEbX != null) {
            this.slotEbX.delete();
            this.slotEbX = null;
        }

        if (shape != null) {
            this.shape.delete();
            this.shape = null;
        }

        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
