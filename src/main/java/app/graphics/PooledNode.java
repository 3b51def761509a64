package app.graphics;

import neat.crypt.dump.Shadow;
import neat.geom.handle.GeomHandle;
import neat.system.ObjectPool;

public class PooledNode extends Shadow {
    private static ObjectPool pool;
    public int mark;
    public GeomHandle firstHandle = null;
    public GeomHandle secondHandle = null;
    public GeomHandle thirdHandle = null;
    public GeomHandle fourthHandle = null;
    public GeomHandle fifthHandle = null;
    public GeomHandle sixthHandle = null;
    public GeomHandle seventhHandle = null;
    public GeomHandle eighthHandle = null;
    public GeomHandle ninthHandle = null;
    public GeomHandle tenthHandle = null;
    public GeomHandle eleventhHandle = null;
    public GeomHandle twelfthHandle = null;
    public GeomHandle thirteenthHandle = null;
    public GeomHandle fourteenthHandle = null;
    public GeomHandle fifteenthHandle = null;
    public GeomHandle sixteenthHandle = null;
    public int count;
    public GeomHandle seventeenthHandle = null;
    public int flags;
    public GeomHandle eighteenthHandle = null;
    public GeomHandle nineteenthHandle = null;
    public GeomHandle twentiethHandle = null;
    public GeomHandle twentyFirstHandle = null;
    public GeomHandle twentySecondHandle = null;
    public GeomHandle twentyThirdHandle = null;
    public GeomHandle twentyFourthHandle = null;
    public GeomHandle twentyFifthHandle = null;
    public GeomHandle twentySixthHandle = null;
    public GeomHandle twentySeventhHandle = null;
    public GeomHandle twentyEighthHandle = null;
    public GeomHandle twentyNinthHandle = null;
    public GeomHandle thirtiethHandle = null;
    public GeomHandle thirtyFirstHandle = null;
    public GeomHandle thirtySecondHandle = null;
    public GeomHandle thirtyThirdHandle = null;
    public GeomHandle thirtyFourthHandle = null;
    public GeomHandle thirtyFifthHandle = null;
    public GeomHandle thirtySixthHandle = null;
    public GeomHandle thirtySeventhHandle = null;
    
    public void release() {
        pool.free(this);
    }
    
    public static Shadow newShadow() {
        return (Shadow)pool.allocate();
    }
    
    public static PooledNode obtain() {
        return (PooledNode)pool.allocate();
    }
    
    public void reuse() {
        super.reuse();
        mark = 0;
    }

    public void recycle() {
        
        if(firstHandle != null) {
            firstHandle.delete();
            firstHandle = null;
        }
        
        if(secondHandle != null) {
            secondHandle.delete();
            secondHandle = null;
        }
        
        if(thirdHandle != null) {
            thirdHandle.delete();
            thirdHandle = null;
        }
        
        if(fourthHandle != null) {
            fourthHandle.delete();
            fourthHandle = null;
        }
        
        if(fifthHandle != null) {
            fifthHandle.delete();
            fifthHandle = null;
        }
        
        if(sixthHandle != null) {
            sixthHandle.delete();
            sixthHandle = null;
        }
        
        if(seventhHandle != null) {
            seventhHandle.delete();
            seventhHandle = null;
        }
        
        if(eighthHandle != null) {
            eighthHandle.delete();
            eighthHandle = null;
        }
        
        if(ninthHandle != null) {
            ninthHandle.delete();
            ninthHandle = null;
        }
        
        if(tenthHandle != null) {
            tenthHandle.delete();
            tenthHandle = null;
        }
        
        if(eleventhHandle != null) {
            eleventhHandle.delete();
            eleventhHandle = null;
        }
        
        if(twelfthHandle != null) {
            twelfthHandle.delete();
            twelfthHandle = null;
        }
        
        if(thirteenthHandle != null) {
            thirteenthHandle.delete();
            thirteenthHandle = null;
        }
        
        if(fourteenthHandle != null) {
            fourteenthHandle.delete();
            fourteenthHandle = null;
        }
        
        if(fifteenthHandle != null) {
            fifteenthHandle.delete();
            fifteenthHandle = null;
        }
        
        if(sixteenthHandle != null) {
            sixteenthHandle.delete();
            sixteenthHandle = null;
        }
        
        if(seventeenthHandle != null) {
            seventeenthHandle.delete();
            seventeenthHandle = null;
        }
        
        if(eighteenthHandle != null) {
            eighteenthHandle.delete();
            eighteenthHandle = null;
        }
        
        if(nineteenthHandle != null) {
            nineteenthHandle.delete();
            nineteenthHandle = null;
        }
        
        if(twentiethHandle != null) {
            twentiethHandle.delete();
            twentiethHandle = null;
        }
        
        if(twentyFirstHandle != null) {
            twentyFirstHandle.delete();
            twentyFirstHandle = null;
        }
        
        if(twentySecondHandle != null) {
            twentySecondHandle.delete();
            twentySecondHandle = null;
        }
        
        if(twentyThirdHandle != null) {
            twentyThirdHandle.delete();
            twentyThirdHandle = null;
        }
        
        if(twentyFourthHandle != null) {
            twentyFourthHandle.delete();
            twentyFourthHandle = null;
        }
        
        if(twentyFifthHandle != null) {
            twentyFifthHandle.delete();
            twentyFifthHandle = null;
        }
        
        if(twentySixthHandle != null) {
            twentySixthHandle.delete();
            twentySixthHandle = null;
        }
        
        if(twentySeventhHandle != null) {
            twentySeventhHandle.delete();
            twentySeventhHandle = null;
        }
        
        if(twentyEighthHandle != null) {
            twentyEighthHandle.delete();
            twentyEighthHandle = null;
        }
        
        if(twentyNinthHandle != null) {
            twentyNinthHandle.delete();
            twentyNinthHandle = null;
        }
        
        if(thirtiethHandle != null) {
            thirtiethHandle.delete();
            thirtiethHandle = null;
        }
        
        if(thirtyFirstHandle != null) {
            thirtyFirstHandle.delete();
            thirtyFirstHandle = null;
        }
        
        if(thirtySecondHandle != null) {
            thirtySecondHandle.delete();
            thirtySecondHandle = null;
        }
        
        if(thirtyThirdHandle != null) {
            thirtyThirdHandle.delete();
            thirtyThirdHandle = null;
        }
        
        if(thirtyFourthHandle != null) {
            thirtyFourthHandle.delete();
            thirtyFourthHandle = null;
        }
        
        if(thirtyFifthHandle != null) {
            thirtyFifthHandle.delete();
            thirtyFifthHandle = null;
        }
        
        if(thirtySixthHandle != null) {
            thirtySixthHandle.delete();
            thirtySixthHandle = null;
        }
        
        if(thirtySeventhHandle != null) {
            thirtySeventhHandle.delete();
            thirtySeventhHandle = null;
        }
        
        super.recycle();
    }
    
    static Class loadClass(String var) {
        try {
            return Class.forName(var);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private static Class poolClass;
    
    private static String poolClassName;
    
    static {
        // XOR-decode the pooled class name, then create the pool for it
        char[] chars = "Ceg\u0018KPtg^EAf9fCMyrRbMqr".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        poolClassName = new String(chars).intern();
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(poolClassName)));
    }
}
