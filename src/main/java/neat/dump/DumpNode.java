package neat.dump;

import neat.crypt.ByteSource;

/**
 * A data record that StructureWriter can dump: its public fields are its
 * members, written as [member=value], with child records nested.
 */
public interface DumpNode {

	public static final ByteSource NEWLINE = ByteSource.of("\n");

	/** the member that names the class of a record */
	public static final ByteSource MEMBER_CLASS_CHILD = ByteSource.of("class");

	/** written before a name that is written in encoded form */
	public static final ByteSource MEMBER_ENCODED_NAME_PREP = ByteSource.of("@");

	/** @return the name the record is dumped under */
	public ByteSource name();
}
