package neat.crashreport;

class ReporterBinding {

    private final CrashReporter reporter;

    ReporterBinding(CrashReporter instance) {

            reporter = instance;

            attach(reporter);
    }

    private final void attach(CrashReporter instance) {}

}
