package neat.crypt;

import neat.system.ObjectPool;
import neat.system.Poolable;

/**
 * One class entry of a name-mapping file: the class name, its alias, and
 * the aliases of its members (the line and end mappings). It keeps copies
 * of the names it is given.
 */
public class MarkerEntry implements Poolable {

	private static ObjectPool pool = new ObjectPool(MarkerEntry.class);

	private ByteSource name = null;
	private ByteSource alias = null;
	private ObjectMap members = null;

	public static MarkerEntry acquire() {
		return (MarkerEntry) pool.obtain();
	}

	public void setName(ByteSource name) {
		this.name = name.copy();
	}

	public void setAlias(ByteSource alias) {
		this.alias = alias.copy();
	}

	public ByteSource getAlias() {
		return alias;
	}

	public void addLineMapping(ByteSource member, ByteSource memberAlias) {
		members.put(member.copy(), memberAlias.copy());
	}

	public void addEndMapping(ByteSource member, ByteSource memberAlias) {
		members.put(member.copy(), memberAlias.copy());
	}

	/** @return the alias of the member, or null if it has none */
	public ByteSource mapMemberName(ByteSource member) {
		return (ByteSource) members.get(member);
	}

	public void delete() {
		pool.release(this);
	}

	public void reuse() {
		members = ObjectMap.obtain();
	}

	public void recycle() {
		members.clear();
		members.delete();
		members = null;
		name = null;
		alias = null;
	}
}
