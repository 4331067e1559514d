package devices;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Plain stand-in for a BLE card reader "BR#..." (not a real reader), on {@link BlePeripheral}. It
 * advertises "02 01 06 03 03 01 30" and a 6-byte manufacturer payload (class byte, firmware version,
 * distance level, group/member, option flags, 0), and serves service 0xFF00 / characteristic 0x4A5B.
 * It answers the frames the app writes as the app's own parsing code reads them, using the same
 * native stand-in functions (btcardlib through BleUtil) to read and write what is encrypted:
 * <ul>
 * <li>card-read request (20 bytes "5B 14 62 type ...", type 1 = keypad; "5B 05 11" to an older reader,
 * firmware below 20, answered with a 20-byte frame "5B 14 .. 11"): a 36-byte frame "5B 24 .. B7"
 * carrying its corporate and end-user keys (or "C3" with the PIN bit for a keypad request); then the
 * access key the phone sends in "A0 13 seq ... xor B0" frames: its keys match the reader's
 * (end-user key 0 on the reader takes any) -> "read ok" (5B 05 00 5E B5), else "err_key"
 * (5B 05 03 5D B5). A frame whose xor is wrong -> "error_data" (5B 05 04 5A B5).</li>
 * <li>a card-type-1 reader (option bit 5) takes the token's first 32 bytes in one "5B 26 B8" frame
 * instead of the A0 frames, checked the same way.</li>
 * <li>keypad frames (22 bytes "5B 16 99 ..."): keys collected until '#', then the PIN is checked:
 * "pin ok" (5B 05 97 C9 B5) or "pin failed" (5B 05 98 C6 B5).</li>
 * <li>configuration (20 bytes "5B 14 61 ..." read, "5B 14 60 ..." write): see {@link #settings}.</li>
 * </ul>
 * Its keys come from the run; {@link #cardsRead} and {@link #pins} tell what it accepted.
 */
public class CardReader extends BlePeripheral {
    public static final UUID SERVICE = uuid16(0xFF00);
    public static final UUID CHARACTERISTIC = uuid16(0x4A5B);

    public final String corporateKey;
    public final int endUserKey;
    /** Manufacturer payload bytes: class (bits 5-7 show-to-go/direct/shake), firmware, distance level (tenths), group/member, options (bit 0 keypad, bit 5 single-write). */
    public byte classByte = 0x60;
    public byte firmware = 32;
    public byte level = 0x19;
    public byte group = 0;
    public byte options = 0;
    /** The PIN the keypad takes. */
    public String pin = "1234";
    /** Card numbers (5 bytes of the access key) the reader accepted, and PINs entered. */
    public final List<byte[]> cardsRead = new ArrayList<>();
    public final List<String> pins = new ArrayList<>();
    /** Frames (commands and data) the reader took from the phone, whole. */
    public final List<byte[]> frames = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int dataLength;
    private byte[] session;
    private final StringBuilder keys = new StringBuilder();

    public CardReader(String address, String name, String corporateKey, int endUserKey, int rssi) {
        super(address, name, rssi);
        this.corporateKey = corporateKey;
        this.endUserKey = endUserKey;
        addService(SERVICE, CHARACTERISTIC);
    }

    @Override
    protected byte[] scanRecord() {
        return scanRecord(new byte[]{classByte, firmware, level, group, options, 0});
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        input.write(value, 0, value.length);
        byte[] buf = input.toByteArray();
        while (buf.length > 0) {
            int need = buf[0] == 0x5B && buf.length > 1 ? buf[1] & 255 : buf[0] == (byte) 0xA0 ? 19 : -1;
            if (need < 0 || need < 5) {
                buf = new byte[0];
                break;
            }
            if (buf.length < need) {
                break;
            }
            frame(Arrays.copyOf(buf, need));
            buf = Arrays.copyOfRange(buf, need, buf.length);
        }
        input.reset();
        input.write(buf, 0, buf.length);
    }

    /** XOR of f[0..n-2) equals f[n-2], and f[n-1] is the end byte. */
    public static boolean sealed(byte[] f, byte end) {
        byte x = 0;
        for (int i = 0; i < f.length - 2; i++) {
            x ^= f[i];
        }
        return x == f[f.length - 2] && f[f.length - 1] == end;
    }

    /** Sets the xor and end byte of a frame. */
    public static byte[] seal(byte[] f, byte end) {
        byte x = 0;
        for (int i = 0; i < f.length - 2; i++) {
            x ^= f[i];
        }
        f[f.length - 2] = x;
        f[f.length - 1] = end;
        return f;
    }

    private void frame(byte[] f) {
        frames.add(f);
        if (configFrame(f)) {
            return;
        }
        if (!sealed(f, f[0] == 0x5B ? (byte) 0xB5 : (byte) 0xB0)) {
            reply(0x04);
            return;
        }
        if (f[0] == (byte) 0xA0) {
            accessKeyFrame(f);
        } else if (f[2] == 0x62) {
            cardRequest(f[3]);
        } else if (f[2] == 0x11) {
            oldCardRequest();
        } else if (f[2] == (byte) 0x99) {
            keypad(f);
        } else if (f[2] == (byte) 0xB8) {
            largeKeyFrame(f);
        }
    }

    /** 5B 05 code xor B5. */
    private void reply(int code) {
        notifyApp(CHARACTERISTIC, seal(new byte[]{0x5B, 5, (byte) code, 0, 0}, (byte) 0xB5));
    }

    /** Sends a frame as the radio does, in notifications of at most 20 bytes. */
    protected void send(byte[] f) {
        for (int i = 0; i < f.length; i += 20) {
            notifyApp(CHARACTERISTIC, Arrays.copyOfRange(f, i, Math.min(f.length, i + 20)));
        }
    }

    /** The 36-byte answer to a read request: B7 with the keys, or C3 asking for a PIN. */
    private void cardRequest(byte type) {
        byte[] f = keyFrame((byte) random.nextInt(), type == 1 ? (byte) 0xC3 : (byte) 0xB7);
        f[13] = (byte) (type == 1 ? 4 : 0);
        f[16] = (byte) (rssi >> 8);
        f[17] = (byte) rssi;
        session = hideKeys(f, 0);
        data.reset();
        keys.setLength(0);
        send(f);
    }

    /** The answer of an older reader (firmware below 20) to "5B 05 11": 5B 14 r r 11 random, [16..17] RSSI, xor B5. */
    private void oldCardRequest() {
        byte[] f = new byte[20];
        random.nextBytes(f);
        f[0] = 0x5B;
        f[1] = 20;
        f[4] = 0x11;
        f[16] = (byte) (rssi >> 8);
        f[17] = (byte) rssi;
        session = seal(f, (byte) 0xB5);
        data.reset();
        send(f);
    }

    /** 5B 24 b2 r b4, the reader's end-user and corporate keys (5..9), 16 random bytes from 18. */
    private byte[] keyFrame(byte b2, byte b4) {
        byte[] f = new byte[36];
        f[0] = 0x5B;
        f[1] = 36;
        f[2] = b2;
        f[3] = (byte) random.nextInt();
        f[4] = b4;
        f[5] = (byte) endUserKey;
        f[6] = (byte) (endUserKey >> 8);
        byte[] corp = Arrays.copyOf(corporateKey.getBytes(StandardCharsets.US_ASCII), 3);
        f[7] = corp[2];
        f[8] = corp[1];
        f[9] = corp[0];
        byte[] rnd = new byte[16];
        random.nextBytes(rnd);
        System.arraycopy(rnd, 0, f, 18, 16);
        return f;
    }

    /** Hides the keys (5..9) as the phone's decodeRandmoData reads them back (flag as it takes it), and seals the frame. */
    private static byte[] hideKeys(byte[] f, int flag) {
        System.arraycopy(BleUtil.decodeRandmoData(f, flag), 0, f, 5, 5);
        return seal(f, (byte) 0xB5);
    }

    /**
     * A0 13 seq payload xor B0: the first carries the length (and its complement) and 12 bytes, the
     * others 14. The whole data once it is complete, else null.
     */
    private byte[] collect(byte[] f) {
        if (f[2] == 0) {
            data.reset();
            dataLength = f[3] & 255;
            data.write(f, 5, 12);
        } else {
            data.write(f, 3, 14);
        }
        return dataLength == 0 || data.size() < dataLength ? null : Arrays.copyOf(data.toByteArray(), dataLength);
    }

    /** The token's corporate and end-user keys (bytes 0-2, 3-4) are the reader's; end-user key 0 on the reader takes any. */
    private boolean keysMatch(byte[] token) {
        String corp = new String(token, 0, 3, StandardCharsets.US_ASCII).trim();
        int euc = (token[3] & 255) | (token[4] & 255) << 8;
        return corp.equals(corporateKey) && (endUserKey == 0 || euc == endUserKey);
    }

    /** The phone's access key in A0 frames after a card-read answer. */
    private void accessKeyFrame(byte[] f) {
        if (session == null) {
            return;
        }
        byte[] received = collect(f);
        if (received == null) {
            return;
        }
        BleUtil.pushReaderRandomData(session, 20);
        byte[] id = phoneId();
        byte[] token = BleUtil.encodeReaderDataforReader(received, received.length, id, id.length, new int[2], session[4] == (byte) 0xB7);
        session = null;
        answerToken(token);
    }

    /**
     * A card-type-1 reader (option bit 5) takes the token's first 32 bytes in one frame after its
     * card-read answer: 5B 26 B8 aes256 (32 bytes, read with getLargeReaderData) xor B5.
     */
    private void largeKeyFrame(byte[] f) {
        if (session == null) {
            return;
        }
        BleUtil.pushReaderRandomData(session, 20);
        session = null;
        byte[] payload = Arrays.copyOfRange(f, 4, f.length - 2);
        answerToken(Arrays.copyOfRange(BleUtil.getLargeReaderData(payload, payload.length, f[3] != 0), 4, 4 + payload.length));
    }

    /** "read ok" for a token with the reader's keys (its card number kept), else "err_key". */
    private void answerToken(byte[] token) {
        if (keysMatch(token)) {
            cardsRead.add(Arrays.copyOfRange(token, 5, 10));
            reply(0x00);
        } else {
            reply(0x03);
        }
    }

    /** 5B 16 99 (01 key 00 ...) ^ ks(r & 15) r xor B5. */
    private void keypad(byte[] f) {
        byte[] payload = BleUtil.encodeReaderDataforReaderKey(Arrays.copyOfRange(f, 3, 19), 16, f[19] & 15);
        int key = payload[1];
        if (key != 60) {
            keys.append(key == 59 ? '0' : key == 58 ? '*' : (char) key);
            return;
        }
        pins.add(keys.toString());
        reply(keys.toString().equals(pin) ? 0x97 : 0x98);
        keys.setLength(0);
    }

    /** The phone's id as the phone binds its data to it: its Android id, at least 8 characters. */
    private static byte[] phoneId() {
        String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder padded = new StringBuilder(id);
        while (padded.length() < 8) {
            padded.append('0');
        }
        return padded.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- The configuration exchange (reader settings) ----

    /**
     * The reader's 48-byte settings block, as a firmware-info read returns it: [0..15] name (UTF-8,
     * without "BR#"), [16..18] "SFD", [19] 2, [20..21] open modes, [22..23] end-user key LE, [24..26]
     * corporate key reversed, [27] token type, [28] car park, [29] position, [30..31] valid time BE,
     * [32..33] firmware major.minor, [34] menu bit 7 + RSSI limit, [38..43] its clock (set at each
     * read), [44] QR valid minutes, [45] QR check, [47] card mode. A write changes what its change
     * flags ([34], [35]) mark; a block without "SFD" only renames. The exchange: the 36-byte "D5"
     * frame with the keys (as for a card read), then the phone's A0 frames (32 bytes for a read, 64
     * for a write) bound to its token and id; keys that match get a 55-byte frame with the block
     * (read) or "set ok" 5B 05 DB 85 B5 (write), others "err_key".
     */
    public byte[] settings;
    /** The 48-byte settings blocks the reader took from the phone, as received. */
    public final List<byte[]> settingsWritten = new ArrayList<>();
    private byte[] firmSession;

    /** {flag byte, bit, from (written block), to (settings), length} of each changed field. */
    private static final int[][] CHANGES = {{34, 1, 0, 0, 16}, {34, 4, 20, 20, 2}, {34, 8, 36, 22, 2}, {34, 0x20, 27, 27, 1},
            {34, 0x40, 28, 28, 1}, {34, 0x80, 29, 29, 1}, {35, 1, 30, 30, 2}, {35, 8, 38, 34, 1}, {35, 0x40, 47, 47, 1},
            {35, 0x80, 14, 45, 1}};

    public byte[] settings() {
        if (settings == null) {
            settings = new byte[48];
            byte[] label = name.replaceFirst("^BR#", "").getBytes(StandardCharsets.UTF_8);
            System.arraycopy(label, 0, settings, 0, Math.min(14, label.length));
            byte[] corp = Arrays.copyOf(corporateKey.getBytes(StandardCharsets.US_ASCII), 3);
            byte[] rest = {'S', 'F', 'D', 2, 0, 1, (byte) endUserKey, (byte) (endUserKey >> 8), corp[2], corp[1], corp[0],
                    0, 0, 0, 0, 0, (byte) (firmware / 10), (byte) (firmware % 10), (byte) (level & 0x7f)};
            System.arraycopy(rest, 0, settings, 16, rest.length);
            settings[44] = 5;
            settings[45] = 3;
        }
        return settings;
    }

    private boolean configFrame(byte[] f) {
        boolean request = f[0] == 0x5B && (f[2] == 0x61 || f[2] == 0x60);
        if (!request && (f[0] != (byte) 0xA0 || firmSession == null || session != null)) {
            return false;
        }
        if (!sealed(f, request ? (byte) 0xB5 : (byte) 0xB0)) {
            reply(0x04);
        } else if (request) {
            firmRequest(f[2]);
        } else {
            firmDataFrame(f);
        }
        return true;
    }

    /** The 36-byte "D5" answer to a configuration request, kept (saveRandomData) for what follows. */
    private void firmRequest(byte type) {
        byte[] f = hideKeys(keyFrame(type, (byte) 0xD5), 1);
        session = null;
        firmSession = f;
        data.reset();
        dataLength = 0;
        send(f);
    }

    /** The phone's A0 frames after "D5": its token key bound to the session (read), with the settings block (write). */
    private void firmDataFrame(byte[] f) {
        byte[] in = collect(f);
        if (in == null) {
            return;
        }
        boolean write = firmSession[2] == 0x60;
        BleUtil.saveRandomData(firmSession, 36);
        firmSession = null;
        byte[] id = phoneId();
        byte[] key = write ? BleUtil.encodeSetFirmBytes(id, id.length, Arrays.copyOf(in, 16), 16, Arrays.copyOfRange(in, 16, 64), 48)
                : BleUtil.encodeGetFirmBytes(id, id.length, in, in.length);
        if (!keysMatch(key)) {
            reply(0x03);
        } else if (write) {
            apply(Arrays.copyOfRange(key, 16, 64));
            reply(0xDB);
        } else {
            send(firmInfo());
        }
    }

    /** Takes a written block: the fields its change flags mark, or only the name when it has no "SFD". */
    private void apply(byte[] block) {
        settingsWritten.add(block);
        byte[] s = settings();
        boolean full = block[16] == 'S' && block[17] == 'F' && block[18] == 'D';
        for (int[] c : CHANGES) {
            if (full ? (block[c[0]] & c[1]) != 0 : c[2] == 0) {
                System.arraycopy(block, c[2], s, c[3], c[4]);
            }
        }
        s[14] = 0;
        s[15] = 0;
    }

    /** 5B 37 r r D5, the settings block (with its clock now) bound to the session, xor, B5. */
    private byte[] firmInfo() {
        byte[] s = settings();
        String[] now = new java.text.SimpleDateFormat("yy MM dd HH mm ss").format(new java.util.Date()).split(" ");
        for (int i = 0; i < 6; i++) {
            s[38 + i] = (byte) Integer.parseInt(now[i]);
        }
        byte[] f = new byte[55];
        f[0] = 0x5B;
        f[1] = 55;
        f[2] = (byte) random.nextInt();
        f[3] = (byte) random.nextInt();
        f[4] = (byte) 0xD5;
        System.arraycopy(s, 0, f, 5, 48);
        System.arraycopy(BleUtil.decodeGetFirmDataBytes(f, 55), 0, f, 5, 48);
        return seal(f, (byte) 0xB5);
    }
}
