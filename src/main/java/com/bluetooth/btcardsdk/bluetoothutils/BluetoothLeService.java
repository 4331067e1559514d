package com.bluetooth.btcardsdk.bluetoothutils;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.LogUtil;
import app.local.SharedPrefs;
import app.local.TokenUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bluetooth.lock.R;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import device.CardManager;
import device.DbHelper;
import device.ReaderDefaults;

import config.AppConstants;
import config.AppSettings;
import config.GattUuids;

import model.ConnectInfo;
import model.DeviceFlags;
import model.ReaderState;
import model.ReaderStatus;
import model.ScanStats;

import listener.CardListener;
import listener.ConnectListener;
import listener.NotifyCallback;
import listener.OperationCallback;
import listener.ReadCallback;
import listener.ScanListener;
import listener.ReaderListener;
import listener.ShakeDetector;
import listener.ResponseCallback;
import listener.ReaderScanCallback;
import listener.ResultListener;
import listener.SwipeCallback;
import listener.WriteCallback;

import report.EventReporter;

/**
 * Several threads touch the instance fields: the Timer thread of ScanTask, scan callbacks, GATT
 * callbacks, and the main thread through the handler and the notification receiver. Only the
 * devices list is read and written under synchronized(this), so new list access has to stay inside
 * that lock.
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
    /**
     * broadcastCharacteristic compares each characteristic's UUID with this one to choose between
     * parsing a numeric value and sending a text and hex dump.
     */
    public static final UUID dataServiceUuid = GattUuids.MEASUREMENT;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Public and shared: connectToAddress and reconnectGatt replace it, disconnectGatt and the
     * disconnect callback close and null it, and writeCharacteristic, enableNotification and
     * getCharacteristic do nothing or return null while it is null.
     */
    public BluetoothGatt bluetoothGatt;
    private CardManager cardManager;
    private WriteCallback writeCallback;
    private ReadCallback readCallback;
    private NotifyCallback notifyCallback;
    private ResponseCallback descriptorCallback;
    private SwipeCallback swipeCallback;
    /**
     * Read only by onSuccess: 1 saves counter 2 and 3 saves counter 1, both with the pushed flag
     * set, and any other value saves nothing. No method of this class assigns it after its initial
     * 0.
     */
    public int swipeMode = 0;
    public byte[] rxBuffer = new byte[256];
    /**
     * Created in initComponents only after scanning has started, so the result listener checks it
     * for null. Its vibrator gives the 200 ms buzz of the shake and select paths, and onDestroy
     * releases it.
     */
    private ShakeDetector readerManager;
    ScanListener scanCallback;
    private ReaderListener readerListener;
    private CardListener cardListener;
    /**
     * Used only while manualMode is on and autoSwipe off, the state setScanEnabled(true) sets. It
     * then gets each reader whose averaged RSSI passes isRssiAllowed, as found when upsertDevice
     * returned 1 or as updated when it returned 2.
     */
    private ReaderScanCallback notifyListener;
    private Timer scanTimer;
    private ScanTask scanTask;
    DbHelper dbHelper;
    NotificationBroadcast notificationReceiver;
    /**
     * 1 means a swipe flow is active and 0 idle. markActive and the BR# path set 1; the connect
     * and result handlers return early unless it is 1, the no-reader count runs only at 1, and a
     * BT_Smart device is connected to only while it is 0.
     */
    private int swipeState;
    /**
     * Holds BluetoothProfile state values for the direct GATT path only; enableNotification does
     * nothing unless this is STATE_CONNECTED.
     */
    private int connectState = 0;
    /**
     * A signed dBm floor: setMinRssi turns a positive setting into its negative, and
     * initComponents loads it with a default of -78. It is the start value of both best-RSSI
     * searches and the pass mark for readers below firmware 17.
     */
    private int rssiThreshold = -80;
    /**
     * Holds the 48 bytes copied by loadFrame; it is allocated on the first successful decode, so
     * getFrameBuffer returns null before that.
     */
    private byte[] frameBuffer;
    /**
     * Allocated at 48 bytes by getPendingBuffer and filled by startWriteAuth before a write-auth
     * connection starts.
     */
    private byte[] pendingBuffer;
    /**
     * onComplete writes cmdFirst on the plain read path for readers whose stored firmware version
     * is below 20, and cmdSecond when busy on a new-protocol reader with cmdStep 0.
     */
    private final byte[] cmdFirst = {0x5B, 0x05, 0x11, 0x4F, (byte) 0xB5};
    private final byte[] cmdSecond = {0x5B, 0x05, 0x33, 0x6D, (byte) 0xB5};
    /**
     * 1 lets the scan callback, startSwipeRead and startSwipeForAddress try to open a reader; 2
     * makes a BR# sighting start a time sync instead, and only with a verified token.
     */
    private int workMode = 1;
    /**
     * setScanEnabled always sets autoSwipe to the opposite of manualMode, so the list mode both
     * stops the scan and shake connects, which require autoSwipe, and turns on the notifyListener
     * reports.
     */
    private boolean autoSwipe = true;
    private boolean manualMode = false;
    private boolean readerReady = false;
    private String deviceAddress;
    /**
     * Set by refreshAuth; while it is false, handleReadStep prompts instead of starting a read.
     */
    private boolean authenticated = false;
    /**
     * Both are recomputed by setProtocolFlags from the firmware version just before a connection
     * attempt, and cleared by clearFlags before each scan-triggered decision; onComplete reads
     * newProtocol to pick the command set.
     */
    private boolean newProtocol = false;
    private boolean extended = false;
    /**
     * Equals cmdStep > 0 as long as cmdStep is changed only through setCmdStep. While busy,
     * failures go to reportOperationFailure instead of the read callbacks, and waitingCard does
     * not hold back the scan start.
     */
    private boolean busy = false;
    private int cmdStep = 0;
    /**
     * 21 bytes, split into chunks and sent when the service is busy with a reader that lacks the
     * new protocol.
     */
    private final byte[] randomBuffer = new byte[21];
    /**
     * Handed out by reference through getKeyBuffer; no method of this class writes it.
     */
    private final byte[] keyBuffer = new byte[32];
    /**
     * 0 idle, 1 reconnecting (set by reconnectGatt), 2 connected (set by the connect callback).
     * The scan callback makes no new connection while it is nonzero, and ScanTask forces it back
     * to 0 after six quiet ticks.
     */
    public int connectStatus = 0;
    /**
     * 1 while reconnectGatt runs, 2 once onComplete has sent a command, 0 otherwise; the
     * disconnect handler reads it to tell a read error from a quiet drop.
     */
    public int readerStatus = 0;
    /**
     * Set when a read is requested and cleared as soon as any connection attempt starts. The shake
     * path needs it set, and with autoSwipe on and not busy it keeps setupScanCallback from
     * starting the scan.
     */
    private boolean waitingCard = false;
    /**
     * Loaded by refreshAuth; null means no authorization, and then auto-connect is turned off. The
     * scan filters, the time sync and the lock check in onComplete read it.
     */
    private AuthTokenInfo authToken = null;
    /**
     * Overwritten with the time the shake listener reports through onShakeTime.
     */
    private long startTime = 0L;
    private Boolean cardReaderFlag;
    /**
     * The chained assignment sets both cardReaderFlag and skipFlag to FALSE. skipFlag picks the
     * device family: false accepts only BR# readers, true only BT_Smart devices.
     */
    private Boolean skipFlag = cardReaderFlag = Boolean.FALSE;
    private final IBinder binder = new LocalBinder();

    // 连接失败后重新允许同一读卡器连接前的最小冷却计数
    private static int minCooldown = 3;

    /**
     * cardManager is created in initComponents, so this must not be called before onCreate has
     * run.
     */
    public void setManagerEnabled(boolean enabled) {
        cardManager.setEnabled(enabled);
    }

    /**
     * Scheduled by startScanning with a one-second delay and period on its own Timer thread. Each
     * run ages the list, checks whether advertisements are still arriving, and counts ticks
     * without a reader.
     */
    private class ScanTask extends TimerTask {

        @Override
        public void run() {
            // A null device selects upsertDevice's aging branch, where cooldowns count down one
            // tick and missed ticks count up; the ReaderStatus argument is not read there.
            BluetoothLeService.this.upsertDevice(null, 0, null, null, new ReaderStatus());
            // lastRssiTime is stamped for every advertisement that passes the marker byte check,
            // even a weak one, so any such advertisement in the last second means scanning is
            // alive and the retry count restarts.
            long timeSinceLastRssi = System.currentTimeMillis() - lastRssiTime;
            if (timeSinceLastRssi < 1000L) {
                scanRetry = 0;
            } else {
                // Restarts the scan only when a token exists, the manager is not scanning, no
                // connection is marked open and the service is not suspended; rescanCount counts
                // restarts and goes back to 0 as soon as one of these fails.
                if (authToken != null && !BluetoothConnectManager.getInstance().isScanning() && connectStatus == 0
                        && (!suspended)) {
                    LogUtil.d("[ 重新扫描 ] ", "ReScanDevice");

                    scanRetry = 0;
                    rescanCount++;
                    BluetoothLeService.this.registerScanCallback();
                } else {
                    rescanCount = 0;
                    if (!suspended) {
                        // While a connection is marked open and no advertisement arrives, six
                        // ticks in a row force connectStatus back to 0. Without this the scan
                        // callback, which connects only at 0, would stay blocked. Example: ticks 1
                        // to 5 raise scanRetry to 5, and tick 6 resets both.
                        if (connectStatus != 0) {
                            scanRetry++;
                            if (scanRetry >= 6) {
                                scanRetry = 0;
                                connectStatus = 0;
                            }
                        }
                    }
                }
            }

            // scanFound is a handshake with the scan callback, which sets it when a best reader
            // exists; each tick consumes it. onNoReader fires once, on exactly the third idle,
            // unsuspended tick without a reader; the count then stops at 100, so it cannot
            // overflow or reach 3 again until a reader is seen.
            if (readerListener != null && swipeState == 1) {
                if (!scanFound) {
                    if (connectStatus == 0) {
                        if (!suspended) {
                            noSignalCount++;
                            if (noSignalCount == 3) {
                                readerListener.onNoReader();
                            } else if (noSignalCount >= 100) {
                                noSignalCount = 100;
                            }
                        }
                    }
                } else {
                    noSignalCount = 0;
                    scanFound = false;
                }
            }
        }
    }

    /**
     * BT_Smart 开头的为蓝牙连接设备
     * <p>
     * BR# 开头的为蓝牙读卡器
     */
    private void setupScanCallback(ConnectListener connectCallback) {
        // The boolean result of initBluetooth is ignored; scanning goes through
        // BluetoothConnectManager either way.
        initBluetooth();

        // The callback is built only once, so it keeps the connectCallback passed on the first
        // call; later calls with another listener still connect with the first one.
        if (scanCallback == null) {
            scanCallback = new ScanListener() {

                @Override
                public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Only advertisements at least seven bytes long whose byte at index 6 is 0x30
                    // go on; anything else is dropped before any state changes.
                    if (scanRecord == null || scanRecord.length <= 6 || scanRecord[6] != (byte) 0x30)
                        return;
                    BluetoothLeService.this.lastRssiTime = System.currentTimeMillis();
                    // The cut uses the raw, uncorrected RSSI: -79 goes on, while -80 and weaker
                    // are dropped.
                    if (Math.abs(rssi) >= 80) {
                        return;
                    }

                    BleUtil.ScanRecord advData = BleUtil.parseScanRecord(scanRecord);
                    ReaderStatus deviceInfo = BleUtil.toDeviceInfo(advData);
                    // Advertisement data that BleUtil cannot turn into a ReaderStatus is dropped.
                    if (deviceInfo == null) {
                        return;
                    }

                    // Outside test mode, a reader of firmware 33 or above is ignored unless a
                    // token exists for its groupId and, when memberId is not 0, also for its
                    // memberId; && binding tighter than || gives this grouping.
                    if (deviceInfo != null && deviceInfo.firmwareVersion >= 33 && !AppSettings.isTestMode()
                            && (!AuthTokenDb.hasTokenForCcKey(deviceInfo.groupId)
                            || !AuthTokenDb.hasTokenForEucKey(deviceInfo.memberId) && deviceInfo.memberId != 0)) {
                        return;
                    }

                    // A reader whose token carries the deactivate mark is ignored even when the
                    // checks above passed.
                    AuthTokenInfo token = AuthTokenDb.findAuthToken(deviceInfo.groupId, deviceInfo.memberId);// 查询该设备的授权
                    if (token != null && token.getTokenDeactivate()) {// 是否有管理卡解绑标志
                        return;
                    }

                    // The advertised name wins, with the system device name as a fallback. A
                    // NullPointerException here is logged and leaves localName as it stood, and a
                    // null name ends the call.
                    String localName = "";
                    try {
                        localName = advData.getDeviceName();
                        if (localName == null) {
                            localName = device.getName();
                        }
                        if (!TextUtils.isEmpty(localName)) {
                            localName = localName.trim();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    if (localName == null) {
                        return;
                    }

                    // BR# marks a reader (1) and BT_Smart a connecting device (3); BF# and all
                    // other names are dropped, and skipFlag then drops the family that is not
                    // selected. Past this point matchResult is always 1 or 3.
                    int matchResult;
                    if (localName.startsWith("BR#")) {
                        if (skipFlag)
                            return;
                        matchResult = 1;
                    } else {
                        if (localName.startsWith("BF#")) {
                            return;
                        }
                        if (!localName.startsWith("BT_Smart")) {
                            return;
                        }
                        matchResult = 3;
                        if (!skipFlag)
                            return;
                    }

                    if (matchResult > 0) {
                        // Returns 1 for a new entry and 2 for an updated one; the list changes
                        // before any of the reporting below.
                        int scanResult = BluetoothLeService.this.upsertDevice(device, rssi, scanRecord, localName, deviceInfo);
                        // List-mode reports use the averaged, offset-corrected RSSI from the list
                        // rather than the raw value of this advertisement.
                        if ((notifyListener != null) && (!autoSwipe) && (manualMode)) {
                            if (isRssiAllowed(getRssiByAddress(device.getAddress()), deviceInfo)) {
                                if (scanResult == 1) {// 新增设备
                                    notifyListener.onDeviceFound(localName,
                                            device.getAddress(), getRssiByAddress(device.getAddress()),
                                            deviceInfo.firmwareVersion, deviceInfo.groupId, deviceInfo.memberId);
                                } else if (scanResult == 2) {// 更新设备
                                    notifyListener.onDeviceUpdated(localName,
                                            device.getAddress(), getRssiByAddress(device.getAddress()),
                                            deviceInfo.firmwareVersion, deviceInfo.groupId, deviceInfo.memberId);
                                }
                            }
                        }

                        lastScanTime = System.currentTimeMillis();
                        if (lastScanTime - lastReportTime < 300L)
                            return;

                        // 扫描到设备
                        currentDevice = BluetoothLeService.this.selectBestDevice();
                        // selectBestDevice rebuilt currentDevice and nearbyStats from the whole
                        // list under the lock. It considers only visible BR# entries, and when
                        // none qualifies nothing below runs for this advertisement.
                        if (currentDevice == null)
                            return;

                        // readerListener gets a detached copy of the reader's flags from
                        // buildBeaconInfo, and scanFound tells ScanTask that a reader is present.
                        if (readerListener != null) {
                            AppConstants.noReaderNearby = false;
                            scanFound = true;
                            ConnectInfo beaconInfo = BluetoothLeService.this.buildBeaconInfo(currentDevice);
                            if (beaconInfo != null && beaconInfo.device != null
                                    && beaconInfo.flags != null && beaconInfo.status != null
                                    && readerListener != null) {
                                readerListener.onReaderFound(beaconInfo.name, beaconInfo.flags, beaconInfo.showInList,
                                        beaconInfo.cooldown, beaconInfo.cooldownLeft, beaconInfo.status.label,
                                        beaconInfo.option);
                                readerListener.onCrowded(beaconInfo.crowded);
                            }
                        }

                        // When no cardListener is set yet, one is taken from readerListener and
                        // used from the next advertisement on. With listenOnly set, the callback
                        // reports and stops before any connection logic.
                        if (cardListener != null) {
                            if (currentDevice != null && currentDevice.status != null
                                    && cardListener != null) {
                                cardListener.onReaderInfo(currentDevice.name,
                                        currentDevice.status.firmwareVersion, currentDevice.status.classId,
                                        currentDevice.rawRssi, currentDevice.getAverageRssi());
                            }

                            if (listenOnly) {
                                return;
                            }
                        } else if (readerListener != null) {
                            cardListener = readerListener.getCardListener();
                        }
                    }

                    // No new attempt is made while a connection is marked open or reconnecting.
                    if (connectStatus != 0)
                        return;

                    // The protocol flags are cleared here and set again by whichever try method
                    // runs, so flags from the previous reader do not carry over into the next
                    // command.
                    clearFlags();
                    if (localName.startsWith("BT_Smart") && swipeState == 0) {
                        swipeState = 0;
                        if (currentDevice != null && currentDevice.device != null
                                && currentDevice.status != null) {
                            BluetoothConnectManager.getInstance().connectDevice(currentDevice.status.classId,
                                    BluetoothLeService.this,
                                    ((LocalBinder) binder).getService(),
                                    currentDevice.device.getAddress(),
                                    currentDevice.name, connectCallback);
                        }
                    } else if (localName.startsWith("BR#")) {
                        swipeState = 1;

                        // In work mode 2 only a verified token leads on, and the time sync runs
                        // only for a reader other than the last one synced, because
                        // tryConnectSpecial records lastAddress.
                        if (getWorkMode() == 2 && authToken != null
                                && authToken.getVerified()) {// 是否有用户进组，并且拥有用户卡
                            if (AppSettings.isTimeSyncAllowed() && AppSettings.isRefreshEnabled()
                                    && !BluetoothLeService.this.getLastAddress().equals(currentDevice.device.getAddress())
                                    && currentDevice != null && currentDevice.device != null
                                    && currentDevice.flags != null && currentDevice.status != null) {
                                syncQrcodeTime(currentDevice);
                            }
                        } else if (!skipFlag && AppSettings.isSwipeEnabled() && getWorkMode() == 1
                                && currentDevice != null && currentDevice.device != null
                                && currentDevice.flags != null && currentDevice.status != null) {
                            tryConnectDevice(currentDevice, connectCallback);
                        }

                        scanFound = true;
                    }
                }

                @Override
                public void onScanStart() {
                }
            };
        }

        // The scan is not started while a select-open is awaited (waitingCard with autoSwipe and
        // not busy), or while auto-connect or scan reporting is off; refreshAuth turns
        // auto-connect off when there is no token.
        boolean bSetSelectOpen = waitingCard && autoSwipe && !busy && scanCallback != null;
        boolean bCancelConnnect = !isAutoConnect() || !isEnableScan();

        // 等待选择开门时不开启扫描
        if (!bSetSelectOpen && !bCancelConnnect) {
            if (!BluetoothConnectManager.getInstance().isScanning()) {
                BluetoothConnectManager.getInstance().startScan2(scanCallback);
            }
        }
    }

    /**
     * Marks the reader as used: it starts the reader's full cooldown, and the swipe style recorded
     * by updateDeviceType sets showToGoUsed or directUsed. Each mark keeps its style from firing
     * again until upsertDevice clears it after the signal has weakened.
     */
    public void markDeviceConnected(String macAddress) {
        synchronized (this) {
            int readerCount = devices.size();
            ReaderState currentReader = new ReaderState();
            if (readerCount <= 0) {
                return;
            }
            for (int i = 0; i < readerCount; i++) {
                currentReader = devices.get(i);
                if (currentReader != null && currentReader.device != null && currentReader.flags != null &&
                        currentReader.device.getAddress().equals(macAddress)) {
                    currentReader.flags.marked = true;
                    currentReader.cooldownLeft = currentReader.cooldown;
                    if (AppConstants.STYLE_SHOW_TO_GO.equals(currentReader.swipeStyle)) {
                        currentReader.flags.showToGoUsed = true;
                        break;
                    }
                    if (AppConstants.STYLE_DIRECT.equals(currentReader.swipeStyle)) {
                        currentReader.flags.directUsed = true;
                    }
                    break;
                }
            }

            if (currentReader == null || currentReader.device == null || currentReader.flags == null ||
                    currentReader.status == null) {
                return;
            }
            // With a fence type set, the reader's cooldown is copied to the other readers in the
            // fence: fence mode 1 reaches readers of fence type 1, and mode 2 those of type 3.
            // Example: cooldown 5 in mode 1 gives each type-1 reader a cooldown, requestedCooldown
            // and cooldownLeft of 5, so canConnect refuses them for five ticks.
            if (currentReader.status.fenceType == 0) {
                return;
            }
            for (int i = 0; i < readerCount; i++) {
                ReaderState reader = devices.get(i);
                if (reader != null && reader.device != null && reader.status != null) {
                    if (!currentReader.device.getAddress().equals(reader.device.getAddress())) {
                        currentReader.flags.marked = true;

                        if ((BleUtil.getFenceMode() == 1 && reader.status.fenceType == 1)
                                || (BleUtil.getFenceMode() == 2 && reader.status.fenceType == 3)) {
                            int cooldown = currentReader.cooldown;
                            reader.cooldown = cooldown;
                            reader.requestedCooldown = cooldown;
                            reader.cooldownLeft = cooldown;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the calibration offset stored for the reader's class to the raw RSSI. Classes 0, 1 and
     * 2 each have their own preference key, any other class uses the default key, and callers pass
     * classId & 3. Example: rssi -70 with a stored offset of 5 gives -65.
     */
    private int getRssiOffset(byte classId, int rssi) {
        int offset;

        if (classId == 0) {
            offset = SharedPrefs.getIntDefault(AppConstants.KEY_OFFSET_NORMAL, 0);
        } else if (classId == 1) {
            offset = SharedPrefs.getIntDefault(AppConstants.KEY_OFFSET_FAST, 0);
        } else if (classId == 2) {
            offset = SharedPrefs.getIntDefault(AppConstants.KEY_OFFSET_SMART, 0);
        } else {
            offset = SharedPrefs.getIntDefault(AppConstants.KEY_OFFSET_DEFAULT, 0);
        }

        return (rssi + offset);
    }

    private static int readerMode;

    public static void setReaderMode(int readerMode) {
        BluetoothLeService.readerMode = readerMode;
    }

    public static int getReaderMode() {
        return readerMode;
    }

    /**
     * Replaces the single shared writeCallback even when the write is then skipped;
     * onCharacteristicWrite reports to whichever callback was stored last.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic,
                                    WriteCallback callback) {
        writeCallback = callback;
        if (bluetoothAdapter == null || bluetoothGatt == null)
            return;

        if (characteristic == null)
            return;

        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Locked on this, the same monitor that guards the device list.
     */
    public void setNotifyListener(ReaderScanCallback listener) {
        synchronized (this) {
            notifyListener = listener;
        }
    }

    /**
     * Going through setCmdStep also clears busy.
     */
    public void resetCmdStep() {
        setCmdStep(0);
    }

    /**
     * Works in two modes. With a device it merges the advertisement into the list and returns 1
     * for a new entry or 2 for an update; with a null device it is ScanTask's once-per-second
     * aging step and returns 0. With a device, callers must pass a non-null scanRecord and
     * deviceInfo.
     */
    public int upsertDevice(BluetoothDevice device, int rssi, byte[] scanRecord,
                            String localName, ReaderStatus deviceInfo) {
        synchronized (this) {
            if (device != null) {
                boolean newDevice = true;
                int matchResult = 1;
                String address = device.getAddress();// 获取mac地址
                //开始循环遍历已经搜索到的设备
                for (int i = 0; i < devices.size(); i++) {
                    ReaderState item = devices.get(i);
                    try {
                        // Each entry passed on the way to the match is re-clamped to
                        // max(requestedCooldown, minCooldown) while keeping the time already
                        // served. Example: cooldown 5 with 2 left has served 3; if the clamp
                        // becomes 8, cooldownLeft becomes 8 - 3 = 5, and it never drops below 0.
                        int validCooldown = Math.max(item.requestedCooldown, minCooldown);
                        if (item.cooldown != validCooldown) {
                            if (item.cooldownLeft != 0) {
                                item.cooldownLeft = validCooldown - (item.cooldown - item.cooldownLeft);
                                if (item.cooldownLeft <= 0) {
                                    item.cooldownLeft = 0;
                                }
                            }
                            item.cooldown = validCooldown;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String temp = item.device.getAddress();
                    if (!temp.equals(address))//和已经存在的设备不相同
                        continue;

                    // The offset-corrected RSSI goes into the history and the average, while
                    // rawRssi keeps the uncorrected value.
                    int classId = (deviceInfo.classId & 3);
                    int offset = getRssiOffset((byte) classId, rssi);
                    item.addRssi(offset);
                    item.computeAverage();

                    // A fresh sighting restarts missedTicks and makes the entry visible again; the
                    // aging branch hides it after four quiet ticks.
                    item.missedTicks = 0;
                    item.visible = true;
                    item.rawRssi = rssi;
                    item.scanRecord = scanRecord;
                    item.readerId = deviceInfo.readerId;
                    item.name = localName;
                    item.status = deviceInfo;

                    // Only the four advertised bits are taken over; showToGoUsed and directUsed
                    // are local state and survive updates.
                    DeviceFlags deviceFlags = item.flags;
                    if (deviceFlags != null) {
                        DeviceFlags newFlags = deviceInfo.flags;
                        if (newFlags != null) {
                            deviceFlags.marked = newFlags.marked;
                            deviceFlags.showToGo = newFlags.showToGo;
                            deviceFlags.directConnect = newFlags.directConnect;
                            deviceFlags.shakeOpen = newFlags.shakeOpen;
                        }
                    }

                    // Once the cooldown has run out, the used marks are lifted when the signal has
                    // weakened: showToGoUsed when the absolute average is at least 3 past the
                    // static threshold, and directUsed when the average falls more than 3 below
                    // the direct minimum. From firmware 17 on, both leave a 3 dB gap to the
                    // thresholds that set them, so a signal hovering at a threshold does not
                    // re-arm them.
                    if (item.cooldownLeft == 0 && deviceFlags != null) {
                        if (deviceFlags.showToGoUsed && isSignalStrongEnough(Math.abs(item.getAverageRssi()), deviceInfo)) {
                            item.flags.showToGoUsed = false;
                            item.cooldownLeft = 0;
                        }
                        if (item.flags.directUsed) {
                            if (!isRssiAcceptable(item.getAverageRssi(), deviceInfo)) {
                                // 如果信号不满足，那么就不是直连
                                item.flags.directUsed = false;
                            }
                        }
                    }
                    newDevice = false;
                    matchResult = 2;// 更新设备
                    break;
                }

                // A new entry copies the scan record and takes deviceInfo.flags itself as its
                // flags object. It starts with cooldownLeft 0, so it can be connected to at once,
                // and with a cooldown of minCooldown.
                if (newDevice) {//新设备
                    ReaderState reader = new ReaderState();
                    reader.visible = true;
                    reader.missedTicks = 0;
                    reader.rawRssi = rssi;
                    byte[] advData = new byte[scanRecord.length];
                    System.arraycopy(scanRecord, 0, advData, 0, advData.length);
                    reader.scanRecord = advData;
                    reader.device = device;
                    reader.readerId = deviceInfo.readerId;
                    reader.name = localName;
                    reader.cooldownLeft = 0;
                    reader.status = deviceInfo;
                    reader.flags = deviceInfo.flags;
                    reader.cooldown = minCooldown;
                    int classId = (deviceInfo.classId & 3);
                    int offset = getRssiOffset((byte) classId, rssi);
                    reader.addRssi(offset);
                    reader.computeAverage();

                    devices.add(reader);
                    matchResult = 1;// 新增设备
                }

                return matchResult;
            } else {
                // 定时刷新：冷却计数递减，长时间未扫描到的设备标记为不可见
                int count = devices.size();
                // Walks the list from the end; cooldownLeft counts down to 0 and never below, and
                // after four ticks without an advertisement an entry turns invisible. Entries are
                // never removed from the list.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        ReaderState node = devices.get(count - i - 1);
                        if (node.cooldownLeft > 0) {
                            node.cooldownLeft--;
                        }

                        node.missedTicks++;
                        if (node.missedTicks >= 4) {
                            node.visible = false;
                        }
                    }
                }
                return 0;
            }
        }
    }

    /**
     * Expects an absolute RSSI. From firmware 17 it is true when the signal is at least 3 weaker
     * than the class's static threshold from preferences, for example at 63 and above for a
     * threshold of 60; below 17 it compares with rssiFloor.
     */
    private boolean isSignalStrongEnough(int rssi, ReaderStatus deviceInfo) {
        // 判断信号强度是否满足标准
        if (deviceInfo.firmwareVersion >= 17) {
            int strategy = deviceInfo.classId & 3;
            if (strategy == 0) {
                return rssi >= SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_NORMAL, ReaderDefaults.STATIC_RSSI_NORMAL) + 3;
            } else if (strategy == 1) {
                return rssi >= SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_FAST, ReaderDefaults.STATIC_RSSI_FAST) + 3;
            } else {
                return rssi >= SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_SMART, ReaderDefaults.STATIC_RSSI_SMART) + 3;
            }
        } else {
            return rssi > rssiFloor;
        }
    }

    /**
     * Takes the signed average. Readers of firmware 21 or above with protocol 6 or above and a
     * nonzero smartRssi pass when the absolute RSSI is within smartRssi, inclusive. Otherwise
     * firmware 17 and above gets 3 dB more room than isRssiAllowed's MIN_RSSI values, and older
     * firmware uses rssiThreshold.
     */
    private boolean isRssiAcceptable(int rssi, ReaderStatus deviceInfo) {
        // 是否满足智能信号
        if (deviceInfo.firmwareVersion >= 21 && deviceInfo.protocolVersion >= 6
                && deviceInfo.smartRssi != 0) {
            return Math.abs(rssi) <= deviceInfo.smartRssi;
        }

        if (deviceInfo.firmwareVersion >= 17) {
            int strategy = deviceInfo.classId & 3;
            if (strategy == 0) {
                return rssi >= ReaderDefaults.MIN_RSSI_NORMAL - 3;
            } else if (strategy == 1) {
                return rssi >= ReaderDefaults.MIN_RSSI_FAST - 3;
            } else {
                return rssi >= ReaderDefaults.MIN_RSSI_SMART - 3;
            }
        } else {
            return rssi > rssiThreshold;
        }
    }

    /**
     * Expects an absolute RSSI and is true when the signal is at or inside the class's static
     * threshold, or strictly inside rssiFloor below firmware 17: the closeness that show-to-go
     * needs.
     */
    private boolean isRssiBelow(int rssi, byte firmwareVer, byte classId) {
        // 判断是否是静态信号
        if (firmwareVer >= 17) {
            int strategy = classId & 3;
            if (strategy == 0) {
                return rssi <= SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_NORMAL, ReaderDefaults.STATIC_RSSI_NORMAL);
            } else if (strategy == 1) {
                return rssi <= SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_FAST, ReaderDefaults.STATIC_RSSI_FAST);
            } else {
                return rssi <= SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_SMART, ReaderDefaults.STATIC_RSSI_SMART);
            }
        } else {
            return rssi < rssiFloor;
        }
    }

    /**
     * Takes the signed average. For smart-RSSI readers, listenOnly passes everything, and
     * otherwise the absolute value must be strictly below smartRssi. Firmware 17 and above needs
     * at least the class's MIN_RSSI value; older firmware and a null deviceInfo need strictly more
     * than rssiThreshold, so with -78, -77 passes and -78 fails.
     */
    private boolean isRssiAllowed(int rssi, ReaderStatus deviceInfo) {
        // 是否满足最基本的标准(用于普通授权方式)
        boolean allowed = false;
        if (deviceInfo != null && deviceInfo.firmwareVersion >= 21
                && deviceInfo.protocolVersion >= 6 && deviceInfo.smartRssi != 0) {
            if (listenOnly) {
                allowed = true;
            } else if (Math.abs(rssi) < deviceInfo.smartRssi) {
                allowed = true;
            }

            return allowed;
        } else if (deviceInfo != null && deviceInfo.firmwareVersion >= 17) {
            int strategy = deviceInfo.classId & 3;
            if (strategy == 0) {
                return rssi >= ReaderDefaults.MIN_RSSI_NORMAL;
            } else if (strategy == 1) {
                return rssi >= ReaderDefaults.MIN_RSSI_FAST;
            } else {
                return rssi >= ReaderDefaults.MIN_RSSI_SMART;
            }
        } else {
            return rssi > rssiThreshold;
        }
    }

    /**
     * The show-to-go style is tried first. It needs swipe mode 0, a close and stable signal, no
     * cooldown, no showToGoUsed mark for this reader and an allowed swipe mode. Otherwise the direct style is tried, which is refused
     * once directUsed is set for this reader.
     */
    private void tryConnectDevice(ReaderState reader, ConnectListener connectCallback) {
        // The protocol flags must match this reader before connecting, because onComplete reads
        // them once services are found.
        try {
            setProtocolFlags(reader.status.firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String style;
        // Show-to-go uses the absolute average, and the swipe mode tested here is
        // status.swipeMode, not the class-id bits that canConnect and checkSwipeMode read.
        if (autoSwipe && reader.flags.showToGo && (reader.status.swipeMode == 0)
                && isRssiBelow(Math.abs(reader.getAverageRssi()), reader.status.firmwareVersion, reader.status.classId)
                && this.isRssiStable(reader)
                && this.canConnect(reader.device.getAddress(), reader.status.classId)
                && !isAuthorized(reader.device.getAddress(), AppConstants.STYLE_SHOW_TO_GO)
                && checkSwipeMode(reader.device.getAddress(), reader.status.classId)) {
            LogUtil.d("BluetoothLeService日志", reader.rawRssi + " ; " + "AverageRssi :" +
                    reader.getAverageRssi() + " ; showtogo方式刷卡 " + reader.device.getAddress());
            // Starting an attempt consumes both request flags; cardType keeps this reader's
            // firmware version for onComplete's choice between random data and cmdFirst.
            waitingCard = false;
            pendingConnect = false;
            cardType = reader.status.firmwareVersion;
            style = AppConstants.STYLE_SHOW_TO_GO;
        } else {//直连方式刷卡
            // Direct connection is held back while a select request is pending or while this
            // reader's direct mark is still set.
            if (!autoSwipe || !reader.flags.directConnect || pendingConnect
                    || isAuthorized(reader.device.getAddress(), AppConstants.STYLE_DIRECT)
                    || !canConnect(reader.device.getAddress(), reader.status.classId)
                    || !isRssiAllowed(reader.getAverageRssi(), reader.status)
                    || !checkSwipeMode(reader.device.getAddress(), reader.status.classId)) {
                return;
            }

            LogUtil.d("BluetoothLeService日志", reader.getAverageRssi() + " ; " + "直连方式刷卡 ; " + reader.device.getAddress());
            LogUtil.d("BluetoothLeService日志", reader.name + " ; " + reader.device.getAddress());
            waitingCard = false;
            pendingConnect = false;
            cardType = reader.status.firmwareVersion;
            style = AppConstants.STYLE_DIRECT;
        }

        // The style has to be recorded before connecting so that markDeviceConnected can set the
        // matching used mark; pendingDevice is where onComplete reads the card type from.
        BluetoothLeService.this.updateDeviceType(reader.device.getAddress(), style);
        BluetoothLeService.this.pendingDevice = reader;
        BluetoothLeService.this.currentAddress = reader.device.getAddress();
        BluetoothConnectManager.getInstance().connectDevice(reader.status.classId, this,
                ((LocalBinder) binder).getService(), reader.device.getAddress(), reader.name,
                connectCallback);
    }

    // 最近的信号采样中出现多次明显下降则认为信号不稳定
    private boolean isRssiStable(ReaderState reader) {
        // Compares up to eleven samples, in iteration order, with the first one; a sample at least
        // 2 below it counts as a drop, and three drops mean unstable. Example: first -60, then
        // -61, -62, -63, -65: -61 is no drop, and the third drop at -65 returns false. An empty
        // history or an exception counts as stable.
        try {
            List<ReaderState.RssiSample> history = reader.rssiHistory;
            if (history != null && history.size() > 0) {
                Iterator<ReaderState.RssiSample> iterator = reader.rssiHistory.iterator();
                int firstRssi = -1000;
                int checked = 0;
                int drops = 0;
                while (iterator.hasNext() && checked <= 10) {
                    checked++;
                    ReaderState.RssiSample sample = iterator.next();
                    if (firstRssi == -1000) {
                        firstRssi = sample.rssi;
                    } else if (firstRssi - sample.rssi >= 2) {
                        drops++;
                    }
                    if (drops >= 3) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // 用于扫码连接时的同步
    private void tryOpenByShake(ReaderState reader, ConnectListener connectCallback) {
        // Reached from a shake through startSwipeRead. It needs the shake-open flag and a pending
        // read, plus the cooldown, signal and swipe-mode checks, and it buzzes for 200 ms before
        // connecting. It records no swipe style, so the reader keeps whatever style an earlier
        // attempt stored.
        try {
            setProtocolFlags(reader.status.firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (autoSwipe && reader.flags.shakeOpen && waitingCard
                && canConnect(reader.device.getAddress(), reader.status.classId)
                && isRssiAllowed(reader.getAverageRssi(), reader.status)
                && checkSwipeMode(reader.device.getAddress(), reader.status.classId)) {
            LogUtil.d("BluetoothLeService日志", " shake or button 刷卡");
            waitingCard = false;
            pendingConnect = false;
            cardType = reader.status.firmwareVersion;
            readerManager.vibrator.vibrate(200L);
            BluetoothLeService.this.pendingDevice = reader;
            BluetoothLeService.this.currentAddress = reader.device.getAddress();
            BluetoothConnectManager.getInstance().connectDevice(reader.status.classId, this,
                    ((LocalBinder) binder).getService(), reader.device.getAddress(), reader.name,
                    connectCallback);
        }
    }

    /**
     * Used by the time sync. It requires an idle connection, autoSwipe, canConnect and a reader
     * other than lastAddress, and it sets lastAddress before connecting so the next sighting of
     * the same reader does not sync again.
     */
    private void tryConnectSpecial(ReaderState reader, ConnectListener connectCallback) {
        if ((reader != null && reader.device != null) && (reader.status != null) &&
                (this.connectStatus == 0) && autoSwipe &&
                !BluetoothLeService.this.getLastAddress().equals(reader.device.getAddress())
                && this.canConnect(reader.device.getAddress(), reader.status.classId)) {

            try {
                setProtocolFlags(reader.status.firmwareVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            waitingCard = false;
            pendingConnect = false;
            cardType = reader.status.firmwareVersion;
            lastAddress = reader.device.getAddress();
            BluetoothLeService.this.pendingDevice = reader;
            BluetoothLeService.this.currentAddress = reader.device.getAddress();
            BluetoothLeService.this.updateDeviceType(reader.device.getAddress(), AppConstants.STYLE_DIRECT);
            BluetoothConnectManager.getInstance().connectDevice(reader.status.classId, this,
                    ((LocalBinder) binder).getService(), reader.device.getAddress(), reader.name,
                    connectCallback);
        }
    }

    /**
     * Acts only while pendingConnect is set by the button, address or operation requests, and
     * makes no signal, cooldown or swipe-mode check of its own.
     */
    private void tryOpenSelectMode(ReaderState reader, ConnectListener connectCallback) {
        LogUtil.d("device_Connect", pendingConnect + " 选择开门方式刷卡" + reader.device.getAddress() + "-bSetSelectOpen; " + pendingConnect);
        if (pendingConnect) {
            try {
                setProtocolFlags(reader.status.firmwareVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            pendingConnect = false;
            waitingCard = false;
            cardType = reader.status.firmwareVersion;
            BluetoothLeService.this.pendingDevice = reader;
            BluetoothLeService.this.currentAddress = reader.device.getAddress();
            readerManager.vibrator.vibrate(200L);
            LogUtil.d("BluetoothLeService日志", "read name to connect, addr is " + reader.device.getAddress() + "  ; name: " + reader.name);
            BluetoothConnectManager.getInstance().connectDevice(reader.status.classId,
                    this, ((LocalBinder) binder).getService(), reader.device.getAddress(),
                    reader.name, connectCallback);
        }
    }

    // 设置协议版本
    private void setProtocolFlags(byte firmwareVer) {
        // Firmware below 17 clears both flags, 17 to 19 sets only newProtocol, and 20 and above
        // sets both. Because the version is a signed byte, any value above 127 counts as below 17.
        if (firmwareVer >= 17) {
            newProtocol = true;
            if (firmwareVer >= 20) {
                extended = true;
            } else {
                extended = false;
            }
        } else {
            newProtocol = false;
            extended = false;
        }
    }

    // 判断是否允许连接mac
    public boolean canConnect(String address, int deviceClassId) {
        // The swipe mode is bits 3 and 4 of the class id; for example 0x08 gives mode 1. Mode 0
        // only needs this address in the list with no cooldown left, while other modes also refuse
        // while any other reader with a fence type is still cooling. An empty list or an unknown
        // address gives false.
        synchronized (this) {
            int swipeMode = deviceClassId >> 3 & 3;
            int count = devices.size();
            boolean result = false;
            if (count > 0) {
                if (swipeMode == 0) {
                    for (int i = 0; i < count; i++) {
                        ReaderState state = devices.get(i);
                        if (state != null && state.device != null) {
                            String testAddress = state.device.getAddress();
                            boolean res = testAddress.equals(address) && (state.cooldownLeft == 0);
                            if (res) {
                                result = true;
                                break;
                            }
                        }
                    }
                } else {
                    boolean foundLatest = false;
                    for (int i = 0; i < count; i++) {
                        ReaderState state = devices.get(i);
                        if (state == null) {
                            continue;
                        }

                        if (state.device == null) {
                            continue;
                        }

                        String stateAddress = state.device.getAddress();
                        if (stateAddress.equals(address) && (state.cooldownLeft == 0)) {
                            foundLatest = true;
                            break;
                        }
                    }

                    // 其他读卡器仍处于冷却中时不允许连接
                    boolean foundOtherCooling = false;
                    for (int i = 0; i < count; i++) {
                        ReaderState state = devices.get(i);
                        if (state == null) {
                            continue;
                        }

                        if (state.device == null) {
                            continue;
                        }

                        String stateAddress = state.device.getAddress();
                        boolean bOpenSpecial = (!stateAddress.equals(address))
                                && (state.status.fenceType > 0) && (state.cooldownLeft > 0);
                        if (bOpenSpecial) {
                            foundOtherCooling = true;
                            break;
                        }
                    }

                    result = foundLatest && (!foundOtherCooling);
                }
            }

            return result;
        }
    }

    // 判断刷卡方式
    public boolean checkSwipeMode(String address, int deviceClassId) {
        // Modes 0 and 2 always pass; mode 1 is refused under fence mode 2, and mode 3 under fence
        // mode 1.
        int swipeMod = deviceClassId >> 3 & 3;
        if (swipeMod == 0) {
            return true;
        } else if (1 == swipeMod) {
            return 2 != BleUtil.getFenceMode();
        }

        return 3 != swipeMod || BleUtil.getFenceMode() != 1;
    }

    /**
     * Writes one frame and moves to the next only from that write's callback, after sleeping delay
     * ms on the callback thread, so frames never overlap. The chain stops at the end of the list
     * or once gattReady is false, and an empty list writes nothing.
     */
    public void sendFrames(List<byte[]> frames, int index, int delay) {
        if (index == frames.size()) {
            return;
        }
        BluetoothConnectManager.getInstance().writeCharacteristic(frames.get(index), new WriteCallback() {
            @Override
            public void onWrite(BluetoothGattCharacteristic characteristic) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (BluetoothLeService.this.gattReady) {
                    BluetoothLeService.this.sendFrames(frames, index + 1, delay);
                }
            }
        });
    }

    /**
     * Returns null when there is no GATT or the service is missing; the exception from the missing
     * service is caught.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid,
                                                         UUID characteristicUuid) {
        if (bluetoothGatt == null) {
            return null;
        }
        BluetoothGattService megaService = bluetoothGatt.getService(serviceUuid);
        BluetoothGattCharacteristic gattCharacteristic = null;
        try {
            gattCharacteristic = megaService.getCharacteristic(characteristicUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gattCharacteristic;
    }

    /**
     * Stores the callbacks only on a connected direct link; descriptorCallback then fires from
     * onDescriptorWrite when the client configuration descriptor write finishes.
     */
    public void enableNotification(BluetoothGattCharacteristic characteristic,
                                   boolean mode, NotifyCallback notifyCallback,
                                   ResponseCallback darCb) {
        if ((bluetoothAdapter == null) || (bluetoothGatt == null))
            return;

        if (connectState != BluetoothProfile.STATE_CONNECTED)
            return;

        descriptorCallback = darCb;
        this.notifyCallback = notifyCallback;

        bluetoothGatt.setCharacteristicNotification(characteristic, mode);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(
                UUID.fromString(GattUuids.CLIENT_CONFIG));
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Returns true when BleUtil decodes the frames. The first 48 bytes of the result are copied,
     * so the decoded array must hold at least 48 bytes.
     */
    public boolean loadFrame(List<byte[]> frameList) {
        byte[] frameData;
        boolean decoded = false;
        frameData = BleUtil.decodeFirmData(frameList);
        if (frameData != null) {//解密
            if (frameBuffer == null) {
                frameBuffer = new byte[48];
            }
            System.arraycopy(frameData, 0, frameBuffer, 0, 48);
            decoded = true;
        }
        return decoded;
    }

    /**
     * Drops any connection first, then reloads the token. Without a token only test mode goes on,
     * with a freshly created test token; the inner condition reduces to not being in test mode,
     * because authToken is null there. The outcome sets both authenticated and auto-connect.
     */
    public void refreshAuth() {
        disconnectGatt();
        TokenUtils.refresh();
        authToken = TokenUtils.getAuthToken();
        if (authToken == null) {// 授权信息为空
            if (!AppSettings.isTestMode() || authToken != null) {// 判断是否处于测试模式
                authenticated = false;
                setAutoConnect(false);
                return;
            }

            TokenUtils.createTestToken();
            authToken = TokenUtils.getAuthToken();

            if (authToken == null) {
                authenticated = false;
                setAutoConnect(false);
                return;
            }
        }

        authenticated = true;
        setAutoConnect(true);
    }

    public void setWorkModeAlt() {
        workMode = 2;
    }

    public void setWorkModeNormal() {
        workMode = 1;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setAutoSwipe(boolean flag) {
        autoSwipe = flag;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setManualMode(boolean mode) {
        manualMode = mode;
    }

    /**
     * setupScanCallback starts scanning only while this is true.
     */
    public void setAutoConnect(boolean isConnect) {
        bAutoConnect = isConnect;
    }

    public boolean isAutoConnect() {
        return bAutoConnect;
    }

    public void setEnableScan(boolean isEnableScan) {
        bEableScanCallback = isEnableScan;
    }

    public boolean isEnableScan() {
        return bEableScanCallback;
    }

    /**
     * The reader lists' scan: on, readers go to the ReaderScanCallback of setNotifyListener instead of
     * being opened, and the scan is started again if a reader command stopped it (the lists keep
     * auto-connect off, so the rescan task does not); off, automatic swiping resumes.
     */
    public void setScanEnabled(boolean enabled) {
        setAutoSwipe(!enabled);
        setManualMode(enabled);
        // The restart also needs the scan callback to exist, which happens once
        // registerScanCallback has run.
        if (enabled && scanCallback != null && !BluetoothConnectManager.getInstance().isScanning()) {
            BluetoothConnectManager.getInstance().startScan2(scanCallback);
        }
    }

    public boolean isNewProtocol() {
        return newProtocol;
    }

    public int getCmdStep() {
        return cmdStep;
    }

    /**
     * startAuthRead sets step 1 and startWriteAuth step 2, and onComplete also handles steps 3 and
     * 4. Any step above 0 makes the service busy.
     */
    public void setCmdStep(int step) {
        cmdStep = step;
        busy = (step > 0);
    }

    public boolean isExtended() {
        return extended;
    }

    public AuthTokenInfo getAuthToken() {
        return authToken;
    }

    public void setDataListener(ReaderListener listener) {
        readerListener = listener;
    }

    /**
     * While set, rescans, no-reader counting, handleReadStep, and the timeout cancellation after a
     * failed disconnect are all skipped.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void markActive() {
        swipeState = 1;
    }

    public void markIdle() {
        swipeState = 0;
    }

    public byte[] getKeyBuffer() {
        return keyBuffer;
    }

    public byte[] getFrameBuffer() {
        return frameBuffer;
    }

    /**
     * Lazily allocated at 48 bytes; startWriteAuth calls this first so the copy has a target.
     */
    public byte[] getPendingBuffer() {
        if (pendingBuffer == null) {
            pendingBuffer = new byte[48];
        }
        return pendingBuffer;
    }

    /**
     * Every bind gets the same LocalBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        EventReporter.report("蓝牙服务Service：onBind");

        return binder;
    }

    /**
     * initComponents has to run here because it creates cardManager, loads the token, and starts
     * the timer and the scan.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventReporter.report("蓝牙服务Service：onCreate");

        startTime = System.currentTimeMillis();
        initComponents();

        // The action string "action" matches the PendingIntent behind the notification's connect
        // button. Only this app may send it: not exported, or (before 33) the app's signature permission.
        notificationReceiver = new NotificationBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action");
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(notificationReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(notificationReceiver, intentFilter, getPackageName() + ".permission.NOTIFICATION_ACTION", null);
        }
    }

    @Override
    public void onDestroy() {
        EventReporter.report("蓝牙服务Service：onDestroy");

        // The receiver registered in onCreate is removed and the link dropped, then shutdown stops
        // the scan and the timer; readerManager is released last.
        stopForeground(true);
        unregisterReceiver(notificationReceiver);
        disconnectGatt();

        shutdown();

        super.onDestroy();
        if (readerManager != null) {
            readerManager.release();
        }
    }

    /**
     * Resets both status fields even when there is no GATT; exceptions from disconnect or close
     * are logged and swallowed.
     */
    public synchronized void disconnectGatt() {
        try {
            connectStatus = 0;
            readerStatus = 0;
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
                EventReporter.report("disconnect ：mBluetoothGatt 断开连接 释放数据");
                LogUtil.d(" disconnect ", "mBluetoothGatt 断开连接 释放数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * startScanning calls this first, so repeated calls never leave two timers running.
     */
    private void stopTimer() {
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }

        if (scanTimer != null) {
            scanTimer.purge();
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * onDestroy calls this; a direct call also ends the service through stopSelf.
     */
    public void shutdown() {
        BluetoothConnectManager.getInstance().stopScan2();
        stopTimer();
        disconnectGatt();
        stopSelf();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        EventReporter.report("蓝牙服务Service：onRebind");
    }

    /**
     * Each start posts the foreground notification again; 1 is the value of START_STICKY.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        EventReporter.report("蓝牙服务Service：onStartCommand");

        startForegroundNotice();

        return 1;
    }

    /**
     * Started by startForegroundNotice below API 26. It posts the same legacy notification under
     * the same id 1017 and removes it when destroyed.
     */
    public static class FakeService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            this.startForeground(1017, buildNotification(this));
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }

    /**
     * Builds a legacy Notification with an icon and a custom view; if a resource fails, the
     * exception is logged and a bare notification is returned.
     */
    private static Notification buildNotification(Context context) {
        Notification notification = new Notification();

        try {
            notification.icon = R.drawable.notification_icon;
            notification.contentView = new RemoteViews(context.getPackageName(),
                    R.layout.notification_view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notification;
    }

    /**
     * Closes any previous GATT, remembers the address for reconnectGatt, and sets connectSource to
     * 1 so a drop may trigger one reconnect. A true result only means the request was issued; the
     * outcome arrives in gattCallback.
     */
    public boolean connectToAddress(String deviceAddress) {
        if (bluetoothAdapter == null || deviceAddress == null) {
            return false;
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (remoteDevice == null) {
            return false;
        }

        this.deviceAddress = deviceAddress;

        connectSource = 1;

        this.gattReady = false;
        connectState = BluetoothProfile.STATE_CONNECTING;

        sendActionBroadcast("com.example.bluetooth.le.ACTION_START_CONNECTED");

        EventReporter.report("连接蓝牙设备：开始连接");

        bluetoothGatt = remoteDevice.connectGatt(this, false, gattCallback);
        return true;
    }

    /**
     * From API 26 the remote view carries a connect button whose immutable PendingIntent
     * broadcasts "action" to this package, and a time text in "aa HH:mm" format. If building the
     * view fails, a notification without that content is still posted. Older versions use the
     * legacy notification plus FakeService.
     */
    private void startForegroundNotice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder gb = new NotificationCompat.Builder(this, AppConstants.CHANNEL_BACKGROUND);
            try {
                RemoteViews rv = new RemoteViews(getPackageName(), R.layout.remote_layout);

                Intent plusIntent = new Intent("action");
                plusIntent.setPackage(getPackageName());
                PendingIntent plus;
                plus = PendingIntent.getBroadcast(this, 1, plusIntent, PendingIntent.FLAG_IMMUTABLE);
                rv.setOnClickPendingIntent(R.id.btn_ble_connect, plus);

                SimpleDateFormat sdf = new SimpleDateFormat("aa HH:mm");
                String date = sdf.format(new Date(System.currentTimeMillis()));
                rv.setTextViewText(R.id.ble_title_time, date);

                // Priority 2 is the value of PRIORITY_MAX, and setOngoing keeps the user from
                // dismissing the notification.
                gb.setContent(rv)
                        .setPriority(2)
                        .setColor(Color.WHITE)
                        .setSmallIcon(R.drawable.bluetooth_icon)
                        .setAutoCancel(false)
                        .setOngoing(true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Notification notification = gb.build();
            this.startForeground(1017, notification);
        } else {
            startForeground(1017, buildNotification(this));
            startService(new Intent(this, BluetoothLeService.FakeService.class));
        }
    }

    /**
     * Channels need API 26; initComponents creates both channels before any notification uses
     * them.
     */
    @TargetApi(26)
    private void createChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    public void setSkipFlag(boolean state) {
        skipFlag = state;
    }

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Handles the notification button: with a current best reader it marks a pending select and
     * opens that reader through tryOpenSelectMode; otherwise it shows a short toast.
     */
    public class NotificationBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if ("action".equals(arg1.getAction())) {
                if (currentDevice != null) {
                    pendingConnect = true;
                    processDevice(currentDevice);
                } else {
                    Toast.makeText(arg0, "附近没有读卡器", Toast.LENGTH_SHORT).show();
                    LogUtil.d("onReceive", "onReceive action: 附近没有读卡器");
                }

            }
        }
    }

    /**
     * Set by startReadWithType and openDoorDevice. onComplete turns 1 into read type 1 and any
     * other value into 0, then resets it to 0, so each value applies to one read only.
     */
    public static int connectType;

    /**
     * Stores pendingDevice even when the address is unknown. It opens the reader only when swiping
     * is enabled and work mode is 1, and only if pendingConnect is already set.
     */
    public void startSwipeForAddress(String address) {
        markActive();

        waitingCard = true;
        ReaderState reader = findDeviceByAddress(address);
        pendingDevice = reader;

        if (reader != null && (reader.device != null) &&
                (reader.flags != null) && (reader.status != null)) {
            if (AppSettings.isSwipeEnabled()) {
                if (getWorkMode() == 1) {
                    tryOpenSelectMode(pendingDevice, defaultCallback);
                }
            }
        }
    }

    /**
     * Picks the strongest shake-enabled reader and gives up if that reader is still cooling.
     */
    private void startSwipeRead() {
        markActive();

        waitingCard = true;
        ReaderState reader = findBestDeviceForRead();
        if (reader == null || reader.device == null || reader.flags == null ||
                reader.status == null) {
            return;
        }

        if (reader.cooldownLeft != 0) {
            return;
        }

        if (AppSettings.isSwipeEnabled()) {
            if (getWorkMode() == 1) {
                tryOpenByShake(reader, defaultCallback);
            }
        }
    }

    /**
     * Step 1 starts a shake read and step 3 an address read; other steps only mark the swipe
     * active and set waitingCard. A suspended service returns silently, and without authentication
     * the user is prompted.
     */
    private void handleReadStep(int readerStep, String address) {
        if (suspended) {
            return;
        }

        if (authenticated) {
            markActive();

            waitingCard = true;
            switch (readerStep) {
                case 1:
                    startSwipeRead();
                    break;
                case 3:
                    startSwipeForAddress(address);
                    break;
            }
        } else {
            cardManager.promptUnauthorized();
        }
    }

    public void startReadWithType(String address, int value) {
        connectType = value;
        pendingConnect = true;
        this.handleReadStep(3, address);
    }

    /**
     * Unlike the other entry points, this skips the authentication and suspend checks of
     * handleReadStep.
     */
    public void openDoorDevice(ReaderState readerState, int connectType) {
        pendingConnect = true;
        BluetoothLeService.connectType = connectType;
        markActive();
        waitingCard = true;
        processDevice(readerState);
    }

    public void processDevice(ReaderState readerState) {
        if (readerState == null || (readerState.device == null) || (readerState.status == null)) {
            return;
        }
        LogUtil.d("device_Connect", "deviceInfo; " + readerState.name);
        tryOpenSelectMode(readerState, defaultCallback);
    }

    /**
     * Sets busy with step 1 before connecting, so onComplete requests firmware information instead
     * of a card read.
     */
    public void startAuthRead(String address, OperationCallback operation) {
        BluetoothConnectManager.getInstance().setProgressListener(operation);
        this.setCmdStep(1);
        this.pendingConnect = true;
        this.handleReadStep(3, address);
    }

    /**
     * data must hold at least 48 bytes; they are copied into pendingBuffer before step 2 starts.
     */
    public void startWriteAuth(String address, byte[] data, OperationCallback operation) {
        this.getPendingBuffer();
        System.arraycopy(data, 0, pendingBuffer, 0, 48);
        BluetoothConnectManager.getInstance().setProgressListener(operation);
        this.setCmdStep(2);
        this.pendingConnect = true;
        this.handleReadStep(3, address);
    }

    private boolean bAutoConnect = true;
    private boolean bEableScanCallback = true;

    /**
     * The default listener is created once and shared by every connection attempt;
     * setupScanCallback then starts the scan if that is allowed.
     */
    public void registerScanCallback() {
        if (defaultCallback == null) {
            defaultCallback = new ConnectListener() {
                @Override
                public void onServicesDiscovered() {
                    // Acts only while a swipe is active: it clears the receive buffer, then waits
                    // for the manager's response callback before choosing what to send.
                    if (swipeState == 1) {
                        BluetoothConnectManager.getInstance().clearRecvBuffer();

                        BluetoothConnectManager.getInstance().listenForResponses(new ResponseCallback() {
                            @Override
                            public void onComplete() {
                                List<byte[]> chunks;

                                // A locked token in work mode 2 with swiping off ends the attempt
                                // with error 32, 18 and sends nothing.
                                if (!AppSettings.isSwipeEnabled() && authToken.getLocked() && getWorkMode() == 2) {
                                    LogUtil.d("reportPunchcardFaild", "reportPunchcardFaild  00 - 18");
                                    BluetoothConnectManager.getInstance().reportError(32, 18);
                                    return;
                                }

                                // The busy branch serves the auth steps. Frames go out in chunks
                                // 10 ms apart for card type 0 and as one write for type 1, and
                                // readerStatus 2 afterwards marks a command in flight, so a later
                                // disconnect counts as a read error. Busy without a connection
                                // falls through to error 32, 10.
                                if (busy) {
                                    if (BleUtil.isConnected()) {
                                        if (newProtocol) {
                                            if (cmdStep == 0) {
                                                BluetoothConnectManager.getInstance().writeCharacteristic(cmdSecond, characteristic -> {
                                                });
                                            } else {
                                                EventReporter.report("连接蓝牙设备：蓝牙连接,发送随机数：" + cmdStep);
                                                ReaderState device = pendingDevice;
                                                switch (cmdStep) {
                                                    case 1://获取固件信息
                                                        if (device != null && device.status != null && device.status.cardType == 0) {
                                                            LogUtil.d("刷卡状态标记 ", "获取固件信息 标记分包 isGetReaderFrimInfo：" + cmdStep);
                                                            chunks = BleUtil.getRandomDataChunks((byte) 1, (byte) 0);
                                                            sendFrames(chunks, 0, 10);
                                                        } else if (device != null && device.status != null && device.status.cardType == 1) {
                                                            LogUtil.d("刷卡状态标记 ", "获取固件信息 标记不分包 isGetReaderFrimInfo：" + cmdStep);
                                                            byte[] data = BleUtil.getRandomData((byte) 1, (byte) 0);
                                                            BluetoothConnectManager.getInstance().writeCharacteristic(data, characteristic -> {
                                                            });
                                                        }
                                                        break;
                                                    case 2://修改固件信息
                                                        if (device != null && device.status != null && device.status.cardType == 0) {
                                                            LogUtil.d("刷卡状态标记 ", "修改固件信息 标记分包 isGetReaderFrimInfo：" + cmdStep);
                                                            chunks = BleUtil.getRandomDataChunks((byte) 0, (byte) 0);
                                                            sendFrames(chunks, 0, 10);
                                                        } else if (device != null && device.status != null && device.status.cardType == 1) {
                                                            LogUtil.d("刷卡状态标记 ", "修改固件信息 标记不分包 isGetReaderFrimInfo：" + cmdStep);
                                                            byte[] data = BleUtil.getRandomData((byte) 0, (byte) 0);
                                                            BluetoothConnectManager.getInstance().writeCharacteristic(data, characteristic -> {
                                                            });
                                                        }
                                                        break;
                                                    case 3://清存储卡
                                                        chunks = BleUtil.getOsdpRandomDataChunks();
                                                        sendFrames(chunks, 0, 10);
                                                        break;
                                                    case 4://清存储卡后的随机数
                                                        chunks = BleUtil.getRandomDataChunks((byte) 0, (byte) 0);
                                                        sendFrames(chunks, 0, 10);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        } else {
                                            chunks = BleUtil.splitIntoChunks(randomBuffer);
                                            sendFrames(chunks, 0, 10);
                                        }
                                        readerStatus = 2;
                                        return;
                                    }
                                } else if (BleUtil.isConnected()) {
                                    // The cardType field holds the stored firmware version, while
                                    // device.status.cardType picks the framing. Version 20 and
                                    // above sends random data with the read type; older readers
                                    // get cmdFirst.
                                    if (cardType >= 20 && cardType != 255) {
                                        int readType = connectType == 1 ? 1 : 0;
                                        connectType = 0;

                                        EventReporter.report("连接蓝牙设备：蓝牙连接,发送随机数");
                                        ReaderState device = pendingDevice;
                                        if (device != null && device.status != null && device.status.cardType == 0) {
                                            chunks = BleUtil.getRandomDataChunks((byte) 2, (byte) readType);
                                            LogUtil.d("刷卡状态标记 ", "发送读卡随机数分包 数据长度 ：" + chunks.get(0).length);
                                            sendFrames(chunks, 0, 10);
                                        } else if (device != null && device.status != null && device.status.cardType == 1) {
                                            byte[] data = BleUtil.getRandomData((byte) 2, (byte) readType);
                                            LogUtil.d("刷卡状态标记 ", "读卡随机数无分包数据长度 ：" + data.length);
                                            BluetoothConnectManager.getInstance().writeCharacteristic(data, characteristic -> {
                                            });
                                        }
                                    } else {
                                        BluetoothConnectManager.getInstance().writeCharacteristic(cmdFirst, characteristic -> {
                                        });
                                    }
                                    readerStatus = 2;
                                    return;
                                }

                                // Reached only when there is no connection.
                                readerStatus = 0;
                                BluetoothConnectManager.getInstance().reportError(32, 10);
                            }
                        });
                    }
                }

                @Override
                public void onConnectFailed() {
                }

                @Override
                public void onTimeout() {
                }

                @Override
                public void onDisconnected() {
                }
            };
        }

        setupScanCallback(defaultCallback);
    }

    /**
     * Order matters: rssiFloor is loaded before scanning, refreshAuth sets auto-connect before
     * startScanning tries to scan, and the thresholds and the shake detector come after.
     */
    private void initComponents() {
        rssiFloor = SharedPrefs.getIntDefault(AppConstants.KEY_RSSI_OLD, 56);
        setCardReaderFlag(AppSettings.isCardReaderMode());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(AppConstants.CHANNEL_BACKGROUND, this.getString(R.string.run_back_context), NotificationManager.IMPORTANCE_LOW);
            createChannel(AppConstants.CHANNEL_READ_CARD, this.getString(R.string.run_nomal_readcard_context), NotificationManager.IMPORTANCE_LOW);
        }

        cardManager = new CardManager(this);
        cardManager.setEnabled(AppSettings.isPromptEnabled());

        refreshAuth();

        startScanning();
        this.setReaderReady(true);

        this.setMinRssi(SharedPrefs.getIntDefault(AppConstants.KEY_MIN_RSSI, -78));
        this.setMinCooldown(SharedPrefs.getIntDefault(AppConstants.KEY_ANTI_PASSBACK_TIME, minCooldown));
        readerManager = null;
        readerManager = new ShakeDetector(this);
        dbHelper = DbHelper.getInstance(getApplicationContext());
        readerManager.setDbHelper(this.dbHelper);
        this.setScanTimeout(SharedPrefs.getIntDefault(AppConstants.KEY_SHAKE_THRESHOLD, 4000));

        // 摇一摇刷卡
        readerManager.setShakeEnabled(true);
        readerManager.setShakeListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // A shake starts the shake read flow through handleReadStep step 1.
                handleReadStep(1, null);
            }

            @Override
            public void onShakeTime(long time) {
                startTime = time;
            }
        });
    }

    /**
     * Stores a negative floor: 78 becomes -78, while -78 or 0 stay as they are.
     */
    public void setMinRssi(int rssiValue) {
        rssiThreshold = rssiValue > 0 ? 0 - rssiValue : rssiValue;
    }

    /** Power save (SetActivity's switch); the main screen's circle shows it. */
    public void setPowerSaveEnabled(boolean enabled) {
        AppConstants.POWER_ENABLED = enabled;
    }

    /**
     * Static, so it is shared by every instance; existing entries pick up the new value the next
     * time upsertDevice passes them.
     */
    public void setMinCooldown(int cooldown) {
        minCooldown = cooldown;
    }

    /**
     * Sets the shake threshold; does nothing before readerManager exists.
     */
    public void setScanTimeout(int threshold) {
        ShakeDetector manager = readerManager;
        if (manager != null) {
            manager.setShakeThreshold(threshold);
        }
    }

    public void setReaderReady(boolean ready) {
        readerReady = ready;
    }

    public void setCardReaderFlag(boolean flag) {
        cardReaderFlag = flag;
    }

    public void setSwipeCallback(SwipeCallback callback) {
        this.swipeCallback = callback;
    }

    public void clearFlags() {
        newProtocol = false;
        extended = false;
    }

    public void setConnecting(boolean state) {
        connecting = state;
    }

    /**
     * Returns at once when both objects are cached; otherwise it gives false if either system
     * lookup returns null.
     */
    public boolean initBluetooth() {
        if (bluetoothManager != null && bluetoothAdapter != null) {
            return true;
        }

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            return false;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    /**
     * Connects through tryConnectSpecial. After services are found it waits for a response, checks
     * the settings and the verified token again, and encodes the network time into one frame,
     * which it sends with a 20 ms delay after a second response. An empty network time sends
     * nothing.
     */
    public void syncQrcodeTime(ReaderState reader) {
        this.tryConnectSpecial(reader, new ConnectListener() {
            private void sendQrcodeTime(List<byte[]> frames) {
                BluetoothLeService.this.sendFrames(frames, 0, 20);
                LogUtil.d("BluetoothLeService日志", "updataQrcodeDeviceDate------二维码时间同步到读卡器");
            }

            private void startQrcodeSync(ReaderState device) {
                LogUtil.d("BluetoothLeService日志", "updataQrcodeDeviceDate------开始二维码时间同步");
                if (!AppSettings.isTimeSyncAllowed())
                    return;

                if ((authToken == null) || (!authToken.getVerified())) {
                    return;
                }

                String netTime = AppSettings.getNetworkTime();
                if (!TextUtils.isEmpty(netTime)) {
                    EventReporter.report("BluetoothLeService日志二维码时间同步网络时间" + ":" + netTime);
                    byte[] timeData = BleUtil.sendRandomWithCurrentTime(0, netTime.getBytes());
                    List<byte[]> frames = new ArrayList<>();
                    frames.add(timeData);
                    lastAddress = device.device.getAddress();
                    BluetoothConnectManager.getInstance().listenForResponses(() -> sendQrcodeTime(frames));
                }
            }

            @Override
            public void onServicesDiscovered() {
                if (swipeState == 1) {
                    BluetoothConnectManager.getInstance().clearRecvBuffer();

                    BluetoothConnectManager.getInstance().listenForResponses(() -> startQrcodeSync(reader));
                }
            }

            @Override
            public void onConnectFailed() {
            }

            @Override
            public void onTimeout() {
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    /**
     * The first entry with the address decides: it returns that reader's showToGoUsed or
     * directUsed mark, and an unknown address or style gives false.
     */
    public boolean isAuthorized(String address, String distance) {
        boolean ret = false;
        synchronized (this) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ReaderState state = devices.get(i);
                    if (state != null) {
                        if (state.device != null && state.flags != null) {
                            String temp = state.device.getAddress();
                            if (temp.equals(address) && (AppConstants.STYLE_SHOW_TO_GO.equals(distance))) {
                                ret = state.flags.showToGoUsed;
                                break;
                            } else if (state.device.getAddress().equals(address) && (AppConstants.STYLE_DIRECT.equals(distance))) {
                                ret = state.flags.directUsed;
                                break;
                            }
                        }
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Stores the style only for a known address and one of the two known styles.
     */
    public void updateDeviceType(String address, String disStyle) {
        synchronized (this) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ReaderState state = devices.get(i);
                    if (state != null && state.device != null) {
                        if (state.device.getAddress().equals(address) && AppConstants.STYLE_SHOW_TO_GO.equals(disStyle)) {
                            state.swipeStyle = AppConstants.STYLE_SHOW_TO_GO;
                            break;
                        } else if (state.device.getAddress().equals(address) && AppConstants.STYLE_DIRECT.equals(disStyle)) {
                            state.swipeStyle = AppConstants.STYLE_DIRECT;
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Callbacks for the direct GATT path opened by connectToAddress and reconnectGatt; they run on
     * a Binder thread, not the main thread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications reach the stored notifyCallback and are also broadcast to this
            // package.
            if (notifyCallback != null) {
                notifyCallback.onChanged(characteristic);
            }
            BluetoothLeService.this.broadcastCharacteristic("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // 0 is GATT_SUCCESS; failed reads are not broadcast.
            if (status == 0) {
                BluetoothLeService.this.broadcastCharacteristic("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (writeCallback != null) {
                writeCallback.onWrite(characteristic);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts at once; gattReady lets sendFrames go on, and connectStatus
            // 2 blocks new scan-triggered connects.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectState = BluetoothProfile.STATE_CONNECTED;
                sendActionBroadcast("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
                gatt.discoverServices();

                EventReporter.report("连接蓝牙设备：蓝牙连接已连接");
                gattReady = true;

                connectStatus = 2;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Both the callback's GATT and the field are closed, so no old handle is left
                // open.
                connectState = BluetoothProfile.STATE_DISCONNECTED;
                sendActionBroadcast("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                gatt.close();

                try {
                    if (bluetoothGatt != null) {
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Retries only when the link was marked open, readerStatus is 1 and the attempt
                // came from connectToAddress. reconnectGatt clears connectSource, so a drop after
                // the retry takes the error path.
                boolean bDisConnect = (connectStatus == 1) || (connectStatus == 2);

                // 连接中或已连接时意外断开，自动重连
                if (bDisConnect && (readerStatus == 1) && (connectSource == 1)) {
                    reconnectGatt();
                } else {
                    boolean readError = false;

                    EventReporter.report("连接蓝牙设备：蓝牙连接已断开");
                    LogUtil.d("BluetoothLeService日志", "curConnectStatus =-->"
                            + connectStatus + "--" + readerStatus);
                    // A drop while connected after a command was sent counts as a read error.
                    if ((connectStatus == 2) && (readerStatus >= 2)) {
                        readError = true;
                        readerStatus = 0;
                    }

                    try {
                        LogUtil.d("BluetoothLeService日志", "curReaderStatus=" + readerStatus);
                        // A drop during reconnect or mid-command cancels the manager's timeout
                        // when no pin listener is set and the service is not suspended; with a pin
                        // listener set, the listener is cleared instead. connectStatus ends at 0
                        // in every case.
                        boolean bErrorForDisconnect = (connectStatus == 1) || readError;

                        if (bErrorForDisconnect) {
                            connectStatus = 0;

                            if (BluetoothConnectManager.getInstance().pinListener == null) {
                                LogUtil.d(" curConnectStatus", " readError or 没有通讯就断开, 这里报告00000000000000000000000");
                                if (!suspended) {
                                    BluetoothConnectManager.getInstance().cancelTimeout();
                                    LogUtil.d("reportPunchcardFaild", "reportPunchcardFaild  00");
                                }
                            } else {
                                BluetoothConnectManager.getInstance().setPinListener(null);
                            }
                        }
                        connectStatus = 0;
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                // An empty service list restarts the link through reconnectGatt; on success the
                // result is only broadcast.
                if ((gatt.getServices() == null)
                        || ((gatt.getServices() != null) && (gatt.getServices().size() == 0))) {
                    EventReporter.report("连接蓝牙设备：未发现服务，重启连接");
                    reconnectGatt();
                } else if (status == BluetoothGatt.GATT_SUCCESS) {
                    EventReporter.report("连接蓝牙设备：蓝牙连接发现服务");
                    sendActionBroadcast("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor
                descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            if (descriptorCallback != null) {
                descriptorCallback.onComplete();
            }
        }
    };

    /**
     * Needs the adapter and the address stored by connectToAddress, and marks both status fields 1
     * so that a drop during the reconnect is reported.
     */
    private void reconnectGatt() {
        connectSource = 0;

        if (bluetoothAdapter == null) {
            return;
        }

        if (deviceAddress == null)
            return;

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        final BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (remoteDevice == null)
            return;

        connectStatus = 1;
        readerStatus = 1;
        this.gattReady = false;
        this.connectState = BluetoothProfile.STATE_CONNECTING;
        this.sendActionBroadcast("com.example.bluetooth.le.ACTION_START_CONNECTED");

        bluetoothGatt = remoteDevice.connectGatt(this, false, gattCallback);
    }

    /**
     * setPackage keeps the broadcast inside this app.
     */
    private void sendActionBroadcast(String action) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // For dataServiceUuid, bit 0 of the characteristic's properties picks a UINT16 or UINT8
        // read at offset 1, sent as a decimal string.
        if (dataServiceUuid.equals(characteristic.getUuid())) {
            int format;
            final int flag = characteristic.getProperties();
            if ((flag & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
            }
            final int value = characteristic.getIntValue(format, 1);
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(value));
        } else {
            // For all other profiles, writes the data formatted in HEX.
            final byte[] data = characteristic.getValue();
            // Other characteristics send the bytes as a default-charset string, a newline, then
            // hex: 0x41 0x42 gives "AB", a newline and "41 42 ". An empty value sends no extra.
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                for (byte byteChar : data)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", new String(data) + "\n" + stringBuilder.toString());
            }
        }
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Gets the card flag for the selected reader.
     *
     * @return 固件版本 32 及以上时为读卡器上报的卡类型，否则为 0
     */
    public int getCardFlag() {
        ReaderState device = currentDevice;
        if (device != null && device.device != null) {
            ReaderStatus status = device.status;
            if (status != null && status.firmwareVersion >= 32) {
                return status.cardType;
            }
        }
        return 0;
    }

    /**
     * Gets the swipe delay for the selected reader.
     *
     * @return 固件版本 32 及以上时为读卡器上报的值，否则为 0
     */
    public int getSwipeDelay() {
        ReaderState device = currentDevice;
        if (device != null && device.device != null) {
            ReaderStatus status = device.status;
            if (status != null && status.firmwareVersion >= 32) {
                return status.swipeMode;
            }
        }
        return 0;
    }

    /**
     * Gets the settings key of the signal strategy for the selected reader.
     */
    public String getCardProtocol() {
        // From firmware 17, class 0 and class 1 map to their own keys and any other class to the
        // smart key. Older firmware or no selected reader gives KEY_RSSI_OLD, the key
        // initComponents reads rssiFloor from.
        ReaderState device = currentDevice;
        if (device != null && device.device != null) {
            ReaderStatus status = device.status;
            if (status != null && status.firmwareVersion >= 17) {
                byte nClassType = (byte) (status.classId & 0x3);
                if (nClassType == 0) {
                    return AppConstants.KEY_RSSI_NORMAL;
                }
                if (nClassType == 1) {
                    return AppConstants.KEY_RSSI_FAST;
                }
                return AppConstants.KEY_RSSI_SMART;
            }
            return AppConstants.KEY_RSSI_OLD;
        }
        return AppConstants.KEY_RSSI_OLD;
    }

    /**
     * Expects an absolute RSSI: percent = (1 - min(max(0, rssi - 25) / (80 - 5 * strategy), 0.95))
     * * 100, truncated, with strategy 1 below firmware 17. Example: rssi 65 gives 50 with strategy
     * 0 and 42 with strategy 2, and the floor is 5. 0 and -100 give 30, and any other negative
     * value gives 100.
     */
    public int getSignalPercent(byte firmwareVer, byte classId, int rssi) {
        int percent;
        if (rssi != 0 && rssi != -100) {
            int strategy = firmwareVer >= 17 ? classId & 3 : 1;
            percent = (int) ((1.0 - Math.min(Math.max(0.0, rssi - 25) / (80.0 - strategy * 5), 0.95)) * 100.0);
        } else {
            percent = 30;
        }
        return percent;
    }

    /**
     * Every connect attempt sets it, and onComplete reads its card type for framing;
     * startSwipeForAddress may set it to null.
     */
    public ReaderState pendingDevice = null;// 连接设备的时候，做缓存

    /**
     * Guarded by synchronized(this); upsertDevice adds entries and never removes them, only marks
     * them invisible.
     */
    private List<ReaderState> devices = new ArrayList<>();
    /**
     * Replaced by a new object on each selectBestDevice pass.
     */
    public ScanStats nearbyStats = new ScanStats();

    public String currentAddress = "";
    /**
     * With a cardListener set, this stops the scan callback after reporting and lets isRssiAllowed
     * pass every smart-RSSI reader.
     */
    private boolean listenOnly = false;

    private int scanRetry = 0;

    /**
     * Set by the scan callback and consumed by ScanTask on each tick.
     */
    private boolean scanFound = false;
    private long lastScanTime = 0L;
    private long lastReportTime = 0L;
    private String lastAddress = "";

    private long lastRssiTime = 0L;
    /**
     * Holds the firmware version of the reader being connected, set by each try method.
     */
    private int cardType = 0;

    private boolean suspended = false;
    private boolean gattReady = false;

    private ConnectListener defaultCallback = null;

    public void setCardListener(CardListener listener, boolean listenOnly) {
        cardListener = listener;
        this.listenOnly = listenOnly;
    }

    public int getSwipeState() {
        return swipeState;
    }

    /**
     * Set by the button, address and operation requests. tryOpenSelectMode needs it, direct
     * auto-connect waits while it is set, and any attempt clears it.
     */
    private boolean pendingConnect = false;

    /**
     * 1 after connectToAddress and 0 after reconnectGatt; only 1 allows the automatic reconnect.
     */
    private int connectSource = 0;
    /**
     * Created while the service is constructed, on the main thread, so notifyFail runs there.
     */
    private Handler handler = new Handler();

    public int rescanCount = 0;
    private int noSignalCount = 0;
    /**
     * Compared with absolute RSSI values for firmware below 17; initComponents replaces 13 with
     * the stored value, or 56 when none is stored.
     */
    private int rssiFloor = 13;

    /**
     * Written by selectBestDevice; it is null when no reader qualifies, and the getters check for
     * that.
     */
    private ReaderState currentDevice = null;

    public ReaderState getCurrentDevice() {
        return currentDevice;
    }

    public String getCurrentAddress() {
        ReaderState device = currentDevice;
        if (device != null) {
            BluetoothDevice bluetoothDevice = device.device;
            if (bluetoothDevice != null) {
                return bluetoothDevice.getAddress();
            }
        }
        return null;
    }

    public String getLastAddress() {
        return lastAddress;
    }

    public CardManager getCardManager() {
        return cardManager;
    }

    /**
     * Returns the offset-corrected average of the first entry with the address, or -100 when there
     * is none or the lookup throws.
     */
    public int getRssiByAddress(String address) {
        synchronized (this) {
            int count = devices.size();
            if (count > 0) {
                int i = 0;
                while (i < count) {
                    try {
                        ReaderState item = devices.get(i);
                        if (item != null) {
                            BluetoothDevice device = item.device;
                            if (device != null && device.getAddress().equals(address)) {
                                return item.getAverageRssi();
                            }
                        }
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -100;
                    }
                }
            }
            return -100;
        }
    }

    /**
     * Keeps the RSSI that an extended reader measured and sent in its random frame (a signed
     * 16-bit dBm value) as that reader's last RSSI.
     */
    public void updateRssi(String address, int rssi) {
        // The short cast keeps the low 16 bits as a signed value, so 0xFFB5 becomes -75. Only
        // rawRssi changes; the history and the average stay as they are.
        ReaderState reader = findDeviceByAddress(address);
        if (reader != null) {
            reader.rawRssi = (short) rssi;
        }
    }

    /**
     * requestedCooldown keeps the value as asked, while the active cooldown is raised to at least
     * minCooldown and the time served is kept. Example: cooldown 3 with 1 left has served 2, so
     * setting 10 leaves 8 to go; setting 1 with minCooldown 3 uses 3.
     */
    public void setCooldown(String address, int cooldown) {
        synchronized (this) {
            for (int i = 0; i < devices.size(); i++) {
                ReaderState item = devices.get(i);
                if (item != null) {
                    BluetoothDevice device = item.device;
                    if (device != null && device.getAddress().equals(address)) {
                        item.requestedCooldown = cooldown;
                        if (cooldown < minCooldown) {
                            cooldown = minCooldown;
                        }
                        if (item.cooldownLeft != 0) {
                            item.cooldownLeft = cooldown - (item.cooldown - item.cooldownLeft);
                        }
                        if (item.cooldownLeft <= 0) {
                            item.cooldownLeft = 0;
                        }
                        item.cooldown = cooldown;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only BR# names give a full result, with the prefix removed ("BR#Gate" gives "Gate", "BR#"
     * gives "") and the flags copied so listeners cannot change list state. Anything else returns
     * an empty name, a blank status and flags, and no device, which the scan callback's device
     * check rejects.
     */
    private ConnectInfo buildBeaconInfo(ReaderState reader) {
        ConnectInfo info = new ConnectInfo();
        String empty = "";
        DeviceFlags flags;
        if (reader != null && reader.device != null && reader.flags != null && reader.status != null) {
            info.name = reader.name;
            if (info.name.startsWith("BR#")) {
                info.name = info.name.length() > 3 ? info.name.substring(3) : empty;
                info.device = reader.device;
                info.readerId = reader.readerId;
                info.cooldownLeft = reader.cooldownLeft;
                info.cooldown = reader.cooldown;
                info.averageRssi = reader.getAverageRssi();
                info.crowded = reader.crowded;
                new ReaderStatus();
                ReaderStatus status = reader.status;
                info.status = status;
                info.showInList = status.showInList;
                info.option = status.option;
                DeviceFlags copy = new DeviceFlags();
                info.flags = copy;
                DeviceFlags source = reader.flags;
                copy.marked = source.marked;
                copy.showToGo = source.showToGo;
                copy.directConnect = source.directConnect;
                copy.shakeOpen = source.shakeOpen;
                copy.showToGoUsed = source.showToGoUsed;
                copy.directUsed = source.directUsed;
                copy.option = source.option;
                return info;
            }
            info.name = "";
            info.status = new ReaderStatus();
            flags = new DeviceFlags();
        } else {
            info.name = "";
            info.status = new ReaderStatus();
            flags = new DeviceFlags();
        }
        info.flags = flags;
        return info;
    }

    // 从集合中获取当前设备
    public ReaderState selectBestDevice() {
        // Starts from rssiThreshold and keeps the highest average among visible BR# readers that
        // pass isRssiAllowed, the fence filter and, from firmware 33 outside test mode, the token
        // check; >= lets a later entry win a tie. Fence mode 1 skips fence type 3, and mode 2
        // skips type 1.
        synchronized (this) {
            int count = devices.size();
            ReaderState best;
            if (count > 0) {
                int bestIndex = -1;
                int bestRssi = this.rssiThreshold;
                this.nearbyStats = new ScanStats();
                int deviceCount = 0;

                for (int index = 0; index < count; index++) {
                    ReaderState onReaderDevice = devices.get(index);
                    if (onReaderDevice != null && onReaderDevice.device != null && onReaderDevice.status != null
                            && onReaderDevice.visible && onReaderDevice.name.startsWith("BR#")) {
                        int currenRssi = onReaderDevice.getAverageRssi();
                        if (currenRssi >= bestRssi && isRssiAllowed(currenRssi, onReaderDevice.status)
                                && (2 != BleUtil.getFenceMode() && onReaderDevice.status.fenceType != 3
                                || 1 != BleUtil.getFenceMode() && onReaderDevice.status.fenceType != 1)) {
                            if (AppSettings.isTestMode() || onReaderDevice.status.firmwareVersion < 33
                                    || AuthTokenDb.hasTokenForCcKey(onReaderDevice.status.groupId)
                                    && (AuthTokenDb.hasTokenForEucKey(onReaderDevice.status.memberId) || onReaderDevice.status.memberId == 0)) {//有组
                                bestIndex = index;
                                bestRssi = currenRssi;
                            }
                        }

                        // A reader is listed when it passes isRssiAllowed, was heard in the last
                        // tick and asks to be shown. The first three listed fill nearbyStats, with
                        // the latest in name1: A, B, C in list order give C, B, A. Any more are
                        // counted but not named.
                        boolean bShowMessage = isRssiAllowed(currenRssi, onReaderDevice.status)
                                && onReaderDevice.missedTicks == 0
                                && onReaderDevice.status.showInList;
                        if (!bShowMessage) {
                            continue;
                        }

                        ++deviceCount;
                        if (deviceCount == 1) {
                            nearbyStats.name1 = onReaderDevice.name;
                            nearbyStats.address1 = onReaderDevice.device.getAddress();
                        } else if (deviceCount == 2) {
                            nearbyStats.name2 = nearbyStats.name1;
                            nearbyStats.address2 = nearbyStats.address1;
                            nearbyStats.name1 = onReaderDevice.name;
                            nearbyStats.address1 = onReaderDevice.device.getAddress();
                        } else if (deviceCount == 3) {
                            nearbyStats.name3 = nearbyStats.name2;
                            nearbyStats.address3 = nearbyStats.address2;
                            nearbyStats.name2 = nearbyStats.name1;
                            nearbyStats.address2 = nearbyStats.address1;
                            nearbyStats.name1 = onReaderDevice.name;
                            nearbyStats.address1 = onReaderDevice.device.getAddress();
                        }
                    }
                }

                // crowded is set only on the chosen reader, when the hint is on and at least three
                // readers are listed.
                nearbyStats.count = deviceCount;
                if (bestIndex >= 0) {
                    best = devices.get(bestIndex);
                    best.crowded = AppConstants.crowdHint && deviceCount >= 3;
                } else {
                    best = null;
                }
            } else {
                best = null;
            }

            this.currentDevice = best;
            return best;
        }
    }

    // 从集合中选中一个地址的device
    public ReaderState findDeviceByAddress(String address) {
        // Returns the first entry with the address, or null.
        synchronized (this) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    ReaderState item = devices.get(i);
                    if (item != null && item.device != null
                            && item.device.getAddress().equals(address)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    // 获取集合后， 选中一个最佳的信号值
    public ReaderState findBestDeviceForRead() {
        // Works like selectBestDevice but needs the shake-open flag, applies no fence filter, and
        // leaves currentDevice and nearbyStats unchanged.
        synchronized (this) {
            int count = devices.size();
            int bestIndex = -1;
            if (count > 0) {
                int rssiValue = rssiThreshold;

                for (int i = 0; i < count; i++) {
                    ReaderState item = devices.get(i);
                    if (item == null || item.flags == null
                            || item.status == null) {
                        continue;
                    }

                    if (!item.visible) {
                        continue;
                    }

                    if (!item.flags.shakeOpen) {
                        continue;
                    }

                    if (!item.name.startsWith("BR#"))
                        continue;

                    int currenRssi = item.getAverageRssi();
                    if (currenRssi >= rssiValue && isRssiAllowed(currenRssi, item.status)) {
                        if (AppSettings.isTestMode()
                                || item.status.firmwareVersion < 33
                                || AuthTokenDb.hasTokenForCcKey(item.status.groupId)
                                && (AuthTokenDb.hasTokenForEucKey(item.status.memberId) || item.status.memberId == 0)) {
                            rssiValue = currenRssi;
                            bestIndex = i;
                        }
                    }
                }

                if (bestIndex >= 0) {
                    return devices.get(bestIndex);
                }
            }
        }
        return null;
    }

    private int reserved = 0;
    private boolean connecting = false;

    public void startScanning() {
        // The old timer is stopped before a new one starts with a one-second delay and period; the
        // listeners are set up after.
        stopTimer();
        if (scanTimer == null) {
            scanTimer = new Timer();
            scanTask = new ScanTask();
            scanTimer.schedule(scanTask, 1000L, 1000L);
        }

        initDeviceListener();
    }

    // 扫描&自动连接蓝牙
    private void initDeviceListener() {
        // Marks the swipe active, installs a new result listener on each call, then sets up the
        // scan.
        swipeState = 1;

        BluetoothConnectManager.getInstance().setResultListener(new ResultListener() {
            // Clears gattReady and connecting. When not busy, swipeCallback is told first, and
            // readCallback only while autoSwipe is on; when busy the error code goes to the
            // operation listener.
            private void notifyFail(int errorCode) {
                gattReady = false;
                connecting = false;

                if (!busy) {
                    if (swipeCallback != null) {
                        swipeCallback.onFailure(1);
                    } else if (readCallback != null && autoSwipe) {
                        cardManager.promptFailure();
                        readCallback.onFailure("", errorCode);
                    }
                } else {
                    BluetoothConnectManager.getInstance().reportOperationFailure(errorCode);
                }
            }

            @Override
            public void onSuccess() {
                // Results are ignored unless a swipe is active; swipe modes 1 and 3 save their
                // counter first.
                if (swipeState != 1) {
                    return;
                }

                if (swipeMode == 1) {
                    BleUtil.setPushedFlag(true);
                    BleUtil.saveCounter(2);
                    LogUtil.d("inswipe状态标记 ", "set 2 ");
                } else if (swipeMode == 3) {
                    BleUtil.setPushedFlag(true);
                    BleUtil.saveCounter(1);
                    LogUtil.d("inswipe状态标记 ", "set 1 ");
                }

                // Cancels the manager's timeout, clears readerStatus and prompts. swipeCallback
                // takes precedence over readCallback, which also needs readerReady and autoSwipe.
                BluetoothConnectManager.getInstance().cancelTimeout();
                connecting = true;
                readerStatus = 0;
                cardManager.promptSuccess();
                if (readerManager != null) {
                    readerManager.resetShake();
                }

                if (swipeCallback != null) {
                    swipeCallback.onSuccess(0);
                } else if (readerReady && readCallback != null && autoSwipe) {
                    readCallback.onSuccess(0);
                }
            }

            @Override
            public void onFailure(int reason, int errCode) {
                // The link is dropped and the timeout cancelled even when no swipe is active; the
                // user-facing part is posted to the main-thread handler.
                LogUtil.d("BluetoothLeService日志", "on fail set curConnectStatus=0");
                disconnectGatt();
                BluetoothConnectManager.getInstance().cancelTimeout();

                if (swipeState != 1) {
                    return;
                }

                if (readerManager != null) {
                    readerManager.resetShake();
                }

                if (handler != null) {
                    handler.post(() -> notifyFail(errCode));
                }
            }
        });

        registerScanCallback();
    }

    public void setReadCallback(ReadCallback callback) {
        this.readCallback = callback;
    }
}
