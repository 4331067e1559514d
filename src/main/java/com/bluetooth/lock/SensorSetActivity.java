/*
 * Lets the user set a sensor delay with a seek bar that runs opposite to the delay: bar position p
 * stands for a delay of 10000 minus p. initData loads the saved delay, positions the bar and
 * applies the value to the Bluetooth service's scan timeout. onProgressChanged keeps sensorDelay
 * in step with the bar. The commit button saves the delay, applies it again and shows a
 * confirmation; closing that confirmation returns result 1.
 */
package com.bluetooth.lock;

import app.local.SharedPrefs;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.customView.LoadingDialog;

import dialog.DialogUtil;

import config.AppConstants;

public class SensorSetActivity extends ScreenLockBackActivity {

    @BindView(R.id.sbSensor)
    SeekBar sbSensor;
    @BindView(R.id.tv_notice)
    TextView tv_notice;
    @BindView(R.id.btnCommit)
    Button btnCommit;

    private LoadingDialog dialog;
    /**
     * Holds the delay, not the bar position; it starts at 5000 and is replaced from preferences in
     * initData.
     */
    private int sensorDelay = 10000-5000;

    @Override
    public int getLayoutId() {
        return R.layout.layout_sensor_set;
    }

    @Override
    public void initData() {
        super.initData();
        sbSensor.setOnSeekBarChangeListener(seekBarListener);
        // A saved delay of 4000 (the default) gives bar position 6000. The seek-bar listener is
        // already attached, so setProgress may rewrite sensorDelay through onProgressChanged.
        sensorDelay = 10000-SharedPrefs.getIntDefault(AppConstants.KEY_SENSOR_DELAY,4000);
        sbSensor.setProgress(sensorDelay);
        BluetoothAplication.getInstance().getBleService().setScanTimeout(sensorDelay);
    }

    private void showMessageDelayed(final String msg) {
        // Posting to the button puts the dialog on the UI queue, so it opens after the current
        // click handling has finished.
        btnCommit.post(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(msg);
            }
        });
    }

    private void showMessageDialog(String message) {
        DialogUtil.showMessage(SensorSetActivity.this,R.id.tv_notice,message, code -> {
            finishWithResult(code);
        });
    }

    /**
     * The dialog's code is ignored and every close reports result 1, unlike back, which reports
     * RESULT_OK.
     */
    private void finishWithResult(int code) {
        setResult(1);
        finish();
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        dialog = LoadingDialog.create();
        dialog.show(this,getString(R.string.intoSlideSettings));
    }

    @OnClick({R.id.btnCommit, R.id.back_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCommit:// 灵敏度设置确定
                SharedPrefs.putInt(AppConstants.KEY_SENSOR_DELAY ,sensorDelay);
                BluetoothAplication.getInstance().getBleService().setScanTimeout(sensorDelay);
                showMessageDelayed(getString(R.string.set_config_succese));
                break;
            case R.id.back_layout:// 返回
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (seekBar.getId() == R.id.sbSensor) {
                // Clamps the bar to 100..9900, which keeps the delay within 9900..100. For
                // example, progress 50 becomes 100 and gives a delay of 9900.
                if(progress<100){
                    progress = 100;
                }

                if(progress>9900){
                    progress = 9900;
                }
                sensorDelay = 10000-progress;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog.dismiss();
    }
}
