/*
 * The fragment shows nearby Bluetooth door readers and lets the user open a door in three ways: by
 * tapping the center image, one of up to three listed readers, or the keyboard icon. When the
 * activity hands over a BLE service, ServiceConnectListener installs PunchResultListener for read
 * results, ReaderCallback for reader updates and a cached RSSI listener, then starts a scan 500 ms
 * later. ReaderCallback filters and throttles updates with shared timestamps and the static
 * readerBusy flag, and posts all view work to the handler. Open results are shown by starting the
 * success or failure activity, driven by the shared flags cardState, resultFlag, punchReady,
 * keyboardMode and isCardMode in AppConstants.
 */
package com.bluetooth.lock;

import app.bluetooth.advertise.GattAdvertiseDataUtil;
import app.local.AuthTokenDb;
import app.local.LogUtil;
import app.local.TaskExecutor;
import app.local.TokenUtils;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.base.customView.CircleProgressBar;
import com.base.customView.RippleBackground;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import helper.AppStateUtil;
import helper.ClipboardHelper;
import dialog.DialogUtil;

import java.util.Date;
import java.util.List;

import listener.BleServiceListener;
import common.DateParser;
import common.NetworkUtil;
import common.ToastUtil;
import adapter.BluetoothAdapterHelper;
import token.TokenManager;
import config.AppConstants;
import config.AppSettings;
import db.PunchCardRecord;
import model.ScanStats;
import model.DeviceFlags;
import model.ReaderState;
import model.ReaderStatus;
import listener.CardListener;
import listener.ReadCallback;
import listener.ReaderListener;
import report.EventReporter;

/**
 * Clicks on the center image, the three reader rows and the keyboard icon all come to onClick,
 * which tells them apart by view id.
 */
public class BluetoothFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the ButterKnife binding made in onCreateView. It is released in onDestroyView, after
     * which the bound view fields are null.
     */
    private Unbinder unbinder;

    /**
     * Main status line: holds a message string, or the reader name plus a suffix string in
     * updateReaderUi.
     */
    @BindView(R.id.text_dsc1)
    TextView text_dsc1;
    @BindView(R.id.text_dsc2)
    TextView text_dsc2;
    @BindView(R.id.tv_dsc_gps)
    TextView tv_dsc_gps;
    @BindView(R.id.reader_type_notice)
    TextView reader_type_notice;

    /**
     * The three mode labels mirror the showToGo, directConnect and shakeOpen flags in
     * updateReaderMode, and resetReaderViews hides them.
     */
    @BindView(R.id.reader_mode_showtogo)
    TextView reader_mode_showtogo;
    @BindView(R.id.reader_mode_handfree)
    TextView reader_mode_handfree;
    @BindView(R.id.reader_mode_shaketogo)
    TextView reader_mode_shaketogo;

    /**
     * This class only hides it or sets its progress to zero.
     */
    @BindView(R.id.countdownProgressBar)
    CircleProgressBar mCircleProgressBar;

    // 多读头入口1
    @BindView(R.id.lyt_multi_reader1)
    LinearLayout lyt_multi_reader1;

    // 多读头入口2
    @BindView(R.id.lyt_multi_reader2)
    LinearLayout lyt_multi_reader2;

    // 多读头入口3
    @BindView(R.id.lyt_multi_reader3)
    LinearLayout lyt_multi_reader3;

    // 带有圆圈滑块的视图
    @BindView(R.id.centerImage)
    SectorProgressView centerImage;

    /**
     * The ripple runs while a reader is shown, or in onResume when connected, and it stops in
     * onPause. ReaderCallback methods return early when this field is null.
     */
    @BindView(R.id.ripple_view)
    RippleBackground ripple_view;

    /**
     * The row labels show names from nearbyStats with the BR# prefix removed by stripReaderPrefix.
     */
    @BindView(R.id.multi_reader1)
    TextView multi_reader1;
    @BindView(R.id.multi_reader2)
    TextView multi_reader2;
    @BindView(R.id.multi_reader3)
    TextView multi_reader3;

    /**
     * In updateReaderUi it shows the distance value followed by a unit string; most resets clear
     * it.
     */
    @BindView(R.id.multi_notice)
    TextView multi_notice;

    @BindView(R.id.bt_main_reader_antipassback)
    TextView bt_main_reader_antipassback;

    @BindView(R.id.img_gps_cross)
    ImageView img_gps_cross;
    /**
     * Visible only when updateReaderUi gets keyboardMode 1. A tap takes the keypad path in
     * onClick.
     */
    @BindView(R.id.iv_reader_keyboard)
    ImageView iv_reader_keyboard;

    /**
     * Inflated once per fragment instance; onDestroyView leaves this field set.
     */
    private View rootView;
    //主activity
    public static TabFramgmentActivity activity;
    //剪贴板
    private ClipboardHelper clipboardHelper;
    // 图片默认
    private int defaultImageRes = 2131623990;

    // 读头可用时的图片
    private int alternateImageRes = 2131623990;

    /**
     * Created in initViews with the no-argument constructor, so it posts to the looper of the
     * thread running onCreateView, the main thread. Every UI change from BLE callbacks goes
     * through it.
     */
    private Handler handler;

    /**
     * Addresses behind the three reader rows, filled by updateMultiReaders and read by onClick.
     * They keep their last values when the rows are hidden.
     */
    String readerAddress1, readerAddress2, readerAddress3;

    // 阅读器模式
    private String lastReaderMode = "";

    // 最后的读头名称
    private String lastReaderName = "@@@";
    /**
     * Created lazily and cached by getRssiListener. Once it is set, every later call returns this
     * same instance.
     */
    private CardListener rssiListener = null;

    /**
     * Replaced with a new ReaderCallback on each service change.
     */
    private ReaderCallback deviceCallback = null;
    /**
     * True when TokenUtils reports a current token. It is refreshed in onStart and
     * onClipboardRead, and it gates the signal display and the reset in onNoReader.
     */
    private boolean connected = false;

    // 上次阅读时间
    private long lastReadTime = 0;

    // 最后一次RSSI采用
    private long lastRssiTime = 0;
    /**
     * Time of the last reader update accepted by onReaderFound; updates within 500 ms of it are
     * dropped.
     */
    private long lastUpdateTime = 0;
    /**
     * Time of the last crowded-state update accepted by onCrowded, with its own 500 ms window.
     */
    private long lastCheckTime = 0;
    private long currentUpdateTime = 0;

    // 失败次数
    private int failCount = 0;

    /**
     * Posted by startScan when the service is not authenticated. It puts on the first status line
     * the same string that onClipboardRead and handleActivityResult use when there is no
     * authorization.
     */
    private void showConnectFailDialog() {
        DialogUtil.showMessage(activity, 2131296413, getResources().getString(2131820812), getResources().getString(2131820797), null);
        text_dsc1.setText(getString(2131820992));
        text_dsc2.setText("");
    }

    //跳转至定位页面
    private void openLocationSettings(View view) {
        // Opens the system location settings, then finishes the host activity; a failure to start
        // the intent skips the finish too.
        try {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            activity.finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //关闭提示
    private void hideGpsHint(View view) {
        try {
            tv_dsc_gps.setVisibility(View.GONE);
            img_gps_cross.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends what the keypad dialog produced. A List goes out as frames through the service;
     * anything else must be a byte array, written as one characteristic. The manager's pinOk and
     * isPin flags are cleared after either branch, so the next PIN check starts from false.
     */
    private static void sendReaderData(Object object) {

        if (object instanceof List) {
            LogUtil.debug("test class", "List");
            List data = (List) object;
            activity.bleService.sendFrames(data, 0, 10);
        } else {
            LogUtil.debug("test class", "Byte");
            byte[] data = (byte[]) object;
            BluetoothConnectManager.getInstance().writeCharacteristic(data, characteristic -> onCharacteristicWritten(characteristic));
        }

        BluetoothConnectManager.getInstance().pinOk = false;

        BluetoothConnectManager.getInstance().isPin = false;
    }

    /**
     * pinKeypad is passed through to the dialog, and the dialog's output goes to sendReaderData.
     */
    private static void showKeyboardDialog(boolean pinKeypad) {
        DialogUtil.showReaderDialog(activity, pinKeypad, object -> sendReaderData(object));
    }

    /**
     * Runs 3000 ms after an accepted keyboard tap, so the next tap can register a PIN listener
     * again.
     */
    private static void resetPunchFlag() {
        AppConstants.punchReady = true;
    }

    /**
     * Called through the PIN listener set in onClick. The keypad is shown on the main thread only
     * when both pinOk and isPin are true; any other result drops the GATT connection.
     */
    private void onPinResult(boolean pinKeypad, Boolean pinOk, Boolean isPin) {
        if (pinOk && isPin) {
            handler.post(() -> showKeyboardDialog(pinKeypad));
        } else {
            //断开连接
            BluetoothAplication.getInstance().getBleService().disconnectGatt();
            LogUtil.debug("BluetoothFragment", "BluetoothFragment 藍牙键盘主动断开");
        }
    }

    private static void onCharacteristicWritten(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
    }

    /**
     * Runs on the main thread after readClipboard found cached text. It clears the clipboard and
     * any dialog, recomputes connected from the token, asks the service to refresh authorization
     * and blanks the status lines. The not-connected text comes back only if there is still no
     * token and the tip setting is off.
     */
    private void onClipboardRead() {
        try {
            // 清空剪贴板
            clipboardHelper.clearClipboard();

            // 关闭对话框
            DialogUtil.dismissDialog();

            connected = TokenUtils.getCurrentToken() != null;
            BluetoothAplication.getInstance().getBleService().refreshAuth();

            multi_notice.setText("");
            text_dsc1.setText("");
            text_dsc2.setText("");

            if (!connected && !AppSettings.isTipShown()) {
                text_dsc1.setText(getString(2131820992));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs on a TaskExecutor thread. The clipboard text is handed to TokenManager, and the network
     * type and UI follow-up happen only when TokenManager then holds non-empty cached text;
     * otherwise nothing on screen changes.
     */
    private void readClipboard() {
        try {
            String clipboardText = clipboardHelper.getClipboardText();
            LogUtil.debug("", "clipperData：" + clipboardText);
            TokenManager.getInstance().setClipboardText(clipboardText);
            if (!TextUtils.isEmpty(TokenManager.getInstance().getCachedText())) {
                TokenManager.getInstance().setNetworkType(NetworkUtil.getNetworkType(getContext()));
                //切换到UI线程
                handler.post(() -> onClipboardRead());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void readClipboardAsync() {
        // 后台线程执行剪贴板工作
        TaskExecutor.getInstance().execute(() -> readClipboard());

    }

    // 处理中心图标和读卡器模式显示
    private void updateReaderMode(DeviceFlags readerMode, boolean showInList) {
        // When showInList is false the center image is also disabled. When it is true, its enabled
        // state stays as updateReaderUi left it. Both branches pass the same second resource and
        // an empty label.
        if (!showInList) {
            centerImage.setEnabled(false);
            centerImage.setDisplayConfig(2131623964, 2131623993, false, "");
        } else {
            centerImage.setDisplayConfig(2131623942, 2131623993, false, "");
        }

        // Each label becomes VISIBLE or INVISIBLE, never GONE, so the layout keeps its space.
        try {
            if (readerMode.showToGo) {
                reader_mode_showtogo.setVisibility(View.VISIBLE);
            } else {
                reader_mode_showtogo.setVisibility(View.INVISIBLE);
            }
            if (readerMode.directConnect) {
                reader_mode_handfree.setVisibility(View.VISIBLE);
            } else {
                reader_mode_handfree.setVisibility(View.INVISIBLE);
            }
            if (readerMode.shakeOpen) {
                reader_mode_shaketogo.setVisibility(View.VISIBLE);
            } else {
                reader_mode_shaketogo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 重置UI控件
    private void resetReaderViews() {
        // Every view is null-checked, so this can run from callbacks after the views were unbound.
        // The mode labels and reader rows are hidden only when currently VISIBLE; GONE ones are
        // left as they are.
        try {
            if (mCircleProgressBar != null) {
                mCircleProgressBar.setVisibility(View.INVISIBLE);
            }

            if (bt_main_reader_antipassback != null) {
                bt_main_reader_antipassback.setVisibility(View.INVISIBLE);
            }

            if (iv_reader_keyboard != null) {
                iv_reader_keyboard.setVisibility(View.INVISIBLE);
            }

            if (reader_mode_showtogo != null && reader_mode_showtogo.getVisibility() == View.VISIBLE) {
                reader_mode_showtogo.setVisibility(View.INVISIBLE);
            }
            if (reader_mode_handfree != null && reader_mode_handfree.getVisibility() == View.VISIBLE) {
                reader_mode_handfree.setVisibility(View.INVISIBLE);
            }
            if (reader_mode_shaketogo != null && reader_mode_shaketogo.getVisibility() == View.VISIBLE) {
                reader_mode_shaketogo.setVisibility(View.INVISIBLE);
            }

            if (lyt_multi_reader1 != null && lyt_multi_reader1.getVisibility() == View.VISIBLE) {
                lyt_multi_reader1.setVisibility(View.INVISIBLE);
            }
            if (lyt_multi_reader2 != null && lyt_multi_reader2.getVisibility() == View.VISIBLE) {
                lyt_multi_reader2.setVisibility(View.INVISIBLE);
            }
            if (lyt_multi_reader3 != null && lyt_multi_reader3.getVisibility() == View.VISIBLE) {
                lyt_multi_reader3.setVisibility(View.INVISIBLE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 处理多个阅读器
    private void updateMultiReaders(boolean crowded) {
        // When crowded is false, the three rows are hidden together, judged by row 1 alone. When
        // it is true, rows 1 and 2 always get names and addresses from nearbyStats, and row 3 does
        // only when address3 is non-empty.
        if (activity.bleService == null) {
            return;
        }

        ScanStats nearbyStats = activity.bleService.nearbyStats;

        try {
            if (!crowded) {
                int visibility = lyt_multi_reader1.getVisibility();
                if (visibility != View.INVISIBLE) {
                    lyt_multi_reader1.setVisibility(View.INVISIBLE);
                    lyt_multi_reader2.setVisibility(View.INVISIBLE);
                    lyt_multi_reader3.setVisibility(View.INVISIBLE);
                }
            } else {
                // A name without the BR# prefix shows as an empty label, because stripReaderPrefix
                // returns an empty string for it.
                multi_reader1.setText(stripReaderPrefix(nearbyStats.name1));
                multi_reader2.setText(stripReaderPrefix(nearbyStats.name2));

                readerAddress1 = nearbyStats.address1;
                readerAddress2 = nearbyStats.address2;

                if (lyt_multi_reader2.getVisibility() == View.INVISIBLE) {
                    lyt_multi_reader1.setVisibility(View.VISIBLE);
                    lyt_multi_reader2.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(nearbyStats.address3)) {
                    multi_reader3.setText(stripReaderPrefix(nearbyStats.name3));
                    readerAddress3 = nearbyStats.address3;
                    lyt_multi_reader3.setVisibility(View.VISIBLE);

                } else {
                    lyt_multi_reader3.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    // 刷卡通过 mac地址
    private void punchByAddress(String address) {
        // Used by the three reader rows in onClick and by request code 3 in handleActivityResult.
        // An address the service does not know, or one without a device, does nothing.
        ReaderState reader = activity.bleService.findDeviceByAddress(address);
        if (reader == null || reader.device == null) {
            return;
        }

        // Readers whose advertised distance level is above 5 are ignored without feedback.
        if (reader.status.label <= 5) {
            EventReporter.report("刷卡：" + reader.name + " 信号强度：" + reader.getAverageRssi());

            ReaderStatus readerStatus = reader.status;
            // A reader (firmware 21 and up, 6-byte payload) that advertises its disable bit shows the
            // failure screen instead of opening. The message drops the first three characters of
            // the name, so the name must have at least three.
            if (readerStatus.firmwareVersion >= 21 && readerStatus.protocolVersion >= 6 && !readerStatus.showInList) {
                Intent intent = new Intent(activity, PunchCardFailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ERR_MSG", reader.name.substring(3) + getString(2131820669));
                startActivity(intent);

                EventReporter.report("BleFragment:刷卡失败");
                LogUtil.debug("刷卡失败", "bMenuButtonByReaderAddress");

            } else {
                // 触发开门动作
                activity.bleService.openDoorDevice(reader, 0);
            }
        }
    }

    // 清理过期的打卡记录
    private void clearExpiredRecords() {
        // Called synchronously from onStart, so the database reads and deletes run on the main
        // thread before the RSSI listener is registered again.
        try {
            List<PunchCardRecord> pList = AuthTokenDb.listPunchRecords();
            // Records whose end date (that of the authorization used) has expired are deleted one
            // by one. An exception stops the loop and leaves the rest in place.
            if (pList.size() > 0) {
                for (int i = 0; i < pList.size(); i++) {
                    String endDate = pList.get(i).getPunchDescribe();
                    boolean flag = DateParser.isDateExpired(endDate);
                    if (flag) {
                        AuthTokenDb.deletePunchRecord(pList.get(i));
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void startScan() {
        // 开始扫描.
        try {
            // activity.bleService is used without a null check; a null service ends in the catch,
            // with no scan and no dialog.
            if (activity.bleService.isAuthenticated()) {
                activity.bleService.startScanning();
            } else {
                handler.post(() -> showConnectFailDialog());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread with the average RSSI. Every call stamps lastRssiTime, but readings of
     * 0 or -100 and calls within 200 ms of the last accepted one return early. An accepted reading
     * sets the center image from the service's conversion of the absolute value, for example -65
     * becomes 65, when connected and scanning; otherwise the percent goes to 0. Example: one
     * accepted at t=1000 means a call at t=1150 is dropped and one at t=1200 is accepted.
     */
    private void updateSignal(int rssi, BluetoothLeService bluetoothLeService, byte firmwareVersion, byte classId) {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            lastRssiTime = currentTimeMillis;
            if (rssi == 0 || rssi == -100 || currentTimeMillis - lastReadTime < 200L) {
                return;
            }

            lastReadTime = currentTimeMillis;
            if (connected && bluetoothLeService != null && BluetoothConnectManager.getInstance().isScanning()) {
                if (centerImage != null) {
                    centerImage.setPercent(bluetoothLeService.getSignalPercent(firmwareVersion, classId, Math.abs(rssi)));
                    return;
                }
            }

            if (centerImage != null) {
                centerImage.setPercent(0.0F);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onRssiChanged(BluetoothLeService bluetoothLeService, String name, byte firmwareVersion, byte classId, int rawRssi, int averageRssi) {
        // Only the average is forwarded as the RSSI value, on the UI thread.
        activity.runOnUiThread(() -> updateSignal(averageRssi, bluetoothLeService, firmwareVersion, classId));
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        try {
            BluetoothAdapterHelper.getInstance(activity).disable();
            if (ripple_view != null) {
                ripple_view.stopRippleAnimation();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();

        // The GPS hint is hidden when location is on.
        if (AppStateUtil.isGpsEnabled(getActivity())) {
            try {
                tv_dsc_gps.setVisibility(View.GONE);
                img_gps_cross.setVisibility(View.GONE);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // The helper is enabled first, then the screen is repainted by connected. When not
        // connected, the center image is reset, the ripple stopped and the reader views hidden.
        // When connected, the ripple is started and, if the pushed flag is set, a notice is chosen
        // by BleUtil's stored counter; a counter other than 1 or 2 leaves the old text.
        try {
            BluetoothAdapterHelper.getInstance(BluetoothAplication.getAppContext()).enable();
            if (!connected) {
                if (centerImage != null) {
                    centerImage.setPercent(0.0F);
                    centerImage.setEnabled(false);
                    centerImage.setDisplayConfig(2131623943, 2131623945, false, "");
                }
                if (ripple_view != null && ripple_view.isRippleAnimationRunning()) {
                    ripple_view.stopRippleAnimation();
                }
                if (reader_type_notice != null) {
                    reader_type_notice.setText("");
                }

                // 重置UI
                resetReaderViews();

            } else {
                // 判断是否在读头就绪
                if (BleUtil.isPushedFlagSet()) {
                    if (BleUtil.getStoredCounter() == 1 && reader_type_notice != null) {
                        reader_type_notice.setText(getString(2131820688));
                    } else {
                        if (BleUtil.getStoredCounter() == 2 && reader_type_notice != null) {
                            reader_type_notice.setText(getString(2131820687));
                        }
                    }
                } else {
                    if (reader_type_notice != null) {
                        reader_type_notice.setText("");
                    }
                }

                if (ripple_view != null && !ripple_view.isRippleAnimationRunning()) {
                    ripple_view.startRippleAnimation();
                }
            }
        } catch (Exception exception2) {
            exception2.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // connected is refreshed before the clipboard check is queued, so onClipboardRead runs
        // after this value is set.
        try {
            // 是否连接
            connected = TokenUtils.getCurrentToken() != null;
            // Queued on the decor view's message queue, then moved to a TaskExecutor thread by
            // readClipboardAsync.
            activity.getWindow().getDecorView().post(() -> readClipboardAsync());

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        clearExpiredRecords();

        try {
            // Runs only when a listener already exists from an earlier service change.
            // getRssiListener then returns that cached listener, which is registered with the
            // current service again.
            if (rssiListener != null && activity != null && activity.bleService != null) {
                EventReporter.report("界面显示监听设备接口setiRssiListenner");
                rssiListener = getRssiListener(activity.bleService);
                activity.bleService.setCardListener(rssiListener, false);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Registered with the activity in initViewListeners. Request 1 with RESULT_OK starts a scan.
     * Request 2 registers the RSSI listener again and sets the status lines by authorization.
     * Request 3 with result 1 opens the reader whose address came back in the deviceAddress extra.
     * A null intent or null extras for request 3 throws inside the try, and the exception is only
     * printed.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                if (activity.bleService != null) {
                    startScan();
                }
            } else if (requestCode == 2) {
                if (rssiListener != null && activity.bleService != null) {
                    // 重新设置信号强度监听
                    activity.bleService.setCardListener(rssiListener, false);
                }

                // With a null service neither branch runs, and the status text stays as it was.
                if (activity.bleService != null && activity.bleService.isAuthenticated()) {
                    text_dsc1.setText("");
                    text_dsc2.setText("");
                } else if (activity.bleService != null && !activity.bleService.isAuthenticated()) {
                    text_dsc1.setText(getString(2131820992));
                    text_dsc2.setText("");
                    multi_notice.setText("");

                    if (centerImage != null) {
                        centerImage.setPercent(0.0F);
                        centerImage.setEnabled(false);
                        centerImage.setDisplayConfig(2131623943, 2131623945, false, "");
                    }
                    // 重置UI
                    resetReaderViews();
                }
            } else if (requestCode == 3 && resultCode == 1) {
                String deviceAddr = intent.getExtras().getString("deviceAddress");
                if (TextUtils.isEmpty(deviceAddr)) {
                    return;
                }
                punchByAddress(deviceAddr);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The keyboard icon is tested first. Every other id goes through the chain below, and an
        // id not listed does nothing.
        int id = view.getId();

        if (id != R.id.iv_reader_keyboard) {
            if (id == R.id.centerImage) {

                // Every open path except the keyboard icon returns early while BleUtil reports a
                // rate limit.
                if (BleUtil.isRateLimited()) {
                    return;
                }
                // Taps are ignored unless the center image is in its power-circle state, which
                // initViews and updateReaderUi set.
                if (!centerImage.getIsPowerCircleImage()) {
                    return;
                }
                EventReporter.report("按钮开门点击中心图标1111：开始查询符合条件的最强设备");
                // The service picks the device. A missing device or status ends the tap without
                // any feedback.
                ReaderState currentDevice = activity.bleService.getCurrentDevice();
                if (currentDevice == null || currentDevice.device == null) {
                    return;
                }
                if (currentDevice.status == null) {
                    return;
                }

                EventReporter.report("按钮开门点击中心图标2222：" + currentDevice.name + " 信号强度：" + currentDevice.getAverageRssi());

                // 判断读卡器是否禁用
                ReaderStatus readerStatus = currentDevice.status;

                // 固件 >= 21、数据 >= 6 字节且广播禁用位时提示失败
                if (readerStatus.firmwareVersion >= 21 && readerStatus.protocolVersion >= 6 && !readerStatus.showInList) {
                    Intent intent = new Intent(activity, PunchCardFailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ERR_MSG", currentDevice.name.substring(3) + getString(2131820669));
                    startActivity(intent);
                    EventReporter.report("bleFragment:中心图标刷卡失败");

                } else {
                    // 触发开门动作
                    activity.bleService.openDoorDevice(currentDevice, 0);
                }

            } else if (id == R.id.lyt_multi_reader1) {

                if (BleUtil.isRateLimited() || TextUtils.isEmpty(readerAddress1)) {
                    return;
                }
                punchByAddress(readerAddress1);

            } else if (id == R.id.lyt_multi_reader2) {
                if (BleUtil.isRateLimited() || TextUtils.isEmpty(readerAddress2)) {
                    return;
                }
                punchByAddress(readerAddress2);

            } else if (id == R.id.lyt_multi_reader3) {

                if (BleUtil.isRateLimited() || TextUtils.isEmpty(readerAddress3)) {
                    return;
                }

                punchByAddress(readerAddress3);
            }
        } else {
            // The door is opened before punchReady is checked, so every keyboard tap sends an
            // open, but only one tap per 3000 ms registers a new PIN listener.
            ReaderState currentDevice2 = activity.bleService.getCurrentDevice();
            if (currentDevice2 == null || currentDevice2.device == null) {
                return;
            }

            if (currentDevice2.status == null) {
                return;
            }
            //键盘图标开门，第二个入参为1；中心图标开门，第二个入参为0
            BluetoothAplication.getInstance().getBleService().openDoorDevice(currentDevice2, 1);
            if (!AppConstants.punchReady) {
                return;
            }

            AppConstants.punchReady = false;
            handler.postDelayed(() -> resetPunchFlag(), 3000);

            try {
                // 读卡器模式处理
                ReaderStatus readerStatus2 = currentDevice2.status;
                // flag is true only when the status option is 1. It travels through onPinResult to
                // showKeyboardDialog as pinKeypad.
                boolean flag = readerStatus2 != null && readerStatus2.option == 1;

                // Each accepted tap replaces the listener; the manager calls it back with pinOk
                // and isPin.
                BluetoothConnectManager.getInstance().setPinListener((z2, z3) -> onPinResult(flag, z2, z3));

            } catch (Exception exception3) {
                exception3.printStackTrace();
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(2131492961, viewGroup, false);
            this.unbinder = ButterKnife.bind(this, this.rootView);
            // initViews must run before initViewListeners, because the latter uses activity and
            // the handler set there. All setup happens only when this instance has no view yet
            // (also after a restore). Otherwise the current rootView field is returned unchanged.
            initViews();
            initViewListeners();
        }

        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Any open dialog is dismissed before unbinding. After unbind the bound fields are null,
        // which is why later callbacks check them.
        super.onDestroyView();

        DialogUtil.dismissDialog();
        // 解绑视图
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    // 去掉读头名称的BR#前缀
    public String stripReaderPrefix(String readerName) {
        // Returns the part after BR#, or an empty string for null, empty or unprefixed names.
        // Example: BR#Gate1 becomes Gate1, while Gate1 becomes an empty string.
        String stripped = "";
        if (!TextUtils.isEmpty(readerName) && readerName.startsWith("BR#")) {
            stripped = readerName.substring(3);
        }

        return stripped;
    }

    /**
     * Builds the single CardListener lazily and caches it. The captured service is the one passed
     * on the first call; later calls with another service still get that first listener, bound to
     * the first service.
     */
    public CardListener getRssiListener(BluetoothLeService bluetoothLeService) {
        if (this.rssiListener != null) {
            return this.rssiListener;
        }

        this.rssiListener = (name, firmwareVersion, classId, rawRssi, averageRssi) -> onRssiChanged(bluetoothLeService, name, firmwareVersion, classId, rawRssi, averageRssi);
        return this.rssiListener;
    }

    public void initViewListeners() {
        try {
            // readerBusy is cleared so that the first reader update after the view is built
            // repaints.
            AppConstants.readerBusy = false;

            if (text_dsc1 != null) {
                text_dsc1.setText(getString(2131820913));
            }

            if (text_dsc2 != null) {
                text_dsc2.setText("");
            }

            if (multi_notice != null) {
                multi_notice.setText("");
            }

            // Registers the service listener and the result handler on the static activity that
            // initViews set. A null activity throws here, and both registrations are skipped.
            activity.setBleServiceListener(new ServiceConnectListener());
            activity.setActivityResultListener((requestCode, resultCode, data) -> handleActivityResult(requestCode, resultCode, data));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The location hint and its close button are wired only when location is off.
        if (!AppStateUtil.isGpsEnabled(getActivity())) {
            try {
                tv_dsc_gps.setText(getString(2131820654));
                tv_dsc_gps.setOnClickListener(view -> openLocationSettings(view));
                img_gps_cross.setVisibility(View.VISIBLE);
                img_gps_cross.setOnClickListener(view -> hideGpsHint(view));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void initViews() {
        try {
            // Sets the static activity field that the rest of the class, nested listeners
            // included, reads. The handler and clipboard helper are created last, so an exception
            // earlier in this block leaves them null.
            activity = (TabFramgmentActivity) getActivity();

            centerImage.setIsPowerCircleImage(true);
            centerImage.updatePowerState();
            centerImage.setImageResource(defaultImageRes);
            centerImage.setOnClickListener(this);
            centerImage.setEnabled(false);
            lyt_multi_reader1.setOnClickListener(this);
            lyt_multi_reader2.setOnClickListener(this);
            lyt_multi_reader3.setOnClickListener(this);
            iv_reader_keyboard.setOnClickListener(this);

            handler = new Handler();
            clipboardHelper = new ClipboardHelper(this.getContext());

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Installed as the service's ReadCallback in onServiceChanged. onSuccess and onFailure choose
     * the screen from the shared AppConstants flags, and the dialog callbacks here run the
     * follow-up step.
     */
    private class PunchResultListener implements ReadCallback {

        /**
         * Callback of the punch dialog. It sends b back to the reader and then blocks the calling
         * thread for 100 ms before it reads the shared flags.
         */
        private void showPunchResult(byte b) {

            GattAdvertiseDataUtil.sendResponseToReader(b);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }

            // resultFlag 1 means success and is reset to 0. Otherwise cardState 2 shows the
            // failure screen.
            if (AppConstants.resultFlag == 1) {
                DialogUtil.dismissDialog();
                AppConstants.resultFlag = 0;
                Intent intent = new Intent(activity, PunchCardSuccessActivity.class);
                startActivity(intent);
                return;
            }

            if (AppConstants.cardState == 2) {
                DialogUtil.dismissDialog();
                AppConstants.cardState = 0;
                Intent intent2 = new Intent(activity, PunchCardFailActivity.class);
                startActivity(intent2);
            }

        }


        /**
         * Posted from onSuccess while keyboardMode is set. It clears keyboardMode before showing
         * the punch dialog, so the next success takes the normal path.
         */
        private void retryPunch() {
            AppConstants.keyboardMode = false;
            DialogUtil.showPunchDialog(activity, b -> showPunchResult(b));
        }

        private static void ignoreCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        }

        /**
         * The same List or byte-array split as sendReaderData, but it does not touch the manager's
         * PIN flags.
         */
        private void handleReadResult(Object object) {
            if (!(object instanceof List)) {
                byte[] data = (byte[]) object;
                BluetoothConnectManager.getInstance().writeCharacteristic(data, characteristic -> ignoreCharacteristic(characteristic));

            } else {
                List data2 = (List) object;
                activity.bleService.sendFrames(data2, 0, 10);

            }

            try {
                // Blocks the calling thread for 100 ms before the shared cardState is read.
                Thread.sleep(100L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }

            if (AppConstants.cardState == 1) {

                Intent intent = new Intent(activity, PunchCardSuccessActivity.class);
                startActivity(intent);
                DialogUtil.dismissDialog();

                // cardState is reset to 0 so a later check does not reuse it. Only success
                // stores a punch record for the current address.
                AppConstants.cardState = 0;
                if (activity != null) {
                    if (activity.bleService != null) {
                        AuthTokenDb.savePunchRecord(activity.bleService.currentAddress, false);
                    }
                }

            } else if (AppConstants.cardState == 2) {

                Intent intent2 = new Intent(activity, PunchCardFailActivity.class);
                startActivity(intent2);
                DialogUtil.dismissDialog();
                AppConstants.cardState = 0;
            }

        }

        /**
         * Posted from onSuccess while isCardMode is set. It needs a pendingDevice that has a
         * status, clears isCardMode, and opens the reader dialog. The keypad flag comes from the
         * current device's option being 1, not from the pending device.
         */
        private void handleCardCheck() {
            if (activity.bleService == null) {
                return;
            }
            if (activity.bleService.pendingDevice == null) {
                return;
            }

            if (activity.bleService.pendingDevice.status == null) {
                return;
            }

            try {
                AppConstants.isCardMode = false;
                ReaderState currentDevice = activity.bleService.getCurrentDevice();
                boolean flag2 = false;

                if (currentDevice != null) {
                    ReaderStatus readerStatus = currentDevice.status;
                    if (readerStatus != null && readerStatus.option == 1) {
                        flag2 = true;
                    }
                }

                DialogUtil.showReaderDialog(activity, flag2, object -> handleReadResult(object));

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int i) {
            if (AppConstants.keyboardMode) {
                handler.post(() -> retryPunch());
                return;
            }

            if (AppConstants.isCardMode) {
                handler.post(() -> handleCardCheck());
            } else {

                if (activity.bleService.getWorkMode() == 1) {
                    if (activity != null) {
                        if (activity.bleService != null) {
                            AuthTokenDb.savePunchRecord(activity.bleService.currentAddress, false);
                        }
                    }

                    Intent intent2 = new Intent(activity, PunchCardSuccessActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent2);

                    EventReporter.report("BluetoothFragment：刷卡成功");
                }
            }

        }

        @Override
        public void onFailure(String str, int i) {
            String message = "";
            if (3 == i) {
                message = getString(2131820709);
            } else if (4 == i) {
                message = getString(2131820672);
            } else if (8 == i || 9 == i) {
                message = getString(2131820821);
            } else if (10 == i) {
                message = getString(2131820978);
            } else if (11 == i) {
                message = str + " " + getString(2131820821);
            } else if (12 == i) {
                message = getString(2131820820);
            } else if (14 == i) {

                AuthTokenInfo authTokenInfo = BluetoothConnectManager.getInstance().getAuthInfo();
                if (authTokenInfo != null) {
                    String company = authTokenInfo.getTokenStartTime();
                    message = String.format(getResources().getString(2131820984), company);

                }

            } else if (15 == i) {
                message = getString(2131820983);

            } else if (16 == i) {
                message = getString(2131820669);

            } else if (17 == i) {

                message = getString(2131820710);

            } else if (19 == i) {
                message = getString(2131820980);

            } else if (20 == i) {
                message = getString(2131820985);
            }

            EventReporter.report("BluetoothFragment刷卡失败 类型：" + i + "：信息：" + message);

            // Code 17 only shows a toast. Every other code starts the failure screen, but only in
            // work mode 1 with the fail popup setting on.
            if (17 == i) {
                ToastUtil.show(activity, message);
                return;
            }

            if (BluetoothAplication.getInstance().getBleService().getWorkMode() == 1 && AppSettings.isFailPopupEnabled()) {
                Intent intent = new Intent(activity, PunchCardFailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ERR_MSG", message);

                String logStr = i + "：信息：" + message;
                LogUtil.debug("刷卡失败", logStr);
                startActivity(intent);
            }
        }
    }

    /**
     * Receives reader updates from the service given in onServiceChanged and keeps that service
     * for setConnecting calls and the RSSI listener. The callbacks filter and throttle on the
     * calling thread and post all view changes to the handler.
     */
    class ReaderCallback implements ReaderListener {

        private BluetoothLeService bluetoothLeService;

        public ReaderCallback(BluetoothLeService bluetoothLeService) {
            this.bluetoothLeService = bluetoothLeService;
        }

        /**
         * Paints a found reader on the main thread. It resets the failure count, enables the
         * center image with the alternate image, starts the ripple, and fills the status lines
         * with the name and the distance. The keyboard icon shows only for keyboardMode 1, and the
         * mode labels come last. The distance is formatted with %s, so 1.5 prints as 1.5 followed
         * by the unit string.
         */
        private void updateReaderUi(int cooldownLeft, DeviceFlags readerMode, String readerName, double percent, int keyboardMode, boolean showInList) {
            if (ripple_view == null) {
                return;
            }
            // 失败次数清零
            failCount = 0;

            centerImage.setIsPowerCircleImage(true);
            centerImage.setImageResource(alternateImageRes);
            centerImage.setEnabled(true);
            // Makes the two image fields equal, which onNoReader requires before it resets the
            // display.
            defaultImageRes = alternateImageRes;

            if (ripple_view != null && !ripple_view.isRippleAnimationRunning()) {
                ripple_view.startRippleAnimation();
            }

            // The PIN or QR hint is shown only when cooldownLeft is 0.
            if (cooldownLeft == 0 && (readerMode.showToGoUsed || readerMode.directUsed)) {
                text_dsc2.setText(getString(2131820686));
            } else {
                text_dsc2.setText("");
            }

            text_dsc1.setText(String.format("%s %s", readerName, getString(2131820915)));
            multi_notice.setText(String.format("%s %s", percent, getString(2131820741)));

            try {
                if (keyboardMode == 1) {
                    iv_reader_keyboard.setVisibility(View.VISIBLE);
                } else {
                    iv_reader_keyboard.setVisibility(View.INVISIBLE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            updateReaderMode(readerMode, showInList);
        }


        /**
         * Hides the reader views and clears readerBusy, so the next accepted onReaderFound
         * repaints.
         */
        private void onReaderIdle() {
            resetReaderViews();
            AppConstants.readerBusy = false;
        }

        private void updateMultiReaderState(boolean crowded) {
            BluetoothFragment.this.updateMultiReaders(crowded);
        }

        /**
         * Full reset after the reader is lost. It stops the service's connecting state, clears the
         * texts, zeroes and disables the center image and sets its label, and zeroes the progress
         * bar. The view steps share one try, so an exception skips the rest of them but not the
         * connectStatus reset or resetReaderViews.
         */
        private void resetDisplay() {

            try {
                this.bluetoothLeService.setConnecting(false);
                failCount = 0;
                if (text_dsc1 != null) {
                    text_dsc1.setText("");
                }

                if (text_dsc2 != null) {
                    text_dsc2.setText("");
                }

                if (multi_notice != null) {
                    multi_notice.setText("");
                }

                if (centerImage != null) {
                    centerImage.setPercent(0.0F);
                    centerImage.setEnabled(false);
                    centerImage.setDisplayConfig(2131623943, 2131623945, true, getResources().getString(2131820913));
                }

                if (mCircleProgressBar != null) {
                    mCircleProgressBar.setProgress(0.0F, 0);
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (BluetoothConnectManager.getInstance().bluetoothService != null) {
                BluetoothConnectManager.getInstance().bluetoothService.connectStatus = 0;
            }

            resetReaderViews();

        }


        // 处理 OnReaderUpdate 更新UI
        @Override
        public void onReaderFound(String readerName, DeviceFlags readerMode, boolean showInList, int cooldown, int cooldownLeft, double readerDistance, int keyboardMode) {
            if (ripple_view == null) {
                return;
            }

            if (this.bluetoothLeService == null) {
                return;
            }

            if (text_dsc1 == null) {
                return;
            }
            // str2 is the mode key: modeKeyA for direct connect, else modeKeyB for shake open,
            // else empty. Direct connect wins when both flags are set.
            String str2 = "";
            if (readerMode.directConnect) {
                str2 = AppConstants.modeKeyA;
            } else {
                if (readerMode.shakeOpen) {
                    str2 = AppConstants.modeKeyB;
                }
            }

            // When the previous and current keys are both non-empty and differ, readerBusy is
            // cleared so this update can repaint. Connecting is stopped unless either key equals
            // modeKeyC. Example: modeKeyA after modeKeyB clears readerBusy and stops connecting.
            if (!lastReaderMode.equals("") && !str2.equals("")) {

                if (!str2.equals(lastReaderMode)) {
                    AppConstants.readerBusy = false;
                    if (!str2.equals(AppConstants.modeKeyC)) {
                        if (!lastReaderMode.equals(AppConstants.modeKeyC)) {
                            this.bluetoothLeService.setConnecting(false);
                        }
                    }
                }
            }

            // An update within 500 ms of the last accepted one is dropped after the mode-change
            // check has run, and it leaves lastReaderMode unchanged.
            currentUpdateTime = System.currentTimeMillis();
            if (currentUpdateTime - lastUpdateTime < 500) {
                return;
            }
            lastUpdateTime = currentUpdateTime;


            // Only the first accepted update after readerBusy was cleared paints the reader. Later
            // ones post an idle reset, and only when both the mode key and readerName are empty.
            // readerBusy is set after every accepted update, so something must clear it before the
            // next repaint.
            if (!AppConstants.readerBusy) {

                lastReaderName = readerName;
                // 更新UI
                handler.post(() -> updateReaderUi(cooldownLeft, readerMode, readerName, readerDistance, keyboardMode, showInList));

            } else if (str2.equals("") && readerName.equals("")) {
                handler.post(() -> onReaderIdle());
            }

            AppConstants.readerBusy = true;
            lastReaderMode = str2;
        }

        // 读头丢失时重置界面
        @Override
        public void onNoReader() {

            // Both image fields start with the same value, so this reset can run even before any
            // reader was painted. readerBusy is cleared either way.
            if (connected && defaultImageRes == alternateImageRes) {
                handler.post(() -> resetDisplay());
            }

            AppConstants.readerBusy = false;
        }

        @Override
        public void onCrowded(boolean crowded) {
            if (ripple_view == null) {
                return;
            }
            if (bluetoothLeService == null) {
                return;
            }

            // Uses its own 500 ms window (lastCheckTime), separate from reader updates, but shares
            // currentUpdateTime with onReaderFound as scratch.
            currentUpdateTime = System.currentTimeMillis();
            if (currentUpdateTime - lastCheckTime < 500) {
                return;
            }

            lastCheckTime = currentUpdateTime;
            handler.post(() -> updateMultiReaderState(crowded));

        }

        @Override
        public CardListener getCardListener() {
            return BluetoothFragment.this.getRssiListener(this.bluetoothLeService);
        }
    }

    /**
     * Registered on the activity in initViewListeners and called with each new BLE service.
     */
    private class ServiceConnectListener implements BleServiceListener {

        /**
         * Posted 500 ms after a service change to start scanning through startScan.
         */
        private static void retryConnectionTask(BluetoothFragment bluetoothFragment) {
            bluetoothFragment.startScan();
        }

        @Override
        public void onServiceChanged( final BluetoothLeService bluetoothLeService) {
            // If Bluetooth is off, the manager is asked to request enabling it; otherwise two
            // status lines are cleared. The wiring below has its own try, so a failure here does
            // not stop it.
            try {
                if (BluetoothConnectManager.getInstance().isBluetoothEnabled()) {
                    BluetoothFragment.this.text_dsc2.setText("");
                    BluetoothFragment.this.multi_notice.setText("");
                } else {
                    BluetoothConnectManager.getInstance().requestEnableBluetooth(BluetoothFragment.this.getActivity());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                // Every service change creates a new PunchResultListener and ReaderCallback and
                // replaces the earlier ones on the service.
                bluetoothLeService.setReadCallback(new PunchResultListener());
                if (bluetoothLeService.getAuthToken() != null) {
                    Date parseDate = DateParser.parse(bluetoothLeService.getAuthToken().getTokenEndTime());
                    BleUtil.isTimeExpired(bluetoothLeService.getAuthToken().getDeleted(), parseDate);
                }

                BluetoothFragment.this.deviceCallback = new ReaderCallback(bluetoothLeService);
                bluetoothLeService.setDataListener(BluetoothFragment.this.deviceCallback);
                // When Bluetooth is off, this call schedules no scan and registers no RSSI
                // listener.
                if (BluetoothConnectManager.getInstance().isBluetoothEnabled()) {
                    BluetoothFragment.this.handler.postDelayed(() -> retryConnectionTask(BluetoothFragment.this), 500L);
                    rssiListener = getRssiListener(bluetoothLeService);
                    bluetoothLeService.setCardListener(BluetoothFragment.this.rssiListener, false);
                }
            } catch (Exception exception2) {
                exception2.printStackTrace();
            }
        }
    }
}
