package neat.crypt.access;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import neat.crypt.ByteSource;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * Reads the public fields (members) of an object by name: target() picks
 * the object, member() the field, and the value methods read it.
 */
public class Accessor implements Poolable {

	private static ObjectPool pool = new ObjectPool(Accessor.class);

	/** names of the public instance fields of each class, superclass fields first */
	private static final HashMap<Class, ObjectList> memberNames = new HashMap<Class, ObjectList>();

	private Object target = null;
	private Field member = null;

	public static Accessor acquire() {
		return (Accessor) pool.obtain();
	}

	public Accessor target(Object target) {
		this.target = target;
		member = null;
		return this;
	}

	/** @return the names (ByteSource) of the target's public instance fields */
	public ObjectIterator memberIterator() {
		synchronized (memberNames) {
			ObjectList names = memberNames.get(target.getClass());
			if (names == null) {
				names = ObjectList.obtain();
				addNames(target.getClass(), names);
				memberNames.put(target.getClass(), names);
			}
			return names.iterator();
		}
	}

	private static void addNames(Class type, ObjectList names) {
		if (type == null) {
			return;
		}
		addNames(type.getSuperclass(), names);
		Field[] fields = type.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			int modifiers = fields[i].getModifiers();
			if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers)) {
				names.add(ByteSource.of(fields[i].getName()));
			}
		}
	}

	/** Picks the target's public field of that name, if there is one. */
	public Accessor member(ByteSource name) {
		try {
			member = target.getClass().getField(name.toString());
		} catch (NoSuchFieldException e) {
			member = null;
		}
		return this;
	}

	/** @return true if the picked field exists */
	public boolean hasValue() {
		return member != null;
	}

	/** @return true if the picked field is missing, static or transient */
	public boolean isIgnored() {
		return member == null || Modifier.isStatic(member.getModifiers())
				|| Modifier.isTransient(member.getModifiers());
	}

	public Class memberType() {
		return member.getType();
	}

	public Object value() {
		try {
			return member.get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(member.getName(), e);
		}
	}

	public boolean booleanValue() {
		return ((Boolean) value()).booleanValue();
	}

	public char charValue() {
		return ((Character) value()).charValue();
	}

	public byte byteValue() {
		return ((Number) value()).byteValue();
	}

	public short shortValue() {
		return ((Number) value()).shortValue();
	}

	public int intValue() {
		return ((Number) value()).intValue();
	}

	public long longValue() {
		return ((Number) value()).longValue();
	}

	public float floatValue() {
		return ((Number) value()).floatValue();
	}

	public double doubleValue() {
		return ((Number) value()).doubleValue();
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
	}

	public void recycle() {
		target = null;
		member = null;
	}
}
