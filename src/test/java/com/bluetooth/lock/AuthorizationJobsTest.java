/*
 * Robolectric tests that drive the authorization screens the way a user does. They scan issuer
 * pairing codes into the remote screen, send the phone code by mail or clipboard, and cancel
 * remote and local tokens, decoding the deactivate codes the screens show. They also select,
 * rename and delete tokens in the manager and follow activity results back through the menu.
 * pairingCode and deactivatedToken play the issuer's side of the codes. Tests that need a reader
 * or programmer first open the main screen with Bluetooth on and the BLE service bound, and
 * awaitDialog advances the main looper until an asynchronous result dialog appears.
 */
package com.bluetooth.lock;

import static com.bluetooth.lock.BleReaderJobsTest.waitFor;
import static com.bluetooth.lock.CloudTokenJobsTest.dialogMessage;
import static com.bluetooth.lock.CloudTokenJobsTest.scan;
import static com.bluetooth.lock.CloudTokenJobsTest.tap;
import static com.bluetooth.lock.CloudTokenJobsTest.tokenData;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import devices.CardReader;
import devices.Programmer;
import devices.TokenData;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.TokenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Arrays;

import start.Start;

/** The authorization jobs of Settings > Authorization through their screens: remote, remote cancel, token manager, menu. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationJobsTest {
    /**
     * The phone id that every deactivate code must carry, as the bytes of this 16-character text;
     * deactivatedToken compares it with bytes 1 to 16 of the decoded code.
     */
    private static final byte[] PHONE_ID = "5a1b2c3d4e5f6071".getBytes();

    @Before
    public void setUp() {
        Start.phone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void remoteAuthorizationStoresTheTokenOfTheScannedCode() throws Exception {
        // The main screen binds the BLE service, which the swipe at the end of this test needs.
        mainScreen();
        Activity remote = Robolectric.buildActivity(RemoteAuthActivity.class).setup().get();
        byte[] data = tokenData("R01", 21, 0x31);

        // A bare BTAN code is not a pairing code: the invalid dialog shows and the screen stays
        // open after it is dismissed.
        scan(remote, R.id.RemoteScanLayout, "BTAN#00");
        assertEquals(remote.getString(R.string.remote_auth_qr_invalid), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(remote.isFinishing());

        // This pairing code is valid from yesterday to 30 days ahead, so the current time falls
        // inside its window.
        scan(remote, R.id.RemoteScanLayout, pairingCode(BleUtil.buildPhoneCodeString(), data, -1, 30));
        assertEquals(remote.getString(R.string.remote_auth_success), dialogMessage());
        assertTrue(remote.findViewById(R.id.auth_activityCancelTokenButton).isShown());
        tap(DialogInterface.BUTTON_POSITIVE);
        // Result code 1 tells the caller that a token was stored; the remote screen stores it
        // under method "2".
        assertEquals(1, shadowOf(remote).getResultCode());
        AuthTokenInfo stored = AuthTokenDb.findAuthTokenByKeys("R01", "21");
        assertEquals("2", stored.getAuthMethod());
        assertEquals(CloudTokenJobsTest.cardNumber(data), stored.getCardNumber());

        // At ten tokens the scan is refused and the screen closes.
        for (int i = 1; i < 10; i++) {
            // Nine more saves on top of R01 make ten tokens.
            TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("L0" + i, i, i)));
        }
        Activity full = Robolectric.buildActivity(RemoteAuthActivity.class).setup().get();
        // At the limit, the click shows auth_max_reached and closes the screen, and no scanner
        // activity is started.
        full.findViewById(R.id.RemoteScanLayout).performClick();
        assertEquals(full.getString(R.string.auth_max_reached), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(full.isFinishing());
        assertNull(shadowOf(full).getNextStartedActivityForResult());

        // The BLE service took the new token at once: a reader in range is swiped with it.
        CardReader reader = Start.readerInRange("BR#0401", "R01", 21);
        waitFor(() -> !reader.cardsRead.isEmpty());
        // Token data bytes 5 to 9 hold the card number, which is what the reader receives as the
        // swiped card.
        assertArrayEquals(Arrays.copyOfRange(data, 5, 10), reader.cardsRead.get(0));
    }

    @Test
    public void bindTokenTellsBadDataAndValidityPeriodApart() {
        String phoneCode = BleUtil.buildPhoneCodeString();
        // BTAN#, the 21-byte phone code in hex, #, its XOR check byte in hex
        assertTrue(phoneCode.matches("BTAN#[0-9A-F]{42}#[0-9A-F]{2}"));
        // Characters 5 to 46 are the 21 code bytes; their xor must equal the two hex digits after
        // the second '#'.
        byte[] code = Base64Codec.decode(phoneCode.substring(5, 47));
        byte xor = 0;
        for (byte b : code) {
            xor ^= b;
        }
        assertEquals(Base64Codec.encode(new byte[]{xor}), phoneCode.substring(48));
        // A second build gives the same text, so a code already sent stays valid for this phone.
        assertEquals(phoneCode, BleUtil.buildPhoneCodeString());

        char[] garbled = new char[480];
        Arrays.fill(garbled, 'Z');
        // 480 'Z' characters have the length of a 240-byte hex code but are not hex, so they give
        // result 1 (bad data).
        assertEquals(1, TokenUtils.bindToken(new String(garbled)));
        // Result 2 covers both sides of the validity window: a period that ended yesterday and one
        // that starts tomorrow. Neither of them stores a token.
        assertEquals(2, TokenUtils.bindToken(pairingCode(phoneCode, tokenData("E01", 1, 1), -30, -1)));
        assertEquals(2, TokenUtils.bindToken(pairingCode(phoneCode, tokenData("E02", 2, 2), 1, 30)));
        assertEquals(0, AuthTokenDb.countAuthTokens());
        // A window from yesterday to tomorrow holds the current time, so result 0 and the token is
        // stored.
        assertEquals(0, TokenUtils.bindToken(pairingCode(phoneCode, tokenData("E03", 3, 3), -1, 1)));
        assertNotNull(AuthTokenDb.findAuthTokenByKeys("E03", "3"));
    }

    @Test
    public void phoneCodeGoesOutByMailOrClipboardAndTheScreenRemembersIt() throws Exception {
        Activity remote = Robolectric.buildActivity(RemoteAuthActivity.class).setup().get();
        remote.findViewById(R.id.RemoteSendEmailLayout).performClick();
        ShadowActivity.IntentForResult toMail = shadowOf(remote).getNextStartedActivityForResult();
        // The mail screen is opened for a result with request code 2002, and the phone code is
        // passed in the "SmsContent" extra.
        assertEquals(2002, toMail.requestCode);
        String phoneCode = toMail.intent.getStringExtra("SmsContent");
        assertEquals(BleUtil.buildPhoneCodeString(), phoneCode);

        Activity mail = Robolectric.buildActivity(RemoteAuthEmailActivity.class, toMail.intent).setup().get();
        mail.findViewById(R.id.auth_activityCopyButton).performClick();
        // Idling the looper lets the copy action's toast and clipboard write run before they are
        // read.
        Start.idle(0);
        assertEquals(phoneCode, clipboard());
        assertEquals(mail.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        ((EditText) mail.findViewById(R.id.activity_send_emailInput)).setText("me");
        mail.findViewById(R.id.auth_activitySendEmailButton).performClick();
        Start.idle(0);
        assertEquals(mail.getString(R.string.email_invalid), dialogMessage());
        assertFalse(BleUtil.isInitFlagSet());

        ((EditText) mail.findViewById(R.id.activity_send_emailInput)).setText("me@example.com");
        mail.findViewById(R.id.auth_activitySendEmailButton).performClick();
        // The body is the phone code followed by the email_body_suffix text; after a successful
        // send the address is kept as the saved value.
        assertMail(mail, "me@example.com", phoneCode + mail.getString(R.string.email_body_suffix));
        assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
        assertTrue(BleUtil.isInitFlagSet());
        assertEquals("me@example.com", BleUtil.getSavedToken());

        // Back on the screen: it tells that a code was sent, and asks before sending again to the saved address.
        shadowOf(remote).receiveResult(toMail.intent, Activity.RESULT_OK, null);
        assertEquals(remote.getString(R.string.remote_auth_sent_tip), ((TextView) remote.findViewById(R.id.title)).getText().toString());
        remote.findViewById(R.id.RemoteSendEmailLayout).performClick();
        Start.idle(0);
        assertEquals(remote.getString(R.string.remote_auth_resend_confirm), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals("me@example.com", shadowOf(remote).getNextStartedActivityForResult().intent.getStringExtra("PhoneNumber"));
    }

    @Test
    public void remoteCancelShowsTheDeactivateCodeOfTheChosenToken() throws Exception {
        byte[] data = tokenData("R02", 22, 0x32);
        // Two method-2 tokens are saved and the intent names the second one, so the deactivate
        // code must be built from the chosen token and not from the first stored.
        TokenUtils.saveTokenList("2", "", TokenData.bound(tokenData("R03", 23, 0x33)));
        AuthTokenInfo token = TokenUtils.saveTokenList("2", "", TokenData.bound(data));
        Activity cancel = Robolectric.buildActivity(CancleRemoteActivity.class, new Intent()
                .putExtra("AuthCc", token.getCorporateKey()).putExtra("AuthEuc", token.getEndUserKey())).setup().get();

        // The deactivate code carries the first 10 bytes of the token data: its keys and card
        // number.
        assertArrayEquals(Arrays.copyOf(data, 10), deactivatedToken(cancel));
        String shown = ((TextView) cancel.findViewById(R.id.modify_phone_code)).getText().toString();

        cancel.findViewById(R.id.phonecode_btn).performClick();
        assertEquals(shown, clipboard());
        ((EditText) cancel.findViewById(R.id.modify_email)).setText("admin@example.com");
        cancel.findViewById(R.id.sendemail_btn).performClick();
        // The mail body is the shown code followed by the phonecodecontent text; the screen
        // returns 1 and keeps the address.
        assertMail(cancel, "admin@example.com", shown + cancel.getString(R.string.phonecodecontent));
        assertEquals(1, shadowOf(cancel).getResultCode());
        assertEquals("admin@example.com", BleUtil.getSavedToken());
    }

    @Test
    public void tokenManagerSelectsRenamesAndDeletesTokens() throws Exception {
        TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("M01", 1, 0x11)));
        AuthTokenInfo unusable = TokenUtils.saveTokenList("2", "", TokenData.bound(tokenData("M02", 2, 0x12)));
        unusable.setTokenDeactivate(true);
        AuthTokenDb.updateAuthToken(unusable);
        // "AuthStatus" false with "CancleType" 1 opens the manager in its plain list mode, the
        // mode the other manager tests also use.
        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class,
                new Intent().putExtra("AuthStatus", false).putExtra("CancleType", 1)).setup().get();
        RecyclerView list = manager.findViewById(R.id.auth_recy_Mgr);

        // Selecting a row moves the enabled flag: M02 gains it and M01 loses it, so only one token
        // is current at a time.
        row(list, 1).findViewById(R.id.rb_select).performClick();
        assertTrue(AuthTokenDb.findAuthTokenByKeys("M02", "2").getEnabled());
        assertFalse(AuthTokenDb.findAuthTokenByKeys("M01", "1").getEnabled());

        row(list, 0).findViewById(R.id.tv_arrow).performClick();
        ShadowActivity.IntentForResult toInfo = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals("M01", toInfo.intent.getStringExtra("AuthCc"));
        Activity info = Robolectric.buildActivity(AuthInfoActivity.class, toInfo.intent).setup().get();
        ((EditText) info.findViewById(R.id.et_alias_name)).setText("Front door");
        info.findViewById(R.id.closeButton).performClick();
        // The alias is written to the avatarUrl column when the info screen is closed.
        assertEquals("Front door", AuthTokenDb.findAuthTokenByKeys("M01", "1").getAvatarUrl());
        // Handing the info screen's result back to the manager makes the row show the new alias.
        shadowOf(manager).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("Front door", ((TextView) row(list, 0).findViewById(R.id.tv_alias_name)).getText().toString());
        Activity again = Robolectric.buildActivity(AuthInfoActivity.class, toInfo.intent).setup().get();
        assertEquals("Front door", ((EditText) again.findViewById(R.id.et_alias_name)).getText().toString());

        row(list, 1).findViewById(R.id.iv_deactivate).performClick();
        Start.idle(0);
        assertEquals(manager.getString(R.string.delete_token_msg), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        // After the delete is confirmed, the token is gone from the store and from the list. M01,
        // the only one left, becomes current again.
        assertNull(AuthTokenDb.findAuthTokenByKeys("M02", "2"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AuthTokenDb.findAuthTokenByKeys("M01", "1").getEnabled());
        // The deleted token's details open empty.
        Activity deleted = Robolectric.buildActivity(AuthInfoActivity.class,
                new Intent().putExtra("AuthCc", "M02").putExtra("AuthEuc", "2")).setup().get();
        // Keys that no longer match a stored token open the info screen with an empty card number.
        assertEquals("", ((TextView) deleted.findViewById(R.id.tv_cardnumber)).getText().toString());
    }

    @Test
    public void aRowBelowADeletedOneActsOnItsOwnToken() {
        AuthTokenInfo first = TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("M07", 7, 0x17)));
        first.setTokenDeactivate(true);
        AuthTokenDb.updateAuthToken(first);
        TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("M08", 8, 0x18)));
        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class,
                new Intent().putExtra("AuthStatus", false).putExtra("CancleType", 1)).setup().get();
        RecyclerView list = manager.findViewById(R.id.auth_recy_Mgr);
        // Deleting row 0 shifts M08 up into row 0; its arrow must then open M08, not the deleted
        // M07.
        row(list, 0).findViewById(R.id.iv_deactivate).performClick();
        Start.idle(0);
        tap(DialogInterface.BUTTON_POSITIVE);

        row(list, 0).findViewById(R.id.tv_arrow).performClick();
        assertEquals("M08", shadowOf(manager).getNextStartedActivityForResult().intent.getStringExtra("AuthCc"));
    }

    @Test
    public void anAliasEditLeavesTheCurrentTokenCurrent() {
        TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("M05", 5, 0x15)));
        TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("M06", 6, 0x16)));
        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class,
                new Intent().putExtra("AuthStatus", false).putExtra("CancleType", 1)).setup().get();
        RecyclerView list = manager.findViewById(R.id.auth_recy_Mgr);

        // The other row's alias, then the current one's.
        for (int position : new int[]{1, 0}) {
            row(list, position).findViewById(R.id.tv_arrow).performClick();
            ShadowActivity.IntentForResult toInfo = shadowOf(manager).getNextStartedActivityForResult();
            Activity info = Robolectric.buildActivity(AuthInfoActivity.class, toInfo.intent).setup().get();
            ((EditText) info.findViewById(R.id.et_alias_name)).setText("Door " + position);
            info.findViewById(R.id.closeButton).performClick();
            shadowOf(manager).receiveResult(toInfo.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        }
        // After both edits, the radio and the enabled flag remain on M05, the first token saved.
        assertTrue(((RadioButton) row(list, 0).findViewById(R.id.rb_select)).isChecked());
        assertTrue(AuthTokenDb.findAuthTokenByKeys("M05", "5").getEnabled());
        assertFalse(AuthTokenDb.findAuthTokenByKeys("M06", "6").getEnabled());
    }

    /** The phone's tokens came while the BLE service had none: the radio hands the chosen one on. */
    @Test
    public void theTokenChosenWithTheRadioIsTheOneTheNextSwipeUses() throws Exception {
        // The service starts before the tokens exist, so only the selection can hand M04 over to
        // it.
        mainScreen();
        TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("M03", 3, 0x13)));
        byte[] chosen = tokenData("M04", 4, 0x14);
        TokenUtils.saveTokenList("1", "", TokenData.bound(chosen));
        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class,
                new Intent().putExtra("AuthStatus", false).putExtra("CancleType", 1)).setup().get();
        row(manager.findViewById(R.id.auth_recy_Mgr), 1).findViewById(R.id.rb_select).performClick();

        CardReader reader = Start.readerInRange("BR#0404", "M04", 4);
        waitFor(() -> !reader.cardsRead.isEmpty());
        // The reader receives M04's card bytes, 5 to 9 of its data, rather than those of the first
        // token saved.
        assertArrayEquals(Arrays.copyOfRange(chosen, 5, 10), reader.cardsRead.get(0));
    }

    @Test
    public void menuOffersTheCancelsOfTheStoredKindsAndPassesTheResultBack() {
        // With only a cloud token stored, the menu hides both local and remote cancel and shows
        // only the general cancel.
        TokenUtils.saveCloudToken(tokenData("C01", 1, 0x51), "", 0);
        Activity menu = Robolectric.buildActivity(InitMenuActivity.class).setup().get();
        assertFalse(menu.findViewById(R.id.cancel_local_layout).isShown());
        assertFalse(menu.findViewById(R.id.cancel_remote_layout).isShown());
        assertTrue(menu.findViewById(R.id.cancel_auth_layout).isShown());

        AuthTokenInfo remote = TokenUtils.saveTokenList("2", "", TokenData.bound(tokenData("R04", 4, 0x54)));
        menu = Robolectric.buildActivity(InitMenuActivity.class).setup().get();
        assertTrue(menu.findViewById(R.id.cancel_local_layout).isShown());
        menu.findViewById(R.id.cancel_remote_layout).performClick();
        ShadowActivity.IntentForResult toManager = shadowOf(menu).getNextStartedActivityForResult();
        // The remote-cancel entry opens the manager in select mode with "CancleType" 1004.
        assertEquals(1004, toManager.intent.getIntExtra("CancleType", 0));

        // Select mode lists the tokens of this kind only; a row opens its cancel screen.
        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class, toManager.intent).setup().get();
        RecyclerView list = manager.findViewById(R.id.auth_recy_Mgr);
        // Select mode lists only R04; the cloud token C01 is left out.
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.lyt_auth_manager).performClick();
        Start.idle(0);
        assertEquals(manager.getString(R.string.cancel_token_msg), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult toCancel = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(CancleRemoteActivity.class.getName(), toCancel.intent.getComponent().getClassName());

        // The cancel screen shows the chosen token's deactivate code, then the token is gone.
        Activity cancel = Robolectric.buildActivity(CancleRemoteActivity.class, toCancel.intent).setup().get();
        // The access key is the hex of the bound data, so its first 10 decoded bytes equal those
        // of the token data. The token is removed by the time the cancel screen is set up.
        assertArrayEquals(Arrays.copyOf(Base64Codec.decode(remote.getAccessKey()), 10), deactivatedToken(cancel));
        assertNull(AuthTokenDb.findAuthTokenByKeys("R04", "4"));

        // Result 1 from the cancel screen makes the manager finish; the menu then finishes too and
        // passes 1 to its caller.
        shadowOf(manager).receiveResult(toCancel.intent, 1, null);
        assertTrue(manager.isFinishing());
        shadowOf(menu).receiveResult(toManager.intent, shadowOf(manager).getResultCode(), null);
        assertTrue(menu.isFinishing());
        assertEquals(1, shadowOf(menu).getResultCode());
    }

    @Test
    public void localAuthorizationTakesATokenFromTheProgrammerAndLocalCancelGivesItBack() throws Exception {
        mainScreen();
        // A programmer with the keys P01 and 31, the card 0x0102030405 and a signal of -50 dBm.
        Programmer programmer = new Programmer("C0:DE:00:00:00:01", "BT_Smart01", "P01", 31, 0x0102030405L, -50);
        programmer.comeInRange();
        Activity init = Robolectric.buildActivity(InitBTActivity.class).setup().get();
        init.findViewById(R.id.btn_init).performClick();
        assertEquals(init.getString(R.string.auth_tips_sure), dialogMessage());
        // Confirming auth_tips_sure starts the exchange with the programmer; its success dialog
        // arrives later, so awaitDialog advances the looper until it appears.
        tap(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(init.getString(R.string.init_success));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(init).getResultCode());
        AuthTokenInfo token = AuthTokenDb.findAuthTokenByKeys("P01", "31");
        assertEquals("1", token.getAuthMethod());
        // The card number keeps its leading zero: five bytes give ten hex digits.
        assertEquals("0102030405", token.getCardNumber());
        assertEquals(1, programmer.issued.size());
        // The programmer records one issued token, and the BLE service now holds a token.
        assertTrue(BluetoothAplication.getInstance().getBleService().isAuthenticated());

        // Local cancel for the stored token: after cleanup the record is gone, the programmer's
        // issued list is empty and the service holds no token.
        Activity cancel = Robolectric.buildActivity(CancleLocalActivity.class, new Intent()
                .putExtra("AuthCc", token.getCorporateKey()).putExtra("AuthEuc", token.getEndUserKey())).setup().get();
        cancel.findViewById(R.id.modify_confirm).performClick();
        Start.idle(0);
        assertEquals(cancel.getString(R.string.cancleph_desc), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(cancel.getString(R.string.phonecode_export_surc));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(cancel).getResultCode());
        assertNull(AuthTokenDb.findAuthTokenByKeys("P01", "31"));
        assertEquals(0, programmer.issued.size());
        assertFalse(BluetoothAplication.getInstance().getBleService().isAuthenticated());
    }

    @Test
    public void programmerRefusalsShowTheirMessages() throws Exception {
        mainScreen();
        Programmer programmer = new Programmer("C0:DE:00:00:00:02", "BT_Smart02", "P02", 32, 1, -50);
        // With loaded false the programmer refuses, and the screen shows get_rsa_fail.
        programmer.loaded = false;
        programmer.comeInRange();
        Activity init = Robolectric.buildActivity(InitBTActivity.class).setup().get();
        init.findViewById(R.id.btn_init).performClick();
        // The negative button on the confirmation closes it without starting anything, so no
        // dialog is left.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertNull(dialogMessage());
        init.findViewById(R.id.btn_init).performClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        awaitDialog(init.getString(R.string.get_rsa_fail));
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(init.isFinishing());
        assertEquals(0, AuthTokenDb.countAuthTokens());
        programmer.leaveRange();

        // A key the programmer did not issue is not taken back.
        TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("X01", 1, 0x71)));
        // X01 was stored without the programmer, so refreshAuth is called to make the service take
        // it as the current token.
        BluetoothAplication.getInstance().getBleService().refreshAuth();
        Activity cancel = Robolectric.buildActivity(CancleLocalActivity.class).setup().get();
        cancel.findViewById(R.id.modify_confirm).performClick();
        Start.idle(0);
        tap(DialogInterface.BUTTON_POSITIVE);
        // The programmer comes into range only after the cancel has been confirmed. It refuses a
        // key it never issued, so auth_fail shows and X01 stays.
        programmer.comeInRange();
        awaitDialog(cancel.getString(R.string.auth_fail));
        assertNotNull(AuthTokenDb.findAuthTokenByKeys("X01", "1"));

        // X01 plus these nine make ten tokens, so the init button shows msg_auth_limit and the
        // screen closes.
        for (int i = 1; i < 10; i++) {
            TokenUtils.saveTokenList("1", "", TokenData.bound(tokenData("L0" + i, i, i)));
        }
        init.findViewById(R.id.btn_init).performClick();
        assertEquals(init.getString(R.string.msg_auth_limit), dialogMessage());
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(init.isFinishing());
    }

    /**
     * What the issuer reads out of the deactivate code that the cancel screen shows: the phone's
     * id (checked here) and the token's keys and card number (its first 10 bytes, returned).
     */
    private static byte[] deactivatedToken(Activity cancel) {
        // BTDA# followed by 62 hex digits (31 bytes), '#', and two check digits.
        String shown = ((TextView) cancel.findViewById(R.id.modify_phone_code)).getText().toString();
        assertTrue(shown.matches("BTDA#[0-9A-F]{62}#[0-9A-F]{2}"));
        byte[] code = Base64Codec.decode(shown.substring(5, 67));
        // Byte 0 and bytes 1 to 16 go in as the phone part and bytes 17 to 26 as the token part.
        // The reversed code holds the phone id at 1 to 16 and the token's first 10 bytes at 17 to
        // 26.
        byte[] back = BleUtil.getDeactivePhoneCode(Arrays.copyOfRange(code, 1, 17), 16, code[0], Arrays.copyOfRange(code, 17, 27), 10);
        assertArrayEquals(PHONE_ID, Arrays.copyOfRange(back, 1, 17));
        return Arrays.copyOfRange(back, 17, 27);
    }

    /** Waits up to 10 s for the dialog, the radio's time running on. */
    private static void awaitDialog(String message) throws InterruptedException {
        // Each round checks the dialog, fails once 10 s have passed, runs 200 ms of looper time,
        // and sleeps 20 ms so that work on other threads can post results.
        for (long end = System.currentTimeMillis() + 10000; !message.equals(dialogMessage()); Thread.sleep(20)) {
            assertTrue("timed out; dialog: " + dialogMessage(), System.currentTimeMillis() < end);
            Start.idle(200);
        }
    }

    /** The main screen as the start opens it, with its BLE service bound and Bluetooth on. */
    private static void mainScreen() {
        // Bluetooth is switched on before the service is bound and the tab screen is built; one
        // second of looper time lets the work they start run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Start.bindBleService();
        Robolectric.buildActivity(TabFramgmentActivity.class).setup();
        Start.idle(1000);
    }

    /**
     * What the issuer makes of the phone code it was sent: its authorisation data for that phone
     * (the token data, start and end time as yy MM dd HH mm ss, days from now, reserved bytes, 240
     * in all), bound to the phone's id read out of the code, as the QR text (hex).
     */
    static String pairingCode(String phoneCode, byte[] tokenData, int fromDays, int toDays) {
        // The 21 code bytes sit between "BTAN#" and the second '#'; getPhoneCode on byte 0 and
        // bytes 1 to 16 gives the phone id at indexes 1 to 16.
        byte[] code = Base64Codec.decode(phoneCode.substring(5, 47));
        byte[] id = Arrays.copyOfRange(BleUtil.getPhoneCode(Arrays.copyOfRange(code, 1, 17), 16, code[0]), 1, 17);
        // The token data is padded with zeros to 240 bytes. The start time goes at index 192 and
        // the end time at 198, six bytes each.
        byte[] plain = Arrays.copyOf(tokenData, 240);
        TokenData.time(plain, 192, LocalDateTime.now().plusDays(fromDays));
        TokenData.time(plain, 198, LocalDateTime.now().plusDays(toDays));
        // The 240 result bytes become 480 hex characters, the length bindToken expects.
        return Base64Codec.encode(Arrays.copyOf(BleUtil.decodeRemoteAuthData(id, 16, plain, 240, code, 21), 240));
    }

    private static void assertMail(Activity activity, String to, String body) {
        // The screen sends the mail through a chooser that wraps one ACTION_SEND text/plain intent
        // with a single recipient, then finishes.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[]{to}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(body, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets the adapter lay out the rows; a row that has not been bound has no
        // view holder, so its lookup would give null.
        Start.idle(0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
