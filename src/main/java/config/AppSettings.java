package config;

import app.local.SharedPrefs;

/**
 * The app's settings, kept in SharedPrefs ("Constant" file) under the keys of AppConstants.
 */
public class AppSettings {

    public static String getRefreshToken() {
        return SharedPrefs.getString2(AppConstants.NETWORK_TIME_KEY);
    }

    public static void saveRefreshToken(String networkTime) {
        SharedPrefs.putString(AppConstants.NETWORK_TIME_KEY, networkTime);
    }

    public static boolean isRefreshEnabled() {
        return SharedPrefs.getBoolean2(AppConstants.TIME_SYNC_KEY, true);
    }

    public static void setCardMode(int cardMode) {
        SharedPrefs.putInt(AppConstants.CARD_MODE_KEY, cardMode);
    }

    public static int getCardMode() {
        return SharedPrefs.getInt2(AppConstants.CARD_MODE_KEY);
    }

    public static void setRssiCalibValue(byte value) {
        SharedPrefs.putInt(AppConstants.RSSI_CALIB_KEY, value);
    }

    public static int getRssiCalibValue() {
        return SharedPrefs.getInt2(AppConstants.RSSI_CALIB_KEY);
    }

    /** Demo mode (AboutActivity switches it): readers are not checked against the token's group, and a test token stands in. */
    public static boolean isTestMode() {
        return SharedPrefs.getBoolean2(AppConstants.KEY_DEMO_MODE, false);
    }

    public static boolean isTimeSyncAllowed() {
        return SharedPrefs.getBoolean2(AppConstants.KEY_TIME_SYNC_ALLOWED, true);
    }

    public static boolean isSwipeEnabled() {
        return SharedPrefs.getBoolean2(AppConstants.KEY_SWIPE_ENABLED, true);
    }

    public static boolean isCardReaderMode() {
        return SharedPrefs.getBoolean2(AppConstants.KEY_CARD_READER_MODE, false);
    }

    /** Sound and vibration when a read ends. */
    public static boolean isPromptEnabled() {
        return SharedPrefs.getBoolean2(AppConstants.KEY_PROMPT_ENABLED, true);
    }

    /** Local mode: a reader's frame is matched to the current token without checking its keys. */
    public static boolean isLocalMode() {
        return SharedPrefs.getBoolean2(AppConstants.KEY_LOCAL_MODE, false);
    }

    public static long getLastScanTime() {
        return SharedPrefs.getLong2(AppConstants.KEY_LAST_SCAN_TIME);
    }

    public static boolean isDevicesChanged() {
        return SharedPrefs.getBoolean2(AppConstants.KEY_DEVICES_CHANGED, false);
    }

    public static void setDevicesChanged(boolean changed) {
        SharedPrefs.putBoolean(AppConstants.KEY_DEVICES_CHANGED, changed);
    }
}
