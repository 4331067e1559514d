package signal;

/**
 * Average RSSI (negative dBm) at set distances, by log-distance path loss from the level at 1 m
 * (59, or 65 for the alternate table of readers with a card flag; util.MathUtil uses the same).
 * Entry 2, at 1 m, is the reference level of the offset calibration.
 */
public class DistanceTable {

    private static final int[] DISTANCES_CM = {25, 50, 100, 200, 300, 500};
    public static int[] rssiLevels = {-47, -53, -59, -65, -69, -73};
    public static int[] altRssiLevels = {-53, -59, -65, -71, -75, -79};

    /** The distance (cm) within which a reader heard at avgRssi is: -62 gives 200. */
    public static int getDistance(int avgRssi) {
        for (int i = 0; i < rssiLevels.length; i++) {
            if (Math.abs(avgRssi) <= Math.abs(rssiLevels[i])) {
                return DISTANCES_CM[i];
            }
        }
        return getMaxDistance();
    }

    public static int getMaxDistance() {
        return DISTANCES_CM[DISTANCES_CM.length - 1];
    }
}
