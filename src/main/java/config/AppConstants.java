package config;

/**
 * SharedPrefs keys, notification channels and the process-wide flags that screens and the service share.
 */
public class AppConstants {
    /** The network (server) time "yyyy-MM-dd HH:mm:ss", taken from the time server and advanced each second by the
     *  Application (AppSettings.saveNetworkTime/getNetworkTime). */
    public static final String NETWORK_TIME_KEY = "network_time";
    /** The time server's http address (AppSettings.getTimeServer): the Date header of its answer is the network time. */
    public static final String KEY_TIME_SERVER = "time_server";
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
    /** Keep running in the background (SetActivity's background switch). */
    public static final String KEY_RESIDENT_MODE = "resident_mode";
    public static final String KEY_POWER_SAVE = "power_save";
    /** The reader time sent in the QR code is UTC (SetActivity's "activate UTC" switch). */
    public static final String KEY_ACTIVATE_UTC = "activate_utc";
    /** Number of authorised keys (AboutActivity, AuthInfoActivity). */
    public static final String KEY_AUTH_TAG_COUNT = "auth_tag_count";
    public static final String authNumberKey = KEY_AUTH_TAG_COUNT;
    /** Anti-passback time in seconds, 0 = off (AntiPassbackActivity). */
    public static final String KEY_ANTI_PASSBACK_TIME = "anti_passback_time";
    /** Seconds between QR code redraws on the QR tab (SetQrcodeRefreshActivity, 3..300). */
    public static final String KEY_QR_REFRESH_TIME = "qr_refresh_time";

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
    /** The remembered in/out state that DislaimerActivity clears with the remembered reader: COUNTER_KEY. */
    public static final String SAVED_STATE_KEY = COUNTER_KEY;
    /** Main-screen state: the splash finished, the QR tab's timer runs, the BLE tab shows, the authorize tip was shown,
     *  a failed swipe opens the failure screen. */
    public static final String KEY_LOADING_DONE = "loading_done";
    public static final String KEY_TIMER_RUNNING = "qr_timer_running";
    public static final String KEY_BLE_TAB_ACTIVE = "ble_tab_active";
    public static final String KEY_TIP_SHOWN = "tip_shown";
    public static final String KEY_FAIL_POPUP = "fail_popup";
    /** SectorProgressView may show its power images (updatePowerState). */
    public static boolean POWER_ENABLED = false;
    /** BLE tab state: the keypad open is armed (re-armed 3 s after use); a reader is painted until it is lost. */
    public static boolean punchReady = true;
    public static boolean readerBusy = false;
    /** Result of a keypad punch (1 = the reader accepted it). */
    public static int resultFlag = 0;
    /** The BLE tab's reader-mode keys: hands-free, shake to go, and the mode that keeps the link on a switch. */
    public static final String modeKeyA = "hand_free";
    public static final String modeKeyB = "shake_to_go";
    public static final String modeKeyC = STYLE_SHOW_TO_GO;
    /** SetRssiActivity's calibration: the reference level (RSSI magnitude) its offset was taken against. */
    public static final String SET_OFF_RSSI_BASE = "rssi_offset_base";
    /** Stored average RSSI magnitude that the calibration screens judge until a reading comes (default 56). */
    public static final String SET_RSSI_AVERAGE = "rssi_average";
    public static final String SIGNAL_OFFSET_KEY = SET_RSSI_AVERAGE;
    /** The random (hex) the NFC card emulation handed the reader, kept between APDUs. */
    public static final String KEY_NFC_RANDOM = "nfc_random";
    /** An NFC tap while the BLE service is not running starts the BLE side (default off). */
    public static final String KEY_NFC_LAUNCH_ENABLED = "nfc_launch_enabled";
    public static final String KEY_NFC_LAUNCHED = "nfc_launched";
    public static final String KEY_LAST_NFC_TIME = "last_nfc_time";
    /** A reader settings list (getFirmInfoListActivity, SettingFirmwareListActivity) is open. */
    public static final String KEY_IN_READER_SETTING = "in_reader_setting";
    /** ReaderKeyboardActivity's keypad is shown. */
    public static final String KEY_KEYBOARD_SHOWING = "keyboard_showing";
    /** A local authorisation or de-authorisation is running (AppSettings.setBusy, setUnbinding). */
    public static final String KEY_AUTH_BUSY = "auth_busy";
    public static final String KEY_UNBINDING = "unbinding";
}
