package app.local;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import codec.HexUtil;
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
     * Stores the token data an issuer sent (192 bytes; a programmer's and a pairing code's bound to
     * this phone from byte 32 by encodeInitDataChunks, a cloud token's as the server keeps it) as a
     * token of the given method. The token's layout, bytes 32.. read without the phone binding:
     * <pre>
     *   0-2    corporate key (ASCII)            3-4    end-user key (little-endian)
     *   5-9    card number                      10-15  start time, 16-21 end time
     *   22-26  setting password (ASCII)         27-31  NFC key (derives the NFC card key below
     *                                                  when that is all zero, file 0101, key 01)
     *   32     grants: bit 0 Bluetooth credential, bit 1 QR code credential, bit 2 may set reader names
     *   33     reader group (low nibble) and member (high nibble), as readers from firmware 33 advertise them
     *   34-35  swipe limit (little-endian, 0 for none)
     *   36-41  reader settings allowed until (a time)
     *   42-43  NFC file id    44  NFC key number    45-50  NFC card serial (the lock MAC)
     *   51-66  NFC card key
     *   67-98  holder's name (UTF-8, zero-padded)
     *   99-130 QR key                           131-191 key material
     * </pre>
     * Times are yy MM dd HH mm ss, all zero for no limit. Bytes 0-31 are also what a card-type-1
     * reader reads. The user's credential switches start as the token grants them. The first token
     * becomes the selected one.
     */
    public static AuthTokenInfo saveTokenList(String authMethod, String updateTime, List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        byte[] data = out.toByteArray();
        byte[] clear = "5".equals(authMethod) ? data : BleUtil.getTokenInfo(data);
        int endUserKey = (data[3] & 255) | (data[4] & 255) << 8;
        byte[] cardNumber = new byte[5];
        System.arraycopy(data, 5, cardNumber, 0, 5);
        String startTime = readTime(data, 10);
        String endTime = readTime(data, 16);

        AuthTokenInfo token = new AuthTokenInfo();
        token.setAuthMethod(authMethod);
        token.setDeviceLastUpdateTime(updateTime);
        token.setAccessKey(Base64Codec.encode(data));
        token.setCorporateKey(new String(data, 0, 3, StandardCharsets.US_ASCII).trim());
        token.setLimit(clear[33] & 15);
        token.setEndUserKey(String.valueOf(endUserKey));
        token.setLevel(clear[33] & 240);
        token.setCardNumber(Base64Codec.encode(cardNumber));
        token.setHasTokenStartTimeUnlimited(startTime != null);
        token.setTokenStartTime(startTime == null ? "" : startTime);
        token.setHasTokenEndTimeUnlimited(endTime != null);
        token.setTokenEndTime(endTime == null ? "" : endTime);
        token.setPosition(new String(data, 22, 5, StandardCharsets.US_ASCII));
        token.setSecret(Base64Codec.encode(Arrays.copyOf(data, 32)));
        token.setReminded((clear[32] & 1) != 0);
        token.setSynced(token.getReminded());
        token.setLocked((clear[32] & 2) != 0);
        token.setVerified(token.getLocked());
        token.setDeleted((clear[32] & 4) != 0);
        int swipeLimit = (clear[34] & 255) | (clear[35] & 255) << 8;
        token.setValid(swipeLimit != 0);
        token.setTotal(swipeLimit);
        String readerSettingTime = readTime(clear, 36);
        token.setStored(readerSettingTime != null);
        token.setRegion(readerSettingTime == null ? "" : readerSettingTime);
        token.setNfcFileId(HexUtil.bytesToHex(Arrays.copyOfRange(clear, 42, 44)));
        token.setNfcSecretKeyNum(HexUtil.bytesToHex(Arrays.copyOfRange(clear, 44, 45)));
        token.setCardSN(HexUtil.bytesToHex(Arrays.copyOfRange(clear, 45, 51)));
        token.setNfcSecretKeyData(HexUtil.bytesToHex(Arrays.copyOfRange(clear, 51, 67)));
        token.setAuthInfoName(new String(clear, 67, 32, StandardCharsets.UTF_8).trim());
        token.setTonkenQrcodeData(Base64Codec.encode(Arrays.copyOfRange(clear, 99, 131)));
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
        token.setAuthUrl(serverUrl);
        token.setAllowOfflineDays(allowOfflineDays);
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
            token.setTokenDeactivate(true);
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
        return token == null ? null : token.getCardNumber();
    }

    /** False without a token, or while its start time (when it has one) is not reached. */
    public static boolean isCurrentTokenUsable() {
        AuthTokenInfo token = getCurrentToken();
        return token != null && (!token.getHasTokenStartTimeUnlimited() || BleUtil.isFutureDate(token.getTokenStartTime()));
    }

    /** False without a token, or once its end time (when it has one) has passed. */
    public static boolean isCurrentTokenValid() {
        AuthTokenInfo token = getCurrentToken();
        return token != null && (!token.getHasTokenEndTimeUnlimited() || BleUtil.isExpiredDate(token.getTokenEndTime()));
    }
}
