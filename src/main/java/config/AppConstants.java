package config;

/**
 * SharedPrefs keys, notification channels and the process-wide flags that screens and the service share.
 */
public class AppConstants {
    /** The network (server) time "yyyy-MM-dd HH:mm:ss", advanced each second by the Application:
     *  AppSettings.saveRefreshToken/getRefreshToken and getNetworkTime/getNetworkCode are this one value. */
    public static final String NETWORK_TIME_KEY = "network_time";
    /** Time sync on (default on): AppSettings.isRefreshEnabled, and the time-sync switches of the service and the QR tab. */
    public static final String TIME_SYNC_KEY = "time_sync_enabled";
    /** Card mode a reader answered to the phone's advertising (0..3) and the RSSI calibration value it measured. */
    public static final String CARD_MODE_KEY = "card_mode";
    public static final String RSSI_CALIB_KEY = "rssi_calib_value";
    /** A reader answered the advertising with keyboard type 1: the punch needs the keyboard. */
    public static boolean keyboardMode = false;

    /** RSSI offset added to a reader's samples, by strategy (class id & 3); SetRssiActivity's calibration writes the normal one. */
    public static final String KEY_OFFSET_NORMAL = "rssi_offset_normal";
    public static final String SET_OFF_RSSI_FAR = KEY_OFFSET_NORMAL;
    public static final String KEY_OFFSET_FAST = "rssi_offset_fast";
    public static final String SET_OFF_RSSI_MIDDLE = KEY_OFFSET_FAST;
    public static final String KEY_OFFSET_SMART = "rssi_offset_smart";
    public static final String KEY_OFFSET_DEFAULT = "rssi_offset_default";
    /** Show-to-go thresholds (RSSI magnitudes) by strategy; KEY_RSSI_OLD for firmware below 17. */
    public static final String KEY_RSSI_NORMAL = "static_rssi_normal";
    public static final String KEY_RSSI_FAST = "static_rssi_fast";
    public static final String KEY_RSSI_SMART = "static_rssi_smart";
    public static final String KEY_RSSI_OLD = "static_rssi_old";
    /** Shake sensitivity threshold (SensorSetActivity's sensor setting). */
    public static final String KEY_SHAKE_THRESHOLD = "sensor_delay";
    public static final String KEY_SENSOR_DELAY = KEY_SHAKE_THRESHOLD;
    /** Weakest RSSI (signed) at which a reader is chosen (RssiLimitSetActivity's limit). */
    public static final String KEY_MIN_RSSI = "rssi_limit";
    public static final String RSSI_LIMIT = KEY_MIN_RSSI;
    public static final String KEY_DEMO_MODE = "demo_mode";
    public static final String KEY_TIME_SYNC_ALLOWED = "time_sync_allowed";
    public static final String KEY_SWIPE_ENABLED = "swipe_enabled";
    public static final String KEY_CARD_READER_MODE = "card_reader_mode";
    public static final String KEY_PROMPT_ENABLED = "prompt_enabled";

    /** How the last open at a reader was started; marks which "used" flag it sets. */
    public static final String STYLE_SHOW_TO_GO = "show_to_go";
    public static final String STYLE_DIRECT = "direct";
    /** Notification channels of the BLE service. */
    public static final String CHANNEL_BACKGROUND = "channel_background";
    public static final String CHANNEL_READ_CARD = "channel_read_card";
    /** No reader in range; cleared by the service when one is found. */
    public static boolean noReaderNearby = true;
    /** Mark the chosen reader as crowded when three or more qualify. */
    public static boolean crowdHint = true;

    /** In/out (anti-passback) state: PUSHED_FLAG_KEY on when in use; COUNTER_KEY 1 = outside (may enter), 2 = inside (may exit). */
    public static final String PUSHED_FLAG_KEY = "in_out_enabled";
    public static final String COUNTER_KEY = "in_out_state";
    /** Start of the 7-day window of BleUtil.isTimeExpired, set on first use. */
    public static final String SAVED_TIME_KEY = "saved_time";
    /** Cached phone code (serialized List<byte[]>) of remote authorisation. */
    public static final String PHONE_CODE_KEY = "phone_code";
    /** Phone number or e-mail entered for remote authorisation. */
    public static final String TOKEN_KEY = "remote_auth_account";
    public static final String INIT_FLAG_KEY = "init_flag";
    public static final String DEVICE_LIST_KEY = "device_list";
    public static final String DEVICE_CODE_KEY = "device_code";
    public static final String CALL_TIMES_KEY = "call_times";
    /** Reads that matched no token. */
    public static final String punchCountKey = "punch_count";
    /** Hex of a reader's 16-bit service UUID (config.BleUuids UUID_A/UUID_B) as its record carries it. */
    public static final String HEADER_TYPE_A = "0130";
    public static final String HEADER_TYPE_B = "0230";
    /** The reader asked for a card in its last 36-byte frame; cardState 2 = card and PIN failed. */
    public static boolean isCardMode = false;
    public static int cardState = 0;
    public static final String KEY_LOCAL_MODE = "local_mode";
    public static final String KEY_LAST_SCAN_TIME = "last_scan_time";
    public static final String KEY_DEVICES_CHANGED = "devices_changed";
}
