/*
 * Plain stand-in for an NFC reader (a device): it holds the phone in its field as Android's NFC
 * stack would, binding the app's HCE service (MyHostApduService) and exchanging APDUs with it
 * through the service's Messenger, and plays the reader's side of each session as the service's
 * own code reads it: a CPU card (GET CHALLENGE, EXTERNAL AUTHENTICATE, READ BINARY), a DESFire card
 * (legacy 3DES and AES authentication, read file, continue frame) and the NDEF file. Its keys are
 * the token's; its cryptograms come from the app's own functions (CryptoUtil, BleUtil), plus the
 * 3DES decryption that a reader does and the card never needs.
 */
package devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.nfc.MyHostApduService;

import codec.HexUtil;
import helper.CryptoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NfcReader {
    /** The AID that res/xml/apduservice.xml registers. */
    public static final String AID = "F00102030405";
    public static final String OK = "9000";

    private final SecureRandom random = new SecureRandom();
    private final Messenger card;
    private final Messenger reply;
    private byte[] answer;

    /** The phone enters the field: Android creates the service and binds it for the HCE AID. */
    public NfcReader() {
        Intent intent = new Intent(HostApduService.SERVICE_INTERFACE)
                .setClass(RuntimeEnvironment.getApplication(), MyHostApduService.class);
        MyHostApduService service = Robolectric.buildService(MyHostApduService.class, intent).create().get();
        card = new Messenger(service.onBind(intent));
        reply = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == HostApduService.MSG_RESPONSE_APDU) {
                answer = msg.getData().getByteArray(HostApduService.KEY_DATA);
            }
            return true;
        }));
    }

    /** One command APDU (hex); the card's answer in lower-case hex, or null when it gave none. */
    public String transceive(String apdu) {
        answer = null;
        Message msg = Message.obtain(null, HostApduService.MSG_COMMAND_APDU);
        Bundle data = new Bundle();
        data.putByteArray(HostApduService.KEY_DATA, HexUtil.hexToBytes(apdu));
        msg.setData(data);
        msg.replyTo = reply;
        try {
            card.send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return answer == null ? null : HexUtil.bytesToHex(answer);
    }

    public String selectAid() {
        return transceive("00A4040006" + AID);
    }

    /**
     * CPU card: SELECT AID, GET CHALLENGE, EXTERNAL AUTHENTICATE with the 3DES key (16 bytes),
     * SELECT the file, READ BINARY of length bytes. The READ BINARY answer, or the first answer
     * that is not 9000.
     */
    public String cpuRead(byte[] key, String fileId, int length) throws GeneralSecurityException {
        String answer = selectAid();
        if (!OK.equals(answer)) {
            return answer;
        }
        answer = transceive("0084000008");
        if (answer == null || !answer.endsWith(OK) || answer.length() != 20) {
            return answer;
        }
        byte[] cryptogram = CryptoUtil.desEncrypt(HexUtil.hexToBytes(answer.substring(0, 16)), key);
        answer = transceive("0082000008" + HexUtil.bytesToHex(cryptogram).substring(0, 16));
        if (!OK.equals(answer)) {
            return answer;
        }
        answer = transceive("00A4000002" + fileId);
        if (!OK.equals(answer)) {
            return answer;
        }
        return transceive("00B00000" + hex(length));
    }

    /**
     * DESFire card: SELECT AID, authentication with key number keyNo (legacy 3DES, or AES), then
     * read length bytes of the file. The read answer, or the first answer that is not a step's;
     * a card whose own cryptogram is wrong is refused.
     */
    public String desfireRead(boolean aes, byte[] key, String keyNo, String fileNo, int length)
            throws GeneralSecurityException {
        String answer = selectAid();
        if (!OK.equals(answer)) {
            return answer;
        }
        answer = transceive((aes ? "AA" : "0A") + keyNo);
        int n = aes ? 16 : 8;
        if (answer == null || !answer.startsWith("af") || !answer.endsWith(OK)) {
            return answer;
        }
        byte[] rndB = Arrays.copyOf(decrypt(aes, HexUtil.hexToBytes(answer.substring(2, 2 + 2 * n)), key), n);
        byte[] rndA = new byte[n];
        random.nextBytes(rndA);
        byte[] first;
        byte[] second;
        if (aes) {
            first = Arrays.copyOf(BleUtil.getNFCDataAESEncrypt(rndA, key), n);
            second = Arrays.copyOf(BleUtil.getNFCDataAESEncrypt(rotate(rndB), key), n);
        } else {
            // Legacy DESFire: the reader deciphers, chaining its first block into the second.
            first = desDecrypt(rndA, key);
            second = desDecrypt(xor(first, rotate(rndB)), key);
        }
        answer = transceive("AF" + HexUtil.bytesToHex(first) + HexUtil.bytesToHex(second));
        if (answer == null || !answer.startsWith("00") || !answer.endsWith(OK)) {
            return answer;
        }
        byte[] proof = Arrays.copyOf(decrypt(aes, HexUtil.hexToBytes(answer.substring(2, 2 + 2 * n)), key), n);
        if (!Arrays.equals(rotate(rndA), proof)) {
            throw new IllegalStateException("the card failed the authentication: " + answer);
        }
        return transceive("BD" + fileNo + "000000" + hex(length) + "0000");
    }

    /**
     * The NDEF file: SELECT AID, SELECT the file "4944", READ BINARY of its length (NLEN), then
     * (the card answers one read a selection) again for the message at offset 2. The message, or
     * the first answer that is not a step's.
     */
    public String ndefRead() {
        String nlen = null;
        for (int read = 0; read < 2; read++) {
            String answer = selectAid();
            if (!OK.equals(answer)) {
                return answer;
            }
            answer = transceive("00A40000024944");
            if (!OK.equals(answer)) {
                return answer;
            }
            answer = transceive(read == 0 ? "00B0000002" : "00B00002" + nlen);
            if (answer == null || !answer.endsWith(OK) || answer.length() < 6) {
                return answer;
            }
            if (read == 1) {
                return answer.substring(0, answer.length() - 4);
            }
            nlen = hex(HexUtil.hexToInt(answer.substring(0, 4)));
        }
        return null;
    }

    private static byte[] decrypt(boolean aes, byte[] data, byte[] key) throws GeneralSecurityException {
        return aes ? BleUtil.getNFCDataAESDecrypt(data, key) : desDecrypt(data, key);
    }

    /** The inverse of CryptoUtil.desEncrypt (DESede/ECB, a 16-byte key as K1 K2 K1). */
    private static byte[] desDecrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        byte[] fullKey = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, fullKey, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fullKey, "DESede"));
        return cipher.doFinal(data);
    }

    /** Rotated left by one byte. */
    private static byte[] rotate(byte[] data) {
        byte[] out = new byte[data.length];
        System.arraycopy(data, 1, out, 0, data.length - 1);
        out[data.length - 1] = data[0];
        return out;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }

    private static String hex(int value) {
        return String.format("%02X", value);
    }
}
