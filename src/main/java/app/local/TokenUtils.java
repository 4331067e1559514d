package app.local;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The current token (the selected row of AUTH_TOKEN_INFO; in test mode the test token) and the
 * tokens a BLE programmer authorises locally.
 */
public class TokenUtils {

    private static AuthTokenInfo authToken;

    public static AuthTokenInfo getCurrentToken() {
        return AuthTokenDb.findFirstSelectedTokenForMode();
    }

    /** Reloads the token that getAuthToken returns. */
    public static void refresh() {
        authToken = getCurrentToken();
    }

    public static AuthTokenInfo getAuthToken() {
        return authToken;
    }

    /** Test mode: stores a selected token of the test type (AUTH_TOKEN_TYPE false) and loads it. */
    public static void createTestToken() {
        AuthTokenInfo token = new AuthTokenInfo();
        token.setAutoSync(false);
        token.setEnabled(true);
        AuthTokenDb.insertAuthToken(token);
        refresh();
    }

    /**
     * Stores the token data a programmer sent (the encoded chunks, 192 bytes) as a token of the
     * given method. Its clear header gives corporate key (bytes 0-2, ASCII), end-user key (3-4,
     * little-endian), card number (5-9) and start and end time (10-15, 16-21: yy MM dd HH mm ss,
     * all zero for no limit). The first token becomes the selected one.
     */
    public static void saveTokenList(String authMethod, String updateTime, List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        byte[] data = out.toByteArray();
        int endUserKey = (data[3] & 255) | (data[4] & 255) << 8;
        byte[] cardNumber = new byte[5];
        System.arraycopy(data, 5, cardNumber, 0, 5);
        String startTime = readTime(data, 10);
        String endTime = readTime(data, 16);

        AuthTokenInfo token = new AuthTokenInfo();
        token.setNickname(authMethod);
        token.setUserId(updateTime);
        token.setAccessKey(Base64Codec.encode(data));
        token.setTitle(new String(data, 0, 3, StandardCharsets.US_ASCII).trim());
        token.setLimit((data[0] & 255) | (data[1] & 255) << 8 | (data[2] & 255) << 16);
        token.setCode(String.valueOf(endUserKey));
        token.setLevel(endUserKey);
        token.setServerKey(Base64Codec.encode(cardNumber));
        token.setVip(startTime != null);
        token.setCompany(startTime == null ? "" : startTime);
        token.setBound(endTime != null);
        token.setDepartment(endTime == null ? "" : endTime);
        token.setEnabled(!AuthTokenDb.hasFirstSelectedToken());
        AuthTokenDb.insertAuthToken(token);
    }

    /** "yyyy-MM-dd HH:mm:ss" from the six bytes at offset, or null when all six are zero. */
    private static String readTime(byte[] data, int offset) {
        int[] v = new int[6];
        int any = 0;
        for (int i = 0; i < 6; i++) {
            v[i] = data[offset + i] & 255;
            any |= v[i];
        }
        if (any == 0) {
            return null;
        }
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", 2000 + v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    /** The current token's card number (hex of its 5 bytes), or null without a token. */
    public static String getCardNumber() {
        AuthTokenInfo token = getCurrentToken();
        return token == null ? null : token.getServerKey();
    }

    /** False without a token, or while its start time (when it has one) is not reached. */
    public static boolean isCurrentTokenUsable() {
        AuthTokenInfo token = getCurrentToken();
        return token != null && (!token.getVip() || BleUtil.isFutureDate(token.getCompany()));
    }

    /** False without a token, or once its end time (when it has one) has passed. */
    public static boolean isCurrentTokenValid() {
        AuthTokenInfo token = getCurrentToken();
        return token != null && (!token.getBound() || BleUtil.isExpiredDate(token.getDepartment()));
    }
}
