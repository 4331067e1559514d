package app.local;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import model.BleCheckResult;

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
     * little-endian), card number (5-9), start and end time (10-15, 16-21: yy MM dd HH mm ss,
     * all zero for no limit) and the setting password (22-26, ASCII; the NFC key follows at 27).
     * The first token becomes the selected one.
     */
    public static AuthTokenInfo saveTokenList(String authMethod, String updateTime, List<byte[]> chunks) {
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
        token.setPosition(new String(data, 22, 5, StandardCharsets.US_ASCII));
        token.setEnabled(!AuthTokenDb.hasFirstSelectedToken());
        AuthTokenDb.insertAuthToken(token);
        return token;
    }

    /**
     * Remote authorisation: qrText is the hex of the issuer's authorisation data for this phone,
     * bound to the pairing code this phone sent (buildPhoneCodeString). Stores the token (method
     * "2") and returns 0; else 1 bad data, 2 outside its valid period, other values a failed check.
     */
    public static int bindToken(String qrText) {
        BleCheckResult result;
        try {
            result = BleUtil.authenticateRemote(qrText, BleUtil.buildPhoneCodeString());
        } catch (RuntimeException e) {
            return 1;
        }
        if (result.status == 0) {
            saveTokenList("2", BleUtil.getCurrentDateTimeString(), BleUtil.encodeInitDataChunks(result.chunks, true));
        }
        return result.status;
    }

    /**
     * A cloud token (method "5"): the server's token data as it is, the server's address in AUTH_URL
     * and the days it may be used without a check in ALLOW_OFFLINE_DAYS.
     */
    public static AuthTokenInfo saveCloudToken(byte[] data, String serverUrl, int allowOfflineDays) {
        AuthTokenInfo token = saveTokenList("5", BleUtil.getCurrentDateTimeString(), Collections.singletonList(data));
        token.setToken(serverUrl);
        token.setReaderType(allowOfflineDays);
        AuthTokenDb.updateAuthToken(token);
        return token;
    }

    public static void saveToken(AuthTokenInfo token) {
        AuthTokenDb.updateAuthToken(token);
    }

    /** Deletes the token and selects another when it was the selected one. */
    public static void removeTokenRecord(AuthTokenInfo token) {
        AuthTokenDb.deleteAuthToken(token);
        onTokenDeleted(token);
    }

    public static void removeTokenRecordByKeys(String corporateKey, String endUserKey) {
        AuthTokenInfo token = AuthTokenDb.findAuthTokenByKeys(corporateKey, endUserKey);
        if (token != null) {
            removeTokenRecord(token);
        }
    }

    /** After a token was deleted: when it was the selected one, the first remaining token becomes selected. */
    public static void onTokenDeleted(AuthTokenInfo token) {
        List<AuthTokenInfo> tokens = AuthTokenDb.listAuthTokens();
        if (token.getEnabled() && !tokens.isEmpty() && !AuthTokenDb.hasFirstSelectedToken()) {
            tokens.get(0).setEnabled(true);
            AuthTokenDb.updateAuthToken(tokens.get(0));
        }
    }

    /** Marks the token with these keys as the selected one (true) or not. */
    public static void setTokenEnabled(String corporateKey, String endUserKey, Boolean enabled) {
        AuthTokenInfo token = AuthTokenDb.findAuthTokenByKeys(corporateKey, endUserKey);
        if (token != null) {
            token.setEnabled(enabled);
            AuthTokenDb.updateAuthToken(token);
        }
    }

    /** A transferred cloud token no longer works on this phone: it is stored deactivated (TOKEN_DEACTIVATE). */
    public static void markTransferred(String corporateKey, String endUserKey) {
        AuthTokenInfo token = AuthTokenDb.findAuthTokenByKeys(corporateKey, endUserKey);
        if (token != null) {
            token.setActive(true);
            AuthTokenDb.updateAuthToken(token);
        }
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
