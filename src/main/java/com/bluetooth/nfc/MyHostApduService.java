/*
 * Answers reader commands as an emulated card, so a reader that completes one of three challenge
 * exchanges can read the token's card serial and then signal the app to record a punch or open the
 * keyboard screen. processCommandApdu lowercases each command to hex, handles the select that
 * loads the current token and resets the step counter, picks the CPU, 3DES or AES handler from the
 * command content, and keeps that choice in cardType and cardProtocol for later commands. Each
 * handler advances the shared apduStep from 1 to 5 and accepts a command only at its expected
 * step, so the reader must send select, authenticate, file select or read, then the final 80fe
 * command in that order. The random challenge is kept in SharedPrefs between the two
 * authentication commands.
 */
package com.bluetooth.nfc;

import app.local.Base64Codec;
import app.local.LogUtil;
import app.local.SharedPrefs;
import app.local.AuthTokenDb;
import app.local.TokenUtils;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.lock.NfcCardSuccessActivity;
import com.bluetooth.lock.ReaderKeyboardActivity;

import codec.HexUtil;

import helper.BluetoothServiceMonitor;
import helper.CryptoUtil;
import helper.NfcDataStore;
import helper.AppStateUtil;

import config.AppConstants;
import config.AppSettings;

import app.bluetooth.advertise.BleManager;

import report.EventReporter;

/**
 * Emulates a CPU or DESFire (3DES / AES) card so a reader can authenticate and read the lock data.
 */
public class MyHostApduService extends HostApduService {

  /**
   * Progress through the exchange: 0 until the first select, 1 after select, 2 after the challenge
   * is issued or the plain file is selected, 3 after authentication, 4 after the file is chosen, 5
   * after the data read.
   */
  private int apduStep = 0;
  /**
   * False only on the CPU path after the file select carrying 4944; that path lets READ BINARY
   * return NDEF data without authentication, while true gates the authenticated commands.
   */
  private boolean secureChannel = true;
  /**
   * Set to "3DES" or "AES" when a DESFire authenticate command is seen and read only while
   * cardType is "DesfireCard"; a select resets neither field, so the last choice holds until
   * another authenticate or a CPU command changes cardType.
   */
  private String cardProtocol = "";
  private String cardType = "";
  /**
   * Loaded on select or on a CPU command; every handler returns null while it is null.
   */
  private AuthTokenInfo authToken = null;
  /**
   * Debounce flag for the keyboard screen: cleared when that screen opens and set back by a reset
   * posted three seconds later; while false, an 80fe000006 command still gets 9000 but opens no
   * screen and saves no record.
   */
  private Boolean notifyAllowed = true;

  /**
   * Tests its branches in order and returns the first match; matching uses contains on the whole
   * hex string, so a pattern found anywhere in the command counts. Anything unmatched gets the
   * 6700 status word.
   */
  private byte[] handleCpuApdu(String apduHex) {
    LogUtil.log("apduDataCpu", apduHex);
    if (authToken == null) return null;

    if (apduHex.contains("00a4040006")) {
      secureChannel = true;
      apduStep = 1;
      return HexUtil.hexToBytes("9000");
    }

    // After select, choosing the file whose command carries 4944 opens the unauthenticated path by
    // clearing secureChannel.
    if (apduStep == 1 && apduHex.contains("00a4000002") && apduHex.contains("4944")) {
      secureChannel = false;
      apduStep = 2;
      return HexUtil.hexToBytes("9000");
    }

    if (!secureChannel && apduStep == 2 && apduHex.contains("00b000")) {
      apduStep = 5;
      String ndefData = NfcDataStore.getNdefData();
      if (TextUtils.isEmpty(ndefData)) return HexUtil.hexToBytes("6700");
      // Serves a slice of the stored NDEF hex: byte 4 of the command (P2) is the offset and byte 5
      // (Le) the length, both doubled into character positions. For 00b0000410, offset 4 and
      // length 16 give characters 8 to 40, then 9000. A range past the end of the string throws
      // StringIndexOutOfBoundsException.
      return HexUtil.hexToBytes(ndefData.substring(HexUtil.hexToInt(apduHex.substring(6, 8)) * 2, (HexUtil.hexToInt(apduHex.substring(6, 8)) + HexUtil.hexToInt(apduHex.substring(8, 10))) * 2) + "9000");
    }

    // GET CHALLENGE: hand out a random and keep it for the external authenticate step
    if (apduStep == 1 && apduHex.contains("0084000008")) {
      apduStep = 2;
      secureChannel = true;
      // Stored so EXTERNAL AUTHENTICATE can recompute the expected cryptogram; a new GET CHALLENGE
      // overwrites it.
      String randomB = HexUtil.randomHex(16);
      SharedPrefs.putString(AppConstants.KEY_NFC_RANDOM, randomB);
      return HexUtil.hexToBytes(randomB + "9000");
    }

    // EXTERNAL AUTHENTICATE: the stored random is encrypted with the token key, and the command is
    // accepted when the first 16 hex characters (8 bytes) of that result appear anywhere in it. A
    // mismatch or exception keeps step 2 and replies 6700, so the reader can retry.
    if (secureChannel && apduStep == 2 && apduHex.contains("008200")) {
      try {
        // Must run before the key data is read, since it may replace the token's key data.
        loadSecretKey();
        String secret = authToken.getNfcSecretKeyData();
        String encrypted = HexUtil.bytesToHex(CryptoUtil.desEncrypt(HexUtil.hexToBytes(SharedPrefs.getString(AppConstants.KEY_NFC_RANDOM)), HexUtil.hexToBytes(secret)));
        String truncated = encrypted.substring(0, 16);
        if (!TextUtils.isEmpty(truncated) && apduHex.contains(truncated)) {
          apduStep = 3;
          return HexUtil.hexToBytes("9000");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return HexUtil.hexToBytes("6700");
    }

    if (secureChannel && apduStep == 3 && apduHex.contains("00a4000002")) {
      // The lowercased file id must be exactly four characters and occur in the command; otherwise
      // the step stays at 3.
      String fileId = authToken.getNfcFileId().toLowerCase();
      if (apduHex.toLowerCase().contains(fileId) && fileId.length() == 4) {
        apduStep = 4;
        return HexUtil.hexToBytes("9000");
      } else {
        return HexUtil.hexToBytes("6700");
      }
    }

    if (secureChannel && apduStep == 4 && apduHex.contains("00b000")) {
      apduStep = 5;
      String lockMac = authToken.getCardSN();
      String hexLength = apduHex.substring(8, 10);
      // Returns the card serial padded with "0" to Le times two characters; Le 08 gives a
      // 16-character field before 9000.
      return HexUtil.hexToBytes(HexUtil.pad(lockMac, HexUtil.hexToInt(hexLength) * 2, "0") + "9000");
    }

    // Final command: the hex after the first five bytes is passed on as MacAddress. If the
    // keyboard screen should show and the flag allows, it opens; otherwise, if allowed, the time
    // and a punch record are saved and the success screen opens. Both cases reply 9000.
    if (apduStep == 5 && apduHex.startsWith("80fe000006")) {
      String macAddr = apduHex.substring(10);
      if (notifyAllowed && AppStateUtil.shouldShowReaderKeyboard(getApplicationContext())) {
        notifyAllowed = false;
        new Handler().postDelayed(this::resetNotifyAfterCpu, 3000);
        Intent intent = new Intent(this, ReaderKeyboardActivity.class);
        intent.putExtra("MacAddress", macAddr);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      } else if (notifyAllowed) {
        AppSettings.setLastNfcTime(System.currentTimeMillis());
        AuthTokenDb.savePunchRecord(macAddr, true);
        Intent intent = new Intent(this, NfcCardSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      return HexUtil.hexToBytes("9000");
    }

    // The variant without data records the punch under the fixed name nfcmac and ignores
    // notifyAllowed.
    if (apduStep == 5 && apduHex.startsWith("80fe000000")) {
      AppSettings.setLastNfcTime(System.currentTimeMillis());
      AuthTokenDb.savePunchRecord("nfcmac", true);
      Intent intent = new Intent(this, NfcCardSuccessActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      return HexUtil.hexToBytes("9000");
    }

    // From step 3 on, this command rewinds to step 3, so the reader can select and read again
    // without re-authenticating.
    if (apduStep >= 3 && apduHex.contains("80d401")) {
      apduStep = 3;
      return HexUtil.hexToBytes("9000");
    }

    if (apduHex.contains("80e000170728")) {
      return HexUtil.hexToBytes("9000");
    }

    // Any command containing 00d6 gets three zero bytes plus 9000 at any step; nothing is stored.
    if (apduHex.contains("00d6")) {
      return HexUtil.hexToBytes("0000009000");
    }

    return HexUtil.hexToBytes("6700");
  }

  /**
   * Runs the DESFire-style exchange with 16-hex-character randoms and CryptoUtil's DES routine,
   * then serves the card serial. It has no select branch, so step 1 must be set by
   * processCommandApdu.
   */
  private byte[] handleDesfireApdu(String apduHex) {
    Log.e("apduDataDesfire", apduHex);
    if (authToken == null) return null;
    LogUtil.log("HostApdu--Desfire", "NfcFileId:" + authToken.getNfcFileId() + "NfcSecret: " + authToken.getNfcSecretKeyNum() + "-- SecretKeyData : ***");

    // Authenticate command, 0a followed by the key number: a fresh random B is stored and sent
    // encrypted after AF, which tells the reader more frames follow.
    if (apduStep == 1 && apduHex.contains("0a" + authToken.getNfcSecretKeyNum())) {
      apduStep = 2;
      String randomB = HexUtil.randomHex(16);
      SharedPrefs.putString(AppConstants.KEY_NFC_RANDOM, randomB);
      try {
        loadSecretKey();
        String secret = authToken.getNfcSecretKeyData();
        String encrypted = HexUtil.bytesToHex(CryptoUtil.desEncrypt(HexUtil.hexToBytes(randomB), HexUtil.hexToBytes(secret)));
        return HexUtil.hexToBytes("AF" + encrypted + "9000");
      } catch (Exception e) {
        e.printStackTrace();
        return HexUtil.hexToBytes("6700");
      }
    }

    // Second frame: after the AF byte come random A (16 characters) and encrypted random B (16
    // characters). B is recovered, XORed with A, rotated back and compared with the stored random;
    // on a match the whole frame is encrypted, rotated left one byte, encrypted again, and its
    // first 8 bytes return after 00. A short frame throws and ends in 6700.
    if (apduStep == 2 && apduHex.startsWith("af") && apduHex.length() > 2) {
      try {
        String challenge = apduHex.substring(2);
        String randomA = challenge.substring(0, 16);
        String encryptedB = challenge.substring(16, 32);
        byte[] secretBytes = HexUtil.hexToBytes(authToken.getNfcSecretKeyData());
        String decryptedB = HexUtil.bytesToHex(CryptoUtil.desEncrypt(HexUtil.hexToBytes(encryptedB), secretBytes)).substring(0, 16);
        byte[] xorResult = new byte[8];
        byte[] decryptedBytes = HexUtil.hexToBytes(decryptedB);
        byte[] randomABytes = HexUtil.hexToBytes(randomA);
        for (int i = 0; i < 8; i++) {
          xorResult[i] = (byte) (decryptedBytes[i] ^ randomABytes[i]);
        }
        String xorHex = HexUtil.bytesToHex(xorResult);
        // the reader returns our random rotated left by one byte
        String shifted = xorHex.substring(14, 16) + xorHex.substring(0, 14);
        // The rotation above moves the last byte to the front, so 0102030405060708 becomes
        // 0801020304050607; contains means the stored random need only appear within that result.
        if (shifted.contains(SharedPrefs.getString(AppConstants.KEY_NFC_RANDOM))) {
          String result = HexUtil.bytesToHex(CryptoUtil.desEncrypt(HexUtil.hexToBytes(challenge), secretBytes));
          // Characters 2 to 16 followed by 0 to 2 rotate the first result left one byte before the
          // second pass.
          String finalStep = HexUtil.bytesToHex(CryptoUtil.desEncrypt(HexUtil.hexToBytes(result.substring(2, 16) + result.substring(0, 2)), secretBytes));
          if (!TextUtils.isEmpty(finalStep)) {
            apduStep = 3;
            return HexUtil.hexToBytes("00" + finalStep.substring(0, 16) + "9000");
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return HexUtil.hexToBytes("6700");
    }

    // Read: any command containing bd at step 3. Byte 2 is compared with the token file id minus
    // its first two characters (0101 gives 01) and byte 6 sets the length; the step moves to 4
    // even on a mismatch.
    if (apduStep == 3 && apduHex.contains("bd")) {
      apduStep = 4;
      String fileId = apduHex.substring(2, 4).toLowerCase();
      if (fileId.equals(authToken.getNfcFileId().substring(2).toLowerCase())) {
        String mac = authToken.getCardSN();
        String len = apduHex.substring(10, 12);
        return HexUtil.hexToBytes("00" + HexUtil.pad(mac, HexUtil.hexToInt(len) * 2, "0") + "9000");
      }
      return HexUtil.hexToBytes("6700");
    }

    // A bare AF continuation frame returns the card serial without padding.
    if (apduStep == 4 && apduHex.equals("af")) {
      apduStep = 5;
      return HexUtil.hexToBytes("00" + authToken.getCardSN() + "9000");
    }

    // Same notification logic as the CPU path, but accepted at step 4 or 5, so the reader may skip
    // the continuation frame.
    if ((apduStep == 4 || apduStep == 5) && apduHex.startsWith("80fe000006")) {
      String macAddr = apduHex.substring(10);
      if (notifyAllowed && AppStateUtil.shouldShowReaderKeyboard(getApplicationContext())) {
        notifyAllowed = false;
        new Handler().postDelayed(this::resetNotifyAfterDesfire, 3000);
        Intent intent = new Intent(this, ReaderKeyboardActivity.class);
        intent.putExtra("MacAddress", macAddr);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      } else if (notifyAllowed) {
        AppSettings.setLastNfcTime(System.currentTimeMillis());
        AuthTokenDb.savePunchRecord(macAddr, true);
        Intent intent = new Intent(this, NfcCardSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      return HexUtil.hexToBytes("9000");
    }

    if ((apduStep == 4 || apduStep == 5) && apduHex.startsWith("80fe000000")) {
      AppSettings.setLastNfcTime(System.currentTimeMillis());
      AuthTokenDb.savePunchRecord("nfcmac", true);
      Intent intent = new Intent(this, NfcCardSuccessActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      return HexUtil.hexToBytes("9000");
    }

    return HexUtil.hexToBytes("6700");
  }

  /**
   * Same sequence as the 3DES handler, triggered by aa plus the key number, with 32-hex-character
   * randoms and BleUtil's AES routines.
   */
  private byte[] handleDesfireAesApdu(String apduHex) {
    Log.e("apduDataDesfireAES", apduHex);
    if (authToken == null) return null;

    if (apduStep == 1 && apduHex.contains("aa" + authToken.getNfcSecretKeyNum())) {
      apduStep = 2;
      String randomB = HexUtil.randomHex(32);
      SharedPrefs.putString(AppConstants.KEY_NFC_RANDOM, randomB);
      try {
        loadSecretKey();
        String secret = authToken.getNfcSecretKeyData();
        LogUtil.log("HostApdu--DesfireAES", "randomStrB: " + randomB + "- keyData :***");
        String encrypted = HexUtil.bytesToHex(BleUtil.getInitNFCDataAESEncrypt(HexUtil.hexToBytes(randomB), HexUtil.hexToBytes(secret)));
        LogUtil.log("HostApdu--DesfireAES", "andomStrB: " + encrypted);
        return HexUtil.hexToBytes("AF" + encrypted + "9000");
      } catch (Exception e) {
        e.printStackTrace();
        return HexUtil.hexToBytes("6700");
      }
    }

    // Both halves of the frame are decrypted: the second must match the stored random once rotated
    // back, and the first, random A, is rotated left one byte, encrypted, and its first 32
    // characters returned after 00.
    if (apduStep == 2 && apduHex.startsWith("af") && apduHex.length() > 2) {
      try {
        String challenge = apduHex.substring(2);
        String randomA = challenge.substring(0, 32);
        String randomB = challenge.substring(32, 64);
        byte[] secretBytes = HexUtil.hexToBytes(authToken.getNfcSecretKeyData());
        String decryptedA = HexUtil.bytesToHex(BleUtil.getNFCDataAESDecrypt(HexUtil.hexToBytes(randomA), secretBytes)).substring(0, 32);
        String decryptedB = HexUtil.bytesToHex(BleUtil.getNFCDataAESDecrypt(HexUtil.hexToBytes(randomB), secretBytes)).substring(0, 32);
        // the reader returns our random rotated left by one byte
        String shifted = decryptedB.substring(30, 32) + decryptedB.substring(0, 30);
        // Characters 30 to 32 move to the front, undoing the one-byte left rotation of a
        // 32-character value.
        if (shifted.contains(SharedPrefs.getString(AppConstants.KEY_NFC_RANDOM))) {
          String result = HexUtil.bytesToHex(BleUtil.getNFCDataAESEncrypt(HexUtil.hexToBytes(decryptedA.substring(2, 32) + decryptedA.substring(0, 2)), secretBytes));
          if (!TextUtils.isEmpty(result)) {
            apduStep = 3;
            return HexUtil.hexToBytes("00" + result.substring(0, 32) + "9000");
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return HexUtil.hexToBytes("6700");
    }

    if (apduStep == 3 && apduHex.contains("bd")) {
      apduStep = 4;
      String fileId = apduHex.substring(2, 4).toLowerCase();
      if (fileId.equals(authToken.getNfcFileId().substring(2).toLowerCase())) {
        String lockMac = authToken.getCardSN();
        String len = apduHex.substring(10, 12);
        return HexUtil.hexToBytes("00" + HexUtil.pad(lockMac, HexUtil.hexToInt(len) * 2, "0") + "9000");
      }
      return HexUtil.hexToBytes("6700");
    }

    if (apduStep == 4 && apduHex.equals("af")) {
      apduStep = 5;
      return HexUtil.hexToBytes("00" + authToken.getCardSN() + "9000");
    }

    if ((apduStep == 4 || apduStep == 5) && apduHex.startsWith("80fe000006")) {
      String macAddr = apduHex.substring(10);
      if (notifyAllowed && AppStateUtil.shouldShowReaderKeyboard(getApplicationContext())) {
        notifyAllowed = false;
        new Handler().postDelayed(this::resetNotifyAfterDesfireAes, 3000);
        Intent intent = new Intent(this, ReaderKeyboardActivity.class);
        intent.putExtra("MacAddress", macAddr);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      } else if (notifyAllowed) {
        AppSettings.setLastNfcTime(System.currentTimeMillis());
        AuthTokenDb.savePunchRecord(macAddr, true);
        Intent intent = new Intent(this, NfcCardSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      return HexUtil.hexToBytes("9000");
    }

    if ((apduStep == 4 || apduStep == 5) && apduHex.startsWith("80fe000000")) {
      AppSettings.setLastNfcTime(System.currentTimeMillis());
      AuthTokenDb.savePunchRecord("nfcmac", true);
      Intent intent = new Intent(this, NfcCardSuccessActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      return HexUtil.hexToBytes("9000");
    }

    return HexUtil.hexToBytes("6700");
  }

  /**
   * Called for each command from the reader. The launch check comes first, then select, then
   * detection of the card kind, then dispatch by the remembered cardType.
   */
  @Override
  public byte[] processCommandApdu(byte[] apduBytes, Bundle bundle) {
    // app not running: bring up the BLE side instead of answering
    if (AppSettings.isNfcLaunchEnabled() && !AppStateUtil.isAppRunning(getApplicationContext())) {
      LogUtil.log("MyHostApduService", " NFC 检测启动App ");
      AppSettings.setNfcLaunched(true);
      BleManager.getInstance().init(this);
      BleManager.getInstance().openGattServer();
      BleManager.getInstance().stopAdvertising();
      BleManager.getInstance().advertiseDefault();
      BluetoothServiceMonitor.getInstance().stop();
      BluetoothServiceMonitor.getInstance().start();
      EventReporter.report("NFC 检测启动 App");
      // The reader gets no response here; commands are answered again once the app counts as
      // running.
      return null;
    }

    String apduHex = HexUtil.bytesToHex(apduBytes).toLowerCase();
    LogUtil.log("HostApdu", "process apdu: ===============" + apduHex);

    // Reloads the current token and restarts at step 1 without touching cardType.
    if (apduHex.contains("00a4040006")) {
      authToken = TokenUtils.getCurrentToken();
      secureChannel = true;
      apduStep = 1;
      return HexUtil.hexToBytes("9000");
    }

    // Needs a token from an earlier select, and matches the key number as text, so key number 01
    // matches 0a01 anywhere in the command.
    if (authToken != null && apduHex.contains("0a" + authToken.getNfcSecretKeyNum())) {
      cardType = "DesfireCard";
      cardProtocol = "3DES";
    } else if (authToken != null && apduHex.contains("aa" + authToken.getNfcSecretKeyNum())) {
      cardType = "DesfireCard";
      cardProtocol = "AES";
    } else if (apduHex.contains("00a4000002") || apduHex.contains("0084000008")) {
      authToken = TokenUtils.getCurrentToken();
      cardType = "CPUCard";
      return handleCpuApdu(apduHex);
    }

    // Later commands go to the handler chosen earlier; without a DESFire choice they reach the CPU
    // handler.
    if ("DesfireCard".equals(cardType)) {
      return cardProtocol.equals("AES") ? handleDesfireAesApdu(apduHex) : handleDesfireApdu(apduHex);
    }

    return handleCpuApdu(apduHex);
  }

  /**
   * One of three resets, all identical, posted three seconds after the keyboard screen opens.
   */
  private void resetNotifyAfterCpu() {
    notifyAllowed = true;
  }

  private void resetNotifyAfterDesfire() {
    notifyAllowed = true;
  }

  private void resetNotifyAfterDesfireAes() {
    notifyAllowed = true;
  }

  // Derives the card key from the token when only the default all-zero key is set
  private void loadSecretKey() {
    // Derives a key only when key data, file id 0101 and key number 01 all equal the fixed values
    // checked here. Bytes 27 to 29 and 30 to 31 of the Base64-decoded access key go to
    // BleUtil.nfcKey, and the result is stored Base64-encoded. A failure, such as an access key
    // shorter than 32 bytes, is printed and leaves the key data unchanged.
    try {
      if ("00000000000000000000000000000000".equals(authToken.getNfcSecretKeyData())
          && authToken.getNfcFileId().equals("0101")
          && authToken.getNfcSecretKeyNum().equals("01")) {
        byte[] tokenBytes = Base64Codec.decode(TokenUtils.getCurrentToken().getAccessKey());
        byte[] part1 = new byte[3];
        byte[] part2 = new byte[2];
        System.arraycopy(tokenBytes, 27, part1, 0, 3);
        System.arraycopy(tokenBytes, 30, part2, 0, 2);
        byte[] secretKey = BleUtil.nfcKey(part1, part2);
        authToken.setNfcSecretKeyData(Base64Codec.encode(secretKey));
      }
      LogUtil.log("nfckey", "SecretKeyData : ***");
      LogUtil.log("nfckey", "NfcFileId:" + authToken.getNfcFileId() + "NfcSecret: " + authToken.getNfcSecretKeyNum());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * No state is cleared on deactivation, so apduStep, cardType and the stored random carry over to
   * the next contact until a select resets the step.
   */
  @Override
  public void onDeactivated(int reason) {
  }
}
