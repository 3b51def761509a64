package neat.crypt;

import neat.system.ObjectPool;
import neat.system.Poolable;

public class LaggedRandom implements Poolable {

  private int[] table = new int[250];
  
  private long seed;
  
  private int index;


  public void reseed() {
    int randomBit;
    long oldSeed = seed;
    index = 0;
    for(int i = 0; i < 250; i++) {
      table[i] = stepSeed();
    }
    for(int i = 0; i < 250; i++) {
      randomBit = stepSeed();
      if(randomBit > 16384) {
        table[i] |= 32768;
      }
    }
    int bitSquare = 32768;
    int checksum = 65535;
    for(int i = 0; i < 16; i++) {
      int x = 3 + (i * 11);
      table[x] &= checksum;
      table[x] |= bitSquare;
      checksum >>= 1;
      bitSquare >>= 1;
    }
    seed = oldSeed;
  }

  
  public int nextBounded(int maxinput) {
    int i = 0;
    if(maxinput < 0) {
      i = 0;
    } else if(maxinput > 32767) {
      i = 32767;
    } else {
      i = maxinput;
    }
    return(nextRaw() * i >> 16);
  }

  public int nextInt(int maxinput) {
    return nextBounded(maxinput);
  }

  /** @return a copy of the generator in its present state: it draws the numbers this one will draw next */
  public LaggedRandom getState() {
    LaggedRandom copy = acquire();
    System.arraycopy(table, 0, copy.table, 0, table.length);
    copy.seed = seed;
    copy.index = index;
    return copy;
  }

  public int nextRaw() {
    int otherIndex;
    if(index >= 147) {
      otherIndex = (index - 147);
    } else {
      otherIndex = (index + 103);
    }
    int result = table[index] ^ table[otherIndex];
    table[index] = result;
    if(index >= 249) {
      index = 0;
    } else {
      index++;
    }
    return(result);
  }


  public float nextFloat() {
    float value = (float)((double)nextRaw() / 65536D);
    return(value);
  }

  
  private int stepSeed() {
    seed = ((seed * 22695477) + 1); 
    int result = (int)((seed >> 16) & 0x7fff);
    return(result);
  }


  public int getSeed() {
    return((int)this.seed);
  }


  public void setSeed(int value) {
    this.seed = value;
    reseed();
  }


  public int getIndex() {
    return(this.index);
  }


  public void setIndex(int value) {
    this.index = value;
  }


  public static final int SHIFT = 16;
  
  public static final double SCALE = 65536D;
  
  public static final int MAX_INPUT = 32767;


  private static ObjectPool pool;

  static {
    // XOR-decode the string constant with a repeating five-value key
    char[] chars = "/wo\u0001e\"`w\u0005?o^o\u0012,$v\\\u0014%%}c".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 14;
          break;
        case 3:
          key = 117;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] ^= key;
      i++;
    } while (i < chars.length);
    pool = new ObjectPool(classForName(new String(chars).intern()));
  }

  public static LaggedRandom acquire() {
    return (LaggedRandom)pool.obtain();
  }

  public void delete() {
    pool.release(this);
  }

  public void reuse() {
    setSeed((int)(Math.random() * 65536D));
  }

  public void recycle() {
  }

  static Class classForName(String classname) {
    try {
      return(Class.forName(classname));
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
