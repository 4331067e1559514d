package helper;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 3DES of the NFC card emulation's authentication.
 */
public class CryptoUtil {

    /**
     * Encrypts each 8-byte block of data (DESede/ECB/NoPadding). A 16-byte key is two-key 3DES,
     * used as K1 K2 K1.
     */
    public static byte[] desEncrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        byte[] fullKey = key;
        if (key.length == 16) {
            fullKey = new byte[24];
            System.arraycopy(key, 0, fullKey, 0, 16);
            System.arraycopy(key, 0, fullKey, 16, 8);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fullKey, "DESede"));
        return cipher.doFinal(data);
    }
}
