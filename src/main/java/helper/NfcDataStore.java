package helper;

import java.nio.charset.StandardCharsets;

import app.local.TokenUtils;
import codec.HexUtil;

/**
 * The NDEF file that the NFC card emulation hands a plain NDEF reader: NLEN (2 bytes) and an NDEF
 * message of one Text record ("en") holding the current token's card number in hex.
 */
public class NfcDataStore {

    /** The file as hex, or "" while there is no token. */
    public static String getNdefData() {
        String cardNumber = TokenUtils.getCardNumber();
        if (cardNumber == null || cardNumber.isEmpty()) {
            return "";
        }
        byte[] text = cardNumber.getBytes(StandardCharsets.US_ASCII);
        byte[] lang = "en".getBytes(StandardCharsets.US_ASCII);
        int payloadLength = 1 + lang.length + text.length;
        // Record header: MB, ME, SR, TNF 1 (well known); type "T"
        byte[] record = new byte[4 + payloadLength];
        record[0] = (byte) 0xD1;
        record[1] = 1;
        record[2] = (byte) payloadLength;
        record[3] = 'T';
        record[4] = (byte) lang.length;
        System.arraycopy(lang, 0, record, 5, lang.length);
        System.arraycopy(text, 0, record, 5 + lang.length, text.length);
        byte[] file = new byte[2 + record.length];
        file[0] = (byte) (record.length >> 8);
        file[1] = (byte) record.length;
        System.arraycopy(record, 0, file, 2, record.length);
        return HexUtil.bytesToHex(file);
    }
}
