package report;

/**
 * Records the app's events (connections, reader answers, errors) as log lines.
 */
public class EventReporter {
    private static DeviceInfoReporter reporter;

    /** The Application registers the sink that writes events to the log file. */
    public static void register(DeviceInfoReporter deviceInfoReporter) {
        reporter = deviceInfoReporter;
    }

    public static void report(String event) {
        app.local.LogUtil.log("EventReporter", event);
        if (reporter != null) {
            reporter.report(event);
        }
    }
}
