package neat.trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import neat.crypt.ObjectList;
import neat.crypt.ObjectMap;
import neat.diag.DebugConsole;

public class ObjectTracker {

    public static boolean enabled = true;
    public static final String firstText;
    public static final String secondText;
    public static final String thirdText;
    public static final String fourthText;
    public static final String fifthText;
    public static final String sixthText;
    public static final String seventhText;
    public static final String eighthText;
    public static final String ninthText;
    public static final String tenthText;
    public static final String eleventhText;
    public static final String twelfthText;
    public static final boolean initialized;

    private static ObjectMap reportedStacks;
    private static ObjectList trackedObjects;
    private static ObjectList trackedOwners;
    private static ObjectList trackedTraces;
    public static boolean verbose;

    private static String[] messages = new String[] {
            decodeChars(xorChars("\u0001\u007FY#a\u001A=D'qNs\\2\"\u001CxC)p\u001AxW|\"")),
            decodeChars(xorChars("\u000BsWfm\u0008=@2c\rv")),
            decodeChars(xorChars("\u001DiR%iT")),
            decodeChars(xorChars("NqV'i\u001D=U)w\u0000y\u0009L")),
            decodeChars(xorChars("N=\\1l\u001D'\u0013")),
            decodeChars(xorChars("N=G4c\rvV\"\"\u000Fi\u0009f")),
            decodeChars(xorChars("d=\u0013)u\u0000xA|\"")),
            decodeChars(xorChars("dqV'iN>")),
            decodeChars(xorChars("N=[#n\n=Q?8N")),
            decodeChars(xorChars("\u0000h_*\"\u0001\u007FY#a\u001A")),
            decodeChars(xorChars("d=\u0013)`\u0004xP28N")),
            decodeChars(xorChars("doV6m\u001Ci\u0013/fT=")),
            decodeChars(xorChars("\r|](m\u001A=F(v\u001C|P-\"")),
            decodeChars(xorChars("\u0000rGfv\u001C|P-g\n'\u0013")),
            decodeChars(xorChars("NuV*fN\u007FJf")),
            decodeChars(xorChars("\u0000r\u00134g\u001ErA2g\n=\\$h\u000B~G5\"\u0002xU2")),
            decodeChars(xorChars("T=")),
            decodeChars(xorChars("\u001CxC)p\u001AxWfm\u000CwV%v\u001D=_#d\u001A'\u0013")),
            decodeChars(xorChars("N=\u0010"))
    };
    static {
        firstText = (enabled ? decodeChars(xorChars("")) : null);
        secondText = (enabled ? decodeChars(xorChars("")) : null);
        thirdText = (enabled ? decodeChars(xorChars("")) : null);
        fourthText = (enabled ? decodeChars(xorChars("")) : null);
        fifthText = (enabled ? decodeChars(xorChars("")) : null);
        sixthText = (enabled ? decodeChars(xorChars("")) : null);
        seventhText = (enabled ? decodeChars(xorChars("")) : null);
        eighthText = (enabled ? decodeChars(xorChars("")) : null);
        ninthText = (enabled ? decodeChars(xorChars("")) : null);
        tenthText = (enabled ? decodeChars(xorChars("")) : null);
        eleventhText = (enabled ? decodeChars(xorChars("")) : null);
        twelfthText = (enabled ? decodeChars(xorChars("")) : null);
        initialized = enabled;
        reportedStacks = (initialized ? ObjectMap.obtain() : null);
        trackedObjects = (initialized ? ObjectList.obtain() : null);
        trackedOwners = (initialized ? ObjectList.obtain() : null);
        trackedTraces = (initialized ? ObjectList.obtain() : null);
    }

    public static void reportWithStack(Object obj, String context) {
        try {
            if (obj != null) {
                StringWriter stWriter = new StringWriter();
                PrintWriter stPrinter = new PrintWriter(stWriter);
                Exception ex = new Exception();
                ex.printStackTrace(stPrinter);
                stPrinter.close();
                StringReader stReader = new StringReader(stWriter.toString());
                BufferedReader stBuffered = new BufferedReader(stReader);
                StringWriter serWriter = new StringWriter();
                PrintWriter serPrinter = new PrintWriter(serWriter);
                serPrinter.println("" + context + "");
                try {
                    serPrinter.println(messages[2]);
                    String stLine;
                    while ((stLine = stBuffered.readLine()) != null) {
                        serPrinter.println("" + stLine);
                    }
                    serPrinter.println(messages[1]);
                    serPrinter.close();
                } catch (IOException e) {}
                reportedStacks.put(obj, serWriter);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static void checkObject(Object obj) {
        if (enabled) {
            try {
                if (obj != null &&
                        !reportedStacks.remove(obj)) {
                    String msg = messages[0] + obj.toString();
                    DebugConsole.warn(msg);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            assertUntracked(obj);
        }
    }

    public static void dumpTracked() {
        if (enabled) {
            try {
                // Report the entries that are still registered
                if (reportedStacks.size() > 0) {
                    String msg = messages[17] + reportedStacks.size();
                    DebugConsole.warn(msg);

                    for (int i = 0; i < reportedStacks.size(); i++) {
                        String indent = messages[18] + i + messages[16];
                        msg = indent + reportedStacks.keyAt(i).getClass().getName() + messages[16];
                        msg += reportedStacks.valueAt(i);
                        msg += "";
                        DebugConsole.log(msg);
                    }
                }
                else {
                    DebugConsole.log(messages[15]);
                }

                reportedStacks.clear();
                reportedStacks.delete();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static void track(Object obj, Object holder) {
        if (enabled) {
            try {
                if (trackedObjects != null &&
                        trackedOwners != null &&
                        trackedTraces != null) {
                    trackedObjects.add(obj);
                    trackedOwners.add(holder);
                    StringWriter stackWriter = new StringWriter();
                    PrintWriter stackPrinter = new PrintWriter(stackWriter);
                    Exception ex = new Exception();
                    ex.printStackTrace(stackPrinter);
                    trackedTraces.add(stackWriter.toString());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static void untrack(Object obj, Object holder) {
        if (enabled) {
            boolean removed = false;
            if (obj != null && holder != null) {
                try {
                    int i = 0;
                    while (true) {
                        if (i < trackedObjects.size()) {
                            if (trackedObjects.get(i) != obj ||
                                    trackedOwners.get(i) != holder) {
                                i++;
                                continue;
                            } else {
                                trackedObjects.removeAt(i);
                                trackedOwners.removeAt(i);
                                trackedTraces.removeAt(i);
                                removed = true;
                            }
                        }
                        break;
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                throw new RuntimeException(messages[12] + obj + messages[14] + holder);
            }
            if (!removed) {
                throw new RuntimeException(messages[13] + obj + messages[14] + holder);
            }
        }
    }

    private static void assertUntracked(Object obj) {
        if (enabled) {
            if (obj != null) {
                int leakCount = 0;
                StringBuffer sBuffer = null;
                try {
                    for (int i = 0; i < trackedObjects.size(); i++) {
                        if (trackedObjects.get(i) == obj) {
                            if (sBuffer == null) {
                                sBuffer = new StringBuffer();
                            }
                            Object holder = trackedOwners.get(i);
                            Object trace = trackedTraces.get(i);

                            String msg = messages[7] + ++leakCount;

                            msg += messages[10] + obj.getClass().getName() + " " + obj.toString();
                            sBuffer.append(msg);

                            msg = messages[8] + holder.getClass().getName() + " " + holder.toString();
                            sBuffer.append(msg);

                            msg = messages[5] + trace + "";
                            sBuffer.append(msg);

                            sBuffer.append("\n");
                        }
                    }
                    for (int i = 0; i < trackedOwners.size(); i++) {
                        if (trackedOwners.get(i) == obj) {
                            if (sBuffer == null) {
                                sBuffer = new StringBuffer();
                            }
                            Object owned = trackedObjects.get(i);
                            Object trace = trackedTraces.get(i);

                            String msg = messages[7] + ++leakCount;

                            msg += messages[6] + obj.getClass().getName() + " " + obj.toString();
                            sBuffer.append(msg);

                            msg = messages[4] + owned.getClass().getName() + " " + owned.toString();
                            sBuffer.append(msg);

                            msg = messages[5] + trace + "";
                            sBuffer.append(msg);

                            sBuffer.append("\n");
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                if (sBuffer != null) {
                    String report = leakCount + messages[3] + sBuffer.toString() + messages[11] + (int)(Math.random() * 10000);
                    throw new RuntimeException(report);
                }
            } else {
                throw new RuntimeException(messages[9]);
            }
        }
    }

    // First decoding step: single-character values get their only character masked.
    private static char[] xorChars(String value) {
        char[] encoded = value.toCharArray();
        char[] tmp = encoded;
        while (tmp.length < 2) {
            tmp = encoded;
            if (tmp.length == 0) return encoded;
            encoded[0] = (char)(encoded[0] ^ 2);
            return encoded;
        }
        return encoded;
    }

    // Second decoding step: every character is masked with a repeating five-value key.
    private static String decodeChars(char[] enc) {
        int len = enc.length;
        char[] workBuf = enc;

        for (int i = 0, n = len; n > 0; i = 0) {
            while (i < n) {
                char[] arrRef = workBuf;
                int pos = i;
                while (true) {
                    char c = arrRef[pos];
                    int key;
                    switch (i % 5) {
                        case 0: key = 110; break;
                        case 1: key = 29; break;
                        case 2: key = 51; break;
                        case 3: key = 70; break;
                        default: key = 2;
                    }
                    arrRef[pos] = (char)(c ^ key);
                    i++;
                    n = len;
                    if (i >= n) {
                        break;
                    }
                    arrRef = workBuf;
                    pos = i;
                }
            }
            return new String(workBuf).intern();
        }
        return new String(workBuf).intern();
    }
}
