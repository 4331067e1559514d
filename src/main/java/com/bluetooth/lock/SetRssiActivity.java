/*
 * Live signal-strength view and offset calibration for a reader. The BLE service's card listener
 * delivers reader name, firmware version, class, current RSSI and average. onRssiReceived hands
 * these to updateRssiDisplay on the UI thread, which updates the chart, the sector percent, the
 * distance estimate and the offset labels. Tapping the sector view stores new offsets from the
 * latest average through applyCalibration. It then either advertises and waits for the swipe
 * callback under a 20-second timeout, or reports success at once. The title's right button clears
 * the offsets after confirmation.
 */
package com.bluetooth.lock;

import app.local.SharedPrefs;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.base.customView.LoadingDialog;

import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;

import dialog.DialogUtil;
import util.RssiChartHelper;

import lecho.lib.hellocharts.view.LineChartView;

import app.bluetooth.advertise.BleManager;

import report.EventReporter;

public class SetRssiActivity extends ScreenLockBackActivity implements View.OnClickListener {

    Handler handler;
    RssiTimeoutTask timeoutTask;
    @BindView(R.id.lineChartView)
    LineChartView lineChartView;
    @BindView(R.id.tv_set_reader_name)
    TextView tv_set_reader_name;
    @BindView(R.id.tv_set_rssi_value)
    TextView tv_set_rssi_value;
    @BindView(R.id.tv_set_averagerssi_data)
    TextView tv_set_averagerssi_data;
    @BindView(R.id.tv_set_showtogo_value)
    TextView tv_set_showtogo_value;
    @BindView(R.id.tv_set_offset_value)
    TextView tv_set_offset_value;
    SectorProgressView progressView;
    private LoadingDialog loadingDialog;
    private RssiChartHelper chartHelper;

    /**
     * averageRssi holds a positive magnitude: it starts from the stored SET_RSSI_AVERAGE (56 if
     * none), is replaced by each valid reported average, and is what a tap passes to
     * applyCalibration.
     */
    private int rssiValue = 56, averageRssi = 0;
    BluetoothLeService bleService;

    /**
     * A declined confirmation changes nothing; accepting zeroes the AppSettings calibration value
     * and both stored offsets, then shows zero in the two labels.
     */
    private void resetOffsets(boolean confirmed) {
        if (confirmed) {
            //清除偏移量
            config.AppSettings.setRssiCalibValue((byte) 0);
            SharedPrefs.putInt(config.AppConstants.SET_OFF_RSSI_FAR, 0);
            SharedPrefs.putInt(config.AppConstants.SET_OFF_RSSI_BASE, 0);
            this.tv_set_showtogo_value.setText(getString(R.string.set_show_togo_value,0));
            this.tv_set_offset_value.setText(getString(R.string.set_offset_value, " + 0"));
        }
    }

    private void confirmReset(View v) {
        DialogUtil.showConfirm(SetRssiActivity.this, R.id.rssi_layout, getString(R.string.reset_offset_confirm), confirmed -> resetOffsets(confirmed));
    }

    private void updateRssiDisplay(int rssi,int average,byte firmwareVersion,byte classId,String readerName) {
        // Readings are stored as magnitudes, so -63 becomes 63.
        rssiValue = Math.abs(rssi);
        // An average of -100 is treated as missing: averageRssi keeps its previous value, the
        // chart receives that value again, and the average text is left unchanged.
        if (average != -100)
            averageRssi = Math.abs(average);
        chartHelper.addValue(averageRssi);
        // The service computes the sector percent from the firmware version, class and averaged
        // magnitude.
        int f = BluetoothAplication.getInstance().getBleService().getSignalPercent(firmwareVersion, classId, averageRssi);
        progressView.setPercent(f);
        // Only the distance lookup and text updates are guarded; if they fail, the chart and
        // percent have already been updated.
        try {
            int value = signal.DistanceTable.getDistance(average);
            tv_set_reader_name.setText(readerName + "");
            this.tv_set_rssi_value.setText(rssi + "");
            if (average != -100)
                this.tv_set_averagerssi_data.setText(average + " ; (" + value + " ~ " + signal.DistanceTable.getMaxDistance() + ") ( CM )");
            this.tv_set_showtogo_value.setText(getString(R.string.set_show_togo_value,config.AppSettings.getRssiCalibValue()));
            this.tv_set_offset_value.setText(getString(R.string.set_offset_value, SharedPrefs.getIntDefault(config.AppConstants.SET_OFF_RSSI_FAR, 0) + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener calls may come off the UI thread, so all view work is posted.
     */
    private void onRssiReceived(String readerName, byte firmwareVersion , byte classId, int rssi, int average) {
        runOnUiThread(() -> updateRssiDisplay(rssi, average, firmwareVersion, classId, readerName));
    }

    private void showProgress() {
        DialogUtil.showLoading(SetRssiActivity.this,getString(R.string.set_something));
    }

    private void finishWithResult(int r) {
        setResult(1);
        finish();
    }

    private void showResultAndFinish(String msg) {
        DialogUtil.showMessage(SetRssiActivity.this,R.id.rssi_layout, msg, i -> finishWithResult(i));
    }

    private void showResultOnUiThread(final String msg) {
        runOnUiThread(() -> showResultAndFinish(msg));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_rssi;
    }

    @Override
    public void initData() {
        super.initData();
        try {
            handler = new Handler();
            timeoutTask = new RssiTimeoutTask();
            // The chart is set up only if chartHelper already exists; chartHelper is created in
            // initView, so this depends on initView having run first.
            if (chartHelper != null)
                chartHelper.init(this, lineChartView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        chartHelper = new RssiChartHelper();
        BluetoothAplication.getInstance().getBleService().setAutoSwipe(true);
        this.loadingDialog = LoadingDialog.create();
        this.loadingDialog.show(this,getString(R.string.offset_calibration));
        this.loadingDialog.leftButton.setOnClickListener(this);
        this.loadingDialog.rightButton.setVisibility(View.VISIBLE);
        this.loadingDialog.rightButton.setText(getString(R.string.reset_offset));
        this.loadingDialog.rightButton.setOnClickListener(view -> confirmReset(view));
        this.progressView = findViewById(R.id.progressView);
        this.progressView.setDisplayConfig(R.mipmap.ic_circle_normal, R.mipmap.ic_circle_pressed, true, getString(R.string.offset_clibration_hint));
        this.progressView.setOnClickListener(this);
        try {
            // Seeds averageRssi so a tap before any reading still calibrates, using the saved
            // average or 56.
            this.averageRssi = SharedPrefs.getIntDefault(config.AppConstants.SET_RSSI_AVERAGE, 56);
            this.tv_set_showtogo_value.setText(getString(R.string.set_show_togo_value,config.AppSettings.getRssiCalibValue()));
            this.tv_set_offset_value.setText(getString(R.string.set_offset_value, SharedPrefs.getIntDefault(config.AppConstants.SET_OFF_RSSI_FAR, 0) + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bleService = BluetoothAplication.getInstance().getBleService();
        if (bleService != null) {
            bleService.setAutoSwipe(true);
            bleService.setCardListener((readerName, firmwareVersion, classId, rssi, average) -> {
                onRssiReceived(readerName, firmwareVersion, classId, rssi, average);
            }, true);
            // Success refreshes the calibration label before closing with the success message;
            // failure only hides the loading dialog and leaves the screen open.
            bleService.setSwipeCallback(new listener.SwipeCallback() {
                @Override
                public void onSuccess(int f) {
                    try {
                        SetRssiActivity.this.tv_set_showtogo_value.setText(SetRssiActivity.this.getString(R.string.set_show_togo_value,config.AppSettings.getRssiCalibValue()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cancels the 20 s timeout so it cannot show a timeout message after success,
                    // and stops the calibration advertisement as the timeout would.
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
            case R.id.progressView:
                if (bleService == null)
                    bleService = BluetoothAplication.getInstance().getBleService();
                // Offsets are written before advertising, so they stay stored even when the
                // advertisement later fails or times out.
                applyCalibration(averageRssi);
                int swipeType = bleService.getSwipeDelay();
                // A swipe delay of 1 needs the advertisement round trip; any other value treats
                // the stored offsets as the whole calibration and reports success at once.
                if (swipeType == 1) {
                    String addr = bleService.getCurrentAddress();
                    // A second tap applies the calibration again and posts another timeout;
                    // removeCallbacks clears every pending copy.
                    handler.postDelayed(timeoutTask, 20 * 1000);
                    BleManager.getInstance().stopAdvertising();
                    BleManager.getInstance().advertiseCustom(addr);
                    runOnUiThread(() -> showProgress());
                }
                else
                    showResultOnUiThread(getString(R.string.set_rssi_cal_succ));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        // Cancels the timeout, then detaches both the swipe callback and the card listener so the
        // service stops calling into the closed screen.
        handler.removeCallbacks(timeoutTask);
        DialogUtil.dismissLoading();
        BluetoothConnectManager.getInstance().releaseLoadingTask();
        BluetoothAplication.getInstance().getBleService().setSwipeCallback(null);
        BluetoothAplication.getInstance().getBleService().setCardListener(null, false);
    }

    class RssiTimeoutTask implements Runnable {
        /**
         * Shown with a null dismiss listener, so a timeout leaves the screen open for another tap.
         */
        private void showTimeoutMessage() {
            DialogUtil.showMessage(SetRssiActivity.this,R.id.result_view, getString(R.string.activity_common_cmd_timeout), null);
        }

        @Override
        public void run() {
            try
            {
                BleManager.getInstance().stopAdvertising();
                runOnUiThread(() -> showTimeoutMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Stores the far offset relative to the reference level for the current card type
    public void applyCalibration(int k)
    {
        try
        {
            // Any exception, including a missing service, is printed, and the offsets stay as far
            // as they had been written.
            int cardFlag = this.bleService.getCardFlag();
            // Reports the MIDDLE offset, which this method does not change, before the update and
            // the new FAR value after it.
            EventReporter.report("信号校准信号强度偏移量SET_OFF_RSSI_MIDDLE: " + SharedPrefs.getIntDefault(config.AppConstants.SET_OFF_RSSI_MIDDLE, 0));
            // The stored FAR offset is added to the magnitude first; for example, averageRssi 60
            // with a stored FAR of 4 gives k = 64.
            k = k + SharedPrefs.getIntDefault(config.AppConstants.SET_OFF_RSSI_FAR, 0);
            // The reference is entry 2 of rssiLevels, or of altRssiLevels when the service's card
            // flag is nonzero; cardFlag is then reused to hold that entry's magnitude.
            int i2 = signal.DistanceTable.rssiLevels[2];
            if (cardFlag != 0) {
                i2 = signal.DistanceTable.altRssiLevels[2];
            }
            cardFlag = Math.abs(i2);
            // FAR becomes k minus the reference magnitude: with a reference entry of -50, 64 - 50
            // stores 14.
            SharedPrefs.putInt(config.AppConstants.SET_OFF_RSSI_FAR, k - cardFlag);
            EventReporter.report("信号校准信号强度偏移量SET_OFF_RSSI_FAR: " + SharedPrefs.getIntDefault(config.AppConstants.SET_OFF_RSSI_FAR, 0));
            // Reading FAR back gives BASE = k - FAR, which equals the reference magnitude (50 in
            // the example), so BASE records the level the offset was measured against.
            i2 = (k - SharedPrefs.getIntDefault(config.AppConstants.SET_OFF_RSSI_FAR, 0));
            SharedPrefs.putInt(config.AppConstants.SET_OFF_RSSI_BASE, i2);
        } catch (Exception ee){ ee.printStackTrace(); }
    }
}
