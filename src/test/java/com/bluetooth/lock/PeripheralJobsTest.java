/*
 * Exercises the phone acting as a BLE peripheral: the QR tab's time code, the advertisement bytes
 * it sends, and the punches and calibrations answered by a simulated PhoneReader. It also covers
 * the calibration screens reached from Advanced settings. Each test starts from a phone authorized
 * before, walks the launcher to the main screen and brings a reader into range by polling the
 * service's device list. It then drives the reader's protocol calls and checks started activities,
 * dialogs, stored preferences and advertisement bytes. QR images are decoded with ZXing and
 * decrypted with the token's QR key to compare the times they carry. After each test the dialogs
 * are dismissed and the BLE service is destroyed, so the next test scans afresh.
 */
package com.bluetooth.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import app.bluetooth.advertise.GattAdvertiseDataUtil;
import app.bluetooth.advertise.HexUtils;
import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.DeviceTimeUtil;
import app.local.SharedPrefs;
import app.local.TokenUtils;
import common.DateParser;
import config.AppConstants;
import dialog.DialogUtil;
import config.AppSettings;
import devices.PhoneReader;
import lecho.lib.hellocharts.view.LineChartView;
import model.ReaderState;
import start.Start;
import timeserver.TimeServer;
import util.ActivityUtil;

/** The phone as BLE peripheral: the QR tab, the advertised punch and the calibration screens. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralJobsTest {

    /** The app ends: its dialogs close and Android ends its service (its scan stops, so the next start scans afresh). */
    @After
    public void endApp() {
        // Open dialogs would otherwise stay the latest dialog and be read by the next test's
        // checks.
        DialogUtil.dismissAll();
        // A test that never bound the service has none to end.
        if (BluetoothAplication.getInstance().getBleService() != null) {
            BluetoothAplication.getInstance().getBleService().onDestroy();
        }
    }

    @Test
    public void qrTabDrawsTheTokenCodeAndTheBleTabAdvertisesDefaultAgain() throws Exception {
        Start.authorizedBefore();
        // A refresh time of 3 gives the three-second redraw interval checked below.
        ActivityUtil.setRefreshTime(3);
        Activity main = mainScreen();
        assertTrue(Start.showQrTab(main));
        // On the QR tab the service works in mode 2 and the advertisement's byte 2 is 2; the BLE
        // tab returns both to 1 and 0 at the end of this test.
        assertEquals(2, BluetoothAplication.getInstance().getBleService().getWorkMode());
        assertEquals(2, PhoneReader.phoneAdvertisement()[2]);
        String phoneTime = ((TextView) main.findViewById(R.id.tv_date_phone)).getText().toString();
        // Only the part of the format string before its first placeholder is fixed, so only that
        // prefix is compared.
        assertTrue(phoneTime, phoneTime.startsWith(main.getString(R.string.text_phone_time).split("%")[0]));
        assertTrue(((TextView) main.findViewById(R.id.tv_date_network)).getText().toString()
                .startsWith(main.getString(R.string.text_network_time)));

        // The QR text is the native frame of the phone's time code, keyed by the token's QR key.
        ImageView image = main.findViewById(R.id.img_show_QRcode);
        // Without a network time the tick draws through the app's worker thread, then the main thread.
        BleReaderJobsTest.waitFor(() -> qrBitmap(image) != null);
        byte[] qr = qrBytes(image);
        // The QR text has 3 leading and 2 trailing bytes around an encrypted body. For a 21-byte
        // code the body is bytes 3 to 18 and its length 21 - 5 = 16.
        byte[] plain = BleUtil.aes128Decrypt(qr.length - 5, Arrays.copyOfRange(qr, 3, qr.length - 2),
                Base64Codec.hexToBytes(TokenUtils.getCurrentToken().getTonkenQrcodeData()));
        // Leading label characters are stripped, leaving the shown time's digits and separators.
        assertQrHourNear(phoneTime.replaceAll("^[^0-9]*", ""), plain);

        // Redrawn on its 3 s interval, and on a tap.
        image.setImageBitmap(null);
        Thread.sleep(3200);
        BleReaderJobsTest.waitFor(() -> qrBitmap(image) != null);
        image.setImageBitmap(null);
        image.performClick();
        Start.idle(100);
        assertNotNull(qrBitmap(image));

        main.findViewById(R.id.img_icon_ble).performClick();
        Start.idle(100);
        assertEquals(1, BluetoothAplication.getInstance().getBleService().getWorkMode());
        // The BLE tab sets the advertisement's byte 2 back to 0.
        assertEquals(0, PhoneReader.phoneAdvertisement()[2]);
    }

    @Test
    public void withANetworkTimeTheQrTabShowsDrawsAndAdvertisesIt() throws Exception {
        Start.authorizedBefore();
        AppSettings.saveNetworkTime("2026-01-02 03:04:05");
        Activity main = mainScreen();
        assertTrue(Start.showQrTab(main));
        assertEquals(main.getString(R.string.text_network_time) + "2026-01-02 03:04:05",
                ((TextView) main.findViewById(R.id.tv_date_network)).getText().toString());
        // A tap draws and advertises at once.
        main.findViewById(R.id.img_show_QRcode).performClick();
        Start.idle(0);
        byte[] qr = qrBytes(main.findViewById(R.id.img_show_QRcode));
        byte[] plain = BleUtil.aes128Decrypt(qr.length - 5, Arrays.copyOfRange(qr, 3, qr.length - 2),
                Base64Codec.hexToBytes(TokenUtils.getCurrentToken().getTonkenQrcodeData()));
        // The first seven plaintext bytes are the network time in BCD, two digits a byte:
        // 2026-01-02 03:04:05 gives 0x20 0x26 0x01 0x02 0x03 0x04 0x05.
        assertArrayEquals(new byte[]{0x20, 0x26, 0x01, 0x02, 0x03, 0x04, 0x05}, Arrays.copyOf(plain, 7));
        // The advertised code is the last six bytes of the network time's text.
        assertArrayEquals(":04:05".getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(PhoneReader.phoneAdvertisement(), 7, 13));
    }

    @Test
    public void theTimeServersTimeReachesBothQrScreensAndWithoutNetworkIsNotAvailable() throws Exception {
        Start.authorizedBefore();
        // The time server's clock runs 9,000,000 ms (2 h 30 min) ahead of the phone's.
        TimeServer server = Start.timeServerInReach();
        try {
            Activity main = mainScreen();
            assertTrue(Start.showQrTab(main));
            // The QR tab shows the stand-in's time, 2 h 30 min ahead of the phone's, and its QR carries it.
            TextView network = main.findViewById(R.id.tv_date_network);
            String label = main.getString(R.string.text_network_time);
            String shown = network.getText().toString().substring(label.length());
            // The shown network time must be within 3 s of phone time plus 9,000,000 ms.
            assertEquals(System.currentTimeMillis() + 9_000_000L, DateParser.parse(shown).getTime(), 3000);
            main.findViewById(R.id.img_show_QRcode).performClick();
            Start.idle(0);
            byte[] qr = qrBytes(main.findViewById(R.id.img_show_QRcode));
            byte[] plain = BleUtil.aes128Decrypt(qr.length - 5, Arrays.copyOfRange(qr, 3, qr.length - 2),
                    Base64Codec.hexToBytes(TokenUtils.getCurrentToken().getTonkenQrcodeData()));
            assertQrHourNear(shown, plain);

            // The reader-time QR is drawn from it, and redrawn each second.
            Activity readerTime = Robolectric.buildActivity(QrcodeSetReaderTimeActivity.class).setup().get();
            Thread.sleep(1200);
            Start.idle(1000);
            byte[] first = ReaderToolsJobsTest.qrPayload(readerTime, R.id.img_qrcode_time);
            // Payload bytes 6 to 10 are the first five bytes of the shown time as decimalToBytes
            // gives them.
            assertArrayEquals(Arrays.copyOf(HexUtils.decimalToBytes(shown), 5), Arrays.copyOfRange(first, 6, 11));
            Thread.sleep(1200);
            Start.idle(1000);
            // A second later the payload has changed, so the reader-time QR is rebuilt every
            // second.
            assertFalse(Arrays.equals(first, ReaderToolsJobsTest.qrPayload(readerTime, R.id.img_qrcode_time)));

            CloudTokenJobsTest.network(false);
            Thread.sleep(1200);
            Start.idle(1000);
            // Without a network the label keeps its prefix and shows busy_network in place of a
            // time.
            assertEquals(label + main.getString(R.string.busy_network), network.getText().toString());
        } finally {
            server.stop();
            BluetoothAplication.setNetworkTime(""); // its timer would go on storing the time into the next test's phone
        }
    }

    @Test
    public void afterARestoreTheMainScreenShowsEachTabAlone() throws Exception {
        Start.authorizedBefore();
        mainScreen();
        ActivityController<TabFramgmentActivity> controller = Robolectric.buildActivity(TabFramgmentActivity.class).setup();
        // Recreating the same controller goes through the restore path; the restored screen must
        // show the BLE tab's prompt and, after switching, only the QR tab.
        controller.recreate();
        Start.idle(1000);
        Activity main = controller.get();
        assertTrue(main.findViewById(R.id.text_dsc1).isShown());
        assertTrue(Start.showQrTab(main));
        assertFalse(main.findViewById(R.id.text_dsc1).isShown());
        BleReaderJobsTest.waitFor(() -> qrBitmap(main.findViewById(R.id.img_show_QRcode)) != null);
    }

    @Test
    public void aTokenClearedWhileTheQrTabShowsLeavesTheBleTabInItsMode() throws Exception {
        Start.authorizedBefore();
        Activity main = mainScreen();
        assertTrue(Start.showQrTab(main));
        // All tokens are deleted while the QR tab shows; leaving settings returns to a main screen
        // that must show the BLE tab's prompt and the service back in mode 1.
        AuthTokenDb.authTokenDao.deleteAll();
        Start.back(Start.openSettings(main), main);
        assertTrue(main.findViewById(R.id.text_dsc1).isShown());
        assertFalse(main.findViewById(R.id.img_show_QRcode).isShown());
        assertEquals(1, BluetoothAplication.getInstance().getBleService().getWorkMode());
    }

    @Test
    public void aDeactivatedOrOutdatedTokenShowsItsPromptAndNoQr() throws Exception {
        Start.authorizedBefore();
        AuthTokenInfo token = TokenUtils.getCurrentToken();
        // A deactivated token shows token_deactivate_prompt and no QR bitmap.
        token.setTokenDeactivate(true);
        AuthTokenDb.updateAuthToken(token);
        Activity main = mainScreen();
        assertTrue(Start.showQrTab(main));
        TextView prompt = main.findViewById(R.id.tv_token_deactivate_prompt);
        assertEquals(main.getString(R.string.token_deactivate_prompt), prompt.getText().toString());
        assertNull(qrBitmap(main.findViewById(R.id.img_show_QRcode)));

        token.setTokenDeactivate(false);
        // Reactivated but last updated long before its 7 allowed offline days, so a tap shows
        // token_upgrade_prompt and still no QR.
        token.setDeviceLastUpdateTime("2020-01-01 00:00:00");
        token.setAllowOfflineDays(7);
        AuthTokenDb.updateAuthToken(token);
        main.findViewById(R.id.img_show_QRcode).performClick();
        Start.idle(100);
        assertEquals(main.getString(R.string.token_upgrade_prompt), prompt.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertNull(qrBitmap(main.findViewById(R.id.img_show_QRcode)));
    }

    @Test
    public void aReaderConnectingToThePhonePunchesWithItsAntiPassback() throws Exception {
        Start.authorizedBefore();
        Activity main = mainScreen();
        BluetoothLeService service = BluetoothAplication.getInstance().getBleService();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:55", "Gate", -50), service);

        // The phone advertises its swipe data with the token number; the reader connects and asks.
        byte[] card = Base64Codec.hexToBytes(TokenUtils.getCardNumber());
        // Advertisement bytes 3 to 7 carry the token's card number, and bytes 2 to 6 of the
        // reader's start answer carry it again.
        assertArrayEquals(card, Arrays.copyOfRange(PhoneReader.phoneAdvertisement(), 3, 8));
        assertTrue(reader.connect());
        byte[] random = reader.start();
        assertArrayEquals(card, Arrays.copyOfRange(random, 2, 7));
        byte[] info = reader.requestInfo((byte) 4);
        // The fifth byte of the info answer is the current year modulo 100.
        assertArrayEquals(new byte[]{0x41, 8, 4, 6, (byte) (Calendar.getInstance().get(Calendar.YEAR) % 100)},
                Arrays.copyOf(info, 5));
        // The punch is answered with 0x44, after which status(1) gets no answer.
        assertEquals(0x44, reader.punched(1, 0, 30)[0]);
        assertNull(reader.status(1));
        Start.idle(200);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PunchCardSuccessActivity.class.getName(), started.getComponent().getClassName());
        // Stored punch records name the reader with a BR# prefix.
        assertEquals("BR#Gate", AuthTokenDb.listPunchRecords().get(0).getReaderName());
        ReaderState state = service.findDeviceByAddress(reader.address);
        // The punch's third argument, 30, becomes the reader's cooldown; after about 200 ms of
        // idle more than 25 of it is left.
        assertEquals(30, state.cooldown);
        assertTrue(state.cooldownLeft > 25);
        assertEquals(2, BleUtil.getStoredCounter());
    }

    @Test
    public void aReaderAskingForAPinGetsTheKeyFromThePunchKeypad() throws Exception {
        Start.authorizedBefore();
        Activity main = mainScreen();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:5D", "Safe", -50), BluetoothAplication.getInstance().getBleService());
        assertTrue(reader.connect());
        reader.start();
        // A second argument of 1 makes the phone ask for a key, so the punch keypad dialog opens.
        reader.punched(1, 1, 30);
        Start.idle(200);
        AlertDialog keypad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_punch_keyboard), shadowOf(keypad).getTitle().toString());
        button(keypad.getWindow().getDecorView(), "5").performClick();
        // Pressing "5" sends a block beginning 1, 1, 53, where 53 is the ASCII code of '5'.
        assertArrayEquals(new byte[]{1, 1, 53}, Arrays.copyOf(reader.notification(), 3));
        // The key goes out encrypted only: no log line holds its plain block.
        String plain = BleUtil.toHexString(reader.notification());
        // The plain notification's hex must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(plain)));
        // With the key given, a normal punch then opens the success screen.
        reader.punched(1, 0, 30);
        Start.idle(200);
        assertEquals(PunchCardSuccessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    static View button(View view, String text) {
        // Searches the view tree depth first and returns the first Button with exactly that text,
        // or null if there is none.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aReaderRefusingThePunchShowsItsCode() throws Exception {
        Start.authorizedBefore();
        Activity main = mainScreen();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:56", "Door", -50), BluetoothAplication.getInstance().getBleService());
        assertTrue(reader.connect());
        reader.start();
        // A refusal with code 4 is answered 0x00, opens the fail screen with that message and
        // stores no punch record.
        assertEquals(0x00, reader.refused(4)[0]);
        Start.idle(200);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PunchCardFailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(main.getString(2131820672), started.getStringExtra("ERR_MSG"));
        assertTrue(AuthTokenDb.listPunchRecords().isEmpty());
    }

    @Test
    public void aTokenPastItsEndTimeRefusesTheReadersConnection() throws Exception {
        Start.authorizedBefore();
        AuthTokenInfo token = TokenUtils.getCurrentToken();
        token.setHasTokenEndTimeUnlimited(true);
        // An end time in the past, with its end-time flag set, makes the phone refuse the reader's
        // connection and open the fail screen.
        token.setTokenEndTime("2020-01-01 00:00:00");
        AuthTokenDb.updateAuthToken(token);
        Activity main = mainScreen();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:5E", "Gate", -50), BluetoothAplication.getInstance().getBleService());
        assertFalse(reader.connect());
        Start.idle(200);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PunchCardFailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(main.getString(2131820983), started.getStringExtra("ERR_MSG"));
    }

    @Test
    public void showToGoCalibrationIsAnsweredByTheReaderAndReachesTheService() throws Exception {
        Start.authorizedBefore();
        mainScreen();
        BluetoothLeService service = BluetoothAplication.getInstance().getBleService();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:57", "Hall", -50), service);
        Activity screen = fromAdvanced(R.id.rl_set_show_to_go, SetShowToGoActivity.class);
        // The reader is held at -50 so that the screen has an average to calibrate against.
        signal(reader, -50);
        screen.findViewById(R.id.circle_review).performClick();
        // The threshold is stored under the key that the service reads for this reader's class.
        assertEquals(AppConstants.KEY_RSSI_NORMAL, service.getCardProtocol());
        // The stored threshold is 50, the magnitude of the -50 signal.
        assertEquals(50, SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_NORMAL, 0));

        // The phone advertises calibration for this reader; the reader connects and answers.
        byte[] advertised = PhoneReader.phoneAdvertisement();
        // During calibration the advertisement's byte 2 is 3, and bytes 8 to 13 carry the reader's
        // address C0:11:22:33:44:57.
        assertEquals(3, advertised[2]);
        assertArrayEquals(Base64Codec.hexToBytes("C01122334457"), Arrays.copyOfRange(advertised, 8, 14));
        assertTrue(reader.connect());
        reader.start();
        // The reader's -45 answer is acknowledged with 0x43 and stored as the calibration value,
        // which becomes byte 8 of the swipe data.
        assertEquals(0x43, reader.calibrated(-45)[0]);
        confirm(screen, R.string.adjust_signal_success);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // The reader's measurement goes into the phone's swipe advertisement.
        assertEquals(-45, AppSettings.getRssiCalibValue());
        assertEquals(-45, GattAdvertiseDataUtil.buildSwipeData()[8]);
    }

    @Test
    public void afterTheShowToGoScreenClosesAnAdvertisedPunchReachesTheMainTabAgain() throws Exception {
        Start.authorizedBefore();
        Activity main = mainScreen();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:5C", "Gym", -50), BluetoothAplication.getInstance().getBleService());
        // The screen is opened and destroyed without calibrating; a punch afterwards must still
        // reach the main screen.
        Robolectric.buildActivity(SetShowToGoActivity.class).setup().pause().stop().destroy();
        assertTrue(reader.connect());
        reader.start();
        reader.punched(1, 0, 10);
        Start.idle(200);
        assertEquals(PunchCardSuccessActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signalCalibrationChartsTheReaderAndItsOffsetReachesTheService() throws Exception {
        Start.authorizedBefore();
        mainScreen();
        BluetoothLeService service = BluetoothAplication.getInstance().getBleService();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:58", "Lift", -50), service);
        Activity screen = fromAdvanced(R.id.rl_set_rssi, SetRssiActivity.class);
        // The reader is held at -62 while the chart collects samples.
        signal(reader, -62);
        assertEquals("BR#Lift", ((TextView) screen.findViewById(R.id.tv_set_reader_name)).getText().toString());
        assertFalse(((LineChartView) screen.findViewById(R.id.lineChartView)).getLineChartData().getLines().get(0).getValues().isEmpty());
        // The offset brings the average shown ("-60 ; (...)") to the reference level of its class (-59).
        String shown = ((TextView) screen.findViewById(R.id.tv_set_averagerssi_data)).getText().toString();
        // The offset is the average's magnitude minus the reference 59, so an average of -60 gives
        // 60 - 59 = 1.
        int offset = Math.abs(Integer.parseInt(shown.split(" ")[0])) - 59;
        screen.findViewById(R.id.progressView).performClick();
        assertEquals(offset, SharedPrefs.getIntDefault(AppConstants.KEY_OFFSET_NORMAL, 0));
        assertTrue(reader.connect());
        reader.start();
        reader.calibrated(-48);
        confirm(screen, R.string.set_rssi_cal_succ);
        assertEquals(1, shadowOf(screen).getResultCode());

        // A reader seen after the calibration is measured with the offset.
        PhoneReader other = inRange(new PhoneReader("C0:11:22:33:44:59", "Exit", -50), service);
        // A reader at -50 is then averaged at -50 plus the offset.
        assertEquals(-50 + offset, service.findDeviceByAddress(other.address).getAverageRssi());
    }

    @Test
    public void signalCalibrationResetsItsOffsetsOnConfirmation() throws Exception {
        Start.authorizedBefore();
        // The far offset and the calibration value are set to nonzero values first, so the reset
        // can be seen.
        SharedPrefs.putInt(AppConstants.SET_OFF_RSSI_FAR, 7);
        AppSettings.setRssiCalibValue((byte) -40);
        mainScreen();
        Activity screen = fromAdvanced(R.id.rl_set_rssi, SetRssiActivity.class);
        screen.findViewById(R.id.title_right_text).performClick();
        confirm(screen, R.string.reset_offset_confirm);
        // The default of 7 would show if the key were absent; reading 0 shows that the reset
        // stored 0.
        assertEquals(0, SharedPrefs.getIntDefault(AppConstants.KEY_OFFSET_NORMAL, 7));
        assertEquals(0, AppSettings.getRssiCalibValue());
        assertEquals(screen.getString(R.string.set_show_togo_value, 0),
                ((TextView) screen.findViewById(R.id.tv_set_showtogo_value)).getText().toString());
    }

    @Test
    public void readerRssiCalibrationWithoutAnAnswerTimesOutAfterTwentySeconds() throws Exception {
        Start.authorizedBefore();
        mainScreen();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:5A", "Yard", -50), BluetoothAplication.getInstance().getBleService());
        Activity screen = fromAdvanced(R.id.rl_reader_rssi_calibration_set, SetReaderRssiCalibrationActivity.class);
        signal(reader, -50);
        screen.findViewById(R.id.start_btn).performClick();
        // Starting the calibration advertises with byte 2 set to 3.
        assertEquals(3, PhoneReader.phoneAdvertisement()[2]);
        Start.idle(19000);
        // Nineteen seconds in, the waiting dialog still shows; one more second brings the timeout
        // message.
        assertEquals(screen.getString(R.string.set_something), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Start.idle(1000);
        assertEquals(screen.getString(R.string.activity_common_cmd_timeout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the timeout the phone stops advertising, and the screen stays open.
        assertNull(PhoneReader.phoneAdvertisement());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void readerRssiCalibrationAnsweredShowsItsResultAndReturns() throws Exception {
        Start.authorizedBefore();
        mainScreen();
        PhoneReader reader = inRange(new PhoneReader("C0:11:22:33:44:5B", "Dock", -50), BluetoothAplication.getInstance().getBleService());
        Activity screen = fromAdvanced(R.id.rl_reader_rssi_calibration_set, SetReaderRssiCalibrationActivity.class);
        signal(reader, -50);
        screen.findViewById(R.id.start_btn).performClick();
        assertTrue(reader.connect());
        reader.start();
        reader.calibrated(-52);
        confirm(screen, R.string.set_rssi_cal_succ);
        assertEquals(1, shadowOf(screen).getResultCode());
        // Idling 21 s, past the 20-second timeout, shows no dialog, so the reader's answer
        // cancelled the timer.
        Start.idle(21000);
        // The answer cancelled the timeout.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withPowerSaveOnTheMainTabCircleShowsThePowerImage() throws Exception {
        Start.authorizedBefore();
        mainScreen();
        // The settings switch turns power save on; the main screen opened next shows it.
        BluetoothAplication.getInstance().getBleService().setPowerSaveEnabled(true);
        try {
            Activity main = Robolectric.buildActivity(TabFramgmentActivity.class).setup().get();
            Start.idle(0);
            SectorProgressView circle = main.findViewById(R.id.centerImage);
            // The circle is drawn into a bitmap of its layout size. One pixel, at half the width
            // and a quarter of the height, is compared with the power image's pixel at the same
            // relative spot.
            Bitmap drawn = Bitmap.createBitmap(circle.getLayoutParams().width, circle.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            circle.draw(new Canvas(drawn));
            Bitmap power = BitmapFactory.decodeResource(main.getResources(), R.mipmap.ic_circle_power);
            assertEquals(power.getPixel(power.getWidth() / 2, power.getHeight() / 4), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 4));
        } finally {
            // Power save is switched off again even if a check fails, so the next test does not
            // start with it on.
            BluetoothAplication.getInstance().getBleService().setPowerSaveEnabled(false);
        }
    }

    /** Settings > Advanced, then its row: the screen that the row starts. */
    static Activity fromAdvanced(int row, Class<? extends Activity> screen) {
        Activity advanced = Robolectric.buildActivity(AdvanceSettingActivity.class).setup().get();
        advanced.findViewById(row).performClick();
        // The row must start exactly the expected screen; that screen is then built from the same
        // intent.
        Intent intent = shadowOf(advanced).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        Start.idle(0);
        return opened;
    }

    /** The reader is seen at that RSSI for a while, so the screen shows its average. */
    static void signal(PhoneReader reader, int rssi) throws InterruptedException {
        reader.rssi = rssi;
        // Ten rounds of 100 ms sleep and 200 ms idle give the scan about a second of readings at
        // this RSSI.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            Start.idle(200);
        }
    }

    /** The dialog shows that message; its OK button is pressed. */
    static void confirm(Activity screen, int message) {
        Start.idle(0);
        // Fails unless the latest dialog is showing that exact message; OK is then pressed and its
        // work idled through.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle(0);
    }

    /** The reader advertises until the phone's service lists it. */
    static PhoneReader inRange(PhoneReader reader, BluetoothLeService service) throws InterruptedException {
        reader.comeInRange();
        // Polls up to 50 times at 100 ms, about 5 s, then fails if the service still has not
        // listed the reader.
        for (int i = 0; i < 50 && service.findDeviceByAddress(reader.address) == null; i++) {
            Thread.sleep(100);
            Start.idle(200);
        }
        assertNotNull(service.findDeviceByAddress(reader.address));
        return reader;
    }

    /** From the launcher to the main screen, as the README start goes. */
    static Activity mainScreen() throws Exception {
        Activity disclaimer = Start.openLauncher();
        Start.answerPermissions(disclaimer);
        Start.agree(disclaimer);
        Activity loading = Start.follow(disclaimer, LoadingActivity.class, 0);
        // Up to 5000 ms for the splash to move on to the main screen.
        return Start.follow(loading, TabFramgmentActivity.class, 5000);
    }

    static Bitmap qrBitmap(ImageView image) {
        // Null when nothing is drawn; otherwise the drawable is taken to be a BitmapDrawable.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * The QR's time to the hour (its first 5 BCD bytes, yyyyMMddHH) is the shown time's or the
     * next one's: the text is set on a tick, the QR drawn on another, and an hour may turn between.
     */
    static void assertQrHourNear(String shownTime, byte[] plain) throws Exception {
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.US);
        // The first ten characters of the time's code form yyyyMMddHH; the QR's first five bytes
        // as hex give the same ten digits.
        long shown = hour.parse(DeviceTimeUtil.formatCode(shownTime).substring(0, 10)).getTime();
        // A tolerance of 3,600,000 ms allows exactly the one-hour step that can fall between the
        // two ticks.
        assertEquals(shown, hour.parse(Base64Codec.bytesToHex(Arrays.copyOf(plain, 5))).getTime(), 3_600_000);
    }

    /** The bytes of the QR code the image shows (ISO-8859-1 text, one byte a character). */
    static byte[] qrBytes(ImageView image) throws Exception {
        Bitmap bitmap = qrBitmap(image);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // ISO-8859-1 maps each character to one byte, so binary QR content comes back unchanged.
        hints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
        // PURE_BARCODE fits here because the bitmap is the bare generated code with no
        // surroundings.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                hints).getText();
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
