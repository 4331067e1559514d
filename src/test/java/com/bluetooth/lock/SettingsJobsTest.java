/*
 * Robolectric tests that drive the settings screens one job at a time, from the hub through
 * language, About, the advanced values, the permission refusal, the keep-alive job and the barcode
 * result screen. Most tests first call mainScreen, which stores an authorized token and shows the
 * main screen, then open the screen under test and act on it with tap and press. The tests check
 * their results in shared static stores such as AppSettings, SharedPrefs, TokenUtils and the BLE
 * service's fields, so each assertion reads state that the screens wrote. Dialogs are always
 * reached through the latest AlertDialog, so a press acts on whichever dialog opened last.
 */
package com.bluetooth.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import adapter.InfoAdapter;
import app.bluetooth.advertise.BleManager;
import app.local.SharedPrefs;
import app.local.TokenUtils;
import config.AppConstants;
import config.AppSettings;
import config.Constants;
import devices.TokenData;
import start.Start;
import util.ActivityUtil;

/** The settings jobs through their screens: the hub, language, About, advanced values, disclaimer, keep-alive, result. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** A token as local authorization stores it, with BLE and QR credentials and setting password "12345"; the main screen up. */
    private static Activity mainScreen() {
        TokenData data = new TokenData("K01", 7, 0);
        // The setting password must be on the token before authorizedBefore stores it; the hub
        // test types this exact value to pass the Advanced password dialog.
        data.settingPassword = "12345";
        Start.authorizedBefore(data);
        // The service is bound before the main screen is built; the advanced test later reads it
        // back through BluetoothAplication.getInstance().getBleService().
        Start.bindBleService();
        Activity main = Robolectric.buildActivity(TabFramgmentActivity.class).setup().get();
        Start.idle(1000);
        return main;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start, resume and visible before the test
        // touches its views.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Start.idle(500);
        return activity;
    }

    /** Taps the view (the click debounce is reset by the main looper) and returns what the screen started. */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Start.idle(100);
        // getNextStartedActivity consumes the intent it returns, so each started screen is seen
        // once; it is null when the tap only showed a dialog or did nothing, which is what the
        // assertNull checks rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Intent intent) {
        // An explicit intent gives its short class name, such as ".AboutActivity", and an implicit
        // one gives its action, so one expected array can mix app screens and system settings
        // actions.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogText() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void press(int button) {
        // After a press that opens a further dialog, the next dialog() call returns that new one.
        dialog().getButton(button).performClick();
        Start.idle(100);
    }

    private static Object field(Object target, Class<?> cls, String name) throws Exception {
        // setAccessible lets the tests read private fields; pass a null target for a static field,
        // as with minCooldown.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void settingsHubRowsOpenTheirScreensAndThePasswordGuardsAdvanced() {
        // Bluetooth is enabled before SetActivity is built, so its state row shows the "open"
        // string.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity main = mainScreen();
        Intent intent = tap(main, R.id.title_righticon);
        assertEquals(".SetActivity", started(intent));
        SetActivity set = open(SetActivity.class, intent);
        assertEquals(set.getString(R.string.open), ((TextView) set.findViewById(R.id.tv_Bluetooth_State)).getText().toString());

        // rows and screens are parallel arrays: the tap on rows[i] must start screens[i], so a new
        // row needs an entry at the same index in both; the two token-manager rows lead to
        // different screens.
        int[] rows = {R.id.linerAboutus, R.id.liner_languageSetting, R.id.liner_tokenManger, R.id.tv_set_token_manger,
                R.id.liner_ReaderCardRecord, R.id.liner_openBleSetting, R.id.liner_gpsLocationSetting, R.id.liner_applicationInformation};
        String[] screens = {".AboutActivity", ".SetLanguageActivity", ".InitMenuActivity", ".AuthMangerActivity",
                ".PunchCardRecordActivity", Settings.ACTION_BLUETOOTH_SETTINGS, Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], started(tap(set, rows[i])));
        }

        // Advanced: a wrong setting password is marked and the dialog stays; the right one opens the screen.
        assertNull(tap(set, R.id.liner_advanceSetting));
        // The dialog's custom view is the password EditText itself.
        EditText password = (EditText) shadowOf(dialog()).getView();
        password.setText("54321");
        press(AlertDialog.BUTTON_POSITIVE);
        // A wrong password leaves the dialog showing and sets an error on the field instead of
        // opening the screen.
        assertTrue(dialog().isShowing());
        assertNotNull(password.getError());
        password.setText("12345");
        press(AlertDialog.BUTTON_POSITIVE);
        // The screen starts from the dialog button rather than from a tap, so the started intent
        // is read directly.
        assertEquals(".AdvanceSettingActivity", started(shadowOf(set).getNextStartedActivity()));

        // Reader settings, "forgot password": the notice says whom to ask.
        assertNull(tap(set, R.id.liner_ReaderSetting));
        // The neutral button is the "forgot password" choice, and its notice replaces the latest
        // dialog.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(set.getString(R.string.forgetPasswordNotice), dialogText());
        press(AlertDialog.BUTTON_POSITIVE);

        // Reset In/Out readers, confirmed: card mode back to 0 and the counter cleared.
        AppSettings.setCardMode(2);
        // Nonzero values are stored first, so a reset to 0 is visible.
        BleUtil.saveCounter(2);
        tap(set, R.id.liner_resetReaders);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, AppSettings.getCardMode());
        assertEquals(0, SharedPrefs.getInt(AppConstants.COUNTER_KEY));

        tap(set, R.id.back_layout);
        assertTrue(set.isFinishing());
    }

    @Test
    public void switchesKeepOneCredentialAndAskBeforeBackgroundOff() throws Exception {
        mainScreen();
        SetActivity set = open(SetActivity.class, new Intent());

        // BLE credential off is saved into the token; QR off too is refused: one stays on.
        tap(set, R.id.switch_ble);
        // Turning BLE off clears the token's getSynced flag, while getVerified, which follows QR,
        // stays true after the refused QR tap.
        assertFalse(TokenUtils.getCurrentToken().getSynced());
        tap(set, R.id.switch_qrcode);
        assertEquals(set.getString(R.string.ble_or_qrcode_required), dialogText());
        assertTrue(TokenUtils.getCurrentToken().getVerified());
        press(AlertDialog.BUTTON_POSITIVE);

        // Background monitoring off asks first; notifications then need it back on.
        tap(set, R.id.switch_backview);
        // Before the confirmation, resident mode is still on; only the positive button turns it
        // off.
        assertTrue(AppSettings.isResidentMode());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppSettings.isResidentMode());
        // With background monitoring off, the first notification tap turns prompts off; the second
        // shows backgroundNotice and leaves them off.
        tap(set, R.id.switch_notify);
        assertFalse(AppSettings.isPromptEnabled());
        tap(set, R.id.switch_notify);
        assertEquals(set.getString(R.string.backgroundNotice), dialogText());
        assertFalse(AppSettings.isPromptEnabled());
        press(AlertDialog.BUTTON_POSITIVE);

        // Power save reaches the service and the main screen's circle.
        boolean powerSave = AppSettings.isPowerSaveEnabled();
        tap(set, R.id.switch_power_save);
        assertEquals(!powerSave, AppSettings.isPowerSaveEnabled());
        assertEquals(!powerSave, AppConstants.POWER_ENABLED);
    }

    @Test
    public void chosenLanguageIsAppliedAndHeldAtTheNextStart() {
        Activity main = mainScreen();
        SetLanguageActivity language = open(SetLanguageActivity.class, new Intent());
        // The language tap restarts the main screen and finishes itself; the main screen is then
        // rebuilt from that intent, and it must already show the traditional Chinese string.
        Intent intent = tap(language, R.id.tv_set_traditional_chinese);
        assertEquals(".TabFramgmentActivity", started(intent));
        assertTrue(language.isFinishing());
        main = open(TabFramgmentActivity.class, intent);
        assertEquals("請先為本手機授權。", main.getString(R.string.tip_please_authorize));

        // The next start: a fresh process in the system's English, then the Application.
        BluetoothAplication app = (BluetoothAplication) RuntimeEnvironment.getApplication();
        // This mimics a cold start: the resources are forced to English and onCreate runs again,
        // so the stored choice must be reapplied to the Application's resources.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        app.onCreate();
        assertEquals(Constants.LANG_TRADITIONAL_CHINESE, ActivityUtil.getLanguageSetting());
        assertEquals("請先為本手機授權。", app.getString(R.string.tip_please_authorize));
    }

    @Test
    public void aboutListsTheInfoAndItsHiddenTapsMailLogsAndToggleDemo() {
        mainScreen();
        AboutActivity about = open(AboutActivity.class, new Intent());
        ListView list = about.findViewById(R.id.lv_history);
        InfoAdapter rows = (InfoAdapter) list.getAdapter();
        // Rows 0, 1, 2 and 5 are checked by position: the OS release, a version text starting with
        // "V ", "1", and the current token's card number.
        assertEquals(android.os.Build.VERSION.RELEASE, rows.getItem(0).value);
        assertTrue(rows.getItem(1).value.startsWith("V "));
        assertEquals("1", rows.getItem(2).value);
        assertEquals(TokenUtils.getCurrentToken().getCardNumber(), rows.getItem(5).value);

        // Ten fast taps on the phone-version row: the zipped logs go to a mail chooser.
        Start.idle(10000);
        for (int i = 0; i < 10; i++) {
            list.performItemClick(null, 0, 0);
            Start.idle(100);
        }
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri must name a file that really exists, so the zipped logs were written
        // before the chooser was started.
        assertTrue(new java.io.File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

        // Ten fast taps on the version row: demo mode on, back to the main screen.
        boolean demo = AppSettings.isTestMode();
        Start.idle(10000);
        for (int i = 0; i < 10; i++) {
            list.performItemClick(null, 1, 1);
            Start.idle(100);
        }
        assertEquals(!demo, AppSettings.isTestMode());
        assertEquals(".TabFramgmentActivity", started(shadowOf(about).getNextStartedActivity()));
        assertTrue(about.isFinishing());
    }

    @Test
    public void advancedValuesAreSavedInRangeAndReachTheServiceAndQrTab() throws Exception {
        mainScreen();
        BluetoothLeService service = BluetoothAplication.getInstance().getBleService();
        // Prompts are turned off here, so destroying Advanced at the end must hand false to the
        // service's card manager.
        AppSettings.setPromptEnabled(false);
        // The controller is kept so that Advanced can be destroyed at the end.
        org.robolectric.android.controller.ActivityController<AdvanceSettingActivity> advanced = Robolectric.buildActivity(AdvanceSettingActivity.class).setup();
        AdvanceSettingActivity advance = advanced.get();

        // Anti-passback: 0..600 s, saved and handed to the service, which also reads it when it starts.
        AntiPassbackActivity anti = open(AntiPassbackActivity.class, tap(advance, R.id.rl_anti_passback_set));
        tap(anti, R.id.btn_anti_pass_minus);
        assertEquals(anti.getString(R.string.anti_passback_close), ((TextView) anti.findViewById(R.id.tv_anti_pass_value)).getText().toString());
        ((SeekBar) anti.findViewById(R.id.sb_anti_pass)).setProgress(599);
        tap(anti, R.id.btn_anti_pass_plus);
        tap(anti, R.id.btn_anti_pass_plus);
        tap(anti, R.id.btn_anti_pass_save);
        assertEquals(600, SharedPrefs.getIntDefault(AppConstants.KEY_ANTI_PASSBACK_TIME, 0));
        // Saving also writes the service's static minCooldown straight away.
        assertEquals(600, field(null, BluetoothLeService.class, "minCooldown"));
        // The value is changed to 3 and a fresh service is created; its start must read the stored
        // 600 back.
        service.setMinCooldown(3);
        Robolectric.buildService(BluetoothLeService.class).create();
        assertEquals(600, field(null, BluetoothLeService.class, "minCooldown"));
        // Saving shows a dialog; its positive button finishes the screen with result code 1.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(anti.isFinishing());
        assertEquals(1, shadowOf(anti).getResultCode());

        // Sensor delay: saved under the key the service reads at start, and set on the running one.
        SensorSetActivity sensor = open(SensorSetActivity.class, new Intent());
        ((SeekBar) sensor.findViewById(R.id.sbSensor)).setProgress(7000);
        // With the bar set to 7000, the commit stores 3000, and the running service's
        // readerManager gets the same value; the default of 4000 applies only when nothing is
        // stored.
        tap(sensor, R.id.btnCommit);
        assertEquals(3000, SharedPrefs.getIntDefault(AppConstants.KEY_SHAKE_THRESHOLD, 4000));
        // readerManager's class is not imported, so its field is read through readers.getClass().
        Object readers = field(service, BluetoothLeService.class, "readerManager");
        assertEquals(3000, field(readers, readers.getClass(), "shakeThreshold"));

        // QR refresh: 3..300 s, what the QR tab reads.
        SetQrcodeRefreshActivity qr = open(SetQrcodeRefreshActivity.class, new Intent());
        SeekBar bar = qr.findViewById(R.id.seekbar_qrcode_refresh_time);
        bar.setProgress(0);
        // Progress 0 with one minus step commits 3, the lower bound; progress 300 with one plus
        // step commits 300, the upper bound; set_status_show is the commit button in both cases.
        tap(qr, R.id.btn_refresh_show_minus);
        tap(qr, R.id.set_status_show);
        assertEquals(3, ActivityUtil.getSyncInterval());
        bar.setProgress(300);
        tap(qr, R.id.btn_refresh_show_plus);
        tap(qr, R.id.set_status_show);
        assertEquals(300, ActivityUtil.getSyncInterval());

        // Leaving Advanced gives the service back its prompts as the notification switch has them (off).
        advanced.destroy();
        // Destroying Advanced sets the card manager's enabled flag from the notification switch,
        // which is false here.
        assertFalse((Boolean) field(field(service, BluetoothLeService.class, "cardManager"), device.CardManager.class, "enabled"));
    }

    @Test
    public void rssiLimitIsSavedNegatedAndAKeypadSymbolAloneIsIgnored() {
        mainScreen();
        RssiLimitSetActivity limit = open(RssiLimitSetActivity.class, new Intent());
        EditText input = limit.findViewById(R.id.rssi_activityRssiInput);
        // A lone "-" is refused and the screen stays open; "85" is stored negated as -85, and then
        // the screen finishes.
        input.setText("-");
        tap(limit, R.id.auth_activityConfirmButton);
        assertFalse(limit.isFinishing());
        input.setText("85");
        tap(limit, R.id.auth_activityConfirmButton);
        assertEquals(-85, SharedPrefs.getIntDefault(AppConstants.RSSI_LIMIT, 0));
        assertTrue(limit.isFinishing());
    }

    @Test
    public void refusedPermissionsGiveTheirMessage() throws Exception {
        Activity disclaimer = Start.openLauncher();
        String[] asked = shadowOf(disclaimer).getLastRequestedPermission().requestedPermissions;
        // Every permission the launcher asked for is answered as denied, with the request code it
        // used.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        disclaimer.onRequestPermissionsResult(shadowOf(disclaimer).getLastRequestedPermission().requestCode, asked, denied);
        Start.idle(0);
        assertEquals(disclaimer.getString(R.string.please_allow_ble), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keepAliveJobRestartsAdvertisingAndTheServiceInTheBackground() {
        Activity main = mainScreen();
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is scheduled after the main screen is up, so the test polls for job id 1 for at
        // most 50 × 100 ms.
        for (int i = 0; i < 50 && scheduler.getPendingJob(1) == null; i++) {
            Start.idle(100);
        }
        assertEquals(MyJobService.class.getName(), scheduler.getPendingJob(1).getService().getClassName());

        // The app goes to the background and its advertising and service are gone: nothing while the
        // screen is on, a restart once it is off.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A cached importance makes the app look like it is in the background to the job.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        BleManager.getInstance().stopAdvertising();
        MyJobService job = Robolectric.buildService(MyJobService.class).create().get();
        // While the screen is interactive, the job leaves the restart flag clear.
        job.onStartJob(null);
        Start.idle(100);
        assertFalse(AppSettings.isRestartPending());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // This drains the services started so far, so the next check sees only the service the job
        // starts.
        while (shadowOf((android.app.Application) app).getNextStartedService() != null) {
            // the services started so far
        }

        // With the screen off, the same job sets the restart flag, starts BluetoothLeService and
        // makes exactly one advertisement request.
        job.onStartJob(null);
        Start.idle(100);
        assertTrue(AppSettings.isRestartPending());
        assertEquals(BluetoothLeService.class.getName(), shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }

    @Test
    public void resultScreenShowsTheGivenBitmapAtItsSizeWithItsText() {
        // A 40×20 bitmap is sent as PNG bytes with width 200 and height 100; the ImageView is
        // sized 200×100, while the decoded bitmap keeps its 40-pixel width.
        Bitmap barcode = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        barcode.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("width", 200).putExtra("height", 100).putExtra("result", "4006381333931")
                .putExtra("barcode_bitmap", png.toByteArray());
        ResultActivity result = open(ResultActivity.class, intent);
        ImageView image = result.findViewById(R.id.barcode_image);
        assertEquals(200, image.getLayoutParams().width);
        assertEquals(100, image.getLayoutParams().height);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("4006381333931", ((TextView) result.findViewById(R.id.barcode_text)).getText().toString());
    }
}
