package config;

public class Constants {
    /** SharedPrefs key of the chosen language ("zh", "zh_TW" or "en"); empty until chosen. */
    public static final String LANGUAGE_KEY = "language";
    public static final String DEFAULT_LANGUAGE = "en";
    /** External storage root; the log folder before Android 11 is ROOT_PATH/BTCardLog (Logger, AboutActivity). */
    public static final String ROOT_PATH = android.os.Environment.getExternalStorageDirectory().getPath();
}
