/*
 * Menu screen that opens each advanced setting page and keeps the BLE service's manager switched
 * off while it is open. initData registers a screen-off receiver and disables the manager;
 * onDestroy reverses both, restoring the manager from the prompt setting. Every page opens with
 * request code 2001, and a page that returns result 1 makes this screen return 1 and close as
 * well, so a save on a child page unwinds past this menu too.
 */
package com.bluetooth.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;

import config.AppSettings;
import report.EventReporter;

public class AdvanceSettingActivity extends BaseActivity {


    private LoadingDialog loadingDialog;

    private ScreenReceiver screenReceiver = new ScreenReceiver();

    @Override
    public int getLayoutId() {
        return R.layout.activity_advance_setting;
    }

    /**
     * All child pages share request code 2001, which onActivityResult uses to pass a result of 1
     * upward.
     */
    private void openPage(Class<?> clazz) {
        startActivityForResult(new Intent(this, clazz), 2001);
    }

    @Override
    public void initData() {
        try {
            registerScreenReceiver();
            // Disabled here and re-enabled in onDestroy from AppSettings.isPromptEnabled, not from
            // whatever it was before.
            BluetoothAplication.getInstance().getBleService().setManagerEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        // The loading dialog stays shown until onDestroy dismisses it.
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.label_loading_read));
    }

    /**
     * 接收其他Activity返回值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2000 is accepted but does nothing.
            case 2000: {
            }
            break;
            case 2001: {
                // AntiPassbackActivity returns 1 after its save tip, so that path closes this menu
                // too; other result codes leave it open.
                if (resultCode == 1) {
                    setResult(1);
                    finish();
                }
            }
        }
    }

    @OnClick({R.id.btn_back, R.id.rl_set_show_to_go, R.id.rl_set_rssi, R.id.rl_sensor_set, R.id.rl_qrcode_refresh_set, R.id.rl_anti_passback_set, R.id.rl_reader_rssi_calibration_set})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                // Back returns RESULT_OK, which differs from the result 1 used to cascade closes.
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;
            case R.id.rl_set_show_to_go: {
                openPage(SetShowToGoActivity.class);
                EventReporter.report("进入近距离刷卡距离设定界面");
            }
            break;
            case R.id.rl_set_rssi: {
                openPage(SetRssiActivity.class);
                EventReporter.report("进入信号强度校准界面");
            }
            break;

            case R.id.rl_reader_rssi_calibration_set:{
                openPage(SetReaderRssiCalibrationActivity.class);
                EventReporter.report("进入信号强度校准界面");
                break;
            }

            case R.id.rl_sensor_set: {
                openPage(SensorSetActivity.class);
                EventReporter.report("进入摇一摇灵敏度调节界面");
            }
            break;
            case R.id.rl_qrcode_refresh_set: {
                openPage(SetQrcodeRefreshActivity.class);
                EventReporter.report("进入二维码刷新时间间隔界面");
            }
            break;
            case R.id.rl_anti_passback_set: {
                openPage(AntiPassbackActivity.class);
                EventReporter.report("进入App防反传时间设置界面");
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three steps share one try, so an exception in an earlier step skips the later ones.
        try {
            loadingDialog.dismiss();
            unregisterScreenReceiver();
            BluetoothAplication.getInstance().getBleService().setManagerEnabled(AppSettings.isPromptEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Listens for screen on, screen off and user present; only screen off acts.
     */
    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    private class ScreenReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                // Turning the screen off closes the menu with RESULT_OK.
                AdvanceSettingActivity.this.setResult(Activity.RESULT_OK);
                finish();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {    // 解锁
            }
        }
    }
}
