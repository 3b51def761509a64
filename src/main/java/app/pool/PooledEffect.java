package app.pool;

import app.editor.Actor;
import app.editor.EffectActor;
import app.editor.Scene2;
import neat.crypt.ByteSource;
import neat.crypt.dump.Shadow;
import neat.crypt.dump.Handle;
import neat.system.ObjectPool;

public class PooledEffect extends Message {

    public Handle slotI = null;
    public Handle slotJ = null;
    public Handle slotK = null;
    public Handle slotL = null;
    public Handle slotM = null;
    public Handle slotN = null;
    public ByteSource slotO = null;
    public Handle slotP = null;
    public Handle slotQ = null;
    public Handle slotR = null;
    public Handle slotS = null;
    public Handle slotT = null;
    public Handle slotU = null;
    public Handle slotV = null;
    public Handle slotW = null;
    public ByteSource slotX = null;
    public ByteSource slotY = null;
    public Handle slotZ = null;
    public Handle slotAb = null;
    public ByteSource slotBb = null;

    public Actor createActor(Scene2 gizmo) {
        return EffectActor.create(gizmo);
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
        char[] chars = "YUSH*WJOH\nWJO\u0003>}CE\u00039L".toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            int key = switch (index % 5) {
                case 0 -> 56;
                case 1 -> 37;
                case 2 -> 35;
                case 3 -> 102;
                default -> 90;
            };
            chars[index] ^= key;
            index++;
        } while (index < length);
        ownerName = new String(chars).intern();
        pool = new ObjectPool(ownerClass != null ? ownerClass : (ownerClass = loadClass(ownerName)));
    }

    public static PooledEffect obtain() {
        return (PooledEffect) pool.acquire();
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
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
