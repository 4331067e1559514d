package com.bluetooth.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.lock.BluetoothAplication;
import com.bluetooth.lock.LoadingActivity;
import com.bluetooth.lock.NfcCardSuccessActivity;
import com.bluetooth.lock.R;
import com.bluetooth.lock.ReaderKeyboardActivity;
import com.bluetooth.lock.TabFramgmentActivity;
import com.base.customView.RandomKeyboardView;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.SharedPrefs;
import app.local.TokenUtils;
import codec.HexUtil;
import config.AppConstants;
import config.AppSettings;
import db.PunchCardRecord;
import devices.CardReader;
import devices.NfcReader;
import devices.TokenData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import start.Start;

/** The NFC card emulation jobs, driven by the NFC reader stand-in with the token's NFC keys. */
@RunWith(RobolectricTestRunner.class)
public class NfcCardJobsTest {
    private static final String KEY = "00112233445566778899aabbccddeeff";
    private static final String LOCK_MAC = "a1b2c3d4e5f6";

    private AuthTokenInfo token;
    private NfcReader reader;

    /** The phone holds a token whose NFC card has file 1001, key number 02, that key and lock MAC. */
    @Before
    public void setUp() {
        token = nfcCard("1001", KEY, "02");
        reader = new NfcReader();
    }

    /** The phone is authorized with a token (as local authorization stores it) whose data describes this NFC card. */
    private static AuthTokenInfo nfcCard(String fileId, String key, String keyNo) {
        TokenData card = new TokenData("K01", 7, 0x1516171819L);
        card.nfcFileId = fileId;
        card.nfcCardKey = key;
        card.nfcKeyNumber = keyNo;
        card.nfcCardSerial = LOCK_MAC;
        return Start.authorizedBefore(card);
    }

    @Test
    public void cpuCardReadGivesTheLockMacAndThenThePunchIsStored() throws Exception {
        assertEquals(LOCK_MAC + "0000" + "9000", reader.cpuRead(HexUtil.hexToBytes(KEY), "1001", 8));

        assertEquals("9000", reader.transceive("80FE000000"));
        PunchCardRecord record = lastPunch();
        assertEquals("NFC", record.getReaderName());
        assertEquals("nfcmac", record.getReaderAddress());
        assertEquals(NfcCardSuccessActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /**
     * The app runs with a keypad card reader in range: the NFC reader asks for that reader's keypad,
     * the keypad connects to it over BLE, each key pressed reaches it, and it closes when idle.
     */
    @Test
    public void keypadRequestOpensTheReaderKeypadWhoseKeysReachTheReader() throws Exception {
        CardReader cardReader = Start.readerInRange("BR#0101", "K01", 7);
        // It opens by shake (class bits 5-7 = 4), so the BLE tab does not connect to it on its own.
        cardReader.classByte = (byte) 0x80;
        Activity disclaimer = Start.openLauncher();
        Start.answerPermissions(disclaimer);
        Start.agree(disclaimer);
        Start.follow(Start.follow(disclaimer, LoadingActivity.class, 0), TabFramgmentActivity.class, 5000);
        pass(1500);
        assertEquals(LOCK_MAC + "9000", reader.cpuRead(HexUtil.hexToBytes(KEY), "1001", 6));

        String mac = cardReader.address.replace(":", "");
        assertEquals("9000", reader.transceive("80FE000006" + mac));
        Intent intent = nextScreen();
        assertEquals(ReaderKeyboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mac.toLowerCase(), intent.getStringExtra("MacAddress"));
        Activity keypad = Robolectric.buildActivity(ReaderKeyboardActivity.class, intent).setup().visible().get();
        pass(500);
        assertTrue(cardReader.isConnected());
        TextView input = keypad.findViewById(R.id.input);
        RandomKeyboardView keys = keypad.findViewById(R.id.passwordView);
        for (int cell = 0; cell < 12; cell++) {
            tap(keys, cell);
            pass(100);
        }
        String typed = input.getText().toString();
        assertEquals(12, typed.length());
        assertTrue(typed.endsWith("#"));
        assertEquals(Collections.singletonList(typed.substring(0, 11)), cardReader.pins);

        // It counts 5 to 0 a second at a time after the last key, and closes on the next tick.
        pass(5000);
        assertTrue(!keypad.isFinishing());
        pass(2500);
        assertTrue(keypad.isFinishing());
        assertTrue(!SharedPrefs.getBoolean(AppConstants.KEY_KEYBOARD_SHOWING, false));
    }

    /** With the phone locked the keypad request is a punch at that reader, and the card is shown. */
    @Test
    public void lockedPhoneStoresTheKeypadRequestAsAPunchAndShowsTheCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        assertEquals(LOCK_MAC + "9000", reader.cpuRead(HexUtil.hexToBytes(KEY), "1001", 6));

        assertEquals("9000", reader.transceive("80FE000006C0FFEE000107"));
        PunchCardRecord record = lastPunch();
        assertEquals("NFC", record.getReaderName());
        assertEquals("c0ffee000107", record.getReaderAddress());
        assertCardShown();
    }

    @Test
    public void desfireAuthenticatesWith3desAndAesThenReadsTheFile() throws Exception {
        byte[] key = HexUtil.hexToBytes(KEY);
        assertEquals("00" + LOCK_MAC + "0000" + "9000", reader.desfireRead(false, key, "02", "01", 8));
        assertEquals("00" + LOCK_MAC + "9000", reader.transceive("AF"));

        assertEquals("00" + LOCK_MAC + "9000", reader.desfireRead(true, key, "02", "01", 6));
        assertEquals("00" + LOCK_MAC + "9000", reader.transceive("AF"));
    }

    @Test
    public void ndefReadGivesTheCardNumberAsATextRecord() {
        byte[] message = HexUtil.hexToBytes(reader.ndefRead());
        // One well-known "T" record: header, type length, payload length, "T", language "en", text.
        assertEquals((byte) 0xD1, message[0]);
        assertEquals('T', message[3]);
        String text = new String(message, 7, message.length - 7, StandardCharsets.US_ASCII);
        assertEquals(token.getCardNumber(), text);
    }

    @Test
    public void firstApduWithTheAppNotRunningStartsAdvertisingAndTheBleService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Start.bindBleService();
        SharedPrefs.putBoolean(AppConstants.KEY_NFC_LAUNCH_ENABLED, true);

        assertNull(reader.selectAid());
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        assertEquals(1, shadowOf(advertiser).getAdvertisementRequestCount());
        assertEquals(BluetoothLeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(BluetoothAplication.getInstance().getBleService());
        assertTrue(AppSettings.isRestartPending());
    }

    @Test
    public void unknownCommandsGet6700() {
        assertEquals("9000", reader.selectAid());
        assertEquals("6700", reader.transceive("00CA000000"));
        assertEquals("6700", reader.transceive("00B0000008"));
    }

    /** Each refused step answers 6700, and a session without a token gets no answer past the SELECT. */
    @Test
    public void refusedStepsAnswer6700() throws Exception {
        byte[] key = HexUtil.hexToBytes(KEY);
        byte[] wrongKey = HexUtil.hexToBytes(KEY.replace('0', '9'));
        assertEquals("6700", reader.cpuRead(wrongKey, "1001", 8));
        assertEquals("6700", reader.cpuRead(key, "1002", 8));
        assertEquals("6700", reader.desfireRead(false, wrongKey, "02", "01", 8));
        assertEquals("6700", reader.transceive("BD01000000080000"));
        assertEquals("6700", reader.desfireRead(true, wrongKey, "02", "01", 8));
        assertEquals("6700", reader.transceive("BD01000000080000"));
        // The key command is no way past the external authentication.
        assertEquals("9000", reader.selectAid());
        assertTrue(reader.transceive("0084000008").endsWith("9000"));
        assertEquals("6700", reader.transceive("80D4010000"));
        assertEquals("6700", reader.transceive("00A40000021001"));
        assertEquals("6700", reader.desfireRead(true, key, "02", "07", 8));
        // The key number is the token's: another one is no DESFire authentication.
        assertEquals("6700", reader.desfireRead(false, key, "03", "01", 8));

        token.setEnabled(false);
        AuthTokenDb.updateAuthToken(token);
        assertEquals("9000", reader.selectAid());
        assertNull(reader.transceive("0084000008"));
    }

    /**
     * A card still on the default configuration (all-zero key, file 0101, key number 01) uses the
     * key derived by nfcKey from the token's bytes 27-29 and 30-31.
     */
    @Test
    public void defaultCardUsesTheKeyDerivedFromTheToken() throws Exception {
        TokenUtils.removeTokenRecord(token);
        token = nfcCard("0101", "00000000000000000000000000000000", "01");
        byte[] data = Base64Codec.decode(token.getAccessKey());
        byte[] derived = BleUtil.nfcKey(Arrays.copyOfRange(data, 27, 30), Arrays.copyOfRange(data, 30, 32));
        assertEquals(16, derived.length);

        assertEquals("6700", reader.cpuRead(new byte[16], "0101", 6));
        assertEquals(LOCK_MAC + "9000", reader.cpuRead(derived, "0101", 6));
        assertEquals("00" + LOCK_MAC + "9000", reader.desfireRead(true, derived, "01", "01", 6));
    }

    private static PunchCardRecord lastPunch() {
        List<PunchCardRecord> records = AuthTokenDb.listPunchRecords();
        assertTrue(!records.isEmpty());
        return records.get(0);
    }

    private static Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Time passes (real time, for the app's timers) with the radio and the main thread running. */
    public static void pass(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Start.idle(20);
        }
    }

    /** A user's tap on a cell (row by row, 0-11) of the keypad. */
    private static void tap(View keys, int cell) {
        float x = (cell % 3 + 0.5f) * keys.getWidth() / 3;
        float y = (cell / 3 + 0.5f) * keys.getHeight() / 4;
        keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The success screen that the service started shows the token's card number in decimal. */
    private void assertCardShown() {
        Intent intent = nextScreen();
        assertEquals(NfcCardSuccessActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(NfcCardSuccessActivity.class, intent).setup().get();
        TextView cardId = screen.findViewById(R.id.tv_card_id);
        assertEquals(new BigInteger(token.getCardNumber(), 16).toString(), cardId.getText().toString());
    }
}
