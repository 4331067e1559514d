package report;

import common.Logger;

/**
 * The sink that the Application registers with EventReporter: it writes each reported event
 * (the phone's maker, model and versions first) into the app's log file.
 */
public class DeviceInfoReporter {

    public void report(String event) {
        Logger.getInstance().debug(event);
    }
}
