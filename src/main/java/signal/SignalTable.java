package signal;

/**
 * Show-to-go signal thresholds (negative dBm) by distance level, for readers without (mode 0) and
 * with a card flag (mode 1, whose antenna reads 6 dB weaker). Entry 6 is the weakest signal that
 * the show-to-go calibration accepts.
 */
public class SignalTable {

    public static int[] offsetsMode0 = {-36, -40, -44, -48, -52, -56, -60};
    public static int[] offsetsMode1 = {-42, -46, -50, -54, -58, -62, -66};

    public static class SignalResult {
        public int value;
    }

    /**
     * The threshold magnitude for distance level {@code value} of the card flag's table: the
     * measured {@code level}, but no weaker than that level's entry allows.
     */
    public static SignalResult lookup(int value, int cardFlag, int level) {
        int[] table = cardFlag == 0 ? offsetsMode0 : offsetsMode1;
        SignalResult result = new SignalResult();
        result.value = Math.min(level, Math.abs(table[value]));
        return result;
    }
}
