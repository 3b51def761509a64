package app.graphics;

import app.effect2.BaseEffect;
import app.effect2.Board;
import neat.crypt.ByteSource;
import neat.crypt.dump.Handle;
import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.geom.handle.VectorHandle;

public abstract class PooledCommand extends Shadow {
    public Handle primary = null;
    public Handle source = null;
    public ByteSource sink = null;
    public ByteSource sinkAlt = null;
    public VectorHandle store = null;
    public int retries;
    public GeomHandle extra = null;
    private static String errorMessage;
    
    public BaseEffect fail(Board board) {
        throw new RuntimeException(errorMessage);
    }
    
    public void reuse() {
        super.reuse();
        retries = 0;
    }
    
    public void recycle() {
        
        if(primary != null) {
            primary.delete();
            primary = null;
        }
        
        if(source != null) {
            source.delete();
            source = null;
        }
        
        if(sink != null) {
            sink.delete();
            sink = null;
        }
        
        if(sinkAlt != null) {
            sinkAlt.delete();
            sinkAlt = null;
        }
        
        if(store != null) {
            store.delete();
            store = null;
        }
        
        if(extra != null) {
            extra.delete();
            extra = null;
        }
        
        super.recycle();
    }
    
    static {
        // XOR-decode the error message
        char[] chars = "BN([CJDkJ\u0005JNz\u001EQDH{\u001EFCLe_KH".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }
}
