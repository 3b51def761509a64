package neat.crypt;

import neat.system.Deletable;
import neat.system.ObjectPool;

public class ObjectList extends PoolableObject
{
	private static ObjectPool pool;
	public static final int DEFAULT_CAPACITY = 5;
	public static final int GROWTH_STEP = 5;
	protected Object[] items = null;
	protected int size = 0;
	private ListCursor cursor = null;

	private static Class classCache;
	private static String[]	messages;

	static {
		/* Decode the XOR-obfuscated message strings */
		StringBuffer buf = new StringBuffer("r70G\u0016'*c\u0008\u001Fr,\"\u0009\u001E7");
		char[] chars = buf.toString().toCharArray();
		for(int i = 0, j = chars.length; i < j; i++) { chars[i] = (char)(chars[i] ^ (
		i%5==0?0x52:i%5==1?0x5e:i%5==2?0x43:i%5==3?0x67:0x79));
		}
		String s0 = new String(chars).intern();
		buf = new StringBuffer(";0'\u0002\u0001r");
		chars = buf.toString().toCharArray();
		for(int i = 0, j = chars.length; i < j; i++) { chars[i] = (char)(chars[i] ^ (
		i%5==0?0x52:i%5==1?0x5e:i%5==2?0x43:i%5==3?0x67:0x79));
		}
		String s1 = new String(chars).intern();
		buf = new StringBuffer("<+/\u000BY;*&\n");
		chars = buf.toString().toCharArray();
		for(int i = 0, j = chars.length; i < j; i++) { chars[i] = (char)(chars[i] ^ (
		i%5==0?0x52:i%5==1?0x5e:i%5==2?0x43:i%5==3?0x67:0x79));
		}
		String s2 = new String(chars).intern();
		buf = new StringBuffer("<;\"\u0013W1,:\u0017\r|\u0011!\r\u001C1*\u000F\u000E\n&");
		chars = buf.toString().toCharArray();
		for(int i = 0, j = chars.length; i < j; i++) { chars[i] = (char)(chars[i] ^ (
		i%5==0?0x52:i%5==1?0x5e:i%5==2?0x43:i%5==3?0x67:0x79));
		}
		String s3 = new String(chars).intern();
		messages = new String[] { s0, s1, s2, s3 };
		pool = new ObjectPool(classCache != null ? classCache : (classCache = classForName(messages[3])));
	}

	/** Adds an object to the end of the list.
	@param obj The object to add.
	@return The index where the item was placed */
	public int add(Object obj)
	{
		if(obj == null) {
			throw new NullPointerException(messages[2]);
		}
		ensureCapacity(1);
    int i = size++;
    items[i] = obj;
		fireInserted(i);
		return i;
  }

	/** Inserts the object at the specified index in the list.
	Slides up all objects in the list from the specified position.
	@param index The location where the new object will be placed
	@param obj The object to insert
	*/
	public void insert(int index, Object obj)
	{
		if(obj == null) {
			throw new NullPointerException(messages[2]);
		}
		ensureCapacity(1);
    int i;
    for(i = size - 1; i >= index; i--)
    {
      items[i + 1] = items[i];
    }
    items[index] = obj;
    size++;
		fireInserted(index);
  }

  /** Remove all items from the list. */
	public void clear()
	{
		for(int i = 0; i < size; i++) {
      items[i] = null;
    }
    size = 0;
		fireCleared();
	}

  /** Returns true if the given object is in the list, using the equals method.
	@return True if obj was found in the list */
	public boolean contains(Object obj)
	{
    int i;
		for(i = 0; i < size; i++) {
      if(items[i].equals(obj)) {
        return true;
      }
    }
    return false;
  }

	/** True if the two ObjectLists contain the same objects in the same order.
	@return The result of the comparison */
	public boolean equals(Object objectList)
	{
		int i;
		if(!(objectList instanceof ObjectList)) {
			return false;
		}
		ObjectList list = (ObjectList)objectList;
		if(list.size != size) {
			return false;
		}
		for(i = 0; i < size; i++) {
      if(!items[i].equals(list.items[i])) {
        return false;
      }
    }
    return true;
  }
	/** Returns the object at the given index.
	@param index The location of the object to get
	@return The object at index
	*/
	public Object get(int index) {
		return items[index]; }

	/** The last object in the list, or null if the list is empty.
	@return Returns the last object in the list*/
	public Object last() {
    if(size == 0) {
      return null;
    }
    return items[size - 1];
  }

	/** Returns the index an object is found in the list, or -1 if no object is found.
	@return The index where the object was found */
	public int indexOf(Object obj)
	{
    int i;
		for(i = 0; i < size; i++) {
      if(items[i].equals(obj)) {
        return i;
      }
    }
    return -1;
  }

  /** Returns true if the list is empty */
	public boolean isEmpty() {
    return (size == 0);
  }

	/** Returns an iterator over the list.
	@return A new iterator */
	public ObjectIterator iterator()
	{
		ListCursor li;
		//Try to re-use an existing ListCursor:
		if(cursor != null)
		{
			li = cursor;
			cursor = null;
      li.reset((PoolableObject) this);
		}
		else {
			li = ListCursor.obtain(this);
    }
		addObserver((ListObserver) li);
		return li;
  }

	/** Keeps a finished ListCursor for reuse by iterator().
	@return True if the cursor was kept, false if another ListCursor is already kept */
	final boolean attach(ListCursor li)
	{
		if(cursor == null) {
			cursor = li;
      cursor.detach();
			removeObserver(cursor);
			return true;
		} else {
			return false;
    }
  }

	/** Returns the last index an object is found in the list, or -1 if no object is found.
	@return The index where the object was found */
	public int lastIndexOf(Object obj)
	{
		for(int i = size - 1; i >= 0; i--)
		{
			if(items[i].equals(obj)) {
				return i;
      }
		}
    return -1;
  }

  /** Removes the object found at the given location, and returns it.
	@return The object that was removed
	@param index The location of the object to remove */
	public Object removeAt(int index)
	{
    if(index < 0 || index >= size) {
      throw new ArrayIndexOutOfBoundsException((new StringBuffer(messages[1])).append(index).append(messages[0]).toString());
    }
    size--;
    Object obj = items[index];
    for(int i = index; i < size; i++) {
      items[i] = items[i + 1];
    }
    items[size] = null;
		fireRemoved(index);
    return obj;
  }

  /** Removes the last object from the list and returns it.
	@return The removed object */
	public Object removeLast()
	{
    if(size == 0) {
      return null;
    }
    return removeAt(size - 1);
  }

	/** Remove and return the last object in the list.
	Does the same thing as removeLast.
	@return The removed object */
	public Object pop()
	{
    if(size == 0) {
      return null;
    }
    return removeAt(size - 1);
  }

	/** Removes the first object from the list and returns it.
	@return The removed object, or null if the list is empty */
	public Object poll()
	{
    if(size == 0) {
      return null;
    }
    return removeAt(0);
  }

  /** Removes the given object from the list, if it is in the list.
	@return True if the object was in the list */
	public boolean remove(Object obj)
	{
    int pos = indexOf(obj);
    if(pos == -1) {
      return false;
    }
    removeAt(pos);
    return true;
  }

	/** Replaces the object at the given index, and returns the object found there.
	@return The object that was replaced
	@param index The location in the list where the new object will be placed
	@param obj The object to place in the list */
	public java.lang.Object set(int index, java.lang.Object obj)
	{
		if(obj == null) {
			throw new NullPointerException(messages[2]);
		}
		Object oldObj = get(index);
		items[index] = obj;
		return oldObj;
  }


  /** Returns the number of objects in the list. */
	public int size() {
		return size;
  }

  /** Deletes every deletable object in the list, then clears the list. */
  public void destroyAll()
  {
    ObjectIterator li = iterator();
    while(li.hasNext())
    {
      Object obj = li.next();
      if(obj instanceof Deletable)
      {
        ((Deletable) obj).delete();
      }
    }
    li.delete();
    clear();
  }

	/** Removes the given object from the list and deletes it if it is deletable.
	@return True if the object was in the list */
	public boolean removeAndDelete(Object obj)
	{
    int pos = indexOf(obj);
    if(pos == -1) {
      return false;
    }
		Object target = removeAt(pos);
		if(target instanceof Deletable) {
			((Deletable)target).delete();
		}
		return true;
  }

	/**
	Checks that there is enough room in the list to add the given
	number of items, and expands the list if there is not.
	@param number The number of additional objects you expect to add to the list
	*/
	public void ensureCapacity(int number)
	{
		if(size + number <= items.length) {
      return;
    }
    Object[] temp = ObjectArrayPool.allocateArray(size + number + GROWTH_STEP);
    System.arraycopy(items, 0, temp, 0, size);
		ObjectArrayPool.releaseArray(items);
    items = temp;
	}

  /** Obtain an object of type ObjectList from the ObjectPool */
	public static ObjectList obtain(){
    return (ObjectList)pool.acquire(); }

	/** Returns this list to the pool. */
	public void delete()
	{
		pool.release(this);
	}

	public void reuse()
	{
		items = ObjectArrayPool.allocateArray(0);
		super.reuse();
	}

	public void recycle()
	{
		super.recycle();
		clear();
		ObjectArrayPool.releaseArray(items);
		items = null;
		if(cursor != null)
		{
			cursor.delete();
			cursor = null;
		}
	}

	static Class classForName(String cname) {
			try{
		return Class.forName(cname);
		} catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
