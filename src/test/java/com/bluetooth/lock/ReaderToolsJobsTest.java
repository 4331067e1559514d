/*
 * Robolectric tests drive the reader tools reached from the settings screen, from the UI down to
 * what a CardReader receives. The helpers chain in order: settings stores "12345" as the token's
 * position and opens settings with the reader in range, readerTools types that password into the
 * dialog, and pickReader opens the reader list and taps its first row. Tests then check the form
 * fields, the dialog text, the decrypted QR payloads, or the reader's settingsWritten, settings()
 * and pins. The reader field belongs to the current test, and the After method shuts the BLE
 * service down so no scan or timer carries into the next test.
 */
package com.bluetooth.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.TokenUtils;
import config.AppSettings;
import devices.CardReader;
import listener.ReaderScanCallback;
import start.Start;

/** The reader tools of Settings > Reader settings, against the card reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsJobsTest {

    /**
     * Set by settings() to the reader named "BR#0101" with "K01" and 7; tests read back what the
     * app wrote to it or typed on it.
     */
    private CardReader reader;

    /** Each test is a process: its BLE service stops at its end (its scan, timers and link). */
    @After
    public void endProcess() {
        // Tests that never bind the service pass this check, so they end without a shutdown call.
        if (BluetoothAplication.getInstance().getBleService() != null) {
            BluetoothAplication.getInstance().getBleService().shutdown();
        }
    }

    /**
     * The README start with Start's phone (setting password "12345"), then the settings screen; Start's reader
     * comes into range once it is open (so that the main screen does not swipe it first).
     */
    private Activity settings(byte firmware) throws Exception {
        // The token's position is saved as "12345" before settings open, so the password typed in
        // readerTools matches.
        Start.authorizedBefore();
        AuthTokenInfo token = TokenUtils.getCurrentToken();
        token.setPosition("12345");
        AuthTokenDb.updateAuthToken(token);
        Activity set = Start.openSettings(PeripheralJobsTest.mainScreen());
        reader = Start.readerInRange("BR#0101", "K01", 7);
        // The caller's firmware picks the screen: 32 opens GetFirmwareInfoActivity and shows as
        // "3.2", while 19 opens SetReaderNameActivity.
        reader.firmware = firmware;
        reader.options = 6;
        return set;
    }

    /** Settings > Reader settings, with the setting password. */
    private Activity readerTools(byte firmware) throws Exception {
        Activity set = settings(firmware);
        set.findViewById(R.id.liner_ReaderSetting).performClick();
        // Idling lets the password dialog appear before it is read as the latest AlertDialog; its
        // view is the EditText filled next.
        Start.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12345");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns the SetReadersActivity that the positive button started.
        return Start.follow(set, SetReadersActivity.class, 0);
    }

    /** Reader settings > parameters: the list, then a tap on the reader it lists. */
    private Activity pickReader(byte firmware, Class<? extends Activity> next) throws Exception {
        Activity list = open(readerTools(firmware), R.id.show_manual, getFirmInfoListActivity.class);
        ListView rows = list.findViewById(R.id.lv_reader);
        // The list fills from the scan after it opens, so tapping row 0 at once could find no row.
        await(() -> rows.getAdapter().getCount() > 0, 5000);
        shadowOf(rows).performItemClick(0);
        return Start.follow(list, next, 0);
    }

    private static Activity open(Activity from, int row, Class<? extends Activity> next) throws Exception {
        from.findViewById(row).performClick();
        return Start.follow(from, next, 0);
    }

    /**
     * Polls the condition about every 50 ms, sleeping in real time and then running the main
     * looper; it fails with "timed out" once ms have passed, so 5000 allows roughly a hundred
     * checks.
     */
    private static void await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            Start.idle(50);
        }
    }

    /** Start's phone with its main screen (and BLE service) up, for a screen opened directly. */
    private static void mainScreenBehind() {
        // Binds the service and sets up the main activity, so a screen built directly with
        // buildActivity finds a running BLE service; the 1000 ms idle lets that start finish.
        Start.authorizedBefore();
        Start.bindBleService();
        Robolectric.buildActivity(TabFramgmentActivity.class).setup();
        Start.idle(1000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An absent or dismissed dialog gives "", so an await that compares this with a success
        // string keeps polling instead of throwing on null.
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The reader settings screen of a firmware 3.2 reader, once the reader's answer has filled it. */
    private Activity readSettings() throws Exception {
        // Firmware 32 makes the list open GetFirmwareInfoActivity; the form counts as filled only
        // once its success dialog shows, within 8 s.
        Activity form = pickReader((byte) 32, GetFirmwareInfoActivity.class);
        String ok = form.getString(R.string.obtain_read_card_equipment_parameter_success);
        await(() -> dialogText().equals(ok), 8000);
        return form;
    }

    /** The dialog's button that shows text (the keypad's keys). */
    private static void tapKey(View view, String text) {
        // Walks the view tree depth first and clicks every Button whose text matches exactly, so
        // two keys with the same text would both be clicked.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapKey(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The text of the QR code that the screen's image shows, decrypted with the token's QR key (bytes 27-31). */
    static byte[] qrPayload(Activity screen, int image) throws Exception {
        byte[] qr = PeripheralJobsTest.qrBytes(screen.findViewById(image));
        // Five key bytes, indices 27 to 31, of the hex-decoded QR data of the current token.
        byte[] key = Arrays.copyOfRange(Base64Codec.hexToBytes(TokenUtils.getCurrentToken().getTonkenQrcodeData()), 27, 32);
        // The cipher text skips the first 3 and last 2 bytes of the code, so its length is
        // qr.length - 5; a 40-byte code gives the 35 bytes from index 3 to 37.
        return BleUtil.aes128Decrypt(qr.length - 5, Arrays.copyOfRange(qr, 3, qr.length - 2), key);
    }

    @Test
    public void readerListShowsEachReaderOnceAndOpensTheScreenItsFirmwareTakes() throws Exception {
        Activity tools = readerTools((byte) 32);
        // A second reader with firmware 19 joins the one from settings, so the list holds one
        // reader of each firmware.
        CardReader older = Start.readerInRange("BR#0202", "K01", 7);
        older.firmware = 19;
        Activity list = open(tools, R.id.show_manual, getFirmInfoListActivity.class);
        ListView rows = list.findViewById(R.id.lv_reader);
        await(() -> rows.getAdapter().getCount() == 2, 5000);
        // After two rows appear, another half second of scanning must not add a row for a reader
        // already listed.
        Thread.sleep(500);
        Start.idle(500);
        assertEquals(2, rows.getAdapter().getCount());
        // The row order is not fixed, so each started intent is matched by its READERNAME before
        // its screen and address are checked.
        for (int i = 0; i < 2; i++) {
            shadowOf(rows).performItemClick(i);
            Intent intent = shadowOf(list).getNextStartedActivity();
            boolean newer = intent.getStringExtra("READERNAME").equals("BR#0101");
            assertEquals((newer ? GetFirmwareInfoActivity.class : SetReaderNameActivity.class).getName(), intent.getComponent().getClassName());
            assertEquals((newer ? reader : older).address, intent.getStringExtra("READERADDR"));
        }
    }

    @Test
    public void readSettingsFillTheFormFromTheReadersAnswer() throws Exception {
        // UTC activation and a fixed network time make the date-time field predictable.
        AppSettings.setActivateUtc(true);
        BluetoothAplication.setNetworkTime("2026-05-04 03:02:01");
        Activity form = readSettings();
        // The form shows the name without its "BR#" prefix.
        assertEquals("0101", text(form, R.id.et_dk_sz_reader_name));
        assertEquals("K01", text(form, R.id.tv_dk_sz_custom_code));
        assertEquals("7", text(form, R.id.et_dk_sz_end_user_code));
        assertEquals("3.2", text(form, R.id.tv_dk_sz_firm_ver));
        assertEquals("2.5", text(form, R.id.tv_dk_sz_rssilimit_value));
        assertTrue(((CheckBox) form.findViewById(R.id.ckb_dk_sz_showtogo)).isChecked());
        // The reader time comes from the reader's clock, so only its century prefix is checked.
        assertTrue(text(form, R.id.tv_dk_sz_reader_time).startsWith("20"));
        // The prefix "03:0" lets the seconds run on from 03:02:01 while the test waits.
        await(() -> text(form, R.id.tv_dk_sz_date_time).startsWith("2026-05-04 03:0"), 3000);
        // Five taps on the edit button must make the demo original-token layout visible.
        for (int i = 0; i < 5; i++) {
            form.findViewById(R.id.btn_svae_edit).performClick();
            Start.idle(0);
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.lyt_dk_sz_demo_original_token).getVisibility());
    }

    @Test
    public void writeSettingsSendsTheChangedFieldsWithTheirFlags() throws Exception {
        Activity form = readSettings();
        ((EditText) form.findViewById(R.id.et_dk_sz_reader_name)).setText("Hall");
        ((EditText) form.findViewById(R.id.et_dk_sz_end_user_code)).setText("9");
        form.findViewById(R.id.ckb_dk_sz_handfree).performClick();
        Thread.sleep(2000); // the user's edits take a while: the app makes at most one connection attempt in 2 s
        form.findViewById(R.id.tv_dk_sz_setinfo).performClick();
        String ok = form.getString(R.string.set_dk_successfully);
        await(() -> dialogText().equals(ok), 8000);

        // The reader took the 48-byte block: name, "SFD", hand-free mode, new end-user key, and the flags of those three.
        byte[] block = reader.settingsWritten.get(0);
        assertEquals("Hall", new String(block, 0, 16, StandardCharsets.UTF_8).trim());
        assertEquals("SFD", new String(block, 16, 3, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{1, 2}, Arrays.copyOfRange(block, 20, 22));
        assertEquals(1 | 4 | 8, block[34]);
        // The end-user key 9 is sent low byte first as {9, 0}, and the reader keeps it at offset
        // 22 of its settings.
        assertArrayEquals(new byte[]{9, 0}, Arrays.copyOfRange(block, 36, 38));
        assertEquals(9, reader.settings()[22]);

        // OK on the success dialog finishes the form with result code 1, which tells its caller
        // that the write succeeded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.idle(100);
        assertEquals(1, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
    }

    @Test
    public void renameWritesTheNameInA48ByteBlock() throws Exception {
        // Firmware 19 sends a tap on the row to the rename screen instead of the settings form.
        Activity rename = pickReader((byte) 19, SetReaderNameActivity.class);
        assertEquals("0101", text(rename, R.id.set_reader_name_edit));
        ((EditText) rename.findViewById(R.id.set_reader_name_edit)).setText("Gate \u00e9");
        rename.findViewById(R.id.set_reader_name_btn).performClick();
        String ok = rename.getString(R.string.set_success);
        await(() -> dialogText().equals(ok), 8000);
        // "Gate é" is 7 UTF-8 bytes (é takes 2), followed by 41 zero bytes to fill the 48-byte
        // block.
        assertArrayEquals(Arrays.copyOf("Gate \u00e9".getBytes(StandardCharsets.UTF_8), 48), reader.settingsWritten.get(0));
        assertEquals("Gate \u00e9", new String(reader.settings(), 0, 16, StandardCharsets.UTF_8).trim());
    }

    @Test
    public void readerKeypadSendsTheEnteredPinWhenTheReaderAsks() throws Exception {
        // The keypad list opens from settings directly, so no setting password is needed.
        Activity list = open(settings((byte) 32), R.id.tv_reader_keyboard, ReaderKeyboardListActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        await(() -> rows.getAdapter().getCount() > 0, 5000);
        shadowOf(rows).performItemClick(0);
        String title = list.getString(R.string.dialog_reader_keyboard);
        // The keypad dialog appears only when the reader asks for a PIN, up to 8 s after the tap.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 8000);
        View keypad = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // "#" ends the entry, so the reader gets "1234" without it.
        for (String key : new String[]{"1", "2", "3", "4", "#"}) {
            tapKey(keypad, key);
            Start.idle(100);
        }
        await(() -> !reader.pins.isEmpty(), 5000);
        assertEquals(Arrays.asList("1234"), reader.pins);
    }

    @Test
    public void readerTimeQrHoldsTheNetworkTimeAndTheChosenZone() throws Exception {
        BluetoothAplication.setNetworkTime("2026-05-04 03:02:01");
        Activity qr = open(readerTools((byte) 32), R.id.show_qrcode, QrcodeSetReaderTimeActivity.class);
        EditText zone = qr.findViewById(R.id.zone_input);
        ListView zones = qr.findViewById(R.id.zone_list);
        // "Asia/Tok" narrows the zone list to one entry, and picking it hides the list.
        zone.setText("Asia/Tok");
        assertEquals(View.VISIBLE, zones.getVisibility());
        assertEquals(1, zones.getAdapter().getCount());
        shadowOf(zones).performItemClick(0);
        assertEquals(View.GONE, zones.getVisibility());
        long now = System.currentTimeMillis();
        // Waiting over a second gives the QR image time to be drawn with the chosen zone.
        Thread.sleep(1200);
        Start.idle(1000);

        // Its clock as UTC+9 (Tokyo), then the network time's digits.
        byte[] plain = qrPayload(qr, R.id.img_qrcode_time);
        // Bytes 6-10 split the network time's digits in pairs: 20, 26 for the year, then month 5,
        // day 4 and hour 3.
        assertArrayEquals(new byte[]{20, 26, 5, 4, 3}, Arrays.copyOfRange(plain, 6, 11));
        SimpleDateFormat utc = new SimpleDateFormat("yy MM dd HH mm ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Bytes 0-5 are the clock as yy MM dd HH mm ss; read as UTC they must equal now plus nine
        // hours within 5 s, so 00:00 UTC appears as 09:00.
        long shown = utc.parse(String.format("%d %d %d %d %d %d", plain[0], plain[1], plain[2], plain[3], plain[4], plain[5])).getTime();
        assertEquals(now + 9 * 3600_000L, shown, 5000);
    }

    @Test
    public void brightnessQrHoldsModeAndValidTimeAtFullBrightness() throws Exception {
        Activity qr = open(readerTools((byte) 32), R.id.set_brightness, ReaderQrcodeBrighnessActivity.class);
        // The screen sets full window brightness as soon as it opens.
        assertEquals(1f, qr.getWindow().getAttributes().screenBrightness, 0f);
        qr.findViewById(R.id.rb_brighness_mode_full).performClick();
        qr.findViewById(R.id.btn_plus).performClick();
        Start.idle(100);
        byte[] plain = qrPayload(qr, R.id.img_reader_qrcode_brighness_setting);
        // With full mode chosen and one tap on plus, byte 0 is 2 and byte 4, the valid time, is 6.
        assertArrayEquals(new byte[]{2, 0, 0, 0, 6}, Arrays.copyOf(plain, 5));

        // Dragged to 0 and let go: the label and the code both hold the least valid time, 1 s.
        SeekBar bar = qr.findViewById(R.id.seekbar_reader_qrcode_validtime);
        bar.setProgress(0);
        // setProgress alone does not count as letting go, so the stop-tracking listener is called
        // directly to make the screen redraw the code.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Start.idle(100);
        assertEquals("1 " + qr.getString(R.string.second), text(qr, R.id.tv_reader_qrcode_validtime));
        assertEquals(1, qrPayload(qr, R.id.img_reader_qrcode_brighness_setting)[4]);
    }

    @Test
    public void invalidSettingsStopTheWriteWithTheirMessage() {
        mainScreenBehind();
        // The form is built without a read, so its fields start empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetFirmwareInfoActivity.class)
                .putExtra("READERNAME", "BR#0101").putExtra("READERADDR", "C0:FF:EE:00:01:07");
        Activity form = Robolectric.buildActivity(GetFirmwareInfoActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_dk_sz_end_user_code)).setText("65536");
        form.findViewById(R.id.tv_dk_sz_setinfo).performClick();
        Start.idle(100);
        // 65536 and then 65535 each stop the write with their own message, compared by resource
        // id.
        assertEquals(form.getString(2131820792), dialogText());
        ((EditText) form.findViewById(R.id.et_dk_sz_end_user_code)).setText("65535");
        form.findViewById(R.id.tv_dk_sz_setinfo).performClick();
        Start.idle(100);
        assertEquals(form.getString(2131820794), dialogText());
        // Byte 16 of the pending buffer stays 0, so no block was queued for either rejected value.
        assertEquals(0, BluetoothAplication.getInstance().getBleService().getPendingBuffer()[16]);

        // The end-user key back as read and a mode chosen: the block is written, not marking a key change.
        ((EditText) form.findViewById(R.id.et_dk_sz_end_user_code)).setText("0");
        form.findViewById(R.id.ckb_dk_sz_showtogo).performClick();
        form.findViewById(R.id.tv_dk_sz_setinfo).performClick();
        Start.idle(100);
        byte[] block = BluetoothAplication.getInstance().getBleService().getPendingBuffer();
        // 'S' opens the "SFD" marker at offsets 16-18, which shows that a block was queued this
        // time.
        assertEquals('S', block[16]);
        assertEquals(0, block[34] & 8);
    }

    @Test
    public void readerNameKeepsToFourteenUtf8Bytes() {
        mainScreenBehind();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetReaderNameActivity.class)
                .putExtra("READERNAME", "BR#ABCDEFGHIJKLMN").putExtra("READERADDR", "C0:FF:EE:00:01:07");
        Activity rename = Robolectric.buildActivity(SetReaderNameActivity.class, intent).setup().get();
        EditText name = rename.findViewById(R.id.set_reader_name_edit);
        // The 13 letters are 13 UTF-8 bytes, and é adds 2 to make 15, over the limit of 14, so the
        // insert is refused and the cursor stays at 13.
        name.getText().insert(13, "\u00e9");
        assertEquals("ABCDEFGHIJKLM", name.getText().toString());
        assertEquals(13, name.getSelectionEnd());
    }

    /** The rename list shows the strongest reader above -90 dBm, and no row once none is left. */
    @Test
    public void renameListShowsOnlyAReaderStrongerThanMinus90() throws Exception {
        mainScreenBehind();
        Activity list = Robolectric.buildActivity(SetReadNameListActivity.class).setup().get();
        // The private scanCallback is read by reflection so the test can feed scan results
        // straight into the list.
        java.lang.reflect.Field field = SetReadNameListActivity.class.getDeclaredField("scanCallback");
        field.setAccessible(true);
        ReaderScanCallback scan = (ReaderScanCallback) field.get(list);
        ListView rows = list.findViewById(R.id.listview);
        scan.onDeviceFound("BR#0101", "C0:FF:EE:00:01:07", -70, (byte) 32, 0, 0);
        Start.idle(100);
        assertEquals(1, rows.getAdapter().getCount());
        // The same address, now at -95 dBm, falls below the limit and leaves the list with no row.
        scan.onDeviceUpdated("BR#0101", "C0:FF:EE:00:01:07", -95, (byte) 32, 0, 0);
        Start.idle(100);
        assertEquals(0, rows.getAdapter().getCount());
    }

    /** With the BLE service not running, the reader screens open and close (their setup and onDestroy skip it). */
    @Test
    public void readerScreensCloseWithoutTheBleService() {
        // Only authorization here: no service is bound and no main screen is built.
        Start.authorizedBefore();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderKeyboardListActivity.class)
                .putExtra("READERNAME", "BR#0101").putExtra("READERADDR", "C0:FF:EE:00:01:07");
        for (Class<? extends Activity> screen : Arrays.asList(ReaderKeyboardListActivity.class,
                GetFirmwareInfoActivity.class, SetReaderNameActivity.class)) {
            // The one intent is pointed at each screen in turn; the test passes if setup and
            // destroy throw nothing.
            Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().destroy();
        }
    }
}
