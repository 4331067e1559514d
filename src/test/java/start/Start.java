package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.lock.BluetoothAplication;
import com.bluetooth.lock.InitBTActivity;
import com.bluetooth.lock.InitMenuActivity;
import com.bluetooth.lock.LoadingActivity;
import com.bluetooth.lock.PunchCardSuccessActivity;
import com.bluetooth.lock.ReaderKeyboardActivity;
import com.bluetooth.lock.R;
import com.bluetooth.lock.SetActivity;
import com.bluetooth.lock.TabFramgmentActivity;

import devices.CardReader;
import devices.Programmer;
import devices.TokenData;
import timeserver.TimeServer;

import app.local.TokenUtils;
import config.AppSettings;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Starts the app as Android would, under Robolectric: the manifest's Application, its LAUNCHER
 * activity, the user's answers (permissions granted, disclaimer agreed), then each screen the app
 * starts, up to the main screen with its BLE tab; the local authorization at a programmer, a swipe,
 * then the QR tab. Prints what each screen shows and saves the main screen as
 * target/main-screen.png. The steps are public for the tests.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The app's timers and the service's threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, in Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Programmer programmer = programmerInRange();
            timeServerInReach();
            Activity disclaimer = openLauncher();
            print(disclaimer);
            answerPermissions(disclaimer);
            agree(disclaimer);
            Activity loading = follow(disclaimer, LoadingActivity.class, 0);
            print(loading);
            Activity main = follow(loading, TabFramgmentActivity.class, 5000);
            print(main);
            confirmDialog(main, R.string.dialog_not_authorized, 0);
            authorizeLocally(main);
            programmer.leaveRange();
            // The user walks to the door (the app connects to a device at most once in 2 s).
            Thread.sleep(2000);
            CardReader reader = readerInRange("BR#0101", "K01", 7);
            TextView prompt = main.findViewById(R.id.text_dsc1);
            for (long end = System.currentTimeMillis() + 5000; prompt.length() == 0 && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                idle(100);
            }
            print(main);
            saveScreenshot(main, new File("target/main-screen.png"));
            System.out.println("Main screen saved to target/main-screen.png");
            print(follow(main, PunchCardSuccessActivity.class, 10000));
            System.out.println("(reader " + reader.name + " opened for card " + BleUtil.toHexString(reader.cardsRead.get(0)) + ")");
            System.out.println(showQrTab(main) ? "QR tab:" : "QR tab: not offered (the current token has no QR credential)");
            print(main);
            print(openSettings(main));
        }
    }

    /** A BLE programmer in range that authorizes phones with corporate key K01, end-user key 7, for holder Alice. */
    public static Programmer programmerInRange() {
        Programmer programmer = new Programmer("C0:DE:00:00:00:01", "BT_Smart01", "K01", 7, 0x1516171819L, -50);
        programmer.next.holder = "Alice";
        programmer.comeInRange();
        System.out.println("(programmer " + programmer.name + " in range: corporate key K01, end-user key 7, holder Alice)");
        return programmer;
    }

    /** Settings > Authorization > Local authorization: the user confirms, taps OK on the result, and is back on the main screen. */
    public static void authorizeLocally(Activity main) throws Exception {
        Activity init = openAuthorization(main, R.id.bt_auth_layout, InitBTActivity.class);
        print(init);
        init.findViewById(R.id.btn_init).performClick();
        confirmDialog(init, R.string.auth_tips_sure, 0);
        confirmDialog(init, R.string.init_success, 15000);
        backToMain(init);
    }

    /** Settings > Authorization > an entry of the authorization menu: the screen that it opens. */
    public static Activity openAuthorization(Activity main, int entry, Class<? extends Activity> screen) throws Exception {
        Activity settings = openSettings(main);
        settings.findViewById(R.id.liner_tokenManger).performClick();
        Activity menu = follow(settings, InitMenuActivity.class, 0);
        menu.findViewById(entry).performClick();
        return follow(menu, screen, 0);
    }

    /** Waits up to waitMs for the dialog with that message, prints it and taps its positive button. */
    public static void confirmDialog(Activity activity, int message, long waitMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + waitMs;
        AlertDialog dialog;
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing()
                || !activity.getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()))) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not shown: " + activity.getString(message));
            }
            Thread.sleep(100);
            idle(0);
        }
        System.out.println("  [dialog] " + shadowOf(dialog).getMessage() + " -> " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * The phone was authorized before: a token as local authorization stores it (a programmer's
     * token data, bound to this phone), granting the Bluetooth and QR code credentials.
     */
    public static AuthTokenInfo authorizedBefore() {
        return authorizedBefore(new TokenData("K01", 7, 0x1516171819L));
    }

    public static AuthTokenInfo authorizedBefore(TokenData data) {
        phone();
        AuthTokenInfo token = TokenUtils.saveTokenList("1", BleUtil.getCurrentDateTimeString(), TokenData.bound(data.bytes()));
        System.out.println("(phone authorized before: corporate key " + data.corporateKey + ", end-user key " + data.endUserKey
                + ", card " + token.getCardNumber() + ")");
        return token;
    }

    /** A card reader stand-in with these keys comes into range (close by, -50 dBm). */
    public static CardReader readerInRange(String name, String corporateKey, int endUserKey) {
        CardReader reader = new CardReader(String.format("C0:FF:EE:00:%02X:%02X", name.hashCode() & 255, endUserKey & 255),
                name, corporateKey, endUserKey, -50);
        reader.comeInRange();
        System.out.println("(reader " + name + " in range: corporate key " + corporateKey + ", end-user key " + endUserKey + ")");
        return reader;
    }

    /** The phone's time server setting points at the time stand-in on this machine, whose clock runs 2 h 30 min ahead. */
    public static TimeServer timeServerInReach() throws IOException {
        TimeServer server = new TimeServer(0, 2 * 3600 + 30 * 60);
        AppSettings.setTimeServer("http://127.0.0.1:" + server.getPort());
        System.out.println("(time server stand-in on 127.0.0.1:" + server.getPort() + ": its clock 2 h 30 min ahead of the phone's)");
        return server;
    }

    /** The activity that the launcher starts: the manifest's MAIN/LAUNCHER activity, on a phone with Bluetooth LE. */
    @SuppressWarnings("unchecked")
    public static Activity openLauncher() throws ClassNotFoundException {
        Application app = phone();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The Timer of the application that phone() saw last; a later run's phone() cancels it. */
    private static Timer earlierTimer;

    /** The phone: it has Bluetooth LE and, as every Android device, an ANDROID_ID. */
    public static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Each run is a new process: no connection manager of an earlier one (bound to its service),
            // nor a keypad screen's countdown timer (static), nor an earlier application's Timer with its
            // token refresh and cloud check (the static that this run's onCreate replaced), is left.
            Field manager = BluetoothConnectManager.class.getDeclaredField("instance");
            manager.setAccessible(true);
            manager.set(null, null);
            Method cancel = ReaderKeyboardActivity.class.getDeclaredMethod("cancelCountdown");
            cancel.setAccessible(true);
            cancel.invoke(null);
            Field timer = BluetoothAplication.class.getDeclaredField("timer");
            timer.setAccessible(true);
            Timer ticks = (Timer) timer.get(null);
            if (earlierTimer != null && earlierTimer != ticks) {
                earlierTimer.cancel();
            }
            earlierTimer = ticks;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        return app;
    }

    /** The user allows what the screen asked for in the system's permission dialog. */
    public static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
        System.out.println("  (permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
    }

    /** Ticks "agree" and taps the confirm button of the disclaimer. */
    public static void agree(Activity disclaimer) {
        disclaimer.findViewById(R.id.agree_cb).performClick();
        disclaimer.findViewById(R.id.confirm_btn).performClick();
        idle(0);
    }

    /**
     * Starts the activity that from started (waiting up to waitMs for it). The main screen finds its
     * BLE service bound, as Android would bind it.
     */
    public static Activity follow(Activity from, Class<? extends Activity> next, long waitMs) throws Exception {
        Intent intent = awaitStart(from, next, waitMs);
        if (next == TabFramgmentActivity.class) {
            bindBleService();
        }
        Activity activity = launch(next, intent);
        openers.put(activity, from);
        return activity;
    }

    /** The intent with which from started next, answering "allow" to a request to turn Bluetooth on. */
    public static Intent awaitStart(Activity from, Class<? extends Activity> next, long waitMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + waitMs;
        while (true) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                shadowOf(from).receiveResult(intent, Activity.RESULT_OK, null);
                System.out.println("  (Bluetooth turned on)");
            } else if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(next.getName())) {
                return intent;
            } else if (intent == null) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError(from.getClass().getSimpleName() + " did not start " + next.getSimpleName());
                }
                Thread.sleep(100);
                idle(0);
            }
        }
    }

    /** Taps the QR code icon of the main screen; true when the QR tab shows, after its first timer ticks. */
    public static boolean showQrTab(Activity main) throws InterruptedException {
        main.findViewById(R.id.img_icon_qrcode).performClick();
        Thread.sleep(1500);
        idle(1000);
        return main.findViewById(R.id.img_show_QRcode).isShown();
    }

    /** Taps the main screen's right icon: the settings screen. */
    public static Activity openSettings(Activity main) throws Exception {
        main.findViewById(R.id.title_righticon).performClick();
        return follow(main, SetActivity.class, 0);
    }

    /** The texts of the visible text views of the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void saveScreenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs what the main thread has queued, and what falls due within ms. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private static final Map<Activity, Activity> openers = new HashMap<>();

    private static Activity launch(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        idle(1000);
        return controller.get();
    }

    /** The screen finished, and each screen that opened it in turn: the user is back on the main screen. */
    public static void backToMain(Activity screen) {
        for (Activity activity = screen; !(activity instanceof TabFramgmentActivity); activity = openers.get(activity)) {
            back(activity, openers.get(activity));
        }
    }

    /** The user is back on a screen from the one it opened, which finished: Android ends that one, and restarts this one with its result. */
    public static void back(Activity from, Activity to) {
        controllers.remove(from).pause().stop().destroy();
        ActivityController<? extends Activity> controller = controllers.get(to);
        controller.pause().stop().restart();
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        controller.resume();
        idle(1000);
    }

    private static ServiceController<BluetoothLeService> bleService;

    private static void stopBleService() {
        if (bleService != null) {
            try {
                // What onDestroy does to stop the scan, the timers and the link; its context is gone.
                bleService.get().shutdown();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        bleService = null;
    }

    /** Android creates the service that the main screen binds, and hands over its binder. */
    public static void bindBleService() {
        stopBleService();
        Application app = RuntimeEnvironment.getApplication();
        bleService = Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        BluetoothLeService service = bleService.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                service.onBind(new Intent(app, BluetoothLeService.class)));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> texts = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), texts);
            System.out.println("  [dialog] " + String.join(" | ", texts));
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
