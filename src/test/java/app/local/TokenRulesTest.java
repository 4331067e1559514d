/*
 * Robolectric tests of the token store. They insert one token per auth method and check the method
 * queries against each other. They save the same token data once as a bound programmer token and
 * once as a cloud token, and check that both records carry the same columns. They also check the
 * hex codec, the xor checksum, the digest length and offline-day expiry.
 */
package app.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devices.TokenData;
import start.Start;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Token storage rules the jobs rest on: the columns read from token data, queries by method, the codecs. */
@RunWith(RobolectricTestRunner.class)
public class TokenRulesTest {

    /**
     * Stores a token that has only its method and an access key set; the key is "0" plus the
     * method, e.g. "01" for method "1".
     */
    private static AuthTokenInfo token(String method) {
        AuthTokenInfo t = new AuthTokenInfo();
        t.setAuthMethod(method);
        t.setAccessKey("0" + method);
        AuthTokenDb.insertAuthToken(t);
        return t;
    }

    /**
     * Collected as a set, so each check ignores the order in which a query returns rows.
     */
    private static Set<String> methods(List<AuthTokenInfo> tokens) {
        Set<String> set = new HashSet<>();
        for (AuthTokenInfo t : tokens) {
            set.add(t.getAuthMethod());
        }
        return set;
    }

    @Test
    public void queriesSelectTokensByMethod() {
        for (String m : new String[]{"1", "2", "3", "4", "5"}) {
            token(m);
        }
        // With one token for each method 1 to 5, the two method-45 queries must split the five
        // tokens between them, and the count must agree with the list of 4 and 5.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), methods(AuthTokenDb.listAuthTokensNotMethod45()));
        assertEquals(new HashSet<>(Arrays.asList("4", "5")), methods(AuthTokenDb.listAuthTokensByMethod45()));
        assertEquals(Collections.singleton("5"), methods(AuthTokenDb.listAuthTokensMethod5()));
        assertEquals(2, AuthTokenDb.countAuthTokensByMethod45());
    }

    /** Each column that the app reads comes from the token data: a programmer's bound to the phone, a cloud token's as it is. */
    @Test
    public void tokenDataGivesEveryColumnTheAppReads() {
        Start.phone();
        // Corporate key, end-user key and card number; the record is later found by "K01" and
        // "12345".
        TokenData issued = new TokenData("K01", 12345, 0x123456789AL);
        issued.end = LocalDateTime.of(2030, 1, 2, 3, 4, 5);
        issued.qrCode = false;
        issued.readerNames = true;
        // 0xA5 is split by nibble: the low one gives limit 5 and the high one gives level 0xA0, as
        // assertColumns and hasTokenFor*Key below show.
        issued.groupMember = 0xA5;
        issued.swipeLimit = 300;
        issued.readerSettingsUntil = LocalDateTime.of(2031, 6, 7, 8, 9, 10);
        issued.nfcFileId = "1001";
        issued.nfcKeyNumber = "0b";
        issued.nfcCardSerial = "A1B2C3D4E5F6";
        issued.nfcCardKey = "00112233445566778899AABBCCDDEEFF";
        issued.holder = "Zoë Tanaka";
        byte[] data = issued.bytes();
        List<byte[]> bound = TokenData.bound(data);
        // Method "1" is the kind a programmer issues, which is why the bound form of the data is
        // stored here.
        TokenUtils.saveTokenList("1", "2026-01-01 00:00:00", bound);

        AuthTokenInfo t = AuthTokenDb.findAuthTokenByKeys("K01", "12345");
        // The five-byte card number is stored as ten upper-case hex digits.
        assertEquals("123456789A", t.getCardNumber());
        // The access key is the hex text of all bound parts joined in order.
        assertEquals(Base64Codec.encode(BleUtil.concatBytes(bound)), t.getAccessKey());
        assertFalse(t.getHasTokenStartTimeUnlimited());                      // no start limit
        assertTrue(t.getHasTokenEndTimeUnlimited());
        assertEquals("2030-01-02 03:04:05", t.getTokenEndTime());
        // The first token saved becomes the current one, so the current-token checks hold without
        // any selection.
        assertTrue(t.getEnabled());                   // the first token becomes the current one
        assertTrue(TokenUtils.isCurrentTokenUsable());
        assertTrue(TokenUtils.isCurrentTokenValid());
        assertColumns(t, data);
        // The bound record is removed first, so the cloud save of the same data stands on its own
        // record and must give the same columns.
        TokenUtils.removeTokenRecord(t);
        assertColumns(TokenUtils.saveCloudToken(data, "http://127.0.0.1:1/", 0), data);
        assertTrue(AuthTokenDb.hasTokenForCcKey(5) && AuthTokenDb.hasTokenForEucKey(0xA0));
    }

    /**
     * Column checks shared by both save paths. qrCode false leaves locked and verified off,
     * swipeLimit becomes total, and readerSettingsUntil becomes the region text. Card serial and
     * card key are stored lower-case, and the secret is the hex of the first 32 data bytes.
     */
    private static void assertColumns(AuthTokenInfo t, byte[] data) {
        assertTrue(t.getReminded() && t.getSynced());      // Bluetooth credential, and the user's switch on
        assertFalse(t.getLocked() || t.getVerified());     // no QR code credential
        assertTrue(t.getDeleted());
        assertEquals(5, t.getLimit());
        assertEquals(0xA0, t.getLevel());
        assertTrue(t.getValid());
        assertEquals(300, t.getTotal());
        assertTrue(t.getStored());
        assertEquals("2031-06-07 08:09:10", t.getRegion());
        assertEquals("1001", t.getNfcFileId());
        assertEquals("0b", t.getNfcSecretKeyNum());
        assertEquals("a1b2c3d4e5f6", t.getCardSN());
        assertEquals("00112233445566778899aabbccddeeff", t.getNfcSecretKeyData());
        assertEquals("Zoë Tanaka", t.getAuthInfoName());
        assertEquals("00112233445566778899AABBCCDDEEFF0123456789ABCDEF0011223344556677", t.getTonkenQrcodeData());
        assertEquals(Base64Codec.encode(Arrays.copyOf(data, 32)), t.getSecret());
    }

    @Test
    public void hexCodecChecksumAndOfflineDays() {
        // Encode writes upper-case hex and decode also takes lower-case. Empty text decodes to
        // null. The checksum xors every byte of every array it is given: 0x01 ^ 0x02 ^ 0x04 =
        // 0x07.
        byte[] bytes = {0x00, 0x7F, (byte) 0x80, (byte) 0xFF};
        assertEquals("007F80FF", Base64Codec.encode(bytes));
        assertTrue(Arrays.equals(bytes, Base64Codec.decode("007f80ff")));
        assertNull(Base64Codec.decode(""));
        assertEquals((byte) (0x01 ^ 0x02 ^ 0x04), Base64Codec.checksum(new byte[]{0x01}, new byte[]{0x02, 0x04}));
        assertEquals(32, Base64Codec.digest("x".getBytes()).length);

        // An old time expires under a 3-day limit, but the current time does not.
        assertFalse(DeviceTimeUtil.isExpired("2000-01-01 00:00:00", 0));   // 0 days: no offline limit
        assertTrue(DeviceTimeUtil.isExpired("2000-01-01 00:00:00", 3));
        assertFalse(DeviceTimeUtil.isExpired(com.bluetooth.btcardsdk.bluetoothutils.BleUtil.getCurrentDateTimeString(), 3));
    }
}
