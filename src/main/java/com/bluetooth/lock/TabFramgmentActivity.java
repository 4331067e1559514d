/*
 * Hosts a Bluetooth tab and a QR tab as two fragments in one container, and switches between them
 * based on the current token's flags, icon taps or a horizontal fling. initData registers a
 * receiver for Bluetooth state and user-present broadcasts, restarts the service monitor, opens
 * the GATT server and sets the callback that hands over the BluetoothLeService. initView then
 * finds or creates the fragments. Each switch shows one fragment, hides the other, records the
 * active tab in AppSettings, sets screen brightness and changes the service's work mode and
 * advertising. bleService and authTokenInfo are read on every path, and either may still be null
 * when a switch or broadcast arrives.
 */
package com.bluetooth.lock;

import app.local.LogUtil;
import app.local.TaskExecutor;
import app.local.TokenUtils;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import helper.AppStateUtil;
import helper.BluetoothServiceMonitor;
import dialog.DialogUtil;

import listener.BleServiceListener;

import app.bluetooth.advertise.BleManager;

import listener.ActivityResultListener;

import config.AppSettings;

import report.EventReporter;

public class TabFramgmentActivity extends BaseActivity {
    @BindView(R.id.lyt_icon)
    LinearLayout lytIcon;
    @BindView(R.id.img_icon_ble)
    ImageView imgIconBle;
    @BindView(R.id.img_icon_qrcode)
    ImageView imgIconQrcode;
    @BindView(R.id.title_center)
    TextView title_center;
    @BindView(R.id.main_left_icon)
    ImageView main_left_icon;
    @BindView(R.id.title_righticon)
    ImageView title_righticon;
    /**
     * Set only in onBleServiceConnected. Every use checks for null, because tab switches and
     * broadcasts can run before the monitor has handed over a service.
     */
    public BluetoothLeService bleService = null;
    private BluetoothFragment bluetoothFragment;
    private QRCodeFragment qrCodeFragment;
    /**
     * Holds only the most recent transaction. Each switch begins a new one, so nothing carries
     * over between calls.
     */
    private FragmentTransaction fragmentTransaction;
    private BluetoothListenerReceiver listenerReceiver;
    private ActivityResultListener activityResultListener;
    private BleServiceListener bleServiceListener;
    private GestureDetector gestureDetector;
    private FlingListener gestureListener;
    /**
     * Reloaded from TokenUtils in refreshTabState on each onStart. The tab switches, the service
     * callback and the receiver all read this cached value rather than fetching a fresh token.
     */
    AuthTokenInfo authTokenInfo = null;
    private JobScheduler jobScheduler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tab_framgment;
    }

    @Override
    public void initData() {
        try {
            // In resident mode, the background job is scheduled on a TaskExecutor thread, so
            // scheduleJob stays off the main thread.
            if (AppSettings.isResidentMode()) {
                TaskExecutor.getInstance().execute(() -> scheduleJob());
            }

            listenerReceiver = new BluetoothListenerReceiver();
            // Unregistered in onDestroy. That call is wrapped in its own try, because registration
            // here can fail and leave nothing to unregister.
            registerReceiver(listenerReceiver, createBluetoothFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared here so that onStart does not immediately relaunch LoadingActivity after a fresh
        // start.
        AppSettings.setRestartPending(false);
        // stop is called before start, so the shared monitor is restarted from a stopped state
        // whenever this activity is created.
        BluetoothServiceMonitor.getInstance().stop();
        BluetoothServiceMonitor.getInstance().start();
        // BleManager gets this activity through init before the GATT server is opened. The
        // Bluetooth-on broadcast repeats the same init, close and open sequence.
        BleManager.getInstance().init(this);
        BleManager.getInstance().openGattServer();
        // If this callback runs while authTokenInfo is still null, onBleServiceConnected only
        // stores the service and marks the reader ready; it picks no work mode.
        BluetoothServiceMonitor.getInstance().setCallback((bluetoothLeService, isReady) -> {
            onBleServiceConnected(bluetoothLeService, isReady);
        });
        // onTouchEvent passes every touch to this detector, but only flings are acted on.
        gestureListener = new FlingListener();
        gestureDetector = new GestureDetector(this, gestureListener);

    }

    @Override
    public void initView() {
        // Binding has to happen before the title views are used below. ButterKnife does this
        // through TabFramgmentActivity_ViewBinding.
        ButterKnife.bind(this);
        try {
            title_center.setText(getResources().getString(R.string.set_mblerecord));
            title_righticon.setVisibility(View.VISIBLE);
            main_left_icon.setImageResource(R.mipmap.ic_download);
            title_righticon.setImageResource(R.mipmap.ic_settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a restore the fragment manager already holds both fragments, and they are taken
        // up again. Otherwise both are created and queued in one transaction.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BluetoothFragment) bluetoothFragment = (BluetoothFragment) fragment;
            if (fragment instanceof QRCodeFragment) qrCodeFragment = (QRCodeFragment) fragment;
        }
        if (bluetoothFragment == null || qrCodeFragment == null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            bluetoothFragment = new BluetoothFragment();
            fragmentTransaction.add(R.id.tab_root, bluetoothFragment);
            qrCodeFragment = new QRCodeFragment();
            fragmentTransaction.add(R.id.tab_root, qrCodeFragment);
            // The QR fragment is hidden in the same commit, so the Bluetooth fragment is the one
            // visible until refreshTabState picks a tab.
            fragmentTransaction.hide(qrCodeFragment).commit();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one. It receives results only
     * under the conditions checked in onActivityResult.
     */
    public void setActivityResultListener(ActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    /**
     * Only one listener is kept. onBleServiceConnected notifies it of every handed-over service,
     * including null.
     */
    public void setBleServiceListener(BleServiceListener listener) {
        this.bleServiceListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before finishing, so the LoadingActivity start does not loop back
        // here. refreshTabState below still runs on the instance that is finishing.
        if (AppSettings.isRestartPending()) {
            EventReporter.report("检测NFC启动或者蓝牙服务不存在时重启首页");
            //恢复标记
            AppSettings.setRestartPending(false);
            finish();
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        refreshTabState();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void refreshTabState() {
        // Order matters here. With no token and not on first run, the Bluetooth tab is shown in
        // place of the QR tab, in its work mode. A token that is both synced and verified lands on
        // the Bluetooth tab because synced is checked first. With no token on first run, nothing
        // changes.
        authTokenInfo = TokenUtils.getCurrentToken();
        if (authTokenInfo == null && !AppSettings.isFirstRun()) {
            imgIconBle.setImageDrawable(getResources().getDrawable(R.drawable.ic_active_ble, null));
            imgIconQrcode.setImageDrawable(getResources().getDrawable(R.drawable.ic_unactive_qrcode, null));
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(qrCodeFragment).show(bluetoothFragment).commitAllowingStateLoss();
            AppSettings.setBleTabActive(true);
            // Skipped when no service has connected yet; nothing later sets the mode for a missing
            // token.
            if (bleService != null) bleService.setWorkModeNormal();
        } else if (authTokenInfo != null && authTokenInfo.getSynced()) {
            try {
                // Advertising starts inside the same try as the icon changes, so an exception from
                // advertiseDefault also skips the icon and left-icon updates.
                BleManager.getInstance().advertiseDefault();
                lytIcon.setVisibility(View.VISIBLE);
                imgIconBle.setImageDrawable(getResources().getDrawable(R.drawable.ic_active_ble, null));
                imgIconQrcode.setImageDrawable(getResources().getDrawable(R.drawable.ic_unactive_qrcode, null));
                main_left_icon.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hides each tab icon whose flag is false. For example, a token that is synced but not
            // verified leaves only the Bluetooth icon visible.
            updateIconVisibility(authTokenInfo);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(qrCodeFragment).show(bluetoothFragment).commitAllowingStateLoss();
            AppSettings.setBleTabActive(true);
            // The mode changes only when reminded is also set. This is the same flag pair that
            // onBleServiceConnected checks.
            if (bleService != null && authTokenInfo.getReminded()) bleService.setWorkModeNormal();
        } else if (authTokenInfo != null && authTokenInfo.getVerified()) {
            try {
                lytIcon.setVisibility(View.VISIBLE);
                imgIconBle.setImageDrawable(getResources().getDrawable(R.drawable.ic_unactive_ble, null));
                imgIconQrcode.setImageDrawable(getResources().getDrawable(R.drawable.ic_active_qrcode, null));
                main_left_icon.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateIconVisibility(authTokenInfo);
            // Full brightness while the QR tab is shown. showBleTab and onStop pass -1 instead.
            setScreenBrightness(this, 1.0f);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(bluetoothFragment).show(qrCodeFragment).commitAllowingStateLoss();
            AppSettings.setBleTabActive(false);
            // Alt mode also requires the locked flag, matching the locked-and-verified branch of
            // onBleServiceConnected.
            if (bleService != null && authTokenInfo.getLocked()) bleService.setWorkModeAlt();
        }
    }

    /**
     * Each icon's visibility follows a single flag, and a null token hides both. For example,
     * verified true and synced false shows the QR icon and sets the Bluetooth icon to GONE, so the
     * Bluetooth tab cannot be tapped to.
     */
    private void updateIconVisibility(AuthTokenInfo authTokenInfo) {
        try {
            if (authTokenInfo != null && authTokenInfo.getVerified()) {
                imgIconQrcode.setVisibility(View.VISIBLE);
            } else {
                imgIconQrcode.setVisibility(View.GONE);
            }
            if (authTokenInfo != null && authTokenInfo.getSynced()) {
                imgIconBle.setVisibility(View.VISIBLE);
            } else {
                imgIconBle.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void showQrcodeTab() {
        // A missing or unverified cached token makes taps and left flings do nothing. The check
        // uses the token loaded at onStart, not a fresh one.
        if (authTokenInfo == null || !authTokenInfo.getVerified()) return;
        try {
            main_left_icon.setVisibility(View.INVISIBLE);
            imgIconBle.setImageDrawable(getResources().getDrawable(R.drawable.ic_unactive_ble, null));
            imgIconQrcode.setImageDrawable(getResources().getDrawable(R.drawable.ic_active_qrcode, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(bluetoothFragment).show(qrCodeFragment).commitAllowingStateLoss();
        setScreenBrightness(this, 1.0f);
        LogUtil.log("TabFragment", "showQrcodeActivity: 二维码功能界面");
        AppSettings.setBleTabActive(false);
        // The mode switch and the advertising change happen only together. Advertising is stopped
        // before the fixed text is advertised. With no service, advertising is left as it was.
        if (bleService != null) {
            bleService.setWorkModeAlt();
            BleManager.getInstance().stopAdvertising();
            BleManager.getInstance().advertiseText("000000000000");
        }
        // Checked after setWorkModeAlt. The tip is shown unless getTokenStartTime() is a future date and
        // getTokenEndTime() is an expired date.
        if (bleService != null && bleService.getWorkMode() == 2) {
            if (!BleUtil.isFutureDate(authTokenInfo.getTokenStartTime()) || !BleUtil.isExpiredDate(authTokenInfo.getTokenEndTime())) {
                runOnUiThread(() -> showQrcodeTip());
            }
        }

    }

    /**
     * The message is anchored to the lyt_icon bar. A failure is printed and swallowed, so the
     * caller never sees it.
     */
    private void showQrcodeTip() {
        try {
            DialogUtil.showMessage(this, R.id.lyt_icon, getString(R.string.server_update));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void showBleTab() {
        // Requires a synced cached token, mirroring the verified check in showQrcodeTab. Unlike
        // that path, advertising is restarted even when no service has connected, and no tip
        // follows.
        if (authTokenInfo == null || !authTokenInfo.getSynced()) return;
        try {
            BleManager.getInstance().stopAdvertising();
            BleManager.getInstance().advertiseDefault();
            main_left_icon.setVisibility(View.VISIBLE);
            imgIconBle.setImageDrawable(getResources().getDrawable(R.drawable.ic_active_ble, null));
            imgIconQrcode.setImageDrawable(getResources().getDrawable(R.drawable.ic_unactive_qrcode, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(qrCodeFragment).show(bluetoothFragment).commitAllowingStateLoss();
        setScreenBrightness(this, -1.0f);
        LogUtil.log("tabFragment", "showBleActivity: 蓝牙功能界面");
        if (bleService != null) {
            bleService.setWorkModeNormal();
        }
        AppSettings.setBleTabActive(true);
    }

    /**
     * Shows the same message and anchor as showQrcodeTip. Only onBleServiceConnected calls it.
     */
    private void showBluetoothTip() {
        try {
            DialogUtil.showMessage(this, R.id.lyt_icon, getString(R.string.server_update));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service is stored first so that later tab switches and broadcasts see it.
     * Reminded-and-synced wins over locked-and-verified. A token with neither pair leaves the mode
     * unchanged, and the tip check then reads whatever mode the service reports, so a service
     * already in mode 2 still shows the tip for a verified token that passes the date test.
     * isReady is not read.
     */
    private void onBleServiceConnected(BluetoothLeService service, boolean isReady) {
        try {
            this.bleService = service;
            if (bleService != null) {
                bleService.setReaderReady(true);
                if (authTokenInfo != null && authTokenInfo.getReminded() && authTokenInfo.getSynced()) {
                    bleService.setWorkModeNormal();
                } else if (authTokenInfo != null && authTokenInfo.getLocked() && authTokenInfo.getVerified()) {
                    bleService.setWorkModeAlt();
                    BleManager.getInstance().stopAdvertising();
                    BleManager.getInstance().advertiseText("000000000000");
                }
            }
            if (bleService != null && bleService.getWorkMode() == 2) {
                if (authTokenInfo != null && authTokenInfo.getVerified() && (!BleUtil.isFutureDate(authTokenInfo.getTokenStartTime()) || !BleUtil.isExpiredDate(authTokenInfo.getTokenEndTime()))) {
                    runOnUiThread(() -> showBluetoothTip());
                }
            }
            if (bleServiceListener != null) bleServiceListener.onServiceChanged(bleService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filter for the receiver registered in initData. Its onReceive acts on the state-change and
     * user-present actions.
     */
    private IntentFilter createBluetoothFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        return filter;
    }

    /**
     * Runs on a TaskExecutor thread from initData. With job id 1, each call replaces any pending
     * job with that id. The job runs no sooner than 120000 ms (2 minutes) and no later than 300000
     * ms (5 minutes), and retries back off linearly from 30000 ms.
     */
    public void scheduleJob() {
        jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), MyJobService.class.getName()));
        //设置JobService执行的最小延时时间
        builder.setMinimumLatency(2 * 60 * 1000);
        //设置JobService执行的最晚时间
        builder.setOverrideDeadline(5 * 60 * 1000);
        //设置重试的策略
        builder.setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
        JobInfo jobInfo = builder.build();
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded only when a listener is set, the service is connected and reports
        // mode 1, and BLE mode is enabled. Otherwise it stops at super.
        if (activityResultListener != null && bleService != null && bleService.getWorkMode() == 1) {
            if (AppSettings.isBleModeEnabled()) activityResultListener.onResult(requestCode, resultCode, data);
        }
    }

    /**
     * Request codes 3 and 2 tell the two launched screens apart when their results return through
     * onActivityResult.
     */
    @OnClick({R.id.title_left_textview, R.id.title_righticon, R.id.img_icon_ble, R.id.img_icon_qrcode})
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_textview) {
            Intent intent = new Intent(this, SelectOpenActivity.class);
            startActivityForResult(intent, 3);
            EventReporter.report("进入选择刷卡界面");
        } else if (view.getId() == R.id.title_righticon) {
            Intent intent = new Intent(this, SetActivity.class);
            startActivityForResult(intent, 2);
            EventReporter.report("进入设置界面");
        } else if (view.getId() == R.id.img_icon_ble) {
            showBleTab();
        } else if (view.getId() == R.id.img_icon_qrcode) {
            showQrcodeTab();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering is guarded because registration in initData may have failed. Teardown
            // then stops the monitor, releases the connect manager's loading task and dismisses
            // the loading dialog before super.
            unregisterReceiver(listenerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.report("首页 onDestroy 停止蓝牙服务");
        BluetoothServiceMonitor.getInstance().stop();
        BluetoothConnectManager.getInstance().releaseLoadingTask();
        LoadingDialog.create().dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In resident mode, Back opens the home screen instead of finishing, so this activity and
        // its receiver stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK && AppSettings.isResidentMode()) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // On return to the foreground with no current device, scanning is stopped and the scan
            // callback registered again. A connected device leaves scanning alone.
            if (bleService != null && bleService.getCurrentDevice() == null) {
                EventReporter.report("首页onRestart设备停止扫描重启扫描功能");
                BluetoothConnectManager.getInstance().stopScan2();
                bleService.registerScanCallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets brightness whenever the activity leaves view, so the QR tab's full brightness
        // does not persist.
        setScreenBrightness(this, -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored, and every event still goes to super.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public class BluetoothListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The default of 0 matches neither STATE_ON nor STATE_OFF, so an intent without
                // the extra falls through the switch and does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0); // 获取蓝牙状态
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        //蓝牙开
                        EventReporter.report("检测蓝牙功能模块已开启");
                        // The service flags are set only if a service exists. The scan restart
                        // below goes through BluetoothConnectManager's own service instead, so it
                        // sits inside the try.
                        if (bleService != null) {
                            bleService.setAutoConnect(true);
                            bleService.setEnableScan(true);
                        }
                        try {
                            BluetoothConnectManager.getInstance().stopScan2();
                            BluetoothConnectManager.getInstance().getBluetoothService().registerScanCallback();
                            BleManager.getInstance().init(TabFramgmentActivity.this);
                            // The GATT server is closed before it is reopened on the new adapter
                            // state. Advertising is then chosen with synced checked before
                            // verified, the same order as refreshTabState.
                            BleManager.getInstance().closeGattServer();
                            BleManager.getInstance().openGattServer();
                            if (authTokenInfo != null && authTokenInfo.getSynced()) {
                                BleManager.getInstance().stopAdvertising();
                                BleManager.getInstance().advertiseDefault();
                            } else if (authTokenInfo != null && authTokenInfo.getVerified()) {
                                BleManager.getInstance().stopAdvertising();
                                BleManager.getInstance().advertiseText("000000000000");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        //蓝牙关闭
                        EventReporter.report("检测蓝牙功能模块已关闭");
                        if (bleService != null) {
                            bleService.setAutoConnect(false);
                            bleService.setEnableScan(false);
                        }
                        // After clearing the service flags, this asks for Bluetooth to be turned
                        // back on, with this activity as the context.
                        BluetoothConnectManager.getInstance().requestEnableBluetooth(TabFramgmentActivity.this);
                        break;
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                //监听: Intent.ACTION_USER_PRESENT
                if (!AppStateUtil.isScreenLockEnabled(getApplicationContext())) return;
                // Reached only when the device has a screen lock. Scanning is stopped, and the
                // callback is registered again only if the manager currently has a service.
                BluetoothConnectManager.getInstance().stopScan2();
                if (BluetoothConnectManager.getInstance().getBluetoothService() != null) {
                    BluetoothConnectManager.getInstance().getBluetoothService().registerScanCallback();
                }
            }
        }
    }

    /**
     * Thresholds are in raw screen pixels and pixels per second. For example, a fling from x=400
     * to x=250 with 30 px of vertical drift and velocityX of -900 passes both guards, and since
     * 400-250=150>120 it shows the QR tab. Vertical drift over 80 or |velocityX| under 100
     * consumes the fling without switching tabs.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(e1.getRawY() - e2.getRawY()) > 80)
                return true;
            if (Math.abs(velocityX) < 100) {
                return true;
            }
            if (e1.getRawX() - e2.getRawX() > 120) {
                //向左滑动showActivity
                showQrcodeTab();
                return true;
            } else if (e2.getRawX() - e1.getRawX() > 120) {
                //向右滑动showBluetooth
                showBleTab();
                return true;
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
