package neat.crashreport;

import java.net.URL;

import neat.crypt.ByteSource;
import neat.crypt.ReportBuilder;

class ReporterBinding {

    private final CrashReporter reporter;

    //   Where the last batch went, and the token it carried.
    private URL baseUrl = null;
    private ByteSource token = null;

    private long lastSentMs;
    private int latencyMs;

    ReporterBinding(CrashReporter instance) {

            reporter = instance;

            attach(reporter);
    }

    private final void attach(CrashReporter instance) {}

    void onSending(URL url, ByteSource lastToken) {
        baseUrl = url;
        if (token != null) {
            token.delete();
        }
        token = lastToken != null ? lastToken.copy() : null;
    }

    void onSent(int milliseconds) {
        latencyMs = milliseconds;
        lastSentMs = System.currentTimeMillis();
    }

    void onLatency(int milliseconds) {
        latencyMs = milliseconds;
    }

    //   Between batches: while the reporter runs, tell the server
    //   it is still there, with the last round trip time, once
    //   the short interval has passed since the last report.
    void onIdle() {
        if (baseUrl == null || CrashReporter.isStopRequested(reporter)
            || System.currentTimeMillis() - lastSentMs < CrashReporter.getShortInterval()) {
            return;
        }
        ByteSource description =
            ReportBuilder.obtain().append("still running, round trip ms: ").appendInt(latencyMs).build();
        CrashReporter.postReportFor(reporter, baseUrl, token, description);
        description.delete();
        lastSentMs = System.currentTimeMillis();
    }

    void shutdown() {
        baseUrl = null;
        if (token != null) {
            token.delete();
            token = null;
        }
    }
}
