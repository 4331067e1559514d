package app.local;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Despite its name, the text form of byte data here is hex: token data, phone codes and keys are
 * stored and shown as two hex characters a byte. Also the XOR check byte of BLE frames and a
 * SHA-256 digest.
 */
public class Base64Codec {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data) {
        return bytesToHex(data);
    }

    /** The text's UTF-8 bytes in the same hex form (the QR tab advertises the network time so). */
    public static String encode(String text) {
        return bytesToHex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(String hex) {
        return hexToBytes(hex);
    }

    public static String encodeString(byte[] data) {
        return bytesToHex(data);
    }

    /** Real Base64 (no line breaks), the form of older stored access keys. */
    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** XOR of every byte of header and payload. */
    public static byte checksum(byte[] header, byte[] payload) {
        byte sum = 0;
        for (byte b : header) {
            sum ^= b;
        }
        for (byte b : payload) {
            sum ^= b;
        }
        return sum;
    }

    /** Null for null or empty text. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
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

    /** A 12-character hex code (a reader's BR# code) as its 6 bytes. */
    public static byte[] toByteArray(String hex) {
        return hexToBytes(hex);
    }

    /** SHA-256 of data (32 bytes). */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
