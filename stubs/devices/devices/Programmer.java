package devices;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Plain stand-in for the BLE programmer "BT_Smart..." that authorizes phones locally (not a real
 * device), on {@link BlePeripheral}. It advertises "02 01 06 03 03 01 30" and its name, serves
 * service 0xFF00 / characteristic 0x4A5B, and answers as the app's BluetoothConnectManager reads it:
 * <ul>
 * <li>the phone's 40-byte request "5B 28 {53 init | 55 cancel} phone-code(21) ... xor B5" (its phone
 * code checked with the native stand-in's getPhoneCode): "local auth" (5B 05 E0 BE B5); for an init
 * with no token stock loaded "auth not ready" (5B 05 A0 FE B5), past its limit "init limit"
 * (5B 05 0D 53 B5); a bad code "err_key" (5B 05 03 5D B5);</li>
 * <li>init: the phone's "random" (5B 05 02 5C B5), or the 192 bytes of the key it holds, is answered
 * with a new token's 192 bytes ({@link #next}: its keys, the next card number and what the run
 * lets it grant) in 20-byte notifications;</li>
 * <li>cancel: the 192 bytes of the phone's key, when their keys and card number are a token it
 * issued, give "uninit ok" (5B 05 ED B3 B5) and the token is taken back; else "err_key";</li>
 * <li>"disconnect" (5B 05 00 5E B5) is answered with the same.</li>
 * </ul>
 * Keys, card numbers, grants, limit and stock come from the run; {@link #issued} tells what it handed out.
 */
public class Programmer extends BlePeripheral {
    public static final UUID SERVICE = uuid16(0xFF00);
    public static final UUID CHARACTERISTIC = uuid16(0x4A5B);
    private static final byte[] RANDOM = {0x5B, 0x05, 0x02, 0x5C, (byte) 0xB5};
    private static final byte[] DISCONNECT = {0x5B, 0x05, 0x00, 0x5E, (byte) 0xB5};

    /** The token it hands out next (its card number counts up); the run sets what it grants. */
    public final TokenData next;
    /** How many phones it may authorize, and whether a token stock is loaded at all. */
    public int limit = 10;
    public boolean loaded = true;
    /** Token data (192 bytes) of the phones it authorized and has not taken back. */
    public final List<byte[]> issued = new ArrayList<>();

    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private byte request;
    private boolean answered;

    public Programmer(String address, String name, String corporateKey, int endUserKey, long firstCard, int rssi) {
        super(address, name, rssi);
        this.next = new TokenData(corporateKey, endUserKey, firstCard);
        addService(SERVICE, CHARACTERISTIC);
    }

    @Override
    protected byte[] scanRecord() {
        return scanRecord(null);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (Arrays.equals(value, DISCONNECT) && input.size() == 0) {
            answered = false;
            send(DISCONNECT);
        } else if (answered && Arrays.equals(value, RANDOM) && input.size() == 0) {
            answered = false;
            if (request == 0x53) {
                sendToken();
            } else {
                send(new byte[]{0x5B, 0x05, 0x03, 0x5D, (byte) 0xB5});
            }
        } else {
            input.write(value, 0, value.length);
            if (!answered && input.size() >= 40) {
                answerRequest(input.toByteArray());
                input.reset();
            } else if (answered && input.size() >= 192) {
                answered = false;
                byte[] key = input.toByteArray();
                input.reset();
                answerKey(key);
            }
        }
    }

    private void answerRequest(byte[] f) {
        byte xor = 0;
        for (int i = 0; i < 38; i++) {
            xor ^= f[i];
        }
        byte[] code = Arrays.copyOfRange(f, 3, 24);
        byte[] id = Arrays.copyOfRange(BleUtil.getPhoneCode(Arrays.copyOfRange(code, 1, 17), 16, code[0]), 1, 17);
        if (f[0] != 0x5B || f[1] != 40 || xor != f[38] || f[39] != (byte) 0xB5
                || !Arrays.equals(code, BleUtil.getPhoneCode(id, 16, code[0])) || (f[2] != 0x53 && f[2] != 0x55)) {
            send(new byte[]{0x5B, 0x05, 0x03, 0x5D, (byte) 0xB5});
        } else if (f[2] == 0x53 && !loaded) {
            send(new byte[]{0x5B, 0x05, (byte) 0xA0, (byte) 0xFE, (byte) 0xB5});
        } else if (f[2] == 0x53 && issued.size() >= limit) {
            send(new byte[]{0x5B, 0x05, 0x0D, 0x53, (byte) 0xB5});
        } else {
            request = f[2];
            answered = true;
            send(new byte[]{0x5B, 0x05, (byte) 0xE0, (byte) 0xBE, (byte) 0xB5});
        }
    }

    /** The key the phone holds: for an init it gets a new token; for a cancel its header must be one of the issued tokens. */
    private void answerKey(byte[] key) {
        if (request == 0x53) {
            sendToken();
            return;
        }
        for (byte[] token : issued) {
            if (Arrays.equals(Arrays.copyOf(token, 10), Arrays.copyOf(key, 10))) {
                issued.remove(token);
                send(new byte[]{0x5B, 0x05, (byte) 0xED, (byte) 0xB3, (byte) 0xB5});
                return;
            }
        }
        send(new byte[]{0x5B, 0x05, 0x03, 0x5D, (byte) 0xB5});
    }

    private void sendToken() {
        byte[] token = next.bytes();
        next.cardNumber++;
        issued.add(token);
        for (int at = 0; at < 192; at += 20) {
            send(Arrays.copyOfRange(token, at, Math.min(192, at + 20)));
        }
    }

    private void send(byte[] value) {
        notifyApp(CHARACTERISTIC, value);
    }
}
