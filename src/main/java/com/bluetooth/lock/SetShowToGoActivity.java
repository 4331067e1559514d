/*
 * Runs a signal-calibration screen. The Bluetooth service's card listener sends averaged RSSI
 * readings, which are kept as a positive strength and shown as a percentage on a sector view.
 * Tapping that view checks the stored strength against entry 6 of a SignalTable offset array,
 * chosen by the service's card flag, then saves the strength on a pass and shows a success or
 * failure dialog. When the service's swipe delay is 1, the tap also restarts a custom
 * advertisement to the current address and arms a 20-second timeout. The swipe callback's success
 * or failure, or onDestroy, cancels that timeout.
 */
package com.bluetooth.lock;

import app.bluetooth.advertise.BleManager;
import app.local.SharedPrefs;

import android.os.Handler;
import android.view.View;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;

import dialog.DialogUtil;

import listener.OnDismissListener;

import signal.SignalTable;

import config.AppConstants;

import listener.SwipeCallback;

import report.EventReporter;

public class SetShowToGoActivity extends ScreenLockBackActivity implements View.OnClickListener {
    /**
     * Holds the absolute RSSI, so a smaller number is the one that passes the threshold check in
     * onClick. initViews seeds it from the saved offset, and each reading overwrites it.
     */
    private int signalStrength = 0;
    SectorProgressView progressView;
    private LoadingDialog loadingDialog;
    BluetoothLeService bluetoothService;
    Handler handler;
    ConnectTimeoutTask timeoutTask;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_show_to_go;
    }

    @Override
    public void initData() {
        super.initData();
        handler = new Handler();
        // A single instance is kept so handler.removeCallbacks can cancel exactly the runnable
        // that onClick passed to postDelayed.
        timeoutTask = new ConnectTimeoutTask();
    }

    /**
     * Runs 20 seconds after a tap if no swipe result removed it first. It stops the advertisement,
     * then posts the give-up dialog to the UI thread. Any exception is only printed, so a failed
     * stop does not crash the handler.
     */
    class ConnectTimeoutTask implements Runnable {
        private void showTimeoutDialog() {
            DialogUtil.showMessage(SetShowToGoActivity.this, 2131296956,
                    getString(R.string.givenup_progmode), null);
        }

        @Override
        public void run() {
            try {
                BleManager.getInstance().stopAdvertising();
                runOnUiThread(this::showTimeoutDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateSignalStrength(int receivedRssi, byte firmwareVersion, byte classId) {
        // Drops the sign of the reading, so -62 is stored as 62. The same magnitude goes to
        // getSignalPercent with the firmware version and class id to get the percentage shown.
        signalStrength = Math.abs(receivedRssi);
        progressView.setPercent(BluetoothAplication.getInstance().getBleService()
                .getSignalPercent(firmwareVersion, classId, Math.abs(receivedRssi)));
        EventReporter.report("信号校准时读卡器信号强度: " + signalStrength);
        EventReporter.report("实际信号强度和默认的偏移值 " +
                BluetoothAplication.getInstance().getBleService()
                        .getSignalPercent(firmwareVersion, classId, Math.abs(receivedRssi)));
    }

    private void onSignalReceived(String name, byte firmwareVersion, byte classId,
                                  int rawRssi, int averageRssi) {
        // Readings may arrive off the UI thread, so the view update is posted to it. Only the
        // averaged RSSI is used; the raw value and the name are ignored.
        runOnUiThread(() -> updateSignalStrength(averageRssi, firmwareVersion, classId));
    }

    @Override
    public void initViews() {
        BluetoothAplication.getInstance().getBleService().setAutoSwipe(true);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.adjust_signal_finish));
        loadingDialog.confirmButton.setOnClickListener(this);
        progressView = findViewById(R.id.circle_review);
        progressView.setDisplayConfig(2131623943, 2131623945, true, getString(R.string.nearby));
        progressView.setOnClickListener(this);
        // If the view is tapped before any reading arrives, the check uses the saved offset, or 56
        // when nothing was saved under the key.
        signalStrength = SharedPrefs.getIntDefault(AppConstants.SIGNAL_OFFSET_KEY, 56);
        bluetoothService = BluetoothAplication.getInstance().getBleService();
        if (bluetoothService != null) {
            bluetoothService.setAutoSwipe(true);
            bluetoothService.setCardListener(this::onSignalReceived, true);
            bluetoothService.setSwipeCallback(new SwipeCallback() {
                @Override
                public void onSuccess(int code) {
                    // Cancels the pending timeout so the give-up dialog cannot appear after this
                    // result, and stops the calibration advertisement as the timeout would.
                    handler.removeCallbacks(timeoutTask);
                    BleManager.getInstance().stopAdvertising();
                    postMessageThenExit(getString(R.string.adjust_signal_success));
                }

                @Override
                public void onFailure(int code) {
                    handler.removeCallbacks(timeoutTask);
                    BleManager.getInstance().stopAdvertising();
                    runOnUiThread(DialogUtil::dismissDialog);
                }
            });
        }
    }

    /**
     * Writes under the key that getCardProtocol returns. When value is 5 it stores level itself;
     * otherwise it stores the value field of the SignalTable.lookup result for value, card flag
     * and level.
     */
    public void saveSignalResult(int value, int level) {
        SignalTable.SignalResult result;
        result = SignalTable.lookup(value, BluetoothAplication.getInstance().getBleService()
                .getCardFlag(), level);
        SharedPrefs.putInt(BluetoothAplication.getInstance().getBleService().getCardProtocol(), value != 5 ? result.value : level);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.circle_review: {
                BluetoothAplication.getInstance().getBleService().getCardProtocol();
                // Card flag 0 checks against offsetsMode0 and any other flag against offsetsMode1.
                // For example, if entry 6 were -70, a strength of 62 would pass and be saved,
                // while 75 would show the failure dialog.
                if (BluetoothAplication.getInstance().getBleService().getCardFlag() == 0) {
                    if (signalStrength < Math.abs(SignalTable.offsetsMode0[6])) {
                        saveSignalResult(5, signalStrength);
                        showResultMessage(1, getString(R.string.adjust_signal_success));
                    } else {
                        showResultMessage(0, getString(R.string.adjust_signal_fail));
                    }
                } else if (signalStrength < Math.abs(SignalTable.offsetsMode1[6])) {
                    saveSignalResult(5, signalStrength);
                    showResultMessage(1, getString(R.string.adjust_signal_success));
                } else {
                    showResultMessage(0, getString(R.string.adjust_signal_fail));
                }
                // Fetched again here because initViews may have found no service; the calls below
                // need one.
                if (bluetoothService == null) {
                    bluetoothService = BluetoothAplication.getInstance().getBleService();
                }
                // With swipe delay 1, the timeout is armed before advertising restarts, so a
                // result arriving at any point after this can cancel it. Stopping first ends any
                // advertisement still running before the custom one to the current address starts.
                if (bluetoothService.getSwipeDelay() == 1) {
                    String address = bluetoothService.getCurrentAddress();
                    handler.postDelayed(timeoutTask, 20000L);
                    BleManager.getInstance().stopAdvertising();
                    BleManager.getInstance().advertiseCustom(address);
                    runOnUiThread(() -> showWaitingToast());
                }
                break;
            }
            default:
                break;
        }
    }

    private void showWaitingToast() {
        DialogUtil.showMessage(SetShowToGoActivity.this, getString(R.string.wait_card_read));
    }

    /**
     * The dismissed index is ignored; the screen always closes with result 1.
     */
    private void finishWithResult(int index) {
        setResult(1);
        finish();
    }

    private void showMessageThenExit(String message) {
        DialogUtil.showMessage(this, 2131296956, message,
                this::finishWithResult);
    }

    /**
     * On dismissal, closes the screen with result 1 only when the message was a success (result
     * 1). A failure dialog leaves the screen open so the user can tap again.
     */
    private class DismissCallback implements OnDismissListener {
        final ShowMessageTask task;

        DismissCallback(ShowMessageTask task) {
            this.task = task;
        }

        @Override
        public void onDismissed(int which) {
            if (task.result == 1) {
                task.activity.setResult(1);
                task.activity.finish();
            }
        }
    }

    private class ShowMessageTask implements Runnable {
        final SetShowToGoActivity activity;
        final String message;
        final int result;

        ShowMessageTask(SetShowToGoActivity activity, String message, int result) {
            this.activity = activity;
            this.message = message;
            this.result = result;
        }

        @Override
        public void run() {
            DialogUtil.showMessage(activity, 2131296956, message,
                    new DismissCallback(this));
        }
    }

    /**
     * isSuccess is 1 or 0 and decides whether dismissing the dialog closes the screen; the dialog
     * itself is posted to the UI thread.
     */
    private void showResultMessage(int isSuccess, String message) {
        runOnUiThread(new ShowMessageTask(SetShowToGoActivity.this, message, isSuccess));
    }

    private void postMessageThenExit(String message) {
        runOnUiThread(() -> showMessageThenExit(message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog opened in initViews is closed here so it does not outlive the
        // activity.
        loadingDialog.dismiss();
        // Removes the timeout so it cannot fire on a destroyed activity, and detaches the card
        // listener and swipe callback set in initViews.
        handler.removeCallbacks(timeoutTask);
        BluetoothConnectManager.getInstance().releaseLoadingTask();
        BluetoothAplication.getInstance().getBleService().setCardListener(null, false);
        BluetoothAplication.getInstance().getBleService().setSwipeCallback(null);
    }
}
