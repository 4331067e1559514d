package device;

/**
 * Default signal limits per reader strategy (class id & 3: 0 normal, 1 fast, 2 smart), used while no
 * value is stored. STATIC_RSSI_* are magnitudes: show-to-go opens at or below them. MIN_RSSI_* are
 * signed: a direct open needs at least them.
 */
public class ReaderDefaults {
    public static final int STATIC_RSSI_NORMAL = 60;
    public static final int STATIC_RSSI_FAST = 56;
    public static final int STATIC_RSSI_SMART = 52;

    public static final int MIN_RSSI_NORMAL = -75;
    public static final int MIN_RSSI_FAST = -70;
    public static final int MIN_RSSI_SMART = -65;
}
