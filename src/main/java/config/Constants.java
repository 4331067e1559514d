package config;

public class Constants {
    /** SharedPrefs key of the chosen language ("zh", "zh_TW" or "en"); empty until chosen. */
    public static final String LANGUAGE_KEY = "language";
    public static final String DEFAULT_LANGUAGE = "en";
    /** The languages SetLanguageActivity offers, as stored under LANGUAGE_KEY. */
    public static final String LANG_SIMPLIFIED_CHINESE = "zh";
    public static final String LANG_TRADITIONAL_CHINESE = "zh_TW";
    public static final String LANG_ENGLISH = "en";
    /** First launch (default true): the disclaimer shows until LoadingActivity clears it; one key under both names. */
    public static final String firstLaunchKey = "first_launch";
    public static final String AGREED_KEY = firstLaunchKey;
    /** External storage root; the log folder before Android 11 is ROOT_PATH/BTCardLog (Logger, AboutActivity). */
    public static final String ROOT_PATH = android.os.Environment.getExternalStorageDirectory().getPath();
    /** Folder of the transfer QR images that TransferCloudV3QrCodeActivity saves. */
    public static final String QR_SAVE_PATH = ROOT_PATH + "/BTCardQrCode/";
    /** List every scanned reader in the reader lists, not only those named "BR#..." (off). */
    public static final boolean SHOW_ALL_DEVICES = false;
}
