package devices;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import codec.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Token data as an issuer writes it (not the app's code): the 192 bytes in the layout that the app's
 * TokenUtils.saveTokenList reads, from values the run gives. The programmer stand-in hands it out,
 * and a run puts it into pairing codes and cloud keys. Bytes 27-31 and the key material (131..)
 * are random, so no two tokens are alike.
 */
public class TokenData {
    public final String corporateKey;
    public final int endUserKey;
    public long cardNumber;
    /** The token's start and end, and how long it may change reader settings; null for no limit. */
    public LocalDateTime start;
    public LocalDateTime end;
    public LocalDateTime readerSettingsUntil;
    public String settingPassword = "00000";
    /** What it grants: the Bluetooth and QR code credentials, renaming readers. */
    public boolean bluetooth = true;
    public boolean qrCode = true;
    public boolean readerNames;
    /** Reader group (low nibble) and member (high nibble), as a reader from firmware 33 advertises them. */
    public int groupMember;
    /** Swipes it allows, 0 for no limit. */
    public int swipeLimit;
    /** Its NFC card (hex): file id, key number, serial (the lock MAC) and key; the default card takes its key from bytes 27-31. */
    public String nfcFileId = "0101";
    public String nfcKeyNumber = "01";
    public String nfcCardSerial = "000000000000";
    public String nfcCardKey = "00000000000000000000000000000000";
    public String holder = "";
    public String qrKey = "00112233445566778899AABBCCDDEEFF0123456789ABCDEF0011223344556677";

    public TokenData(String corporateKey, int endUserKey, long cardNumber) {
        this.corporateKey = corporateKey;
        this.endUserKey = endUserKey;
        this.cardNumber = cardNumber;
    }

    public byte[] bytes() {
        byte[] data = new byte[192];
        new SecureRandom().nextBytes(data);
        Arrays.fill(data, 0, 27, (byte) 0);
        Arrays.fill(data, 32, 131, (byte) 0);
        put(data, 0, corporateKey.getBytes(StandardCharsets.US_ASCII), 3);
        data[3] = (byte) endUserKey;
        data[4] = (byte) (endUserKey >> 8);
        for (int i = 0; i < 5; i++) {
            data[5 + i] = (byte) (cardNumber >> (8 * (4 - i)));
        }
        time(data, 10, start);
        time(data, 16, end);
        put(data, 22, settingPassword.getBytes(StandardCharsets.US_ASCII), 5);
        data[32] = (byte) ((bluetooth ? 1 : 0) | (qrCode ? 2 : 0) | (readerNames ? 4 : 0));
        data[33] = (byte) groupMember;
        data[34] = (byte) swipeLimit;
        data[35] = (byte) (swipeLimit >> 8);
        time(data, 36, readerSettingsUntil);
        put(data, 42, HexUtil.hexToBytes(nfcFileId), 2);
        put(data, 44, HexUtil.hexToBytes(nfcKeyNumber), 1);
        put(data, 45, HexUtil.hexToBytes(nfcCardSerial), 6);
        put(data, 51, HexUtil.hexToBytes(nfcCardKey), 16);
        put(data, 67, holder.getBytes(StandardCharsets.UTF_8), 32);
        put(data, 99, HexUtil.hexToBytes(qrKey), 32);
        return data;
    }

    /** What the phone keeps of token data a programmer or pairing code gave it: bound to this phone, as BluetoothConnectManager binds it. */
    public static List<byte[]> bound(byte[] data) {
        return BleUtil.encodeInitDataChunks(Collections.singletonList(data), true);
    }

    /** yy MM dd HH mm ss of t at out[at..at+6), or nothing (zero) for null. */
    public static void time(byte[] out, int at, LocalDateTime t) {
        if (t != null) {
            int[] v = {t.getYear() - 2000, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
            for (int i = 0; i < 6; i++) {
                out[at + i] = (byte) v[i];
            }
        }
    }

    private static void put(byte[] out, int at, byte[] value, int max) {
        System.arraycopy(value, 0, out, at, Math.min(max, value.length));
    }
}
