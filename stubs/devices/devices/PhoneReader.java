package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.le.AdvertiseData;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import app.bluetooth.advertise.BleManager;
import config.GattUuids;

/**
 * Plain stand-in, not a real device: a BLE card reader ("BR#" + name) in the role where the phone
 * is the peripheral (advertised punch, calibration). While in range it advertises itself into the
 * phone's LE scans (BlePeripheral; firmware 32: the reader waits for the phone's advertisement),
 * reads the phone's advertisement (manufacturer data 0xFFFF) from Robolectric's advertiser shadow, connects to the phone's GATT
 * server (service 0xFF00, characteristic 0x4A5B) and writes the frames that the phone's code reads:
 * 5A 01 00 (cipher, 14 random bytes), 5A 01 02 and 5A 01 05 (AES-128 data). It derives and chains
 * the session key as the phone does, and reads the phone's notifications with the same native
 * stand-in functions (BleUtil.aes128Encrypt / aes128Decrypt).
 */
public class PhoneReader extends BlePeripheral {
    private byte[] key = new byte[16];
    private byte[] lastBlock = new byte[16];
    private int requestId;

    /** A reader named "BR#" + name at that address, seen by the phone at that RSSI while in range. */
    public PhoneReader(String address, String name, int rssi) {
        super(address, "BR#" + name, rssi);
    }

    /** Flags, 16-bit service 0x3001, the reader's six bytes (show-to-go class, firmware 32), its name. */
    @Override
    protected byte[] scanRecord() {
        return scanRecord(new byte[]{0x20, 32, 0, 0, 0, 0});
    }

    /** The phone does not connect to a reader that waits for its advertisement. */
    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
    }

    /** The manufacturer data (company 0xFFFF) that the phone advertises now, null when it advertises none. */
    public static byte[] phoneAdvertisement() {
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        AdvertiseData data = advertiser.getLastAdvertisingData();
        return data == null || advertiser.getAdvertisementRequestCount() == 0 ? null : data.getManufacturerSpecificData().get(0xFFFF);
    }

    /** Connects to the phone's GATT server; false when the phone refuses (cancels) the connection. */
    public boolean connect() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(server()).notifyConnection(device);
        return !shadowOf(server()).isConnectionCancelled(device);
    }

    /**
     * Opens a session: the random frame with AES-128, and the phone's random packet, decrypted
     * (00 07, its token number, card mode, reader-status flag, xor, random).
     */
    public byte[] start() {
        byte[] random = new byte[14];
        new SecureRandom().nextBytes(random);
        byte[] frame = new byte[19];
        frame[0] = 0x5A;
        frame[1] = 0x01;
        frame[3] = 15;
        frame[4] = 1;
        System.arraycopy(random, 0, frame, 5, 14);
        key = sessionKey(random);
        lastBlock = new byte[16];
        byte[] reply = write(frame);
        return reply == null ? null : read(reply);
    }

    /** Asks for the phone's information fields (1 LAID, 2 position, 3 e-mail, 4 time); the decrypted 0x41 answer. */
    public byte[] requestInfo(byte... fields) {
        byte[] plain = new byte[Math.max(16, (fields.length + 2 + 15) & ~15)];
        plain[0] = 0x41;
        plain[1] = (byte) fields.length;
        System.arraycopy(fields, 0, plain, 2, fields.length);
        return send(2, plain);
    }

    /**
     * The reader opened: 0x44 with the reader name, the card mode (bits 0-1) and keyboard type
     * (bits 2-3), and the anti-passback time (2 bytes, high first). The phone's decrypted status answer.
     */
    public byte[] punched(int cardMode, int keyboardType, int antiPassback) {
        byte[] nameBytes = name.substring(3).getBytes(StandardCharsets.UTF_8);
        byte[] plain = new byte[(nameBytes.length + 6 + 15) & ~15];
        plain[0] = 0x44;
        plain[1] = (byte) (nameBytes.length + 4);
        plain[2] = (byte) nameBytes.length;
        System.arraycopy(nameBytes, 0, plain, 3, nameBytes.length);
        plain[3 + nameBytes.length] = (byte) (cardMode | keyboardType << 2);
        plain[4 + nameBytes.length] = (byte) (antiPassback >> 8);
        plain[5 + nameBytes.length] = (byte) antiPassback;
        return send(2, plain);
    }

    /** The reader refused, with its error code (0x00 frame); the phone's decrypted status answer. */
    public byte[] refused(int code) {
        return send(2, new byte[]{0x00, 0x01, (byte) code, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /** The reader measured the phone during calibration (0x43 with the RSSI); the phone's decrypted status answer. */
    public byte[] calibrated(int rssi) {
        return send(2, new byte[]{0x43, 0x01, (byte) rssi, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /** The closing status report (type 5, 0x01 and the status); the phone does not answer it. */
    public byte[] status(int status) {
        return send(5, new byte[]{0x01, 0x01, (byte) status, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    /** Encrypts plain (a multiple of 16 bytes) as a frame of that type; the phone's answer decrypted, or null. */
    private byte[] send(int type, byte[] plain) {
        xor(lastBlock);
        byte[] cipher = BleUtil.aes128Encrypt(plain.length, plain, key);
        byte[] frame = new byte[4 + plain.length];
        frame[0] = 0x5A;
        frame[1] = 0x01;
        frame[2] = (byte) type;
        frame[3] = (byte) plain.length;
        System.arraycopy(cipher, 0, frame, 4, plain.length);
        lastBlock = Arrays.copyOfRange(plain, plain.length - 16, plain.length);
        xor(lastBlock);
        byte[] reply = write(frame);
        return reply == null ? null : read(reply);
    }

    /** Decrypts an answer 5A 01 type len data, and keeps its last block; a status answer (not 0x41) also moves the key. */
    private byte[] read(byte[] reply) {
        int len = reply[3] & 0xFF;
        byte[] plain = BleUtil.aes128Decrypt(len, Arrays.copyOfRange(reply, 4, 4 + len), key);
        lastBlock = Arrays.copyOfRange(plain, len - 16, len);
        if (reply[2] == 0x03 && plain[0] != 0x41) {
            xor(lastBlock);
        }
        return plain;
    }

    /** The last notification that the phone sent unasked (a key of its punch keypad: 01 01 key xor ...), decrypted. */
    public byte[] notification() {
        return read(characteristic().getValue());
    }

    /** Writes the frame to the phone's characteristic; the notification the phone sends back, or null. */
    private byte[] write(byte[] frame) {
        BluetoothGattCharacteristic characteristic = characteristic();
        characteristic.setValue(frame);
        shadowOf(server()).notifyOnCharacteristicWriteRequest(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), ++requestId, characteristic, false, true, 0, frame);
        byte[] value = characteristic.getValue();
        return Arrays.equals(value, frame) ? null : value;
    }

    private static BluetoothGattCharacteristic characteristic() {
        return server().getService(GattUuids.serviceUuid).getCharacteristic(GattUuids.characteristicUuid);
    }

    private static BluetoothGattServer server() {
        return BleManager.getInstance().getGattServer();
    }

    private void xor(byte[] block) {
        for (int i = 0; i < 16; i++) {
            key[i] ^= block[i];
        }
    }

    /** The AES-128 session key from the reader's random: SHA-256, nibbles swapped by index, halves xored. */
    private static byte[] sessionKey(byte[] random) {
        byte[] mix;
        try {
            mix = MessageDigest.getInstance("SHA-256").digest(random);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < 16; i++) {
            int high = (mix[i] >> 4) & 0x0F;
            int low = (mix[i] & 0x0F) + 16;
            byte temp = mix[high];
            mix[high] = (byte) ((temp & 0xF0) | mix[low] & 0x0F);
            mix[low] = (byte) ((temp & 0x0F) | mix[low] & 0xF0);
        }
        for (int i = 16; i < 32; i++) {
            int high = ((mix[i] >> 4) & 0x0F) + 16;
            int low = mix[i] & 0x0F;
            byte temp = mix[high];
            mix[high] = (byte) ((temp & 0x0F) | mix[low] & 0xF0);
            mix[low] = (byte) ((temp & 0xF0) | mix[low] & 0x0F);
        }
        byte[] sessionKey = new byte[16];
        for (int i = 0; i < 16; i++) {
            sessionKey[i] = (byte) (mix[i] ^ mix[16 + i]);
        }
        return sessionKey;
    }
}
