package app.local;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import codec.HexUtil;

/**
 * Despite its name, the text form of byte data here is hex: token data, phone codes and keys are
 * stored and shown as two hex characters a byte. Also the XOR check byte of BLE frames and a
 * SHA-256 digest.
 */
public class Base64Codec {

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
        return hex == null || hex.isEmpty() ? null : HexUtil.hexToBytes(hex);
    }

    /** Upper-case hex. */
    public static String bytesToHex(byte[] data) {
        return HexUtil.bytesToHex(data).toUpperCase(Locale.ROOT);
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
