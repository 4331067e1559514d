package app.bluetooth.advertise;

import java.io.ByteArrayOutputStream;

/**
 * Text to the bytes that go into the reader QR codes.
 */
public class HexUtils {

    /**
     * The decimal digits of the text, two to a byte, other characters skipped: the network time
     * "2024-05-01 12:30:45" gives 20 24 05 01 12 30 45. A last single digit is one byte.
     */
    public static byte[] decimalToBytes(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt(digits.substring(i, Math.min(i + 2, digits.length()))));
        }
        return out.toByteArray();
    }
}
