package app.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Token storage rules the jobs rest on: the programmer's token header, queries by method, the codecs. */
@RunWith(RobolectricTestRunner.class)
public class TokenRulesTest {

    private static AuthTokenInfo token(String method) {
        AuthTokenInfo t = new AuthTokenInfo();
        t.setNickname(method);
        t.setAccessKey("0" + method);
        AuthTokenDb.insertAuthToken(t);
        return t;
    }

    private static Set<String> methods(List<AuthTokenInfo> tokens) {
        Set<String> set = new HashSet<>();
        for (AuthTokenInfo t : tokens) {
            set.add(t.getNickname());
        }
        return set;
    }

    @Test
    public void queriesSelectTokensByMethod() {
        for (String m : new String[]{"1", "2", "3", "4", "5"}) {
            token(m);
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), methods(AuthTokenDb.listAuthTokensNotMethod45()));
        assertEquals(new HashSet<>(Arrays.asList("4", "5")), methods(AuthTokenDb.listAuthTokensByMethod45()));
        assertEquals(Collections.singleton("5"), methods(AuthTokenDb.listAuthTokensMethod5()));
        assertEquals(2, AuthTokenDb.countAuthTokensByMethod45());
    }

    @Test
    public void programmerTokenHeaderGivesKeysCardNumberAndPeriod() {
        byte[] data = new byte[192];
        System.arraycopy("K01".getBytes(), 0, data, 0, 3);
        data[3] = (byte) 0x39;           // end-user key 12345 = 0x3039, little-endian
        data[4] = (byte) 0x30;
        data[5] = 0x12; data[6] = 0x34; data[7] = 0x56; data[8] = 0x78; data[9] = (byte) 0x9A;
        data[16] = 30; data[17] = 1; data[18] = 2; data[19] = 3; data[20] = 4; data[21] = 5;  // end time
        TokenUtils.saveTokenList("1", "2026-01-01 00:00:00", Arrays.asList(Arrays.copyOf(data, 100), Arrays.copyOfRange(data, 100, 192)));

        AuthTokenInfo t = AuthTokenDb.findAuthTokenByKeys("K01", "12345");
        assertNotNull(t);
        assertEquals("123456789A", t.getServerKey());
        assertEquals(Base64Codec.encode(data), t.getAccessKey());
        assertFalse(t.getVip());                      // no start limit
        assertTrue(t.getBound());
        assertEquals("2030-01-02 03:04:05", t.getDepartment());
        assertTrue(t.getEnabled());                   // the first token becomes the current one
        assertEquals("123456789A", TokenUtils.getCardNumber());
        assertTrue(TokenUtils.isCurrentTokenUsable());
        assertTrue(TokenUtils.isCurrentTokenValid());
        assertTrue(AuthTokenDb.hasTokenForEucKey(12345));
    }

    @Test
    public void hexCodecChecksumAndOfflineDays() {
        byte[] bytes = {0x00, 0x7F, (byte) 0x80, (byte) 0xFF};
        assertEquals("007F80FF", Base64Codec.encode(bytes));
        assertTrue(Arrays.equals(bytes, Base64Codec.decode("007f80ff")));
        assertNull(Base64Codec.decode(""));
        assertEquals((byte) (0x01 ^ 0x02 ^ 0x04), Base64Codec.checksum(new byte[]{0x01}, new byte[]{0x02, 0x04}));
        assertEquals(32, Base64Codec.digest("x".getBytes()).length);

        assertFalse(DeviceTimeUtil.isExpired("2000-01-01 00:00:00", 0));   // 0 days: no offline limit
        assertTrue(DeviceTimeUtil.isExpired("2000-01-01 00:00:00", 3));
        assertFalse(DeviceTimeUtil.isExpired(com.bluetooth.btcardsdk.bluetoothutils.BleUtil.getCurrentDateTimeString(), 3));
    }
}
