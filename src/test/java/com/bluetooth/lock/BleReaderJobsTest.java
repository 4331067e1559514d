/*
 * Runs the app's BLE reader flows under Robolectric against simulated card readers, starting from
 * the launcher and driving the main tab, its dialogs and its follow-up screens. Each test seeds an
 * authorized token through Start, puts one or more readers in range, calls startApp, then polls
 * with waitFor or awaitScreen while idling the main looper, because the scanning and reader
 * exchanges finish asynchronously. Assertions check what each reader recorded (frames, cards read,
 * PINs), which screen opened, the stored punch records and the log. The main field is shared
 * state: startApp sets it, and the lambdas and helpers read it afterwards.
 */
package com.bluetooth.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.local.AuthTokenDb;
import app.local.TokenUtils;
import db.PunchCardRecord;
import devices.CardReader;
import devices.TokenData;
import start.Start;

/** The BLE reader jobs of the main tab and the BLE service, against the card reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleReaderJobsTest {

    /** The card number of Start.authorizedBefore's token. */
    private static final byte[] CARD = {0x15, 0x16, 0x17, 0x18, 0x19};
    /** Shake-to-open only: the service shows it but does not swipe by itself. */
    private static final byte SHAKE_ONLY = (byte) 0x80;

    /**
     * Stays null until startApp runs, so any test that reads it must call startApp first.
     */
    private Activity main;

    /** Each test is a fresh process. */
    private Activity startApp() throws Exception {
        // Walks the real start path, disclaimer then permissions then agreement, so the main tab
        // opens in the state a user would see after launch.
        Activity disclaimer = Start.openLauncher();
        Start.answerPermissions(disclaimer);
        Start.agree(disclaimer);
        Activity loading = Start.follow(disclaimer, LoadingActivity.class, 0);
        // The loading screen is left for the tab activity, and the activity returned here is the
        // one every later lookup by id uses.
        main = Start.follow(loading, TabFramgmentActivity.class, 5000);
        return main;
    }

    /**
     * Builds a reader that reports RSSI -50, so a test can make one reader the strongest by
     * raising its rssi, as the proximity test does with -40.
     */
    private static CardReader reader(String name, String corporateKey, int endUserKey, byte classByte) {
        // The address ends with the last two characters of the name, so BR#0101 gives a final
        // octet of 01 and readers with different suffixes get different addresses.
        CardReader reader = new CardReader("C0:FF:EE:00:00:" + name.substring(name.length() - 2), name, corporateKey, endUserKey, -50);
        reader.classByte = classByte;
        // Readers made before startApp are already in range when the app starts scanning, and the
        // notification test makes one after start to show the change.
        reader.comeInRange();
        return reader;
    }

    /** Waits (running the main looper) until from starts an activity of cls; returns that screen, created. */
    private Activity awaitScreen(Activity from, Class<? extends Activity> cls) throws InterruptedException {
        // Gives up after 10 seconds, polling every 50 ms and running the main looper between
        // checks so posted UI work and activity starts can happen.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Robolectric pops each started intent off the queue, so any intent for another class
            // is dropped and will not be seen by a later call.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                // Robolectric records the intent without creating the screen, so the matching
                // activity is built from that same intent and set up here, letting its views be
                // read.
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
            Thread.sleep(50);
            Start.idle(50);
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /**
     * Checks the condition before any sleep, so a condition that already holds returns at once,
     * and throws after 10 seconds of false results.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            Start.idle(50);
        }
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void proximityShowsTheReaderAndTheChooserListsThree() throws Exception {
        Start.authorizedBefore();
        CardReader nearest = reader("BR#0101", "K01", 7, SHAKE_ONLY);
        nearest.rssi = -40;
        CardReader second = reader("BR#0102", "K01", 7, SHAKE_ONLY);
        CardReader third = reader("BR#0103", "K01", 7, SHAKE_ONLY);
        startApp();

        // The third reader slot only becomes visible once three readers are listed, which the test
        // uses as its signal that the scan has finished.
        waitFor(() -> main.findViewById(R.id.lyt_multi_reader3).getVisibility() == View.VISIBLE);
        assertEquals("0101 " + main.getString(R.string.reader_found_suffix), text(main, R.id.text_dsc1));
        assertEquals("2.5 " + main.getString(R.string.label_distance_unit), text(main, R.id.multi_notice));
        // Waits for the centre progress view to report a percentage above zero, after the nearest
        // reader's label and distance have been checked.
        waitFor(() -> ((SectorProgressView) main.findViewById(R.id.centerImage)).getPercent() > 0);
        assertEquals(new HashSet<>(Arrays.asList("0101", "0102", "0103")), new HashSet<>(Arrays.asList(
                text(main, R.id.multi_reader1), text(main, R.id.multi_reader2), text(main, R.id.multi_reader3))));
        // Nothing was opened: the readers only ask to be shaken.
        assertTrue(nearest.received.isEmpty() && second.received.isEmpty() && third.received.isEmpty());

        // A reader slot opens that reader.
        main.findViewById(R.id.lyt_multi_reader3).performClick();
        awaitScreen(main, PunchCardSuccessActivity.class);
        // The slot order is not fixed, so the reader behind slot three is found from its label,
        // and any label other than 0102 or 0103 falls back to the nearest reader.
        CardReader punched = text(main, R.id.multi_reader3).equals("0102") ? second : text(main, R.id.multi_reader3).equals("0103") ? third : nearest;
        assertArrayEquals(CARD, punched.cardsRead.get(0));
    }

    @Test
    public void automaticSwipeOpensTheDoorAndStoresThePunch() throws Exception {
        Start.authorizedBefore();
        CardReader reader = reader("BR#0101", "K01", 7, (byte) 0x60);
        startApp();

        // A 0x60 class byte needs no tap here: the success screen appears by itself after
        // startApp.
        Activity success = awaitScreen(main, PunchCardSuccessActivity.class);
        assertEquals("0101 " + success.getString(R.string.msg_user_info_punch), text(success, R.id.card_id));
        assertEquals(1, reader.cardsRead.size());
        assertArrayEquals(CARD, reader.cardsRead.get(0));
        // The reader got the read request, then the access key in A0 frames.
        assertEquals(0x62, reader.frames.get(0)[2]);
        // The second frame starts with A0, which the comment above ties to the access key, so the
        // key follows the first frame.
        assertEquals((byte) 0xA0, reader.frames.get(1)[0]);
        List<PunchCardRecord> records = AuthTokenDb.listPunchRecords();
        assertEquals(1, records.size());
        assertEquals(reader.address, records.get(0).getReaderAddress());
        assertEquals("BR#0101", records.get(0).getReaderName());
        // Neither the card number nor the token's keys reach the log.
        AuthTokenInfo token = TokenUtils.getCurrentToken();
        for (String secret : new String[]{token.getCardNumber(), token.getCorporateKey(), token.getEndUserKey()}) {
            // A secret counts as leaked only if some log message contains it right after a colon
            // and a space, and each value is named in the failure message.
            assertTrue(secret, ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(": " + secret)));
        }
    }

    /** A show-to-go reader that opened is not opened again while the phone stays close, even after its cooldown. */
    @Test
    public void aShowToGoReaderOpensOnceWhileThePhoneStaysClose() throws Exception {
        Start.authorizedBefore();
        CardReader reader = reader("BR#0102", "K01", 7, (byte) 0x20);
        reader.firmware = 21;
        startApp();
        awaitScreen(main, PunchCardSuccessActivity.class);
        BluetoothLeService service = BluetoothAplication.getInstance().getBleService();
        // With the cooldown set to zero, only the phone staying close can hold back a second read
        // during the following 6000 ms.
        service.findDeviceByAddress(reader.address).cooldownLeft = 0;
        com.bluetooth.nfc.NfcCardJobsTest.pass(6000);
        assertEquals(1, reader.cardsRead.size());
    }

    /** A reader older than firmware 20 gets the fixed first command, answers with its 20-byte frame, and reads the key. */
    @Test
    public void anOlderReaderIsSwipedWithTheFirstCommand() throws Exception {
        Start.authorizedBefore();
        CardReader reader = reader("BR#0111", "K01", 7, (byte) 0x60);
        // Firmware 19 is below the 20 named in the method's comment, so the first frame must be
        // the fixed five-byte command compared below.
        reader.firmware = 19;
        startApp();

        awaitScreen(main, PunchCardSuccessActivity.class);
        // The whole first frame is compared byte for byte, so any change to that command breaks
        // this test.
        assertArrayEquals(new byte[]{0x5B, 5, 0x11, 0x4F, (byte) 0xB5}, reader.frames.get(0));
        assertArrayEquals(CARD, reader.cardsRead.get(0));
    }

    @Test
    public void aReaderWithOtherKeysIsRefused() throws Exception {
        Start.authorizedBefore();
        // The end-user key 8 differs from the token's 7, while the corporate key matches.
        CardReader reader = reader("BR#0201", "K01", 8, (byte) 0x60);
        startApp();

        Activity fail = awaitScreen(main, PunchCardFailActivity.class);
        assertEquals(fail.getString(R.string.auth_fail), text(fail, R.id.error_msg));
        // The phone sent no access key to a reader whose keys match no token.
        assertEquals(1, reader.frames.size());
        assertTrue(reader.cardsRead.isEmpty());
        assertTrue(AuthTokenDb.listPunchRecords().isEmpty());
    }

    /** The token's own limits refuse the punch, each with its message. */
    @Test
    public void tokenLimitsMapToTheirMessages() throws Exception {
        // The token's keys match the reader's and its card number is the same five bytes as CARD,
        // so only the dates below decide the outcome.
        TokenData data = new TokenData("K01", 7, 0x1516171819L);
        data.end = LocalDateTime.of(2020, 1, 1, 0, 0);
        AuthTokenInfo token = Start.authorizedBefore(data);
        CardReader reader = reader("BR#0301", "K01", 7, SHAKE_ONLY);
        startApp();
        // The centre image is enabled only once a reader is usable, and a SHAKE_ONLY reader needs
        // this tap to be opened.
        waitFor(() -> main.findViewById(R.id.centerImage).isEnabled());
        main.findViewById(R.id.centerImage).performClick();
        Activity fail = awaitScreen(main, PunchCardFailActivity.class);
        assertEquals(fail.getString(R.string.punch_err_period), text(fail, R.id.error_msg));

        // The expired token is removed before a second one, with no end and a start far in the
        // future, is saved through TokenUtils in the bound byte form.
        TokenUtils.removeTokenRecord(token);
        data.end = null;
        data.start = LocalDateTime.of(2098, 1, 1, 0, 0);
        TokenUtils.saveTokenList("1", "", TokenData.bound(data.bytes()));
        // Two seconds pass between the first tap and the next, as in the centre-image test.
        Thread.sleep(2000);
        main.findViewById(R.id.centerImage).performClick();
        fail = awaitScreen(main, PunchCardFailActivity.class);
        // The not-started message is expected to carry the start time formatted as year-month-day
        // hour:minute:second.
        assertEquals(fail.getString(R.string.punch_err_not_started, "2098-01-01 00:00:00"), text(fail, R.id.error_msg));
        assertTrue(reader.cardsRead.isEmpty());
    }

    @Test
    public void centreImageAndSelectScreenOpenTheChosenReader() throws Exception {
        Start.authorizedBefore();
        CardReader reader = reader("BR#0401", "K01", 7, SHAKE_ONLY);
        startApp();
        waitFor(() -> main.findViewById(R.id.centerImage).isEnabled());

        main.findViewById(R.id.centerImage).performClick();
        awaitScreen(main, PunchCardSuccessActivity.class);
        assertEquals(1, reader.cardsRead.size());

        Thread.sleep(2000);
        // The title's left text starts SelectOpenActivity for a result, and Robolectric neither
        // creates it nor delivers its result by itself.
        main.findViewById(R.id.title_left_textview).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The select screen is built from the captured request so its list can be clicked, then
        // its result code and intent are handed back to main by hand.
        ActivityController<SelectOpenActivity> screen = Robolectric.buildActivity(SelectOpenActivity.class, request).setup();
        Activity select = screen.get();
        ListView list = select.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(select.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The select screen is taken down before waiting for main to open the chosen reader, and
        // the second read makes cardsRead reach two.
        screen.pause().stop().destroy();
        awaitScreen(main, PunchCardSuccessActivity.class);
        assertEquals(2, reader.cardsRead.size());
    }

    @Test
    public void keypadSendsThePinTheReaderAskedFor() throws Exception {
        Start.authorizedBefore();
        CardReader reader = reader("BR#0501", "K01", 7, SHAKE_ONLY);
        // With options set to 1 the keypad icon is expected to appear on the main tab.
        reader.options = 1;
        startApp();
        waitFor(() -> main.findViewById(R.id.iv_reader_keyboard).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.iv_reader_keyboard).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && button(ShadowDialog.getLatestDialog(), "#") != null);
        Dialog keypad = ShadowDialog.getLatestDialog();
        // The PIN is typed digit by digit, with # closing entry, so the reader should receive 1234
        // without the #.
        for (String key : new String[]{"1", "2", "3", "4", "#"}) {
            button(keypad, key).performClick();
            Start.idle(100);
        }
        waitFor(() -> !reader.pins.isEmpty());
        assertEquals(Arrays.asList("1234"), reader.pins);
        // After the PIN is sent the app is expected to drop the connection.
        waitFor(() -> !reader.isConnected());
    }

    /**
     * Fails with a ClassCastException, not a null return, if the matching view is a plain TextView
     * instead of a Button.
     */
    private static Button button(Dialog dialog, String text) {
        return (Button) find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first in child order and returns the first view whose text matches exactly,
     * so the first of two views with the same text wins.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void punchRecordsListNewestFirstAndExpiredOnesGoOnStart() throws Exception {
        Start.authorizedBefore();
        CardReader reader = reader("BR#0601", "K01", 7, (byte) 0x60);
        startApp();
        awaitScreen(main, PunchCardSuccessActivity.class);
        // This record has a punch time but no describe value, so it should survive the start-up
        // clean-up.
        PunchCardRecord old = new PunchCardRecord();
        old.setReaderName("BR#0600");
        old.setReaderAddress("C0:FF:EE:00:00:00");
        old.setPunchData("2024-05-01 08:00:00");
        AuthTokenDb.insertPunchRecord(old);
        PunchCardRecord expired = new PunchCardRecord();
        expired.setReaderName("BR#0602");
        expired.setReaderAddress("C0:FF:EE:00:00:02");
        expired.setPunchData("2024-04-01 08:00:00");
        // A describe value set on this record is what should make the main screen's start-up
        // clean-up remove it.
        expired.setPunchDescribe("2024-06-01 00:00:00");
        AuthTokenDb.insertPunchRecord(expired);

        // The main screen comes back to the front, then Settings > punch records.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        // Stopping and restarting main runs its start logic again, which is when the expired
        // record should be removed.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        main.findViewById(R.id.title_righticon).performClick();
        // Settings is opened for a result, so it is built by hand from the captured request, like
        // the select screen.
        Activity settings = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        settings.findViewById(R.id.liner_ReaderCardRecord).performClick();
        Activity list = awaitScreen(settings, PunchCardRecordActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Two rows remain, the automatic punch and the older record, and the expired one is gone.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Newest first: the punch from this run comes before the older record.
        assertEquals(reader.address, AuthTokenDb.listPunchRecords().get(0).getReaderAddress());
        assertEquals("C0:FF:EE:00:00:00", AuthTokenDb.listPunchRecords().get(1).getReaderAddress());
    }

    @Test
    public void notificationButtonOpensTheNearReaderOrSaysNoneIsNear() throws Exception {
        Start.authorizedBefore();
        startApp();
        // The broadcast is limited to the app's own package with the plain action string the
        // notification button is expected to send.
        Intent tap = new Intent("action").setPackage(main.getPackageName());
        main.sendBroadcast(tap);
        Start.idle(100);
        // With no reader in range the tap only raises a toast with this text, and no screen opens.
        assertEquals("附近没有读卡器", ShadowToast.getTextOfLatestToast());

        CardReader reader = reader("BR#0701", "K01", 7, SHAKE_ONLY);
        waitFor(() -> main.findViewById(R.id.centerImage).isEnabled());
        main.sendBroadcast(tap);
        awaitScreen(main, PunchCardSuccessActivity.class);
        assertArrayEquals(CARD, reader.cardsRead.get(0));
    }

    @Test
    public void withoutATokenTheTabAsksForAuthorizationAndStartsNoExchange() throws Exception {
        CardReader reader = reader("BR#0801", "K01", 7, (byte) 0x60);
        startApp();
        // Three seconds of looper time give the tab time to show its dialog, and the reader in
        // range is checked afterwards to have received nothing.
        Start.idle(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), main.getString(R.string.dialog_not_authorized)));
        assertEquals(main.getString(R.string.tip_please_authorize), text(main, R.id.text_dsc1));
        assertTrue(reader.received.isEmpty());
    }

    /** Frames carry the xor of all bytes before it: the app drops a firmware frame whose xor is wrong. */
    @Test
    public void firmwareFrameXorIsChecked() {
        Start.phone();
        // The 55-byte frame is sent as a 20-byte piece and a 35-byte piece, and decodeFirmData
        // must join them before it checks the xor.
        byte[] frame = new byte[55];
        frame[0] = 0x5B;
        frame[1] = 55;
        frame[4] = 0x61;
        // Seal fills in the xor that decodeFirmData checks, so the untouched frame decodes to a
        // non-null result.
        CardReader.seal(frame, (byte) 0xB5);
        assertNotNull(BleUtil.decodeFirmData(Arrays.asList(Arrays.copyOf(frame, 20), Arrays.copyOfRange(frame, 20, 55))));
        // Flipping the low bit of byte 53 breaks the xor match, so the same two pieces now decode
        // to null.
        frame[53] ^= 1;
        assertNull(BleUtil.decodeFirmData(Arrays.asList(Arrays.copyOf(frame, 20), Arrays.copyOfRange(frame, 20, 55))));
    }
}
