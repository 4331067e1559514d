/*
 * Drives the cloud-token screens end to end under Robolectric, against a TokenServer on a loopback
 * port picked at setup. Each test issues or cancels tokens on that server, stores tokens through
 * TokenUtils, then clicks through the activities. It checks the dialogs, result codes, database
 * rows and the cards a simulated reader reads. A scan is simulated by rendering the code's text to
 * a PNG, pointing the scan screen at that file through a system property, and handing its result
 * back to the activity that asked. The package-visible helpers (network, scan, dialogMessage, tap,
 * await) are also called from other test classes. Asynchronous work is awaited by polling a
 * condition while idling the main looper, for up to ten seconds.
 */
package com.bluetooth.lock;

import static com.bluetooth.lock.BleReaderJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.huawei.hms.hmsscankit.ScanKitActivity;

import devices.CardReader;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.TokenUtils;
import config.Constants;
import devices.TokenData;
import token.TokenManager;
import tokenserver.TokenServer;
import util.QrCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.Start;

/**
 * The cloud token jobs through their screens, against the token server stand-in on a free loopback
 * port: the server's address reaches the app in the scanned code and in the token's own AUTH_URL.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTokenJobsTest {
    /**
     * A new server per test, created in setUp and stopped in tearDown, so tokens issued or
     * cancelled in one test never reach the next.
     */
    private TokenServer server;
    /**
     * Base address with the port the server actually bound. It goes into every scanned code and
     * every saved token's auth URL, so all of the app's token requests land on this server.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        server = new TokenServer(0);
        url = "http://127.0.0.1:" + server.getPort();
        Start.phone();
        // The network is on by default so that form checks pass; a test that needs it off switches
        // it off itself and gets a fresh state in the next setUp.
        network(true);
        // The scan buttons open the scan screen; granting the camera permission here keeps them
        // from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port and thread; without it every test would leave a
        // listening server behind.
        server.stop();
    }

    @Test
    public void addCloudKeyFromTheScannedCode() throws Exception {
        // 192 bytes of token data for corporate key C01, end-user key 9 and card 0x21; bytes 5 to
        // 9 hold the card number that cardNumber encodes.
        byte[] data = tokenData("C01", 9, 0x21);
        // The server must know this card number and token data before the scan; a card it does not
        // know is answered with "unknown token", as the cancel test shows.
        server.issue(cardNumber(data), Base64Codec.encode(data), 0);
        mainScreen();
        // The reader is in range with the same keys, so once the BLE service holds the new token
        // it swipes this reader on its own.
        CardReader reader = Start.readerInRange("BR#0501", "C01", 9);
        Activity add = Robolectric.buildActivity(AuthCloudV3Activity.class).setup().get();

        // Modes of 1 make the form ask for all three inputs. The code carries "c01" while "C01" is
        // typed, so the corporate key comparison ignores case (the next test confirms it: "abd" is
        // refused, "ABC" accepted for "abc").
        scan(add, "{\"url\":\"" + url + "\",\"cardNumber\":\"" + cardNumber(data) + "\",\"ccMode\":1,\"cc\":\"c01\","
                + "\"eucMode\":1,\"euc\":\"9\",\"pinMode\":1,\"pin\":\"4321\",\"tokenData\":\"" + Base64Codec.encode(data) + "\"}");
        assertTrue(add.findViewById(R.id.secondInput).isShown() && add.findViewById(R.id.firstInput).isShown()
                && add.findViewById(R.id.thirdInput).isShown());
        // The typed values must match cc, euc and pin from the code, otherwise submit stops at a
        // mismatch message.
        type(add, R.id.secondInput, "C01");
        type(add, R.id.firstInput, "9");
        type(add, R.id.thirdInput, "4321");
        add.findViewById(R.id.btnSubmit).performClick();

        // Submitting verifies with the server off the main thread, so the success dialog is polled
        // for rather than expected right after the click.
        awaitDialog(add.getString(R.string.added_success_msg));
        tap(DialogInterface.BUTTON_POSITIVE);
        // RESULT_FIRST_USER is the result set once the dialog's OK button has been pressed.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(add).getResultCode());
        AuthTokenInfo stored = AuthTokenDb.findAuthTokenByKeys("C01", "9");
        // A token added from a cloud code is stored with auth method "5", the method that the
        // twelve-hour check picks tokens by.
        assertEquals("5", stored.getAuthMethod());
        assertEquals(url, stored.getAuthUrl());
        assertEquals(Base64Codec.encode(data), stored.getAccessKey());
        // The BLE service has it at once: the reader is swiped with it.
        waitFor(() -> !reader.cardsRead.isEmpty());
        // The reader got bytes 5 to 9 of the token data, the same slice that cardNumber encodes,
        // so the swipe carried this token's card number.
        assertArrayEquals(Arrays.copyOfRange(data, 5, 10), reader.cardsRead.get(0));

        // A code that asks for nothing is verified at once; the server refuses a cancelled token.
        server.cancel(cardNumber(data));
        Activity again = Robolectric.buildActivity(AuthCloudV3Activity.class).setup().get();
        // Without any mode fields the form has nothing to ask, so verification starts at once. The
        // server refuses the cancelled card, and the count staying at 1 shows that no second row
        // was stored.
        scan(again, "{\"url\":\"" + url + "\",\"cardNumber\":\"" + cardNumber(data) + "\"}");
        awaitDialog("token cancelled");
        assertEquals(1, AuthTokenDb.countAuthTokens());
    }

    @Test
    public void cloudKeyFormChecksItsInputsTheLimitAndTheNetwork() throws Exception {
        Activity add = Robolectric.buildActivity(AuthCloudV3Activity.class).setup().get();
        // A pinMode of 0 hides the PIN input. The checks then run in a fixed order: empty
        // corporate key, corporate mismatch, empty end-user key, end-user mismatch, network.
        scan(add, "{\"url\":\"" + url + "\",\"cardNumber\":\"0000000001\",\"ccMode\":1,\"cc\":\"abc\",\"eucMode\":1,\"euc\":\"12\","
                + "\"pinMode\":0}");
        assertFalse(add.findViewById(R.id.thirdInput).isShown());
        assertEquals(add.getString(R.string.empty_corporate_message), submit(add));
        type(add, R.id.secondInput, "abd");
        assertEquals(add.getString(R.string.mismatch_corporate_message), submit(add));
        type(add, R.id.secondInput, "ABC");
        assertEquals(add.getString(R.string.empty_end_user_msg), submit(add));
        type(add, R.id.firstInput, "012");
        // "012" is refused against "12", so the end-user key is compared as text, not as a number.
        assertEquals(add.getString(R.string.mismatch_end_user_message), submit(add));
        type(add, R.id.firstInput, "12");
        // The network stays off from here to the end of the test.
        network(false);
        assertEquals(add.getString(R.string.network_is_disable), submit(add));

        // Ten stored cloud tokens fill the limit (keys L00 to L09, end-user keys 0 to 9).
        for (int i = 0; i < 10; i++) {
            TokenUtils.saveCloudToken(tokenData("L0" + i, i, i), url, 0);
        }
        // The network is still off, yet the limit message is shown, so the limit is checked before
        // the network.
        assertEquals(add.getString(R.string.change_server_key_msg), submit(add));
        // Confirming the limit dialog finishes the form with RESULT_CANCELED, and nothing is
        // added, so the count stays at ten.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertEquals(10, AuthTokenDb.countAuthTokens());
    }

    @Test
    public void cloudCancelCancelsAtTheServerAndRemovesTheKey() throws Exception {
        byte[] data = tokenData("C02", 5, 0x42);
        // The token is saved locally first; the server is then told about the exact access key
        // that was stored, so its checks accept it.
        AuthTokenInfo token = TokenUtils.saveCloudToken(data, url, 0);
        server.issue(token.getCardNumber(), token.getAccessKey(), 0);
        mainScreen();
        // The main screen loads the stored token into the BLE service, which must be authenticated
        // before the cancel can be seen to undo that.
        assertTrue(BluetoothAplication.getInstance().getBleService().isAuthenticated());

        // Settings > Authorization > Cancel cloud: the row, asked whether to cancel, opens the cancel screen.
        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class,
                new Intent().putExtra("AuthStatus", true).putExtra("CancleType", 1006)).setup().get();
        // Position 0 is the only row, the C02 token.
        row(manager.findViewById(R.id.auth_recy_Mgr)).findViewById(R.id.lyt_auth_manager).performClick();
        Start.idle(0);
        assertEquals(manager.getString(R.string.cancel_token_msg), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        // The cancel screen is built from the intent the manager started for a result, so it gets
        // the same extras the row put in.
        Activity cancel = Robolectric.buildActivity(CancleCloudV3Activity.class,
                shadowOf(manager).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(token.getCardNumber(), ((TextView) cancel.findViewById(R.id.text_phonecode_token)).getText().toString());
        cancel.findViewById(R.id.modify_confirm).performClick();
        awaitDialog(cancel.getString(R.string.phonecode_export_surc));
        tap(DialogInterface.BUTTON_POSITIVE);
        // A result code of 1 is what the cancel screen returns after its success dialog is
        // confirmed.
        assertEquals(1, shadowOf(cancel).getResultCode());
        assertNull(AuthTokenDb.findAuthTokenByKeys("C02", "5"));
        assertFalse(BluetoothAplication.getInstance().getBleService().isAuthenticated());
        // The server now refuses the token as cancelled; checkToken returns the server's answer
        // text.
        assertTrue(TokenManager.getInstance().checkToken(token, "1").contains("token cancelled"));

        // A token the server does not know: its message, and the key stays.
        AuthTokenInfo unknown = TokenUtils.saveCloudToken(tokenData("C03", 6, 0x43), url, 0);
        // openWithKeys skips the manager and hands the cancel screen the keys directly. The server
        // never issued C03, so it answers "unknown token" and the local key is left in place.
        Activity refused = openWithKeys(CancleCloudV3Activity.class, unknown);
        refused.findViewById(R.id.modify_confirm).performClick();
        awaitDialog("unknown token");
        assertNotNull(AuthTokenDb.findAuthTokenByKeys("C03", "6"));

        // The key is no longer on the phone: the cancel fails with a message.
        Activity gone = openWithKeys(CancleCloudV3Activity.class, token);
        gone.findViewById(R.id.modify_confirm).performClick();
        awaitDialog(gone.getString(R.string.cancel_fail));
    }

    @Test
    public void transferShowsTheKeyAsQrSavesItDeletesItAndImportsItElsewhere() throws Exception {
        byte[] data = tokenData("C04", 300, 0x44);
        AuthTokenInfo token = TokenUtils.saveCloudToken(data, url, 0);
        server.issue(token.getCardNumber(), token.getAccessKey(), 0);
        mainScreen();
        Activity transfer = Robolectric.buildActivity(TransferCloudV3Activity.class,
                new Intent().putExtra("AuthStatus", true)).setup().get();
        RecyclerView list = transfer.findViewById(R.id.rv_list);
        // Exactly one row: the C04 token saved above.
        assertEquals(1, list.getAdapter().getItemCount());

        row(list).findViewById(R.id.lyt_auth_manager).performClick();
        assertEquals(transfer.getString(R.string.str_msg_transter_again), dialogMessage());
        // Confirming the transfer starts the QR screen and marks the stored token as deactivated
        // before any other phone has taken it.
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent shown = shadowOf(transfer).getNextStartedActivity();
        assertEquals(TransferCloudV3QrCodeActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(AuthTokenDb.findAuthTokenByKeys("C04", "300").getTokenDeactivate());

        // The QR screen is built from the intent the list started, so it shows this token's
        // transfer code.
        Activity qr = Robolectric.buildActivity(TransferCloudV3QrCodeActivity.class, shown).setup().get();
        qr.findViewById(R.id.saveQrCodeButton).performClick();
        Start.idle(0);
        // The toast shows the directory the picture was written to, and that directory then holds
        // exactly one file.
        assertEquals(Constants.QR_SAVE_PATH, ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Constants.QR_SAVE_PATH).listFiles();
        assertEquals(1, saved.length);

        // The transferred key's row now offers its delete icon.
        Start.idle(100);
        View delete = row(list).findViewById(R.id.iv_deactivate);
        assertTrue(delete.isShown());
        delete.performClick();
        Start.idle(0);
        assertEquals(transfer.getString(R.string.str_delte_token), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes the database row and the list entry alike, leaving an empty adapter.
        assertNull(AuthTokenDb.findAuthTokenByKeys("C04", "300"));
        assertEquals(0, list.getAdapter().getItemCount());

        // Another phone scans the saved picture: the server moves the key to it, with new key material.
        System.setProperty(ScanKitActivity.IMAGE_PROPERTY, saved[0].getPath());
        transfer.findViewById(R.id.iv_scan_control).performClick();
        returnScan(transfer);
        // Importing shows the activate_success toast and then asks whether to leave; confirming
        // returns result code 1.
        awaitDialog(transfer.getString(R.string.whether_transfer_exit));
        assertEquals(transfer.getString(R.string.activate_success), ShadowToast.getTextOfLatestToast());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(transfer).getResultCode());
        AuthTokenInfo imported = AuthTokenDb.findAuthTokenByKeys("C04", "300");
        assertEquals(url, imported.getAuthUrl());
        // The first 64 characters of the access key stay the same and the rest changes, so the
        // server keeps the leading part and issues new material after it.
        assertEquals(token.getAccessKey().substring(0, 64), imported.getAccessKey().substring(0, 64));
        assertNotEquals(token.getAccessKey(), imported.getAccessKey());
        // The server now accepts only the imported key; the old one is unknown to it.
        assertTrue(TokenManager.getInstance().checkToken(imported, "1").contains("\"ok\""));
        assertTrue(TokenManager.getInstance().checkToken(token, "1").contains("unknown token"));
    }

    @Test
    public void aTransferRowBelowADeletedOneOpensItsOwnKey() {
        // C05 is marked as transferred and so shows a delete icon; C06 is a normal row listed
        // after it.
        TokenUtils.saveCloudToken(tokenData("C05", 7, 0x45), url, 0);
        TokenUtils.markTransferred("C05", "7");
        TokenUtils.saveCloudToken(tokenData("C06", 8, 0x46), url, 0);
        Activity transfer = Robolectric.buildActivity(TransferCloudV3Activity.class).setup().get();
        RecyclerView list = transfer.findViewById(R.id.rv_list);
        // Deleting the C05 row at position 0 moves C06 up to position 0.
        row(list).findViewById(R.id.iv_deactivate).performClick();
        Start.idle(0);
        tap(DialogInterface.BUTTON_POSITIVE);

        // The row now at position 0 must open C06. Its AuthCc extra shows that the click reads the
        // current list entry, not the one that was deleted.
        row(list).findViewById(R.id.lyt_auth_manager).performClick();
        assertEquals(transfer.getString(R.string.str_msg_transter_again), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("C06", shadowOf(transfer).getNextStartedActivity().getStringExtra("AuthCc"));
    }

    @Test
    public void deactivateIconPastTheOfflineDaysAsksTheServerAndUpdatesTheRow() throws Exception {
        byte[] data = tokenData("C05", 77, 0x55);
        // The token is issued and then cancelled, so the first check is refused.
        server.issue(cardNumber(data), Base64Codec.encode(data), 1);
        server.cancel(cardNumber(data));
        AuthTokenInfo token = TokenUtils.saveCloudToken(data, url, 1);
        // A last update far in the past puts the token beyond its offline days, which is when the
        // row offers the deactivate icon.
        token.setDeviceLastUpdateTime("2020-01-01 10:00:00");
        AuthTokenDb.updateAuthToken(token);
        mainScreen();
        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class,
                new Intent().putExtra("AuthStatus", false).putExtra("CancleType", 1)).setup().get();
        RecyclerView list = manager.findViewById(R.id.auth_recy_Mgr);

        int gray = manager.getColor(R.color.key_deactivated_g4);
        // Before the check the icon is not gray; the gray key_deactivated_g4 color marks a
        // deactivated row.
        assertNotEquals(gray, iconColor(list));

        // Refused: the row shows the key deactivated.
        row(list).findViewById(R.id.iv_deactivate).performClick();
        // The server's refusal turns the icon gray and sets the stored deactivate flag.
        await(() -> iconColor(list) == gray);
        assertTrue(AuthTokenDb.findAuthTokenByKeys("C05", "77").getTokenDeactivate());

        // Issued again: the check renews the key, whose row no longer offers the icon.
        server.issue(cardNumber(data), Base64Codec.encode(data), 1);
        row(list).findViewById(R.id.iv_deactivate).performClick();
        await(() -> !row(list).findViewById(R.id.iv_deactivate).isShown());
        assertFalse(AuthTokenDb.findAuthTokenByKeys("C05", "77").getTokenDeactivate());
        assertTrue(AuthTokenDb.findAuthTokenByKeys("C05", "77").getDeviceLastUpdateTime().startsWith(BleUtil.getCurrentDateTimeString().substring(0, 10)));
    }

    private static int iconColor(RecyclerView list) {
        // Reads the default color of the icon's background; the cast assumes the icon's background
        // is a GradientDrawable.
        return ((GradientDrawable) row(list).findViewById(R.id.iv_deactivate).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void twelveHourCheckAsksTheServerForEveryMethod5Token() throws Exception {
        AuthTokenInfo active = TokenUtils.saveCloudToken(tokenData("C06", 1, 0x61), url, 0);
        AuthTokenInfo cancelled = TokenUtils.saveCloudToken(tokenData("C07", 2, 0x62), url, 0);
        server.issue(active.getCardNumber(), active.getAccessKey(), 0);
        server.issue(cancelled.getCardNumber(), cancelled.getAccessKey(), 0);
        // After this, one token is active and one cancelled, so the two answers differ.
        server.cancel(cancelled.getCardNumber());
        BluetoothAplication app = (BluetoothAplication) RuntimeEnvironment.getApplication();

        // The task is run directly instead of waiting for its timer; it is an inner class of the
        // application, hence app.new.
        app.new CloudTokenCheckTask().run();
        // The task logs a size line and then one httpResult line per token. Three lines mean both
        // tokens were checked, in the order they were stored: active first, then cancelled.
        await(() -> ShadowLog.getLogsForTag("CheckCloudTokenStatus").size() >= 3);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CheckCloudTokenStatus");
        assertEquals("CheckCloudTokenStatus size: 2", logs.get(0).msg);
        assertTrue(logs.get(1).msg.startsWith("httpResult: {\"result\":\"ok\""));
        assertEquals("httpResult: {\"result\":\"refused\",\"message\":\"token cancelled\"}", logs.get(2).msg);
    }

    @Test
    public void mainScreenTakesACloudCodeOfferedOnTheClipboardAndClearsIt() throws Exception {
        byte[] data = tokenData("C08", 8, 0x88);
        server.issue(cardNumber(data), Base64Codec.encode(data), 0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard code carries only the URL and the card number, so nothing has to be typed
        // and the main screen can verify it at once.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "{\"url\":\"" + url + "\",\"cardNumber\":\"" + cardNumber(data) + "\"}"));

        CardReader reader = Start.readerInRange("BR#0508", "C08", 8);
        Activity main = mainScreen();
        // Taking the code replaces the clipboard with empty text, which is why its first item's
        // length is polled rather than the clip being null.
        await(() -> clipboard.getPrimaryClip().getItemAt(0).getText().length() == 0);
        AuthTokenInfo taken = TokenUtils.getCurrentToken();
        assertEquals(Base64Codec.encode(data), taken.getAccessKey());
        assertEquals(url, taken.getAuthUrl());
        // The please-authorize prompt is gone, so the BLE tab now holds the taken token.
        assertNotEquals(main.getString(R.string.tip_please_authorize),
                ((TextView) main.findViewById(R.id.text_dsc1)).getText().toString());
        waitFor(() -> !reader.cardsRead.isEmpty());
        assertArrayEquals(Arrays.copyOfRange(data, 5, 10), reader.cardsRead.get(0));
    }

    /** An issuer's 192 bytes of token data: these keys and card number, no time limits, both credentials. */
    public static byte[] tokenData(String corporateKey, int endUserKey, long card) {
        // TokenData builds the bytes; the card value ends up in bytes 5 to 9, where cardNumber and
        // the reader look for it.
        return new TokenData(corporateKey, endUserKey, card).bytes();
    }

    public static String cardNumber(byte[] data) {
        // Encodes bytes 5 to 9 of the token data, the card number the server indexes tokens by.
        return Base64Codec.encode(java.util.Arrays.copyOfRange(data, 5, 10));
    }

    /** The main screen as the start opens it, with its BLE service bound and Bluetooth on. */
    private static Activity mainScreen() {
        // Bluetooth has to be on before the service binds, so that it authenticates and scans.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Start.bindBleService();
        Activity main = Robolectric.buildActivity(TabFramgmentActivity.class).setup().get();
        // One second of idle runs the startup work the main screen posts, such as loading the
        // current token.
        Start.idle(1000);
        return main;
    }

    private static Activity openWithKeys(Class<? extends Activity> screen, AuthTokenInfo token) {
        // AuthCc and AuthEuc are the corporate and end-user keys the screens use to find the
        // stored token.
        return Robolectric.buildActivity(screen, new Intent().putExtra("AuthCc", token.getCorporateKey())
                .putExtra("AuthEuc", token.getEndUserKey())).setup().get();
    }

    /** The phone's network, as the connectivity service reports it. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On sets a connected Wi-Fi network; off sets no active network at all, which the app
        // reads as no network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void scan(Activity activity, String code) throws IOException {
        scan(activity, R.id.btnScan, code);
    }

    /** The camera sees the code: a QR picture of the text that the scan screen (opened by the button) decodes. */
    static void scan(Activity activity, int button, String code) throws IOException {
        // A fresh temp PNG for each scan, 600 by 600 pixels, large enough for the scan screen to
        // decode.
        File png = File.createTempFile("scan-qr", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            QrCodeUtil.createBitmap(code, 600, 600).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scan screen decodes the file named by this property instead of a camera frame.
        System.setProperty(ScanKitActivity.IMAGE_PROPERTY, png.getPath());
        activity.findViewById(button).performClick();
        returnScan(activity);
    }

    /** Runs the scan screen that the activity started and hands its result back. */
    static void returnScan(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The scan screen is only created; its result is read straight afterwards, so it must set
        // it during onCreate.
        Activity scanner = Robolectric.buildActivity(ScanKitActivity.class, request.intent).create().get();
        // The result goes back to the requesting activity with the request's own intent; idling
        // then runs whatever its result handler posts.
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Start.idle(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String submit(Activity activity) {
        activity.findViewById(R.id.btnSubmit).performClick();
        Start.idle(0);
        // Returns the latest visible dialog's message, or null if the click showed no dialog.
        return dialogMessage();
    }

    private static View row(RecyclerView list) {
        // Idling first lets pending layout and binding finish; with an empty list the holder at
        // position 0 is null and this throws.
        Start.idle(0);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that was dismissed counts as none, so a stale message never satisfies a later
        // check.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void tap(int button) {
        // Always the latest dialog; idling afterwards runs what the click posts, such as finishing
        // the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Start.idle(0);
    }

    static void awaitDialog(String message) throws InterruptedException {
        await(() -> message.equals(dialogMessage()));
    }

    /** Waits up to 10 s for what the worker thread and the main thread's queue bring about. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition, fails once ten seconds have passed, idles the main looper, then
        // sleeps 20 ms, giving up to about 500 rounds. The timeout error includes the current
        // dialog message, if any.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; dialog: " + dialogMessage());
            }
            Start.idle(0);
        }
    }
}
