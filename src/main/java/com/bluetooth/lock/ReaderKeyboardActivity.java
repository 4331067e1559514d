/*
 * Shows a randomized keypad whose presses are each sent to a BLE reader as frames. It first
 * disconnects any GATT link and starts a type-1 read for the MAC passed in the intent. A
 * five-second countdown, shown in the navigation back view and restarted on each key, closes the
 * activity when it runs out. The close buttons close it at once. The countdown's timer, task,
 * view, count and handler are static, so they are shared by all instances.
 */
package com.bluetooth.lock;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;
import com.base.customView.RandomKeyboardView;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import helper.AppStateUtil;

import config.AppSettings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderKeyboardActivity extends BaseActivity {

    LinearLayout keyboardContainer;

    EditText inputField;
    TextView titleView;

    TextView closeButton;


    /**
     * Static countdown state: a newer instance replaces the view and handler that an older one
     * set.
     */
    private static Timer countdownTimer;
    private static TimerTask countdownTask;
    private static TextView countdownView;
    public static int countdownSeconds;
    private static Handler countdownHandler;

    /**
     * Safe to call repeatedly. The fields are set to null so that startCountdown can create a
     * fresh timer.
     */
    private static void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    /**
     * The task runs on the Timer's thread after 1 s and then every 1 s, and only posts a message.
     * countdownHandler must be set before this is called.
     */
    private static void startCountdown() {
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private String macAddress;

    @Override
    public int getLayoutId() {
        return R.layout.activity_keyboard;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        // Cleared when the countdown runs out and in onClick.
        AppSettings.setKeyboardShowing(true);
        // Drops any existing GATT connection before the read for this MAC starts.
        BluetoothAplication.getInstance().getBleService().disconnectGatt();
        macAddress = getIntent().getStringExtra("MacAddress");
        macAddress = AppStateUtil.normalizeMac(macAddress);
        Log.e("ReaderKeyboardActivity", "nfc 键盘来了");
        Log.e("apduData", macAddress);

        if (!TextUtils.isEmpty(macAddress)) {
            BluetoothAplication.getInstance().getBleService().startReadWithType(macAddress, 1);
            Log.e("apduData--mac", "nfc键盘蓝牙连接");

        }
        closeButton = findViewById(R.id.tv_right_function);
        inputField = findViewById(R.id.input);
        // Text reaches the field only through the keypad's onKey, which appends each key.
        inputField.setFocusable(false);
        countdownView = findViewById(R.id.tv_navigation_back);
        countdownSeconds = 5;
        countdownView.setText("" + countdownSeconds);

        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Example: the count starts at 5 and the ticks show 4, 3, 2, 1, 0. The sixth tick
                // reaches −1 and closes the activity, about 6 s after the last reset.
                countdownSeconds -= 1;
                if (countdownSeconds >= 0) {
                    countdownView.setText("" + countdownSeconds);
                } else {
                    cancelCountdown();
                    finish();
                    AppSettings.setKeyboardShowing(false);
                    BluetoothAplication.getInstance().getBleService().disconnectGatt();
                }
            }
        };

        startCountdown();

        RandomKeyboardView keyboardView = findViewById(R.id.passwordView);
        keyboardView.setRandomFlag(true);
        titleView = findViewById(R.id.tv_title_name);
        titleView.setText(R.string.LoginActivity_key_pad_title);
        keyboardContainer = findViewById(R.id.cancel_layout);




        keyboardView.setOnKeyListener(new RandomKeyboardView.OnKeyListener() {

            @Override
            public void onKey(String content) {
                // 重置倒计时
                countdownSeconds = 5;
                countdownView.setText("" + countdownSeconds);
                // Cancelling before starting keeps a single timer running.
                cancelCountdown();
                startCountdown();

                inputField.setText(inputField.getText().toString() + content);

                // The mapping is '*'→58, '#'→60, '0'→59 and '1'–'9'→49–57; for example, '7' gives
                // 49 + 6 = 55. Content that is not '*', '#' or an integer makes parseInt throw
                // NumberFormatException. Other integers leave typeKey at 0.
                byte typeKey = 0;

                if ("*".equals(content)){
                    typeKey = 58;
                } else if ("#".equals(content)){
                    typeKey = 60;
                } else {


                    if (Integer.parseInt(content) > 0 && Integer.parseInt(content) <= 9){

                        // 1 - 9 map to 49 ~ 57

                        typeKey = (byte)(49 + (Integer.parseInt(content) - 1));

                    } else if ("0".equals(content)){
                        typeKey = 59;
                    }
                }



                // The key byte is turned into frames, which are handed to the BLE service.
                List apduData = BleUtil.buildSplitFrames(typeKey);

                BluetoothAplication.getInstance().getBleService().sendFrames(apduData, 0, 10);


            }
        });

    }

    @OnClick({R.id.cancel_layout, R.id.tv_right_function})
    public void onClick(View v) {
        int i = v.getId();
        // Both close controls stop the countdown and disconnect GATT, just as the countdown's end
        // does.
        if (i == R.id.cancel_layout || i == R.id.tv_right_function) {
            cancelCountdown();
            finish();
            AppSettings.setKeyboardShowing(false);
            BluetoothAplication.getInstance().getBleService().disconnectGatt();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left by the back button, its countdown stops here, unless a newer keypad owns it.
        if (countdownView == findViewById(R.id.tv_navigation_back)) {
            cancelCountdown();
        }
    }


}
