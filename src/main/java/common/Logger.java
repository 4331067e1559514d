package common;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import config.Constants;

/**
 * The app's log file: one file a day in the folder that AboutActivity zips and mails
 * (external cache "Logs" from Android 11, ROOT_PATH/BTCardLog before). init runs in the Application.
 */
public class Logger {
    private static final Logger instance = new Logger();
    private File logDir;

    public static Logger getInstance() {
        return instance;
    }

    public void init(Context context) {
        logDir = Build.VERSION.SDK_INT >= 30 ? new File(context.getExternalCacheDir(), "Logs")
                : new File(Constants.ROOT_PATH, "BTCardLog");
        logDir.mkdirs();
    }

    /** Appends one time-stamped line to today's file; before init it does nothing. */
    public synchronized void debug(String msg) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(logDir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(DateParser.format(now) + " " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
