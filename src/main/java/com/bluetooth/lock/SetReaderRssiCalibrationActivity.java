/*
 * Runs a reader RSSI calibration step driven by Bluetooth advertising. initData creates the
 * handler and timeout task, and initView turns on auto-swipe in the BLE service and registers a
 * swipe callback. Pressing start when the service's getSwipeDelay() is 1 schedules a 20-second
 * timeout, restarts a custom advertisement for the current reader address and shows a loading
 * dialog. Success, failure and the timeout each stop advertising, and success and failure cancel
 * the pending timeout. Only success shows a message whose dismissal finishes with result 1;
 * failure just hides the loading dialog and a timeout leaves the screen open.
 */
package com.bluetooth.lock;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.customView.LoadingDialog;

import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;

import dialog.DialogUtil;

import app.bluetooth.advertise.BleManager;

public class SetReaderRssiCalibrationActivity extends ScreenLockBackActivity implements View.OnClickListener{
    Button startButton;
    TextView resultText;
    Handler handler;
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the task that was posted.
     */
    CalibrationTimeoutTask timeoutTask;
    BluetoothLeService bleService;
    private LoadingDialog loadingDialog;

    private void showProgress() {
        DialogUtil.showLoading(SetReaderRssiCalibrationActivity.this,getString(R.string.set_something));
    }

    /**
     * The flag from the dismissed dialog is ignored; the result is always 1.
     */
    private void finishWithResult(int f) {
        setResult(1);
        finish();
    }

    /**
     * If showing the dialog throws, the error is only printed and the screen stays open.
     */
    private void showResultAndFinish(String msg) {
        try {
            DialogUtil.showMessage(SetReaderRssiCalibrationActivity.this,R.id.result_view, msg, i -> SetReaderRssiCalibrationActivity.this.finishWithResult(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResultOnUiThread(final String msg) {
        runOnUiThread(() -> showResultAndFinish(msg));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_rssi_calibration;
    }

    @Override
    public void initData() {
        super.initData();
        // Created on the thread running initData, so timeoutTask runs on that thread's looper;
        // handler and timeoutTask must both exist before onClick or a swipe callback uses them.
        handler = new Handler();
        timeoutTask = new CalibrationTimeoutTask();
    }
	@Override
	public void initView() {
        loadingDialog=LoadingDialog.create();
        loadingDialog.show(this,getString(R.string.set_reader_ing));
        loadingDialog.leftButton.setOnClickListener(this);

        resultText = findViewById(R.id.result_view);
		startButton = findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);
        bleService = BluetoothAplication.getInstance().getBleService();
        if (bleService != null) {
            bleService.setAutoSwipe(true);
            bleService.setSwipeCallback(new listener.SwipeCallback() {
                @Override
                public void onSuccess(int flag) {
                    // Cancels the pending timeout so no timeout message follows a result, and
                    // stops the calibration advertisement as the timeout would.
                    handler.removeCallbacks(timeoutTask);
                    BleManager.getInstance().stopAdvertising();
                    showResultOnUiThread(getString(R.string.set_rssi_cal_succ));
                }
                @Override
                public void onFailure(int err) {
                    handler.removeCallbacks(timeoutTask);
                    BleManager.getInstance().stopAdvertising();
                    runOnUiThread(DialogUtil::dismissLoading);
                }
            });
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.left_button:
            finish();
            break;
		case R.id.start_btn:
            if (bleService == null)
                bleService = BluetoothAplication.getInstance().getBleService();
            // Only a swipe delay of 1 starts calibration; any other value makes the button do
            // nothing.
            int swipeType = bleService.getSwipeDelay();
            if (swipeType == 1) {
                String addr = bleService.getCurrentAddress();
                handler.postDelayed(timeoutTask, 20 * 1000);
                // Any running advertisement is stopped before the custom one for addr starts; a
                // second press also posts a second timeout, and removeCallbacks clears every
                // pending copy.
                BleManager.getInstance().stopAdvertising();
                BleManager.getInstance().advertiseCustom(addr);
                runOnUiThread(() -> showProgress());
            }
            break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        loadingDialog.dismiss();
        // Cancels a pending timeout so it cannot touch the closed screen, and below clears the
        // swipe callback so the service no longer calls into it.
        handler.removeCallbacks(timeoutTask);
        DialogUtil.dismissLoading();
        if (bleService != null)
            bleService.setSwipeCallback(null);
	}

    class CalibrationTimeoutTask implements Runnable {
        /**
         * The dismiss listener is null, so after a timeout the screen stays open and start can be
         * pressed again.
         */
        private void showTimeoutMessage() {
            DialogUtil.showMessage(SetReaderRssiCalibrationActivity.this,R.id.result_view, getString(R.string.activity_common_cmd_timeout), null);
        }

        @Override
        public void run() {
            BleManager.getInstance().stopAdvertising();
            runOnUiThread(() -> showTimeoutMessage());
        }
    }

}
