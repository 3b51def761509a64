package neat.crashreport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;
import neat.crypt.PaddedCipher;
import neat.crypt.PacketCodec;
import neat.crypt.ServerSession;
import neat.crypt.ObjectIterator;
import neat.crypt.ObjectList;
import neat.system.graphics.GraphicsContext;
import neat.system.graphics.SoftwareGraphics;
import neat.system.ObjectPool;
import neat.system.Poolable;

public class CrashReporter implements Poolable, Runnable {

    private static String[] strings = {
        unscramble(scramble("e\u0011#\u0018\u0017a\u0018:\u0005V")),
        unscramble(scramble("r\u00155\u0002WeT>\u0002[c\r+\u0018\u0018e\u001C>LJt\u00044\u001EL")),
        unscramble(scramble("R\u001B5\u0018]\u007F\u0000v8Aa\u0011")),
        unscramble(scramble("#")),
        unscramble(scramble("t\u000C8\u0009He\u001D4\u0002\u00021")),
        unscramble(scramble("e\u0006:\u0002K|\u001D(\u001FQ~\u001A{\u0009Jc\u001B)V\u0018")),
        unscramble(scramble("d\u001A>\u0002[c\r+\u0018]u")),
        unscramble(scramble("\u001B\u0012)\u0009]1\u0019>\u0001Wc\raL")),
        unscramble(scramble("g\u00115\u0008WcN{")),
        unscramble(scramble("{\u0015-\r\u0016g\u0011)\u001FQ~\u001A")),
        unscramble(scramble("S\u00012\u0000\\X\u001A8\u001E]|\u00115\u0018")),
        unscramble(scramble("=T1\rNpT")),
        unscramble(scramble("=T/\u0003Lp\u0018{\u0001]|\u001B)\u0015\u00021")),
        unscramble(scramble("d\u0007>\u001E\u0016\u007F\u00156\u0009")),
        unscramble(scramble("u\u001D)\u0009[e\u000C")),
        unscramble(scramble("b\u0011)\u001A]cN{")),
        unscramble(scramble("\u0009")),
        unscramble(scramble("b\u001B=\u0018Op\u0006>")),
        unscramble(scramble("~\u0007u\u0002Y|\u0011")),
        unscramble(scramble("\u007F\u001B{\u000BJp\u00043\u0005[b")),
        unscramble(scramble("r\u001B6BUbZ.\u0018Q}Z\u0008\u0015Ke\u00116:]c\u00072\u0003V\\\u00155\r_t\u0006")),
        unscramble(scramble("d\u0007>\u001E\u00021")),
        unscramble(scramble("v\u0006:\u001CPx\u0017(V\u0018")),
        unscramble(scramble("p\u0013>\u0002L+T")),
        unscramble(scramble("{\u0015-\r\u0016g\u00115\u0008Wc")),
        unscramble(scramble("g\u0019{\u000EMx\u0018?V\u0018")),
        unscramble(scramble("~\u0007u\u001A]c\u00072\u0003V")),
        unscramble(scramble("\\\u001D8\u001EWb\u001B=\u0018")),
        unscramble(scramble("=T+\u0003W}\u0011?LWs\u001E>\u000FLbN{")),
        unscramble(scramble("~\u0007aL")),
        unscramble(scramble("v\u0011/:uG\u0011)\u001FQ~\u001A")),
        unscramble(scramble("b\u0000:\u001ELt\u0010")),
        unscramble(scramble("b\r(\u0018]|T)\u0009H~\u0006/")),
        unscramble(scramble("\u001B\u00064\u0019VuT/\u001EQaT6\u001F\u00021")),
        unscramble(scramble("a\u0018:\u0018^~\u00066V\u0018")),
        unscramble(scramble("r\u0006:\u001FP1\u0006>\u001CWc\u0000>\u001E")),
        unscramble(scramble("\u007F\u0011:\u0018\u0016r\u0006:\u001FPc\u0011+\u0003JeZ\u0018\u001EYb\u001C\u0009\u0009H~\u0006/\u0009J"))
    };

    private static Class poolClass;

    public static int counter;

    private static ObjectPool instancePool =
        new ObjectPool(poolClass != null
                      ? poolClass
                      : (poolClass
                        = loadClass(strings[36])));

    public static final ByteSource headerPrefix =
        ByteSource.fromString(unscramble(scramble(">\u0006>\u001CWc\u0000")));
    private static final ByteSource separator =
        ByteSource.fromString("?");
    private static final ByteSource fieldSeparator =
        ByteSource.fromString("&");
    private static final ByteSource spacer =
        ByteSource.fromString("=");
    public static final ByteSource fieldName =
        ByteSource.fromString(unscramble(scramble("a\u001B(\u0018")));
    public static final ByteSource keyName =
        ByteSource.fromString(unscramble(scramble("e\u001B0\u0009V")));
    public static final ByteSource valueTag =
        ByteSource.fromString(unscramble(scramble("G")));
    public static final ByteSource typeTag =
        ByteSource.fromString(unscramble(scramble("t\u0006)\u0003J")));
    public static final ByteSource startMarker =
        ByteSource.fromString("\"");
    public static final ByteSource endMarker =
        ByteSource.fromString("\"");

    public static final int BUFFER_SIZE = 0x28;

    public static final int PADDING_BYTES = 100;

    //   Key passed to the cipher when encoding reports
    public static final ByteSource cipherKey =
        ByteSource.fromString(unscramble(scramble("r\u0006:\u001FP1\u0006>\u001CWc\u0000")));

    private static final int WAIT_TIMEOUT_MS = 5000;
    private static final int RETRY_DELAY_MS = 5000;

    private static final long SHORT_INTERVAL_MS = 60000L;
    private static final long LONG_INTERVAL_MS = 240000L;

    public static final boolean DEBUG = false;

    private URL serverUrl = null;
    private URL hostUrl = null;

    private ServerSession session;

    private Object lock = new Object();

    private ObjectList batch = null;

    private ByteSource lastReport = null;
    private ByteSource pendingReport = null;
    private boolean pendingSent;

    //   Set to true when the sending thread should exit once idle
    private boolean stopRequested;

    private boolean sendEnabled;

    private long elapsedMs;

    private ReporterBinding listener = null;

    //   Set the server URL for report submission.
    public void setServerUrl(URL url) {
        if (url == null) {
            return;
        }
        serverUrl = url;
        //   Also remember the host root, which is the base
        //   for the request URLs.
        try {
            hostUrl = new URL(url.getProtocol(),
                              url.getHost(), url.getPort(), "");
        } catch (MalformedURLException e) {
            hostUrl = null;
        }
    }

    public void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
    }

    //   Start the report submission thread.  If the thread is
    //   already running, do nothing.
    //   Returns false if no server URL has been set.
    public boolean start(String userAgentPrefix) {
        synchronized (lock) {
            if (session != null) {
                return true;
            }
            if (hostUrl == null) {
                return false;
            }
        }
        elapsedMs = 0;
        ByteSource name =
            ByteSource.fromString(strings[35]);
        session = ServerSession.create(name);
        name.delete();
        session.init();
        session.start(this);
        buildReport(userAgentPrefix);
        return true;
    }

    //   If the thread is started, request that it exit when done.
    public void requestStop() {
        synchronized (lock) {
            if (session != null) {
                stopRequested = true;
                lock.notify();
            }
        }
    }

    //   Queue a report for submission.
    protected void sendPacket(ByteSource label,
                              ByteSource extraFields) {
        flushPending();
        ReportBuilder builder = ReportBuilder.obtain();

        builder.appendString(strings[34]);

        ByteSource platform =
            PacketCodec.platformInfo();
        builder.append(platform);
        platform.delete();

        builder.appendString(strings[33]);

        builder.appendLong(elapsedMs);

        builder.appendString(strings[3]);
        builder.appendString("message: ");

        builder.append(label);
        builder.appendString(strings[3]);
        if (extraFields != null) {
            builder.append(extraFields);
        }
        ByteSource packet = builder.build();
        synchronized (lock) {
            if (session != null) {
                batch.add(packet);
                packet = null;
                lock.notify();
            }
        }
        if (packet != null) {
            packet.delete();
        }
    }

    public void sendMessage(ByteSource message) {
        sendPacket(message, null);
    }

    public void sendString(String message) {
        ByteSource text = ByteSource.fromString(message);
        sendMessage(text);
        text.delete();
    }

    //   Queue a report about an exception for submission.
    public void reportException(ByteSource description, Throwable exception) {
        ReportBuilder extra = ReportBuilder.obtain();

        extra.appendString(strings[4]);
        ByteSource exceptionCode =
            PacketCodec.describe(exception);
        extra.append(exceptionCode);
        exceptionCode.delete();
        extra.appendString(strings[3]);

        synchronized (lock) {
            //   Include the pending report here and mark it
            //   as sent.
            if (pendingReport != null) {
                pendingSent = true;
                extra.append(pendingReport);
            }
            try {
                appendExtra(extra);
            } catch (Throwable ignored) {}
        }
        ByteSource extraFields = extra.build();
        sendPacket(description, extraFields);
        extraFields.delete();
    }

    public void reportThrowable(Throwable exception) {
        reportMessage(exception.toString(), exception);
    }

    public void reportMessage(String description, Throwable exception) {
        ByteSource text = ByteSource.fromString(description);
        reportException(text, exception);
        text.delete();
    }

    //   Build the pending report.
    private void buildReport(String userAgentPrefix) {
        ReportBuilder builder = ReportBuilder.obtain();

        builder.appendString(strings[21]);

        try {
            builder.appendString(System.getProperty(strings[13]));
        } catch (Throwable t) {}

        builder.appendString("\n");

        try {
            String userAgent = System.getProperty(strings[24]);

            builder.appendString(strings[8]);
            builder.appendString(userAgent);
            builder.appendString("\n");

            if (userAgent.startsWith(strings[27])) {
                Properties prop = (Properties)
                    Class
                    .forName(strings[20])
                    .getMethod(strings[30], null)
                    .invoke(null, null);
                String runtimeProperty = prop.getProperty(strings[10]);
                builder.appendString(strings[25]);
                builder.appendString(runtimeProperty);
                builder.appendString("\n");
            }

            GraphicsContext.initialize();

            builder.appendString(strings[22]);

            GraphicsContext gc =
                GraphicsContext.current();
            if (gc == null) {
                //   No active context
                builder.appendString(strings[19]);
            }
            else if (gc instanceof SoftwareGraphics) {
                builder.appendString(strings[17]);
            }
            else {
                builder.appendString(strings[14]);
            }
            builder.appendString("\n");
        } catch (Throwable t) {}

        builder.appendString("\n");
        builder.appendString(strings[29]);

        try {
            String osname = System.getProperty(strings[18]);
            String osver = System.getProperty(strings[26]);
            String jver = System.getProperty(strings[9]);

            builder.appendString(osname);
            builder.appendString(strings[16]);
            builder.appendString(osver);
            builder.appendString(strings[11]);
            builder.appendString(jver);
        } catch (Throwable t) {}

        builder.appendString(strings[7]);
        builder.appendLong(Runtime.getRuntime().freeMemory());
        builder.appendString(strings[12]);
        builder.appendLong(Runtime.getRuntime().totalMemory());
        builder.appendString(strings[28]);
        builder.appendInt(ObjectPool.activeCount());
        builder.appendString(strings[3]);
        builder.appendString(strings[15]);
        builder.appendString(serverUrl.toExternalForm());
        builder.appendString(strings[3]);
        if (userAgentPrefix != null) {
            builder.appendString(strings[23]);
            builder.appendString(userAgentPrefix);
            builder.appendString(strings[3]);
        }

        if (pendingReport != null) {
            pendingReport.delete();
        }
        pendingReport = builder.build();
    }

    //   Send the pending report (if there is one) once.
    public void flushPending() {
        ByteSource report = null;
        synchronized (lock) {
            if (pendingReport != null) {
                if (!pendingSent) {
                    //   Send only once
                    pendingSent = true;
                    report = pendingReport.copy();
                }
            }
        }
        if (report != null) {
            sendString(strings[31]);
            ByteSource key = ByteSource.fromString(strings[32]);
            sendPacket(key, report);
            key.delete();
            report.delete();
        }
    }

    protected void appendExtra(ReportBuilder extra) {}

    //   The sending thread: encodes the queued reports and
    //   posts them to the server.
    public void run() {
        PaddedCipher cipher =
            PaddedCipher.obtain(BUFFER_SIZE);
        byte[] inputBuffer = new byte[0];
        byte[] outputBuffer = new byte[0];
        ServerSession.sleep(500L);
        ObjectList spares = null;
        for (;;) {
            if (spares == null) {
                spares = ObjectList.obtain();
            }
            ByteSource lastReportCopy = null;
            ObjectList list;
            URL baseUrl;
            synchronized (lock) {
                if (session == null) {
                    //   Recycled
                    break;
                }
                if (!batch.isEmpty()
                    && hostUrl != null) {
                    baseUrl = hostUrl;
                    list = batch;
                    batch = spares;
                    spares = null;
                    if (lastReport != null) {
                        lastReportCopy = lastReport;
                    }
                }
                else {
                    //   Nothing left to send.
                    if (stopRequested) {
                        delete();
                        return;
                    }
                    //   Wait until there's another report
                    //   to send, then try again.
                    try {
                        Thread.yield();
                        lock.wait(WAIT_TIMEOUT_MS);
                    } catch (InterruptedException f) {}
                    continue;
                }
            }
            if (lastReportCopy != null) {
                lastReportCopy = lastReportCopy.copy();
            }
            if (listener != null) {
                listener.onSending(baseUrl, lastReportCopy);
            }
            //   Process the batch
            Throwable error = null;
            ObjectIterator i = list.iterator();
            while (i.hasCurrent()) {
                ByteSource thisPacket = (ByteSource) i.current();
                i.advance();
                try {
                    int bufSize = thisPacket.length();
                    if (inputBuffer.length < bufSize) {
                        inputBuffer = new byte[bufSize + PADDING_BYTES];
                    }
                    thisPacket.getBytes(0, bufSize, inputBuffer, 0);
                    int encSize = cipher.paddedLength(inputBuffer, bufSize);
                    if (outputBuffer.length < encSize) {
                        outputBuffer = new byte[encSize + PADDING_BYTES];
                    }
                    if (!cipher.encrypt
                        (cipherKey, inputBuffer,
                         bufSize, outputBuffer)) {
                        throw new IOException(strings[1]);
                    }
                    ByteSource encrypted =
                        PacketCodec.encode(outputBuffer, encSize);

                    ReportBuilder builder = ReportBuilder.obtain();
                    builder.append(headerPrefix);

                    builder.append(separator);
                    builder.append(fieldName);
                    builder.append(spacer);

                    if (lastReportCopy != null) {
                        builder.append(fieldSeparator);
                        builder.append(keyName);
                        builder.append(spacer);
                        builder.appendString(lastReportCopy.toString());
                    }

                    builder.append(fieldSeparator);
                    builder.append(valueTag);
                    builder.append(spacer);
                    int distinguish = (int) (Math.random() * 10000);
                    builder.appendInt(distinguish);

                    thisPacket.delete();
                    thisPacket = builder.build();
                    String reportString = thisPacket.toString();
                    thisPacket.delete();

                    String encryptedString = encrypted.toString();
                    encrypted.delete();

                    if (baseUrl != null) {
                        long timerStartMs =
                            System.currentTimeMillis();
                        URLConnection connection =
                            new URL(baseUrl, reportString).openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setRequestProperty
                            (strings[2],
                             strings[0]);

                        //   Send the encoded report to `connection'
                        try {

                            PrintWriter output =
                                new PrintWriter
                                (connection.getOutputStream());
                            output.print(encryptedString);
                            output.flush();
                        } catch (Throwable e) {
                            error = e;
                        }

                        //   Read the response
                        BufferedReader input =
                            new BufferedReader
                            (new InputStreamReader(connection.getInputStream()));
                        try {
                            thisPacket = ByteSource.fromString(input.readLine());
                            int startIndex =
                                thisPacket.indexOf(keyName);
                            if (startIndex >= 0) {
                                startIndex += keyName.length();
                                int valueStart =
                                    thisPacket.indexOf(startMarker, startIndex);
                                if (valueStart >= 0) {
                                    valueStart += startMarker.length();
                                    int valueEnd =
                                        thisPacket.indexOf(endMarker, valueStart);
                                    if (valueEnd > valueStart) {
                                        //   Remember the value returned by the server
                                        if (lastReportCopy != null) {
                                            lastReportCopy.delete();
                                        }
                                        lastReportCopy =
                                            thisPacket.substring(valueStart, valueEnd);
                                    }
                                }
                            }
                            thisPacket.delete();
                        } catch (Throwable e) {
                            error = e;
                        }
                        input.close();
                        elapsedMs = System.currentTimeMillis() - timerStartMs;
                        if (listener != null && error == null) {
                            listener.onSent((int) elapsedMs);
                        }
                    }
                } catch (IOException e) {
                    error = e;
                }
            }
            i.delete();
            list.delete();
            //   If there was an error, try to report it
            if (error != null) {
                ByteSource description =
                    ByteSource.fromString(error.toString());
                postReport(baseUrl, lastReportCopy, description);
                description.delete();
            }
            try {
                synchronized (lock) {
                    if (lastReportCopy != null) {
                        if (lastReport != null) {
                            lastReport.delete();
                        }
                        lastReport = lastReportCopy.copy();
                    }
                }
                if (lastReportCopy != null) {
                    lastReportCopy.delete();
                }
            } catch (Throwable t) {}
            if (listener != null) {
                if (sendEnabled) {
                    ServerSession.sleep(RETRY_DELAY_MS);
                    listener.onIdle();
                }
            }
        }

        if (spares != null) {
            spares.delete();
        }
        cipher.delete();
    }

    protected void reportLatency(int milliseconds) {
        if (listener != null) {
            listener.onLatency(milliseconds);
        }
    }

    //   Send a report about a transmission error.
    private void postReport(URL baseUrl, ByteSource lastReport,
                            ByteSource description) {
        PaddedCipher cipher =
            PaddedCipher.obtain(BUFFER_SIZE);
        try {
            ReportBuilder url = ReportBuilder.obtain();
            url.append(headerPrefix);
            url.append(separator);

            url.append(fieldName);
            url.append(spacer);

            if (lastReport != null) {
                url.append(fieldSeparator);
                url.append(keyName);
                url.append(spacer);
                url.appendString(lastReport.toString());
            }

            url.append(fieldSeparator);
            url.append(valueTag);
            url.append(spacer);

            //   Distinguishing number should be different
            //   for each packet
            int distinguish = (int) (Math.random() * 10000);
            url.appendInt(distinguish);

            url.append(fieldSeparator);
            url.append(typeTag);
            url.append(spacer);

            ReportBuilder comment =
                ReportBuilder.obtain();
            comment.appendString(strings[5]);
            comment.append(description);
            comment.appendString("\n");
            ByteSource unencrypted = comment.build();
            ByteSource encrypted = null;
            try {
                int bufSize = unencrypted.length();
                byte[] inputBuffer = new byte[bufSize + PADDING_BYTES];
                unencrypted.getBytes(0, bufSize, inputBuffer, 0);
                unencrypted.delete();
                int encSize = cipher.paddedLength(inputBuffer, bufSize);
                byte[] outputBuffer = new byte[encSize + PADDING_BYTES];
                if (!cipher.encrypt
                    (cipherKey, inputBuffer,
                     bufSize, outputBuffer)) {
                    throw new IOException(strings[1]);
                }
                encrypted =
                    PacketCodec.encode(outputBuffer, encSize);
            } catch (Throwable t) {
                encrypted = ByteSource.fromString(strings[6]);
            }
            url.append(encrypted);
            encrypted.delete();

            ByteSource query = url.build();
            String packet = query.toString();
            query.delete();
            URLConnection connection =
                new URL(baseUrl, packet).openConnection();
            connection.setDoOutput(false);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty
                (strings[2],
                 strings[0]);

            BufferedReader input =
                new BufferedReader
                (new InputStreamReader(connection.getInputStream()));
            input.readLine();
            input.close();
        } catch (Throwable t) {
            //   No report posted
        }
        cipher.delete();
    }

    public static CrashReporter getInstance() {
        return (CrashReporter) instancePool.obtain();
    }

    public void delete() {
        instancePool.release(this);
    }

    public void reuse() {
        batch = ObjectList.obtain();
        stopRequested = false;
        sendEnabled = false;
        pendingSent = false;
        listener = new ReporterBinding(this);
    }

    public void recycle() {
        if (listener != null) {
            listener.shutdown();
        }
        synchronized (lock) {
            if (session != null) session.delete();
            session = null;
            serverUrl = null;
            hostUrl = null;
            batch.destroyAll();
            batch.delete();
            batch = null;
            if (lastReport != null) {
                lastReport.delete();
                lastReport = null;
            }
            if (pendingReport != null) {
                pendingReport.delete();
                pendingReport = null;
            }
        }
    }

    static void postReportFor(CrashReporter instance, URL baseUrl,
                                     ByteSource lastReport,
                                     ByteSource description) {
        instance.postReport(baseUrl, lastReport, description);
    }

    static long getShortInterval() {
        return SHORT_INTERVAL_MS;
    }

    static boolean isStopRequested(CrashReporter instance) {
        return instance.stopRequested;
    }

    static long getLongInterval() {
        return LONG_INTERVAL_MS;
    }

    //   Loads a class given the class name string.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    //   First step of decoding a string constant: a single
    //   character is masked with a fixed key.
    static private char[] scramble(String str) {
        char[] chars = str.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x38;
        return chars;
    }

    //   Second step of decoding a string constant: every
    //   character is masked with a key chosen by its position.
    static private String unscramble(char[] chars) {
        int length = chars.length;
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < length);
        return new String(chars).intern();
    }
}
