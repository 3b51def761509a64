package neat.dump;

import neat.crypt.ByteSource;
import neat.crypt.MarkerEntry;
import neat.crypt.MarkerParser;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectStack;
import neat.crypt.PacketCodec;
import neat.crypt.PooledText;
import neat.crypt.ReportBuilder;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class StructureWriter implements Poolable
{
    private static ObjectPool pool;

    private static final ByteSource TABULATOR;

    private static final ByteSource CHILD_NAME;

    private neat.crypt.access.Accessor accessor = null;

    private boolean indent;

    private boolean newlines;

    private MarkerParser nameMapper = null;

    private boolean encodeNames;

    private static Class poolClass;

    private static Class objectClass;

    private static String[] messages = new String[]{unmaskString(unmaskChars("{\u0003\u0006qX}\u0003\u001EwX^\u0000\u001Au\u0015e")),
                                                    unmaskString(unmaskChars("c\r\u001FdV\u007F\u0003\u001DuVx\u0011P~\u0003}\u000E")),
                                                    unmaskString(unmaskChars("d\u000C\u001B~\u0019f\u000CP`\u0004x\u000F\u0019d\u001Fg\u0007Pd\u000Fa\u0007")),
                                                    unmaskString(unmaskChars("c\r\u001FdV\u007F\r\u0014uV")), unmaskString(unmaskChars("1\u000B\u00030\u0018d\u000E\u001C")),
                                                    unmaskString(unmaskChars("\u007F\u0007\u0011dXu\u0017\u001D`XB\u0016\u0002e\u0015e\u0017\u0002u!c\u000B\u0004u\u0004"))};

    static
    {
        pool = new ObjectPool(poolClass != null ? poolClass : (poolClass = loadClass(messages[5])));
        TABULATOR = ByteSource.fromString(unmaskString(unmaskChars("n")));
        CHILD_NAME = ByteSource.fromString(unmaskString(unmaskChars("r\n\u0019|\u0012")));
    }

    public void setFlags(boolean indent, boolean newlines)
    {
        this.indent = indent;
        this.newlines = newlines;
    }

    public void setNameMapper(MarkerParser mapper)
    {
        nameMapper = mapper;
    }

    public void setEncodeNames(boolean encodeNames)
    {
        this.encodeNames = encodeNames;
    }

    public ByteSource dump(DumpNode node)
    {
        return dumpNamed(node, node.name());
    }

    public ByteSource dumpNamed(DumpNode root, ByteSource rootName)
    {
        if (root == null)
        {
            throw new RuntimeException(messages[3] + rootName + messages[4]);
        }
        if (rootName == null)
        {
            throw new RuntimeException(messages[1]);
        }

        ReportBuilder report = PooledText.acquire();
        int depth = 0;

        report.appendChar('[');
        writeName(report, rootName);
        report.appendChar('=');
        if (newlines)
        {
            report.append(DumpNode.NEWLINE);
        }
        depth++;

        boolean printClass = true;
        ObjectStack stack = ObjectStack.acquire();
        int encodedNameCounter = 1;
        DumpNode node = root;
        ObjectIterator nodeMemberIt = null;
        ByteSource memberName;
        for (;;)
        {
            // write the indented class tag of the current node
            if (printClass)
            {
                printClass = false;
                if (indent)
                {
                    for (int i = 0; i < depth; i++)
                    {
                        report.append(TABULATOR);
                    }
                }
                report.appendChar('[');
                report.append(DumpNode.MEMBER_CLASS_CHILD);
                report.appendChar('=');
                writeClassName(report, node.getClass());
                report.appendChar(']');
                if (newlines)
                {
                    report.append(DumpNode.NEWLINE);
                }
                continue;
            }

            // create an iterator over the node members
            if (nodeMemberIt == null)
            {
                if (node instanceof MapNode)
                {
                    nodeMemberIt = ((MapNode)node).entries();
                }
                else
                {
                    nodeMemberIt = accessor.target(node).memberIterator();
                }
            }

            // iterate the children on the children iterator, printing "[KEY=VALUE]" primitives or descending into child DumpNodes
            if (nodeMemberIt.hasNext())
            {
                Object value;
                if (node instanceof MapNode)
                {
                    Object keyOrValue = nodeMemberIt.next();
                    // fails fast on a null entry
                    keyOrValue.getClass();
                    value = keyOrValue;
                    if (keyOrValue instanceof ByteSource)
                    {
                        memberName = ((MapNode)node).nameOf(nodeMemberIt.current());
                    }
                    else
                    {
                        memberName = ((MapNode)node).nameOf(nodeMemberIt.current());
                        if (memberName == null)
                        {
                            printClass = true;
                        }
                        else if (!accessor.target(node).member(memberName).hasValue())
                        {
                            printClass = true;
                        }
                    }
                    if (memberName == null)
                    {
                        // we want to write an autogenerated child name
                        ReportBuilder translator = ReportBuilder.create();
                        translator.append(CHILD_NAME);
                        translator.appendValue(encodedNameCounter++);
                        memberName = translator.build();
                    }
                }
                else
                {
                    memberName = (ByteSource)nodeMemberIt.next();
                    accessor.target(node).member(memberName);
                    if (accessor.isIgnored())
                    {
                        continue;
                    }

                    Class memberType = accessor.memberType();
                    if (memberType.isPrimitive())
                    {
                        if (indent)
                        {
                            for (int i = 0; i < depth; i++)
                            {
                                report.append(TABULATOR);
                            }
                        }
                        report.appendChar('[');
                        writeMemberName(report, node.getClass(), memberName);
                        report.appendChar('=');
                        ByteSource numberName;
                        if (memberType == boolean.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.booleanValue());
                        }
                        else if (memberType == char.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.charValue());
                        }
                        else if (memberType == byte.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.byteValue());
                        }
                        else if (memberType == short.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.shortValue());
                        }
                        else if (memberType == int.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.intValue());
                        }
                        else if (memberType == long.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.longValue());
                        }
                        else if (memberType == float.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.floatValue());
                        }
                        else if (memberType == double.class)
                        {
                            numberName = PacketCodec.valueOf(accessor.doubleValue());
                        }
                        else
                        {
                            throw new RuntimeException(messages[2]);
                        }

                        report.append(numberName);
                        numberName.delete();
                        report.appendChar(']');
                        if (newlines)
                        {
                            report.append(DumpNode.NEWLINE);
                        }

                        continue;
                    }
                    value = accessor.value();
                }

                if (value instanceof ByteSource)
                {
                    if (indent)
                    {
                        for (int i = 0; i < depth; i++)
                        {
                            report.append(TABULATOR);
                        }
                    }
                    report.appendChar('[');
                    writeMemberName(report, node.getClass(), memberName);
                    report.appendChar('=');
                    report.appendChar('"');
                    writeName(report, (ByteSource)value);
                    report.appendChar('"');
                    report.appendChar(']');
                    if (newlines)
                    {
                        report.append(DumpNode.NEWLINE);
                    }

                    continue;
                }

                if (value instanceof DumpNode)
                {
                    stack.push(node);
                    stack.push(nodeMemberIt);
                    if (indent)
                    {
                        for (int i = 0; i < depth; i++)
                        {
                            report.append(TABULATOR);
                        }
                    }
                    report.appendChar('[');
                    writeMemberName(report, node.getClass(), memberName);
                    report.appendChar('=');
                    if (newlines)
                    {
                        report.append(DumpNode.NEWLINE);
                    }
                    depth++;
                    node = (DumpNode)value;
                    if (node instanceof MapNode)
                    {
                        printClass = true;
                    }
                    nodeMemberIt = null;

                    continue;
                }

                // any other member value is skipped
                continue;
            }

            // pop from stack and finish node
            nodeMemberIt.delete();
            depth--;
            if (indent)
            {
                for (int i = 0; i < depth; i++)
                {
                    report.append(TABULATOR);
                }
            }
            report.appendChar(']');
            if (newlines)
            {
                report.append(DumpNode.NEWLINE);
            }
            if (stack.isEmpty())
            {
                stack.delete();
                return report.build();
            }
            nodeMemberIt = (ObjectIterator)stack.pop();
            node = (DumpNode)stack.pop();
        }
    }

    private void writeClassName(ReportBuilder report, Class type)
    {
        ByteSource name = ByteSource.fromString(type.getName());
        if (nameMapper != null)
        {
            ByteSource override = nameMapper.resolve(name);
            if (override != null)
            {
                name.delete();
                name = override.copy();
            }
        }
        report.append(name);
        name.delete();
    }

    private void writeMemberName(ReportBuilder report, Class type, ByteSource key)
    {
        if (nameMapper != null)
        {
            do
            {
                ByteSource className = ByteSource.fromString(type.getName());

                MarkerEntry rules = nameMapper.getEntry(className);
                if (rules != null)
                {
                    ByteSource override = rules.mapMemberName(key);
                    if (override != null && !override.equals(key))
                    {
                        report.append(override);
                        return;
                    }
                }
                type = type.getSuperclass();
            }
            while (type != (objectClass != null ? objectClass : (objectClass = loadClass(messages[0]))) && type != null);
        }

        writeName(report, key);
    }

    private void writeName(ReportBuilder report, ByteSource name)
    {
        if (name.length() <= 0)
        {
            return;
        }
        if (encodeNames && name.charAt(0) == '@') // names starting with '@' are written in encoded form
        {
            report.append(DumpNode.MEMBER_ENCODED_NAME_PREP);
            report.appendValue(PacketCodec.encodeName(name));
        }
        else
        {
            report.append(name);
        }
    }

    //
    // Poolable
    //

    public static StructureWriter acquire()
    {
        return (StructureWriter)pool.take();
    }

    public void delete()
    {
        pool.release(this);
    }

    public void reuse()
    {
        accessor = neat.crypt.access.Accessor.acquire();
        indent = true;
        newlines = true;
        encodeNames = false;
    }

    public void recycle()
    {
        accessor.delete();
        accessor = null;
        nameMapper = null;
    }

    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private static char[] unmaskChars(String str)
    {
        char[] chars = str.toCharArray();
        int len = chars.length;

        if (len >= 2)
        {
            return chars;
        }
        while (len == 0)
        {
            // an empty input never leaves this loop
        }
        chars[0] ^= 0x76;
        return chars;
    }

    private static String unmaskString(char[] chars)
    {
        int len = chars.length;
        int t = 0;

        do
        {
            switch (t % 5)
            {
                case (0):
                    chars[t] ^= 0x11;
                    break;
                case (1):
                    chars[t] ^= 0x62;
                    break;
                case (2):
                    chars[t] ^= 0x70;
                    break;
                case (3):
                    chars[t] ^= 0x10;
                    break;
                default:
                    chars[t] ^= 0x76;
                    break;
            }

            t++;
        }
        while (t < len);
        return new String(chars).intern();
    }

}
