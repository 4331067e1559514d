package util;

/**
 * Turns a reader's advertised distance level into an RSSI limit (log-distance path loss).
 */
public class MathUtil {
    /** RSSI magnitude at 1 m, normal and alternate antenna table. */
    private static final int REFERENCE_RSSI = 59;
    private static final int REFERENCE_RSSI_ALT = 65;

    /**
     * @param margin        dB added for the reader's signal strategy (1 normal, 3 fast, 5 smart)
     * @param altTable      1 selects the alternate reference
     * @param levelTimes100 the distance in centimetres, e.g. level 2.5 m gives 250
     * @return the largest RSSI magnitude accepted at that distance, e.g. 68 for (1, 0, 250)
     */
    public static int compute(int margin, int altTable, int levelTimes100) {
        int reference = altTable == 1 ? REFERENCE_RSSI_ALT : REFERENCE_RSSI;
        double meters = levelTimes100 / 100.0d;
        return (int) Math.round(reference + 20.0d * Math.log10(meters)) + margin;
    }
}
