package codec;

import java.security.SecureRandom;

/**
 * Hex text of byte data as the NFC card emulation speaks it: two lower-case characters a byte, so
 * that what it writes compares equal to the lower-cased APDUs.
 */
public class HexUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Either case; two characters a byte. */
    public static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
        }
        return sb.toString();
    }

    /** "1a" gives 26. */
    public static int hexToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /** A random of nHexChars hex characters (nHexChars / 2 bytes). */
    public static String randomHex(int nHexChars) {
        byte[] data = new byte[nHexChars / 2];
        RANDOM.nextBytes(data);
        return bytesToHex(data);
    }

    /** s followed by padChar until it is len characters long; a longer s stays as it is. */
    public static String pad(String s, int len, String padChar) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len) {
            sb.append(padChar);
        }
        return sb.toString();
    }
}
