package config;

import app.local.SharedPrefs;

/**
 * The app's settings, kept in SharedPrefs ("Constant" file) under the keys of AppConstants.
 */
public class AppSettings {

    public static String getNetworkTime() {
        return SharedPrefs.getString(AppConstants.NETWORK_TIME_KEY);
    }

    public static void saveNetworkTime(String networkTime) {
        SharedPrefs.putString(AppConstants.NETWORK_TIME_KEY, networkTime);
    }

    public static boolean isRefreshEnabled() {
        return SharedPrefs.getBoolean(AppConstants.TIME_SYNC_KEY, true);
    }

    /** The time server's http address that the network time is asked of; "" (none) unless set. */
    public static String getTimeServer() {
        return SharedPrefs.getString(AppConstants.KEY_TIME_SERVER);
    }

    public static void setTimeServer(String address) {
        SharedPrefs.putString(AppConstants.KEY_TIME_SERVER, address);
    }

    public static void setCardMode(int cardMode) {
        SharedPrefs.putInt(AppConstants.CARD_MODE_KEY, cardMode);
    }

    public static int getCardMode() {
        return SharedPrefs.getInt(AppConstants.CARD_MODE_KEY);
    }

    public static void setRssiCalibValue(byte value) {
        SharedPrefs.putInt(AppConstants.RSSI_CALIB_KEY, value);
    }

    public static int getRssiCalibValue() {
        return SharedPrefs.getInt(AppConstants.RSSI_CALIB_KEY);
    }

    /** Demo mode (AboutActivity switches it): readers are not checked against the token's group, and a test token stands in. */
    public static boolean isTestMode() {
        return SharedPrefs.getBoolean(AppConstants.KEY_DEMO_MODE, false);
    }

    public static boolean isTimeSyncAllowed() {
        return SharedPrefs.getBoolean(AppConstants.KEY_TIME_SYNC_ALLOWED, true);
    }

    public static boolean isSwipeEnabled() {
        return SharedPrefs.getBoolean(AppConstants.KEY_SWIPE_ENABLED, true);
    }

    public static boolean isCardReaderMode() {
        return SharedPrefs.getBoolean(AppConstants.KEY_CARD_READER_MODE, false);
    }

    /** Sound and vibration when a read ends. */
    public static boolean isPromptEnabled() {
        return SharedPrefs.getBoolean(AppConstants.KEY_PROMPT_ENABLED, true);
    }

    public static void setPromptEnabled(boolean enabled) {
        SharedPrefs.putBoolean(AppConstants.KEY_PROMPT_ENABLED, enabled);
    }

    public static void setTestMode(boolean testMode) {
        SharedPrefs.putBoolean(AppConstants.KEY_DEMO_MODE, testMode);
    }

    public static boolean isResidentMode() {
        return SharedPrefs.getBoolean(AppConstants.KEY_RESIDENT_MODE, true);
    }

    public static void setResidentMode(boolean resident) {
        SharedPrefs.putBoolean(AppConstants.KEY_RESIDENT_MODE, resident);
    }

    public static boolean isPowerSaveEnabled() {
        return SharedPrefs.getBoolean(AppConstants.KEY_POWER_SAVE, false);
    }

    public static void setPowerSaveEnabled(boolean enabled) {
        SharedPrefs.putBoolean(AppConstants.KEY_POWER_SAVE, enabled);
    }

    public static boolean isActivateUtc() {
        return SharedPrefs.getBoolean(AppConstants.KEY_ACTIVATE_UTC, false);
    }

    public static void setActivateUtc(boolean activateUtc) {
        SharedPrefs.putBoolean(AppConstants.KEY_ACTIVATE_UTC, activateUtc);
    }

    /** Local mode: a reader's frame is matched to the current token without checking its keys. */
    public static boolean isLocalMode() {
        return SharedPrefs.getBoolean(AppConstants.KEY_LOCAL_MODE, false);
    }

    public static long getLastScanTime() {
        return SharedPrefs.getLong(AppConstants.KEY_LAST_SCAN_TIME);
    }

    public static boolean isDevicesChanged() {
        return SharedPrefs.getBoolean(AppConstants.KEY_DEVICES_CHANGED, false);
    }

    public static void setDevicesChanged(boolean changed) {
        SharedPrefs.putBoolean(AppConstants.KEY_DEVICES_CHANGED, changed);
    }

    public static boolean isNfcLaunchEnabled() {
        return SharedPrefs.getBoolean(AppConstants.KEY_NFC_LAUNCH_ENABLED, false);
    }

    public static void setNfcLaunched(boolean launched) {
        SharedPrefs.putBoolean(AppConstants.KEY_NFC_LAUNCHED, launched);
    }

    public static void setLastNfcTime(long time) {
        SharedPrefs.putLong(AppConstants.KEY_LAST_NFC_TIME, time);
    }

    /** A network time is stored (getNetworkTime). */
    public static boolean hasNetworkCode() {
        return !getNetworkTime().isEmpty();
    }

    /** First launch: the same key as Constants.firstLaunchKey (the disclaimer shows while it is true). */
    public static boolean isFirstRun() {
        return SharedPrefs.getBoolean(Constants.firstLaunchKey, true);
    }

    public static void setFirstRun(boolean firstRun) {
        SharedPrefs.putBoolean(Constants.firstLaunchKey, firstRun);
    }

    public static void setLoadingDone(boolean done) {
        SharedPrefs.putBoolean(AppConstants.KEY_LOADING_DONE, done);
    }

    public static void setTimerRunning(boolean running) {
        SharedPrefs.putBoolean(AppConstants.KEY_TIMER_RUNNING, running);
    }

    /** The NFC service or the keep-alive job brought the BLE side up while the app was not running:
     *  the main screen restarts through LoadingActivity. The same key as setNfcLaunched. */
    public static boolean isRestartPending() {
        return SharedPrefs.getBoolean(AppConstants.KEY_NFC_LAUNCHED, false);
    }

    public static void setRestartPending(boolean pending) {
        SharedPrefs.putBoolean(AppConstants.KEY_NFC_LAUNCHED, pending);
    }

    /** The main screen shows the BLE tab (not the QR tab). */
    public static boolean isBleModeEnabled() {
        return SharedPrefs.getBoolean(AppConstants.KEY_BLE_TAB_ACTIVE, true);
    }

    public static void setBleTabActive(boolean active) {
        SharedPrefs.putBoolean(AppConstants.KEY_BLE_TAB_ACTIVE, active);
    }

    /** The BLE tab's "please authorize" tip was already shown. */
    public static boolean isTipShown() {
        return SharedPrefs.getBoolean(AppConstants.KEY_TIP_SHOWN, false);
    }

    /** A failed swipe opens the failure screen (default on). */
    public static boolean isFailPopupEnabled() {
        return SharedPrefs.getBoolean(AppConstants.KEY_FAIL_POPUP, true);
    }

    public static void setInReaderSetting(boolean inReaderSetting) {
        SharedPrefs.putBoolean(AppConstants.KEY_IN_READER_SETTING, inReaderSetting);
    }

    public static void setKeyboardShowing(boolean showing) {
        SharedPrefs.putBoolean(AppConstants.KEY_KEYBOARD_SHOWING, showing);
    }

    /** A local authorisation (InitBTActivity) is running. */
    public static void setBusy(boolean busy) {
        SharedPrefs.putBoolean(AppConstants.KEY_AUTH_BUSY, busy);
    }

    /** A local de-authorisation (CancleLocalActivity) is running. */
    public static void setUnbinding(boolean unbinding) {
        SharedPrefs.putBoolean(AppConstants.KEY_UNBINDING, unbinding);
    }
}
