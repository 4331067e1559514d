/*
 * Drives Bluetooth LE card readers and a "BT_Smart" programmer from one shared instance. It
 * handles scanning, connecting and the byte-level request and reply exchange. startScan2 passes
 * advertisements to a ScanListener, and connectDevice registers gattReceiver and asks
 * BluetoothLeService to connect, so the service's broadcasts reach the ConnectListener. Once
 * services are found, callers pass a send task to listenForResponses. Each notification is matched
 * against fixed five-byte replies or gathered into 20-, 36-, 55- or 192-byte frames, which lead to
 * encoded answers built by BleUtil, token checks, and calls to resultListener, progressListener or
 * pinListener. initApp and uninitApp wrap this in a timed flow with a loading dialog, and every
 * flow shares the service's public fields and the listener fields.
 */
package com.bluetooth.btcardsdk.bluetoothutils;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.DeviceTimeUtil;
import app.local.LogUtil;
import dialog.DialogUtil;
import app.local.SharedPrefs;
import app.local.TaskExecutor;
import app.local.TokenUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import config.AppConstants;
import config.AppSettings;
import config.BleUuids;

import model.ReaderState;
import model.ReaderInfo;

import listener.AuthCallback;
import listener.ConnectListener;
import listener.NotifyCallback;
import listener.OperationCallback;
import listener.PinListener;
import listener.ResultListener;
import listener.ScanListener;
import listener.ResponseCallback;
import listener.WriteCallback;

import report.EventReporter;

/**
 * Obtained through getInstance, so every flow shares its buffers and listeners. initApp and
 * uninitApp replace resultListener and callback, so a later flow's listener also receives replies
 * meant for an earlier flow that is still running.
 */
@SuppressLint("NewApi")
public class BluetoothConnectManager {
    /**
     * Set by setBluetoothService, connectDevice, initApp and uninitApp. listenForResponses and
     * writeCharacteristic dereference it without a null check, so one of those setters must run
     * first.
     */
    public BluetoothLeService bluetoothService;
    private final int connectMode = 1;
    private List<ScanFilter> scanFilters = null;
    private ScanFilter.Builder scanFilterBuilder = null;
    private ScanSettings.Builder scanSettingsBuilder = null;
    /**
     * new Handler() binds to the Looper of the thread that builds the singleton. The first
     * getInstance call must therefore come from a thread with a Looper, and connectTimeoutTask
     * later runs on that thread.
     */
    Handler handler = new Handler();
    private final String TAG = "MyBluetoothManger";
    /**
     * Set true on the services-discovered broadcast and false on the disconnect broadcast; the
     * plain connected broadcast leaves it unchanged.
     */
    public boolean connected = false;
    private boolean receiverRegistered = false;
    /**
     * Set to TRUE when a 36-byte frame with byte 4 equal to 0xC3 arrives. While pinOk is true, a
     * later readOk reply keeps the connection open instead of disconnecting.
     */
    public Boolean pinOk = false;
    public Boolean isPin = false;
    /**
     * Programmer data gathered during local authorisation while lastCommand is randomCommand. At
     * 192 bytes its contents are replaced by the encoded list, which the disconnect reply then
     * saves.
     */
    private List<byte[]> receivedChunks = new ArrayList<>();
    /**
     * Swipe-mode notifications that match no fixed reply. Their summed length decides whether a
     * 20-, 36- or 55-byte frame is complete.
     */
    private List<byte[]> recvBuffer = new ArrayList<>();
    // 读卡器/编程器返回的固定指令
    private byte[] initCommand = {0x5B, 0x05, 0x00, 0x5E, (byte) 0xB5};
    /**
     * Each of these arrays is compared with Arrays.equals against a whole notification value, so a
     * notification matches only when it holds exactly these bytes. initCommand, disconnectCommand
     * and readOkCommand hold the same five bytes; the swipe-state branch in listenForResponses
     * decides which meaning applies.
     */
    private byte[] randomCommand = {0x5B, 0x05, 0x02, 0x5C, (byte) 0xB5};
    private byte[] disconnectCommand = {0x5B, 0x05, 0x00, 0x5E, (byte) 0xB5};
    private byte[] readOkCommand = {0x5B, 0x05, 0x00, 0x5E, (byte) 0xB5};
    private byte[] limitInitCommand = {0x5B, 0x05, 0x0D, 0x53, (byte) 0xB5};
    private byte[] setNameOkCommand = {0x5B, 0x05, 0x0A, 0x54, (byte) 0xB5};
    private byte[] errKeyCommand = {0x5B, 0x05, 0x03, 0x5D, (byte) 0xB5};
    private byte[] authNotReadyCommand = {0x5B, 0x05, (byte) 0xA0, (byte) 0xFE, (byte) 0xB5};
    private byte[] localAuthCommand = {0x5B, 0x05, (byte) 0xE0, (byte) 0xBE, (byte) 0xB5};
    private byte[] uninitOkCommand = {0x5B, 0x05, (byte) 0xED, (byte) 0xB3, (byte) 0xB5};
    private byte[] qrcodeAckCommand = {0x5B, 0x05, (byte) 0xA1, (byte) 0xFF, (byte) 0xB5};
    private byte[] errDataCommand = {0x5B, 0x05, 0x04, 0x5A, (byte) 0xB5};
    private byte[] rubbishCommand = {0x41, 0x54, 0x2B, 0x4E, 0x4D, 0x0D, 0x0A};
    private byte[] setFirmOkCommand = {0x5B, 0x05, (byte) 0xDB, (byte) 0x85, (byte) 0xB5};

    private byte[] setQrcodeTimeOkCommand = {0x5B, 0x05, (byte) 0xA1, (byte) 0xFF, (byte) 0xB5};
    private byte[] setQrcodeTimeFailCommand = {0x5B, 0x05, (byte) 0xA4, (byte) 0xFA, (byte) 0xB5};
    private byte[] cardStateCommand = {0x5B, 0x05, (byte) 0x90, (byte) 0xCE, (byte) 0xB5};
    private byte[] pinInCardOkCommand = {0x5B, 0x05, (byte) 0x97, (byte) 0xC9, (byte) 0xB5};
    private byte[] pinInCardFailedCommand = {0x5B, 0x05, (byte) 0x98, (byte) 0xC6, (byte) 0xB5};
    private byte[] emvDataCommand = {0x5B, 0x05, (byte) 0x93, (byte) 0xCD, (byte) 0xB5};
    private byte[] cardAndPinFailedCommand = {0x5B, 0x05, (byte) 0x95, (byte) 0xCB, (byte) 0xB5};
    /**
     * Compared by reference (==) with randomCommand, so it must be assigned the randomCommand
     * field itself and not an equal copy. The GATT-connected broadcast resets it to initCommand,
     * and a local-auth reply sets it to randomCommand.
     */
    private byte[] lastCommand;
    /**
     * Used as both the delay and the period of the initApp and uninitApp timers. Each timer task
     * cancels its Timer on its first run, so it fires once, 15000 ms after scheduling.
     */
    private int timeoutMillis = 15000;

    private OperationCallback progressListener;
    private ResultListener resultListener;

    private ConnectListener connectListener;
    private String deviceName = "";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile BluetoothConnectManager instance;
    /**
     * Created by initApp or uninitApp. It is cancelled by their result listeners or by its own
     * first run, and any previous timer is cancelled before a new one is made.
     */
    private Timer timer; // 超时计时器
    /**
     * Reset to null when initApp or uninitApp starts and set when a "BT_Smart" device is seen. The
     * timer reads it to report code 1 when none was found and code 2 when one was found but the
     * flow did not finish.
     */
    private BluetoothDevice connectedDevice;
    /**
     * Loading dialog shown by initApp and uninitApp. It is dismissed and nulled by the timer, the
     * result listeners or releaseLoadingTask, so a second dismiss is skipped.
     */
    private Dialog loadingTask;
    private AuthCallback callback;
    public PinListener pinListener = null;
    /**
     * Written by parseAuthInfo and parseFirmAuthInfo, and null after a failed match. The readOk
     * branch uses it to choose between raising the stored punch count and raising the token's
     * retry count.
     */
    private AuthTokenInfo currentAuthInfo = null;


    public AuthTokenInfo getAuthInfo() {
        return currentAuthInfo;
    }

    /**
     * Set true when a scan starts and false by stopScan2, onScanFailed and requestEnableBluetooth;
     * isScanning reports it.
     */
    private boolean scanning = false;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Receives results on API 26 and later, where startScan2 uses the filtered BluetoothLeScanner.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        // Forwards the device, RSSI and raw advertisement bytes. Because onScanResult submits it
        // to TaskExecutor, the listener runs on that executor's thread and not on the scan
        // callback thread.
        private void handleResult(final ScanResult result) {
            if (scanListener != null && null != result) {
                scanListener.onDeviceFound(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            // Accepts a null record, or one whose first five bytes equal this exact prefix; any
            // other advertisement is dropped before it reaches the listener.
            byte[] bs = result.getScanRecord().getBytes();
            if (null == bs || (bs[0] == 0x02 && bs[1] == 0x01 && bs[2] == 0x06 && bs[3] == 0x03 && bs[4] == 0x03)) {
                TaskExecutor.getInstance().execute(() -> handleResult(result));
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Clears the flag so isScanning does not report a scan that the stack has rejected;
            // the error code is only logged and reported.
            scanning = false;
            LogUtil.log("onScanFailed", "扫描失败：errorCode=" + errorCode);
            EventReporter.report("扫描失败：errorCode=" + errorCode);
        }
    };


    private ScanListener scanListener;
    /**
     * Used below API 26, where startLeScan runs with no ScanFilter, so the five-byte prefix check
     * in onLeScan is the only filtering.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        private void handleLeResult(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (null != scanListener) {
                scanListener.onDeviceFound(device, rssi, scanRecord);
            }
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Below API 26 startScan2 does not set scanning. The first result sets it instead, and
            // only while the service's connectStatus is 0.
            if (!scanning) {
                if (bluetoothService.connectStatus == 0) {
                    scanning = true;
                }
            }
            if (null == scanRecord || (scanRecord[0] == 0x02 && scanRecord[1] == 0x01 && scanRecord[2] == 0x06 && scanRecord[3] == 0x03 && scanRecord[4] == 0x03)) {
                TaskExecutor.getInstance().execute(() -> handleLeResult(device, rssi, scanRecord));
            }
        }
    };

    /**
     * Returns false when the device lacks the BLE feature or has no adapter. startScan2 falls back
     * to the default adapter when this was never called.
     */
    public boolean initBluetoothAdapter(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        bluetoothAdapter = btManager.getAdapter();
        return bluetoothAdapter != null;
    }

    public void setPinListener(final PinListener listener) {
        pinListener = listener;
    }

    /**
     * 连接超时
     */
    private class ConnectTimeoutTask implements Runnable {

        /**
         * Posted 5000 ms after each ACTION_START_CONNECTED broadcast and removed by cancelTimeout
         * or by the readOk and PIN branches. It acts only when the service's swipe state is 1, and
         * in that case it always disconnects.
         */
        public void run() {
            if (null != bluetoothService) {
                EventReporter.report("MyBluetoothManger 蓝牙连接超时");

                try {
                    if (null != bluetoothService && bluetoothService.getSwipeState() == 1) {
                        LogUtil.log(TAG, "BLeService 蓝牙连接超时: " + bluetoothService.connectStatus + bluetoothService.readerStatus);
                        if (null != bluetoothService && bluetoothService.getWorkMode() == 1 && bluetoothService.getAuthToken().getSynced() && AppSettings.isTestMode()) {
                            // && binds tighter than ||, so code 11 is reported when (connectStatus
                            // is not 1 and readerStatus is 1) or (connectStatus is 2 and
                            // readerStatus is 0). For example, connectStatus 2 with readerStatus 1
                            // reports through the first clause. This is checked only in work mode
                            // 1 with a synced token in test mode.
                            if (bluetoothService.connectStatus != 1 && bluetoothService.readerStatus == 1 || bluetoothService.connectStatus == 2 && bluetoothService.readerStatus == 0) {
                                resultListener.onFailure(0, 11);
                            }
                        }
                        // 关闭蓝牙
                        if (null != bluetoothService) {
                            // Runs for swipe state 1 whether or not failure 11 was reported,
                            // ending a connection that did not finish in time.
                            bluetoothService.disconnectGatt();
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the task early and is only printed, so the disconnect
                    // above may not happen.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Drops any partial swipe frame, so the next notification starts a new length count.
     */
    public void clearRecvBuffer() {
        recvBuffer.clear();
    }

    /**
     * Unregisters only when the flag says gattReceiver was registered. If unregisterReceiver
     * throws, the flag stays true.
     */
    public void stopReceiver(Context context) {
        try {
            if (receiverRegistered) {
                context.unregisterReceiver(gattReceiver);
            }
            receiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared instance, so that handler.removeCallbacks can find and cancel the pending post.
     */
    ConnectTimeoutTask connectTimeoutTask = new ConnectTimeoutTask(); // 定义任务

    /**
     * Time in milliseconds of the last connectDevice call that passed its checks, used for the
     * 2000 ms debounce.
     */
    long lastConnectTime = 0;


    /**
     * These action strings must equal the ones BluetoothLeService broadcasts, or gattReceiver
     * never fires.
     */
    private IntentFilter buildIntentFilter() {
        // 创建一个IntentFilter来接收广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_START_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Removes the pending connect timeout; it has no effect when none is posted.
     */
    public void cancelTimeout() {
        handler.removeCallbacks(connectTimeoutTask);
    }

    // 定义BroadcastReceiver
    private BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 处理广播数据
            if ("com.example.bluetooth.le.ACTION_START_CONNECTED".equals(action)) {
                LogUtil.log(TAG, "准备开始连接");
                EventReporter.report(TAG + " 准备开始连接");
                handler.removeCallbacks(connectTimeoutTask);
                // Removing first keeps at most one timeout pending, and each start-connected
                // broadcast restarts the full 5000 ms window.
                handler.postDelayed(connectTimeoutTask, 5000);
            } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                EventReporter.report(TAG + " 连接上了");
                LogUtil.log(TAG, "连接上了 1");
                // Resetting lastCommand stops unmatched programmer notifications from being
                // gathered until the next local-auth reply sets randomCommand.
                lastCommand = initCommand;
                // connectListener comes from the latest connectDevice call, so the broadcast is
                // handled by whichever flow connected last.
                connectListener.onConnected();// 处理连接成功
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                LogUtil.log(TAG, "广播断开连接");
                EventReporter.report("BluetoothLeService.ACTION_GATT_DISCONNECTED：收到广播断开连接");
                connected = false;
                connectListener.onDisconnected();// 处理断开连接
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                EventReporter.report(TAG + " 发现服务");
                LogUtil.log(TAG, "发现服务");
                // connected turns true only here, after service discovery, because writes need the
                // characteristic that discovery provides.
                connected = true;
                connectListener.onServicesDiscovered();// 处理服务发现
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
            }
        }
    };

    public BluetoothLeService getBluetoothService() {
        return bluetoothService;
    }

    public void setBluetoothService(BluetoothLeService bluetoothService) {
        this.bluetoothService = bluetoothService;
    }

    /**
     * Double-checked locking: the unsynchronised read skips the lock once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static BluetoothConnectManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothConnectManager.class) {
                if (instance == null) {
                    instance = new BluetoothConnectManager();
                }
            }
        }
        return instance;
    }



    /**
     * 向读卡器请求随机数
     */
    public void sendGetRandomRequest() {
        // Writes the BleUtil random-request chunks one at a time with 20 ms gaps; initApp calls it
        // after services are discovered.
        sendPackets(BleUtil.sendRandomDataSeg3Chunks(), 0);
    }

    /**
     * Stores the listener, calls onScanStart even when no adapter is available, then starts either
     * the API 26+ filtered scan or the older unfiltered scan. Exceptions from the stack are
     * printed and swallowed.
     */
    public void startScan2(final ScanListener listener) {
        scanListener = listener;
        if (null == bluetoothAdapter) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (null != scanListener) {
            scanListener.onScanStart();
        }
        try {
            if (null != bluetoothAdapter) {
                // The filtered scanner path sets scanning to true only when getBluetoothLeScanner
                // returned a scanner; otherwise no scan starts and the flag is left unchanged.
                if (Build.VERSION.SDK_INT >= 26) {
                    if (null != bluetoothAdapter.getBluetoothLeScanner()) {
                        LogUtil.log(TAG, "****** startScanDevice  *** startScan " + "  ******");
                        EventReporter.report("蓝牙模块：调用开启扫描功能");
                        bluetoothAdapter.getBluetoothLeScanner().startScan(buildScanFilters(), buildScanSettings(),
                                scanCallback);
                        scanning = true;
                    }
                } else {
                    // Older API path; scanning is set later, in onLeScan.
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops whichever scan type matches the API level and clears scanning. It also unregisters
     * gattReceiver, so stopping a scan also stops connection broadcasts until connectDevice
     * registers the receiver again.
     */
    public void stopScan2() {
        if (null != bluetoothAdapter && null != leScanCallback) {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    if (null != bluetoothAdapter.getBluetoothLeScanner()) {
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                    }
                } else {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanning = false;
            EventReporter.report("蓝牙模块：扫描功能关闭");
            LogUtil.log(TAG, "****** cancleScan  *** stopScan " + "  ******");
        }
        if (null != bluetoothService) {
            // The service is passed as the Context because initApp and uninitApp register
            // gattReceiver through connectDevice with the service as the context.
            stopReceiver(bluetoothService);
        }

    }


    /**
     * Sends packets in order, writing each one only after the previous write's callback has fired
     * and 20 ms have passed. It stops when index reaches the list size, so an empty list sends
     * nothing. If writeCharacteristic finds no characteristic, its callback never runs and the
     * rest of the chain is dropped.
     */
    public void sendPackets(final List<byte[]> packets, final int index) {
        if (index == packets.size()) return;
        byte[] command = packets.get(index);
        BluetoothConnectManager.getInstance().writeCharacteristic(command, new WriteCallback() {
            @Override
            public void onWrite(BluetoothGattCharacteristic characteristic) {
                try {
                    // The sleep blocks whichever thread invokes onWrite before the next packet is
                    // queued.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Continue with the next packet
                sendPackets(packets, index + 1);
            }

        });
    }


    /**
     * Same chain as sendPackets, but with a caller-chosen gap between writes; every call in this
     * file passes 20 ms.
     */
    public void sendPacketsDelayed(final List<byte[]> packets, final int index, final int timetosleep) {
        if (index == packets.size()) return;
        byte[] command = packets.get(index);
        BluetoothConnectManager.getInstance().writeCharacteristic(command, new WriteCallback() {
            @Override
            public void onWrite(BluetoothGattCharacteristic characteristic) {
                try {
                    Thread.sleep(timetosleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Continue with the next packet
                sendPacketsDelayed(packets, index + 1, timetosleep);
            }

        });
    }

    /**
     * Writes the uninitialisation request chunks with 20 ms gaps; uninitApp calls it after
     * services are discovered.
     */
    public void sendFirmwareRequest() {
        sendPackets(BleUtil.sendRandomDataUninitChunks(), 0);
    }

    /**
     * In local mode this returns the current token without looking at readData. Otherwise it
     * decodes the frame with the firm variant and keeps the current token only if its corporate
     * and end-user keys match the decoded ones.
     */
    private AuthTokenInfo parseFirmAuthInfo(byte[] readData, final int firm) {
        currentAuthInfo = null;

        if (AppSettings.isLocalMode()) {
            currentAuthInfo = TokenUtils.getCurrentToken();
        } else {
            byte[] random = new byte[16];
            // Reads 16 bytes from offset 18, so readData needs at least 34 bytes; the 36-byte
            // frames passed here meet that.
            System.arraycopy(readData, 18, random, 0, 16);
            byte[] rawData = BleUtil.decodeRandmoData(readData, firm);
            byte[] compKey = new byte[3];
            byte[] endDey = new byte[2];
            // The decoded data holds the end-user key in bytes 0 and 1 and the corporate key in
            // bytes 2 to 4.
            System.arraycopy(rawData, 2, compKey, 0, compKey.length);
            System.arraycopy(rawData, 0, endDey, 0, endDey.length);
            currentAuthInfo = TokenUtils.getCurrentToken();
            // Fails when no token exists or the corporate key differs. An end-user mismatch fails
            // only when the decoded end-user string is not "0", so "0" matches any stored end-user
            // key. On failure currentAuthInfo is cleared to null.
            if (currentAuthInfo == null || !currentAuthInfo.getCorporateKey().equals(BleUtil.decodeChars(compKey)) || (!currentAuthInfo.getEndUserKey().equals(BleUtil.bytesToUnsignedString(endDey)) && !"0".equals(BleUtil.bytesToUnsignedString(endDey)))) {
                currentAuthInfo = null;
                return null;
            }
        }

        return currentAuthInfo;
    }

    /**
     * Same decoding as parseFirmAuthInfo, but the token is looked up in AuthTokenDb by both
     * decoded keys instead of being compared with the current token.
     */
    private AuthTokenInfo parseAuthInfo(byte[] readData, final int firm) {
        currentAuthInfo = null;

        if (AppSettings.isLocalMode()) {
            currentAuthInfo = TokenUtils.getCurrentToken();
        } else {
            byte[] random = new byte[16];
            System.arraycopy(readData, 18, random, 0, 16);
            byte[] rawData = BleUtil.decodeRandmoData(readData, firm);
            byte[] compKey = new byte[3];
            byte[] endDey = new byte[2];
            System.arraycopy(rawData, 2, compKey, 0, compKey.length);
            System.arraycopy(rawData, 0, endDey, 0, endDey.length);
            // Returns null when no stored token has this key pair, and the caller reports error
            // 32/3 for that.
            currentAuthInfo = AuthTokenDb.findAuthTokenByKeys(BleUtil.decodeChars(compKey), BleUtil.bytesToUnsignedString(endDey));
        }

        return currentAuthInfo;
    }

    /**
     * 开启通知并处理读卡器返回的各种响应
     *
     * @param callback 与通知一起交给服务的发送任务
     */
    public void listenForResponses(ResponseCallback callback) {

        // Builds the UUIDs from the standard Bluetooth base UUID. toHexString(0xff00) gives
        // "ff00", which is upper-cased to "FF00"; UUID.fromString ignores case, so this matches
        // the lower-case service string that writeCharacteristic builds.
        int readerListProfileServiceUUID = 0xff00;
        int readerListDemoUUID = 0x4A5B;

        BluetoothGattCharacteristic charConnect = bluetoothService.getCharacteristic(
                UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", Integer.toHexString(readerListProfileServiceUUID).toUpperCase())),
                UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", Integer.toHexString(readerListDemoUUID).toUpperCase())));
        // Without the characteristic, no notification is enabled and the callback task is never
        // passed to the service.
        if (null == charConnect) return;

        // Every notification is handled here. Swipe state 0 covers the programmer's local
        // authorisation and uninitialisation replies; any other state covers card-reader replies,
        // either as exact five-byte matches or as fragments gathered in recvBuffer. Each outgoing
        // step calls listenForResponses again with its send as the callback, which installs a
        // fresh handler each time.
        bluetoothService.enableNotification(charConnect, true, new NotifyCallback() {
            @Override
            public void onChanged(BluetoothGattCharacteristic characteristic) {

                if (null != characteristic.getValue()) {
                    // 0：本地授权（编程器），其它：刷卡
                    if (bluetoothService.getSwipeState() == 0) {
                        if (Arrays.equals(characteristic.getValue(), localAuthCommand)) {
                            EventReporter.report("本地授权--接收编辑器返回的数据");
                            EventReporter.report("MyBluetoothManger:bt_getData 手机apps发送数据表示编程器（BT_Smart）可以开始发送数据给手机app");
                            // A local-auth reply starts a new exchange, so programmer data left
                            // from an earlier attempt is dropped.
                            receivedChunks.clear();
                            if (bluetoothService.isAuthenticated()) {
                                // When the service already holds an authenticated token, the init
                                // data encoded from its Base64 access key is sent with 20 ms gaps.
                                // Otherwise randomCommand asks the programmer to send its data.
                                List<byte[]> encryptedData = BleUtil.encodeInitData(Base64Codec.decode(bluetoothService.getAuthToken().getAccessKey()), false);
                                sendPacketsDelayed(encryptedData, 0, 20);
                                EventReporter.report("MyBluetoothManger:已经初始化了,手机数据不为空,发送已经初始化的数据");
                            } else {
                                EventReporter.report("MyBluetoothManger:手机数据为空");
                                writeCharacteristic(randomCommand, written -> { });
                            }
                            // Set in both cases, so every later notification that matches no fixed
                            // reply is gathered as programmer data.
                            lastCommand = randomCommand;
                        } else if (Arrays.equals(characteristic.getValue(), disconnectCommand)) {
                            EventReporter.report("MyBluetoothManger：byte3断开连接");
                            // initApp sets reader mode 0 and uninitApp sets 1. Only
                            // initialisation saves the token list and restarts scanning;
                            // uninitialisation cancels the connect timeout, disconnects and
                            // reports success.
                            if (BluetoothLeService.getReaderMode() == 0) {
                                EventReporter.report("本地授权--授权成功");
                                if (null != resultListener) {
                                    resultListener.onSuccess();
                                }
                                bluetoothService.readerStatus = 0;
                                Log.e("we mBluetoothGatt ", "disConnect 555 ");

                                try {
                                    // receivedChunks holds the encoded list from the 192-byte
                                    // branch, or is empty when that branch has not completed since
                                    // the last local-auth reply.
                                    TokenUtils.saveTokenList("1", BleUtil.getCurrentDateTimeString(), receivedChunks);
                                    bluetoothService.disconnectGatt();

                                    bluetoothService.refreshAuth();
                                    bluetoothService.startScanning();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The uninitialisation path cancels the swipe timeout before
                                // disconnecting, and reports success only after the disconnect has
                                // been requested.
                                cancelTimeout();
                                bluetoothService.readerStatus = 0;
                                Log.e("we mBluetoothGatt ", "disConnect 2.1");
                                bluetoothService.disconnectGatt();

                                if (null != resultListener) {
                                    resultListener.onSuccess();
                                }
                            }

                            // Runs after either reader-mode path, including when the save and
                            // rescan steps threw.
                            bluetoothService.markActive();
                        } else if (Arrays.equals(characteristic.getValue(), errKeyCommand)) {
                            Log.d("we mBluetoothGatt ", "disConnect 3.0");
                            EventReporter.report("MyBluetoothManger：err_key断开连接");
                            // Local-mode failures all clear readerStatus, disconnect, and report a
                            // distinct code: 7 for this reply, 6 for limitInit and 5 for
                            // authNotReady.
                            bluetoothService.readerStatus = 0;
                            bluetoothService.disconnectGatt();
                            if (null != resultListener) {
                                resultListener.onFailure(0, 7);
                            }
                        } else if (Arrays.equals(characteristic.getValue(), limitInitCommand)) {
                            EventReporter.report("MyBluetoothManger：initLimit断开连接");
                            Log.e("we mBluetoothGatt ", "disConnect 4-1");
                            bluetoothService.readerStatus = 0;
                            bluetoothService.disconnectGatt();
                            if (null != resultListener) {
                                resultListener.onFailure(0, 6);
                            }
                        } else if (Arrays.equals(characteristic.getValue(), authNotReadyCommand)) {
                            EventReporter.report("MyBluetoothManger：auth_notReady断开连接");
                            Log.d("we mBluetoothGatt ", "disConnect 4.5");
                            bluetoothService.readerStatus = 0;
                            bluetoothService.disconnectGatt();
                            if (null != resultListener) {
                                resultListener.onFailure(0, 5);
                            }
                        } else if (Arrays.equals(characteristic.getValue(), uninitOkCommand)) {
                            EventReporter.report("MyBluetoothManger：uninitOk断开连接");
                            Log.d("we mBluetoothGatt ", "disConnect 4-2");
                            // The uninitOk reply is answered with disconnectCommand; the flow
                            // finishes when a disconnectCommand notification arrives and reaches
                            // the branch above.
                            writeCharacteristic(disconnectCommand, written -> { });
                        } else if (randomCommand == lastCommand) {
                            // 接收编程器发来的数据，共192字节
                            receivedChunks.add(characteristic.getValue());
                            // Sums the stored fragment lengths; for example, fragments of 20, 20
                            // and 12 bytes give 52.
                            int size = 0;
                            for (int i = 0; i < receivedChunks.size(); i++) {
                                size += receivedChunks.get(i).length;
                            }

                            // The total must equal exactly 192. A total that passes 192 without
                            // hitting it, such as 100 plus 100, triggers nothing and keeps
                            // gathering.
                            if (size == 192) {
                                List<byte[]> datas = BleUtil.encodeInitDataChunks(receivedChunks, true);

                                receivedChunks.clear();
                                // The list is replaced by the encoded chunks. lastCommand stays
                                // randomCommand, so any further unmatched notification is appended
                                // to this new list.
                                receivedChunks = datas;

                                writeCharacteristic(disconnectCommand, written -> { });
                            }
                        }
                    } else if (Arrays.equals(characteristic.getValue(), readOkCommand)) {
                        //刷卡成功
                        EventReporter.report("打卡：MyBluetoothManger：readOk读卡器连接成功");
                        // Without a matched token, the punch count stored in SharedPrefs is raised
                        // by one; with a token, its retry count is raised instead, and
                        // checkAuthValid later compares that count with the total.
                        if (currentAuthInfo == null) {
                            int punchCount = SharedPrefs.getIntDefault(AppConstants.punchCountKey, 0) + 1;
                            SharedPrefs.putInt(AppConstants.punchCountKey, punchCount);
                        } else {
                            int retryCount = currentAuthInfo.getRetryCount();
                            retryCount++;
                            currentAuthInfo.setRetryCount(retryCount);
                        }
                        recvBuffer.clear();
                        LogUtil.log("刷卡状态标记 ", "刷卡成功，标记复位" + 0);
                        // Outside card mode, and when no PIN frame has arrived, the swipe is
                        // complete, so the connection is closed. Otherwise only the timeout is
                        // cancelled, and the link stays open for the card or PIN step.
                        if (!AppConstants.isCardMode && !pinOk) {
                            cancelTimeout();
                            bluetoothService.readerStatus = 0;
                            bluetoothService.disconnectGatt();
                            LogUtil.log(TAG, "刷卡成功 断开连接");
                        } else {
                            // Has the same effect as cancelTimeout.
                            handler.removeCallbacks(connectTimeoutTask);
                        }

                        if (null != resultListener) {
                            // markDeviceConnected runs only when a resultListener is set, because
                            // both calls sit inside this check.
                            resultListener.onSuccess();
                            // 根据地址找到对应的设备
                            bluetoothService.markDeviceConnected(bluetoothService.currentAddress);
                        }
                    } else if (Arrays.equals(characteristic.getValue(), pinInCardOkCommand)) {
                        EventReporter.report("打卡：pinInCardOk 读卡器返回成功");
                        bluetoothService.disconnectGatt();
                        LogUtil.log(TAG, "pinInCardOk 成功");
                    } else if (Arrays.equals(characteristic.getValue(), pinInCardFailedCommand)) {
                        EventReporter.report("打卡：pinInCardFailed 读卡器返回失败");
                        bluetoothService.disconnectGatt();
                        LogUtil.log(TAG, "pinInCardFailed 断开连接");
                    } else if (Arrays.equals(characteristic.getValue(), emvDataCommand)) {
                        // EMV data replies are ignored; recvBuffer is left unchanged.
                        return;
                    } else if (Arrays.equals(characteristic.getValue(), cardAndPinFailedCommand)) {
                        EventReporter.report("打卡：cardAndPinFailed 读卡器返回失败");
                        // Stores the failed card-and-PIN state in shared configuration before
                        // disconnecting; no listener is called.
                        AppConstants.cardState = 2;
                        bluetoothService.disconnectGatt();
                        LogUtil.log(TAG, "cardAndPinFailed 断开连接");
                    } else if (Arrays.equals(characteristic.getValue(), errKeyCommand)) {
                        //刷卡失败
                        EventReporter.report("打卡：err_key 读卡器返回数据不匹配");
                        recvBuffer.clear();
                        LogUtil.log(TAG, "err_key 断开连接");
                        bluetoothService.readerStatus = 0;
                        bluetoothService.disconnectGatt();

                        if (null != resultListener) {
                            // Swipe-mode failure codes: 3 for the key reply and 4 for the data
                            // reply; both clear recvBuffer first.
                            resultListener.onFailure(0, 3);
                        }
                    } else if (Arrays.equals(characteristic.getValue(), errDataCommand)) {
                        //刷卡失败
                        EventReporter.report("打卡：error_data 读卡器返回数据错误");
                        recvBuffer.clear();
                        LogUtil.log(TAG, "error_data 断开连接");
                        bluetoothService.readerStatus = 0;
                        bluetoothService.disconnectGatt();

                        if (null != resultListener) {
                            resultListener.onFailure(0, 4);
                        }
                    } else if (Arrays.equals(characteristic.getValue(), setNameOkCommand)) {
                        EventReporter.report("打卡：setbrnOk 读卡器返设置名称成功");
                        recvBuffer.clear();
                        LogUtil.log(TAG, "setbrnOk 断开连接");
                        bluetoothService.readerStatus = 0;
                        bluetoothService.disconnectGatt();
                        cancelTimeout();
                        // Name-setting success goes to progressListener, not resultListener; with
                        // no progressListener the result is dropped after the disconnect.
                        if (null == progressListener) {
                            return;
                        }

                        progressListener.onSuccess();
                    } else if (Arrays.equals(characteristic.getValue(), rubbishCommand)) {
                        EventReporter.report(TAG + ":RubbishData");
                        // This exact reply only clears recvBuffer and does not end the connection.
                        recvBuffer.clear();
                    } else if (Arrays.equals(characteristic.getValue(), setQrcodeTimeOkCommand)) {
                        EventReporter.report("打卡：SetQrcodeTimeOk 二维码同步时间成功");
                        recvBuffer.clear();
                        LogUtil.log(TAG, "SetQrcodeTimeOk 断开连接");
                        bluetoothService.readerStatus = 0;
                        bluetoothService.disconnectGatt();
                        cancelTimeout();
                        if (null != resultListener) {
                            resultListener.onSuccess();
                        }
                    } else if (Arrays.equals(characteristic.getValue(), setQrcodeTimeFailCommand)) {
                        EventReporter.report("打卡：SetQrcodeTimeOk 二维码同步时间失败");
                        recvBuffer.clear();
                        LogUtil.log(TAG, "SetQrcodeTimeFail 断开连接");
                        bluetoothService.readerStatus = 0;
                        bluetoothService.disconnectGatt();
                        if (null != resultListener) {
                            LogUtil.log("transferDataListenner", "fail_sub  066 " + "-- 1");
                            // QR-code time sync failure reports code 17, while the matching
                            // success reply reports onSuccess; both disconnect.
                            resultListener.onFailure(0, 17);
                        }
                    } else if (Arrays.equals(characteristic.getValue(), setFirmOkCommand)) {
                        EventReporter.report("打卡：SetFirmOk 设置固件数据成功");
                        LogUtil.log(TAG, "SetFirmOk 断开连接");
                        recvBuffer.clear();
                        bluetoothService.readerStatus = 0;
                        bluetoothService.disconnectGatt();
                        cancelTimeout();
                        if (null == progressListener) {
                            return;
                        }
                        progressListener.onSuccess();

                    } else {

                        // Fragments that match no fixed reply are gathered here until their summed
                        // length reaches a frame size this branch handles.
                        recvBuffer.add(characteristic.getValue());
                        int length = 0;
                        for (int i = 0; i < recvBuffer.size(); i++) {
                            length += recvBuffer.get(i).length;
                        }

                        // Outside a firmware command step, more than 36 bytes cannot form a valid
                        // frame, so the buffer is emptied. For example, 20 plus 20 bytes gives 40:
                        // the buffer is cleared, and since 40 is neither 20 nor 36, handling ends
                        // at the return below.
                        if (length > 36 && bluetoothService.getCmdStep() == 0) {
                            recvBuffer.clear();
                        }
                        // The 55-byte firmware result further down is reached only when cmdStep is
                        // above 0 and the total is exactly 55. Any other total is checked for 20
                        // or 36 here and otherwise ends at the return, leaving the fragments to
                        // keep gathering.
                        if (bluetoothService.getCmdStep() <= 0 || length != 55) {
                            if (length == 20) {
                                EventReporter.report(TAG + ":收到读头发出的20字节随机收后，把数据加密发送出去");
                                // Joins the stored fragments into one 20-byte array for the marker
                                // check.
                                byte[] randomData = BleUtil.concatChunks(recvBuffer, 20);

                                // The frame is accepted only when bytes 0, 1, 4 and 19 hold these
                                // exact values. On a mismatch the method returns and recvBuffer is
                                // not cleared.
                                if (randomData[0] != (byte) 0x5B || randomData[1] != (byte) 0x14 || randomData[4] != (byte) 0x11 || randomData[19] != (byte) 0xB5) {
                                    return;
                                }

                                // The reader's frame is pushed to BleUtil before anything is
                                // encoded, so the later encode calls can use it.
                                BleUtil.pushReaderRandomData(randomData, 20);
                                EventReporter.report(TAG + ":获取到随机数，length==20");

                                if (bluetoothService.isExtended()) {
                                    // In extended mode the RSSI read from the frame is stored
                                    // against the current device address.
                                    int rssi = BleUtil.getShortValue(randomData);
                                    bluetoothService.updateRssi(bluetoothService.currentAddress, rssi);
                                }

                                // With the new protocol and a busy service, the service's key
                                // buffer is sent as name data in 32-byte frames; otherwise the
                                // token access key is sent.
                                if (randomData[4] == 0x11 && bluetoothService.isNewProtocol() && bluetoothService.isBusy()) {
                                    List<byte[]> nameChunks = BleUtil.splitPayloadChunks(bluetoothService.getKeyBuffer());
                                    List<byte[]> encryptedChunks = BleUtil.encodeReaderDataChunks(nameChunks);
                                    int index = 0;
                                    for (byte[] chunk : encryptedChunks) {
                                        for (int i = 0; i < chunk.length; i++) {
                                            // Flattens the chunks into the service's shared
                                            // rxBuffer starting at index 0, overwriting any
                                            // earlier outgoing data; buildNfcFrames then reads
                                            // from this buffer.
                                            bluetoothService.rxBuffer[index++] = chunk[i];
                                        }
                                    }
                                    List<byte[]> sendBuffer = BleUtil.buildNfcFrames(bluetoothService, bluetoothService.rxBuffer, 32, 32);

                                    EventReporter.report("设置读卡器名称：发送新的设置名称数据");

                                    // Re-enabling notifications with the send as the callback lets
                                    // this handler receive the reader's reply to these frames.
                                    BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                        sendPacketsDelayed(sendBuffer, 0, 20);
                                    });
                                } else {

                                    // This path uses the access key of the service's own token,
                                    // not a token matched from the frame.
                                    byte[] setkey = Base64Codec.decode(bluetoothService.getAuthToken().getAccessKey());

                                    int[] lengths = new int[2];

                                    // lengths is filled by the encoder, with the send length in
                                    // slot 0 and the actual length in slot 1. The marker check has
                                    // already required byte 4 to be 0x11, so the flag passed is
                                    // false here.
                                    List<byte[]> value = BleUtil.encodeReaderDataForReader(setkey, lengths, (randomData[4] == (byte) 0xB7));

                                    int sendLength = lengths[0];
                                    int actualLength = lengths[1];

                                    int index = 0;

                                    for (byte[] chunk : value) {
                                        for (int i = 0; i < chunk.length; i++) {
                                            bluetoothService.rxBuffer[index++] = chunk[i];
                                        }
                                    }
                                    List<byte[]> sendBuffer = BleUtil.buildNfcFrames(bluetoothService, bluetoothService.rxBuffer, actualLength, sendLength);

                                    BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                        sendPacketsDelayed(sendBuffer, 0, 20);
                                    });
                                }
                            } else if (length == 36) {
                                EventReporter.report(TAG + ":新的获取随机数协议，长度36,固件V1.4获取刷卡随机数");

                                // Joins the stored fragments into one 36-byte array; the value of
                                // byte 4 then selects the swipe, firmware or PIN handling.
                                byte[] randomData = BleUtil.concatChunks(recvBuffer, 36);

                                LogUtil.log("receive length==36", Base64Codec.encode(randomData));

                                // For a swipe frame, byte 4 is 0xB7, so every encoder call in this
                                // branch receives true for its flag.
                                if (randomData[0] == (byte) 0x5B && randomData[1] == (byte) 0x24 && randomData[4] == (byte) 0xB7 && randomData[35] == (byte) 0xB5) {
                                    //读取刷卡
                                    BleUtil.pushReaderRandomData(randomData, 20);
                                    EventReporter.report(TAG + ":获取到随机数，length==36");

                                    // The low two bits of byte 13 choose the mode. For example,
                                    // 0x05 & 0x03 = 1 turns card mode on and resets cardState to
                                    // 0, while 0x06 & 0x03 = 2 turns card mode off.
                                    int keyType = randomData[13] & 0x03;

                                    if (keyType == 1) {
                                        AppConstants.isCardMode = true;
                                        AppConstants.cardState = 0;
                                    } else {
                                        AppConstants.isCardMode = false;
                                    }

                                    if (bluetoothService.isExtended()) {
                                        int rssi = BleUtil.getShortValue(randomData);
                                        bluetoothService.updateRssi(bluetoothService.currentAddress, rssi);
                                    }

                                    if (randomData[4] == 0x11 && bluetoothService.isNewProtocol() && bluetoothService.isBusy()) {

                                        List<byte[]> nameChunks = BleUtil.splitPayloadChunks(bluetoothService.getKeyBuffer());

                                        List<byte[]> encryptedChunks = BleUtil.encodeReaderDataChunks(nameChunks);

                                        int index = 0;
                                        for (byte[] chunk : encryptedChunks) {
                                            for (int i = 0; i < chunk.length; i++) {
                                                bluetoothService.rxBuffer[index++] = chunk[i];
                                            }
                                        }

                                        List<byte[]> sendBuffer = BleUtil.buildNfcFrames(bluetoothService, bluetoothService.rxBuffer, 32, 32);

                                        EventReporter.report(TAG + ":发送新的设置名称数据");

                                        BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                            sendPacketsDelayed(sendBuffer, 0, 20);
                                        });
                                    } else {
                                        // firm value 0 selects the swipe decoding in BleUtil; the
                                        // match is looked up in the token database.
                                        AuthTokenInfo authInfo = parseAuthInfo(randomData, 0);

                                        try {
                                            // A missing or deactivated token is reported as error
                                            // 32/3, and no data is sent to the reader.
                                            if (null == authInfo || authInfo.getTokenDeactivate()) {
                                                BluetoothConnectManager.getInstance().reportError(32, 3);
                                                EventReporter.report(TAG + ":发送读卡器设置数据没有读卡器对应令牌--reportPunchcardFaild(32, 3)");
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // checkAuthValid disconnects and reports its own error
                                        // code, so this only needs to stop.
                                        if (!checkAuthValid(authInfo)) {
                                            return;
                                        }

                                        // The send format depends on the cardType of the device
                                        // stored for the current address, so no device means
                                        // nothing is sent.
                                        ReaderState currentDevice = bluetoothService.findDeviceByAddress(bluetoothService.currentAddress);

                                        if (null == currentDevice) return;
                                        // Card type 0 sends the frames packet by packet with 20
                                        // ms gaps. Card type 1 sends the large-key buffer in one write.
                                        // A null status sends nothing.
                                        if (null != currentDevice.status && currentDevice.status.cardType == 0) {
                                            byte[] accessKey = Base64Codec.decode(authInfo.getAccessKey());
                                            int[] lengths = new int[2];
                                            List<byte[]> encryptedChunks;

                                            // Tokens whose auth method is "3" use the V3 encoder;
                                            // every other value, including empty, uses the
                                            // standard one.
                                            if (!TextUtils.isEmpty(authInfo.getAuthMethod()) && authInfo.getAuthMethod().equals("3")) {
                                                encryptedChunks = BleUtil.encodeReaderDataV3Chunks(accessKey, lengths, (randomData[4] == (byte) 0xB7));
                                            } else {
                                                encryptedChunks = BleUtil.encodeReaderDataForReader(accessKey, lengths, (randomData[4] == (byte) 0xB7));
                                            }
                                            int sendLength = lengths[0];
                                            int actualLength = lengths[1];

                                            int index = 0;

                                            for (byte[] chunk : encryptedChunks) {
                                                for (int i = 0; i < chunk.length; i++) {
                                                    bluetoothService.rxBuffer[index++] = chunk[i];
                                                }
                                            }
                                            List<byte[]> sendBuffer = BleUtil.buildNfcFrames(bluetoothService, bluetoothService.rxBuffer, actualLength, sendLength);
                                            EventReporter.report(TAG + ":发送读卡数据--AuthInfoName : " + authInfo.getAuthInfoName() + ";CardNumber : ***;CorporateKey : ***-- EndUserKey :***");
                                            Log.e("发送读卡器设置数据", "CardNumber : ***;CorporateKey : ***-- EndUserKey :***");

                                            BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                                sendPacketsDelayed(sendBuffer, 0, 20);
                                            });
                                        } else if (null != currentDevice.status && currentDevice.status.cardType == 1) {
                                            try {
                                                // For card type 1, the token secret (not the access
                                                // key) is encoded into one buffer and sent in a
                                                // single write, without the notification
                                                // re-registration used by type 0.
                                                byte[] alldata = BleUtil.getLargeReaderData(Base64Codec.decode(authInfo.getSecret()), 32, (randomData[4] == (byte) 0xB7));
                                                EventReporter.report("连接蓝牙设备：蓝牙连接,接受随机数，发送手机数据");
                                                writeCharacteristic(alldata, written -> { });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else if (randomData[0] == (byte) 0x5B && randomData[1] == (byte) 0x24 && randomData[4] == (byte) 0xD5 && randomData[35] == (byte) 0xB5) {
                                    EventReporter.report(TAG + ":获取固件信息随机数");
                                    LogUtil.log(" 获取固件信息 ", randomData.length + "--获取到 firm 随机数" + Base64Codec.encode(randomData));

                                    BleUtil.saveRandomDataBytes(randomData);

                                    recvBuffer.clear();

                                    // firm value 1 selects the firmware decoding and compares keys
                                    // with the current token.
                                    AuthTokenInfo authInfo = parseFirmAuthInfo(randomData, 1);
                                    try {
                                        if (null == authInfo || authInfo.getTokenDeactivate()) {
                                            BluetoothConnectManager.getInstance().reportError(32, 3);
                                            EventReporter.report(TAG + ":获取固件信息没有读卡器对应令牌--reportPunchcardFaild(32, 3)");
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The firmware payloads for all three command steps are built
                                    // from this decoded access key; auth method "3" selects the V3
                                    // builders.
                                    byte[] firmBytes = Base64Codec.decode(authInfo.getAccessKey());

                                    // Step 1 requests firmware data: 32-byte frames sent packet by
                                    // packet for card type 0, or one framed buffer for card type
                                    // 1.
                                    if (bluetoothService.getCmdStep() == 1) {
                                        List<byte[]> setNameBuffer;
                                        if (!TextUtils.isEmpty(authInfo.getAuthMethod()) && authInfo.getAuthMethod().equals("3"))
                                            setNameBuffer = BleUtil.getFirmBytesChunksV3(firmBytes);
                                        else
                                            setNameBuffer = BleUtil.getFirmBytesChunks(firmBytes);

                                        int index = 0;

                                        for (byte[] chunk : setNameBuffer) {
                                            for (int i = 0; i < chunk.length; i++) {
                                                bluetoothService.rxBuffer[index++] = chunk[i];
                                            }
                                        }
                                        EventReporter.report("MyBluetoothManger:发送获取固件信息1--AuthInfoName : " + authInfo.getAuthInfoName() + ";CardNumber : ***;-- CorporateKey : ***-- EndUserKey :***");
                                        ReaderState currentDevice = bluetoothService.findDeviceByAddress(bluetoothService.currentAddress);
                                        if (null == currentDevice) return;
                                        Log.e("is_New_Protocol", currentDevice.name + "---" + (null == currentDevice.status ? null : currentDevice.status.cardType));
                                        if (null != currentDevice.status && currentDevice.status.cardType == 0) {
                                            List<byte[]> sendBuffer = BleUtil.buildNfcFrames(bluetoothService, bluetoothService.rxBuffer, 32, 32);
                                            Log.e(" mBluetoothGatt ", "开始发送 get firm data");
                                            BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                                sendPacketsDelayed(sendBuffer, 0, 20);
                                            });

                                        } else if (null != currentDevice.status && currentDevice.status.cardType == 1) {
                                            // Card type 1 sends the whole framed buffer in one write
                                            // instead of packet by packet.
                                            byte[] alldata = BleUtil.buildNfcFrameBuffer(bluetoothService.rxBuffer, 32, 32);
                                            LogUtil.log("发送获取固件--不分包-sendData>", BleUtil.toHexString(alldata));

                                            BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                                writeCharacteristic(alldata, written -> { });
                                            });
                                        }
                                    } else if (bluetoothService.getCmdStep() == 2) {
                                        // Step 2 writes firmware settings. It combines the access
                                        // key with the service's pending buffer and uses 64-byte
                                        // frames instead of 32.
                                        byte[] pendingBuffer = bluetoothService.getPendingBuffer();
                                        List<byte[]> firmDataChunks;
                                        if (!TextUtils.isEmpty(authInfo.getAuthMethod()) && authInfo.getAuthMethod().equals("3"))
                                            firmDataChunks = BleUtil.setFirmBytesChunksV3(firmBytes, pendingBuffer);
                                        else
                                            firmDataChunks = BleUtil.setFirmBytesChunks(firmBytes, pendingBuffer);
                                        int index = 0;

                                        for (byte[] chunk : firmDataChunks) {
                                            for (int i = 0; i < chunk.length; i++) {
                                                bluetoothService.rxBuffer[index++] = chunk[i];
                                            }
                                        }
                                        EventReporter.report("MyBluetoothManger:发送设置固件信息2");
                                        ReaderState currentDevice = bluetoothService.findDeviceByAddress(bluetoothService.currentAddress);
                                        if (null == currentDevice) return;
                                        Log.e("is_New_Protocol", currentDevice.name + "---" + (null == currentDevice.status ? null : currentDevice.status.cardType));
                                        if (null != currentDevice.status && currentDevice.status.cardType == 0) {
                                            List<byte[]> sendBuffer = BleUtil.buildNfcFrames(bluetoothService, bluetoothService.rxBuffer, 64, 64);

                                            BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                                sendPacketsDelayed(sendBuffer, 0, 20);
                                            });
                                        } else if (null != currentDevice.status && currentDevice.status.cardType == 1) {
                                            byte[] alldata = BleUtil.buildNfcFrameBuffer(bluetoothService.rxBuffer, 64, 64);
                                            LogUtil.log("发送设置固件--不分包-sendData>", BleUtil.toHexString(alldata));
                                            BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                                writeCharacteristic(alldata, written -> { });
                                            });
                                        }
                                    } else if (bluetoothService.getCmdStep() == 3) {
                                        List<byte[]> setNameBuffer;
                                        if (!TextUtils.isEmpty(authInfo.getAuthMethod()) && authInfo.getAuthMethod().equals("3"))
                                            setNameBuffer = BleUtil.getFirmBytesChunksV3(firmBytes);
                                        else
                                            setNameBuffer = BleUtil.getFirmBytesChunks(firmBytes);

                                        int index = 0;

                                        for (byte[] chunk : setNameBuffer) {
                                            for (int i = 0; i < chunk.length; i++) {
                                                bluetoothService.rxBuffer[index++] = chunk[i];
                                            }
                                        }

                                        List<byte[]> sendBuffer = BleUtil.buildNfcFrames(bluetoothService, bluetoothService.rxBuffer, 32, 32);

                                        EventReporter.report("MyBluetoothManger:发送获取固件OSDP数据信息：--AuthInfoName : " + authInfo.getAuthInfoName() + ";CardNumber : ***;-- CorporateKey : ***-- EndUserKey :***");

                                        BluetoothConnectManager.getInstance().listenForResponses(() -> {
                                            sendPacketsDelayed(sendBuffer, 0, 20);
                                        });
                                    }
                                } else if (randomData[0] == (byte) 0x5B && randomData[1] == (byte) 0x24 && randomData[4] == (byte) 0xC3 && randomData[35] == (byte) 0xB5) {
                                    // 读卡器返回密码数据
                                    BleUtil.pushReaderRandomData(randomData, 20);
                                    // A 0xC3 frame sets pinOk before the bit test, so a later
                                    // readOk keeps the connection open even when isPin stays
                                    // false.
                                    pinOk = Boolean.TRUE;
                                    // Bit 2 of byte 13 flags PIN entry. For example, 0x04 gives
                                    // (0x04 & 4) >> 2 = 1, which sets isPin and cancels the
                                    // connect timeout; 0x03 gives 0 and leaves both unchanged.
                                    if ((randomData[13] & 4) >> 2 == 1) {
                                        isPin = Boolean.TRUE;
                                        handler.removeCallbacks(connectTimeoutTask);
                                    }
                                    EventReporter.report(TAG + ":读卡器刷卡成功，读卡器返回密码数据 IS_PIN：" + isPin);
                                    if (null != pinListener) {
                                        pinListener.onPinResult(pinOk, isPin);
                                    }
                                }
                            }
                            // Ends handling for every total other than a 55-byte firmware frame in
                            // a command step, so the firmware result code below runs only for that
                            // frame.
                            return;
                        }

                        EventReporter.report(TAG + ":获取固件信息成功，固件数据长度：" + " 55");

                        bluetoothService.readerStatus = 0;
                        // The service parses the 55 bytes first; the buffer is cleared afterwards
                        // so the parse sees the complete frame.
                        boolean result = bluetoothService.loadFrame(recvBuffer);
                        recvBuffer.clear();
                        LogUtil.log(TAG, "获取固件信息成功 断开连接");
                        bluetoothService.readerStatus = 0;
                        bluetoothService.disconnectGatt();
                        cancelTimeout();
                        // A failed parse reports onFailure(0); a missing progressListener drops
                        // the result. Either way the connection is already closed.
                        if (!result || null == progressListener) {
                            if (null != progressListener) {
                                progressListener.onFailure(0);
                            }
                            return;
                        }
                        progressListener.onSuccess();
                    }
                }
            }
        }, callback);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setProgressListener(OperationCallback listener) {
        this.progressListener = listener;
    }

    /**
     * Despite the parameter name, the given string is compared with each entry's address. An empty
     * list gives false, and a null list or null string throws inside the try and also gives false.
     */
    public boolean hasMatchingName(List<ReaderInfo> deviceList, String deviceName) {
        try {
            for (ReaderInfo existingDevice : deviceList) {
                if (deviceName.equals(existingDevice.address)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uninitialisation flow. It puts the reader in mode 1, disconnects, starts a one-shot 15 s
     * timer and shows a loading dialog, then scans for a "BT_Smart" device. After discovery it
     * sends the firmware request, and the programmer's replies reach listenForResponses, which
     * calls the result listener set here.
     */
    public void uninitApp(BluetoothLeService leService, Context context, final String loadingText, AuthCallback eventListener) {
        bluetoothService = leService;
        // Reader mode 1 makes the disconnect reply in listenForResponses take the uninitialisation
        // path instead of saving tokens.
        BluetoothLeService.setReaderMode(1);
        bluetoothService.markIdle();

        Log.e("we mBluetoothGatt ", "disConnect UninitApp");
        EventReporter.report(TAG + "：UninitApp()断开连接");
        bluetoothService.disconnectGatt();
        try {
            // Pauses the calling thread for 300 ms after the disconnect request, before the scan
            // starts.
            Thread.sleep(300);
        } catch (Exception e) {
        }

        this.callback = eventListener;

        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Runs once after timeoutMillis, on the Timer thread. It reports failure 1/1 when no
        // "BT_Smart" device was seen, or 1/2 when one was seen but no result arrived; in that
        // second case it also disconnects.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingTask != null) {
                    loadingTask.dismiss();
                    loadingTask = null;
                }
                timer.cancel();

                if (connectedDevice == null) {
                    if (null != bluetoothService && null != bluetoothService.getCardManager())
                        bluetoothService.getCardManager().onTimeout();
                    //后台连接超时回调
                    if (callback != null)
                        callback.onFailure(1, 1);
                } else {
                    //后台连接超失败回调
                    if (callback != null)
                        callback.onFailure(1, 2);
                    Log.e("we mBluetoothGatt ", "disConnect 8");
                    EventReporter.report(TAG + "：UninitApp()：" + "fail断开连接");
                    bluetoothService.disconnectGatt();
                }


            }
        }, timeoutMillis, timeoutMillis);
        // Reset after the timer is scheduled; the timer does not run for 15 s, so it reads only
        // values set by this flow's scan.
        connectedDevice = null;
        if (loadingTask != null) {
            loadingTask.dismiss();
            loadingTask = null;
        }

        loadingTask = DialogUtil.showLoading(context, loadingText);

        setResultListener(new ResultListener() {
            @Override
            public void onSuccess() {
                // Results are accepted only in swipe state 0, so card-swipe successes do not end
                // this flow.
                if (bluetoothService.getSwipeState() != 0) return;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (loadingTask != null) {
                    loadingTask.dismiss();
                    loadingTask = null;
                }
                if (null != bluetoothService && null != bluetoothService.getCardManager())
                    bluetoothService.getCardManager().onUninitSuccess();
                //成功回调
                if (callback != null)
                    callback.onSuccess(1);
            }

            @Override
            public void onFailure(int openCardPort, int failCode) {
                // The timer is cancelled and failure reported only in swipe state 0, but the
                // loading dialog is dismissed in any state.
                if (bluetoothService.getSwipeState() == 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (null != bluetoothService && null != bluetoothService.getCardManager())
                        bluetoothService.getCardManager().onUninitFailed();
                    //失败回调
                    if (callback != null)
                        callback.onFailure(1, failCode);
                }
                if (loadingTask != null) {
                    loadingTask.dismiss();
                    loadingTask = null;
                }
            }
        });

        startScan2(new ScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {

                // Advertisements whose first byte is not 0x02 are dropped; a null record passes
                // this check.
                if (null != scanRecord && scanRecord[0] != 0x02) return;
                BleUtil.ScanRecord data = BleUtil.parseScanRecord(scanRecord);
                String deviceName = "";
                try {
                    // Prefers the name the system reports and falls back to the name parsed from
                    // the advertisement, trimming surrounding spaces.
                    deviceName = device.getName();
                    if (deviceName == null) {
                        deviceName = data.getDeviceName();
                    }
                    if (!TextUtils.isEmpty(deviceName)) {
                        deviceName = deviceName.trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null == deviceName) return;

                if (deviceName.startsWith("BT_Smart") && bluetoothService.getSwipeState() == 0) {
                    connectedDevice = device;
                    // connectedDevice is set before this check, so the timer reports code 2 even
                    // when no connection was started because one was already in progress.
                    if (bluetoothService.connectStatus != 0) return;
                    // reason 0 gives swipe mode 0 in connectDevice, and the service is passed as
                    // both the Context and the service.
                    connectDevice(0, bluetoothService, bluetoothService, device.getAddress(), deviceName, new ConnectListener() {
                        @Override
                        public void onServicesDiscovered() {
                            if (bluetoothService.getSwipeState() != 0) return;
                            // Runs only in swipe state 0; the firmware request is sent and
                            // readerStatus is set to 2 by the task handed to the service with the
                            // notification setup.
                            listenForResponses(() -> {
                                sendFirmwareRequest();
                                bluetoothService.readerStatus = 2;
                            });
                        }

                        @Override
                        public void onDisconnected() {
                        }

                        @Override
                        public void onConnected() {
                        }

                        @Override
                        public void onConnectFailed() {
                        }
                    });
                }
            }

            @Override
            public void onScanStart() {

            }

        });

    }

    /**
     * Local authorisation flow. It puts the reader in mode 0, disconnects, starts a one-shot 15 s
     * timer and shows a loading dialog, then scans for a "BT_Smart" programmer. After discovery it
     * sends the random request, and the disconnect reply later saves the received tokens.
     */
    public void initApp(BluetoothLeService leService, Context context, final String loadingText, AuthCallback eventListener) {
        try {
            bluetoothService = leService;
            BluetoothLeService.setReaderMode(0);
            bluetoothService.markIdle();

            EventReporter.report("本地授权--开始扫描授权设备");
            bluetoothService.disconnectGatt();
            // The sleep is inside the same try block, so an exception from the disconnect request
            // skips it.
            Thread.sleep(300);
        } catch (Exception e) {
        }


        this.callback = eventListener;


        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingTask != null) {
                    loadingTask.dismiss();
                    loadingTask = null;
                }
                timer.cancel();

                if (connectedDevice == null) {
                    try {
                        // When no device was found, the report records whether the GPS provider is
                        // enabled, as an extra hint for the timeout.
                        LocationManager locManager =
                                (LocationManager) context
                                        .getSystemService(Context.LOCATION_SERVICE);
                        if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            EventReporter.report("本地授权--超时未发现授权设备");
                        } else {
                            EventReporter.report("本地授权--超时未发现授权设备" + ": 检测到未开启定位服务");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != bluetoothService && null != bluetoothService.getCardManager())
                        bluetoothService.getCardManager().onTimeout();
                    //后台连接超时回调
                    if (callback != null)
                        callback.onFailure(0, 1);
                } else {
                    EventReporter.report("本地授权--超时未按时完成授权");
                    //后台连接超失败回调
                    if (callback != null)
                        callback.onFailure(0, 2);
                    Log.e("we mBluetoothGatt ", "disConnect initApp()：fail");
                    EventReporter.report(TAG + "：initApp()：" + "fail断开连接");
                    bluetoothService.disconnectGatt();
                }


            }
        }, timeoutMillis, timeoutMillis);
        connectedDevice = null;
        if (loadingTask != null) {
            loadingTask.dismiss();
            loadingTask = null;
        }

        loadingTask = DialogUtil.showLoading(context, loadingText);


        setResultListener(new ResultListener() {
            @Override
            public void onSuccess() {
                // Reported before the swipe-state check, so it is logged even when the result is
                // ignored.
                EventReporter.report("本地授权--授权成功");
                if (bluetoothService.getSwipeState() != 0) return;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (loadingTask != null) {
                    loadingTask.dismiss();
                    loadingTask = null;
                }
                if (null != bluetoothService && null != bluetoothService.getCardManager())
                    bluetoothService.getCardManager().onInitSuccess();
                //成功回调
                if (callback != null)
                    callback.onSuccess(0);
            }

            @Override
            public void onFailure(int openCardPort, int failCode) {
                // The failure code is reported in every state, but the timer is cancelled and
                // onInitFailed is called only in swipe state 0.
                EventReporter.report("本地授权--授权失败，失败码：" + failCode);
                if (bluetoothService.getSwipeState() == 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (null != bluetoothService && null != bluetoothService.getCardManager())
                        bluetoothService.getCardManager().onInitFailed(openCardPort);
                    //失败回调
                    if (callback != null)
                        callback.onFailure(0, failCode);
                }

                if (loadingTask != null) {
                    loadingTask.dismiss();
                    loadingTask = null;
                }
            }
        });

        startScan2(new ScanListener() {
            @Override
            public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                if (null != scanRecord && scanRecord[0] != 0x02) return;
                BleUtil.ScanRecord data = BleUtil.parseScanRecord(scanRecord);
                String deviceName = "";
                try {
                    deviceName = device.getName();
                    if (deviceName == null) {
                        deviceName = data.getDeviceName();
                    }
                    if (!TextUtils.isEmpty(deviceName)) {
                        deviceName = deviceName.trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null == deviceName) return;

                if (deviceName.startsWith("BT_Smart") && bluetoothService.getSwipeState() == 0) {
                    LogUtil.log(TAG, "找到了 BT_Smart in initApp");
                    connectedDevice = device;
                    // Skips a second connection attempt while the service reports a connection in
                    // progress; further advertisements reach this point again.
                    if (bluetoothService.connectStatus != 0) return;
                    EventReporter.report("本地授权--开始连接授权设备：" + deviceName);
                    connectDevice(0, bluetoothService, bluetoothService, device.getAddress(), deviceName, new ConnectListener() {
                        @Override
                        public void onServicesDiscovered() {
                            EventReporter.report("本地授权--连接成功发现服务");
                            Log.e(TAG, "连接上了 2");
                            if (bluetoothService.getSwipeState() != 0) return;
                            // Runs only in swipe state 0. The random request and readerStatus 2
                            // are handed to the service as the task that goes with the
                            // notification setup.
                            listenForResponses(() -> {
                                EventReporter.report("本地授权--连接成功：发送随机数");
                                sendGetRandomRequest();
                                bluetoothService.readerStatus = 2;
                                Log.e("init Write", "发送获取随机数");
                            });
                        }

                        @Override
                        public void onDisconnected() {
                        }

                        @Override
                        public void onConnected() {
                        }

                        @Override
                        public void onConnectFailed() {

                        }
                    });
                }
            }

            @Override
            public void onScanStart() {

            }

        });

    }

    /**
     * Returns the text after "BR#": "BR#1234" gives "1234", while "BR#" alone or any other prefix
     * gives "".
     */
    public String getBrCode() {
        if (TextUtils.isEmpty(deviceName)) {
            return "";
        }

        if (deviceName.startsWith("BR#") && deviceName.length() > 3) {
            String brCode = deviceName.substring(3);
            return brCode;
        } else return "";
    }

    /**
     * connectDevice later replaces deviceName with the connected device's name, which also changes
     * what getBrCode returns.
     */
    public void setBrCode(String brCode) {
        deviceName = "BR#" + brCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Calls within 2000 ms of the last accepted call, or while connectStatus is above 0, return
     * without calling the listener. Otherwise it registers gattReceiver once, records the target,
     * marks the service as connecting and starts the connection. Only onConnectFailed is called
     * directly; the other ConnectListener methods come from gattReceiver.
     */
    public void connectDevice(int reason, final Context context, final BluetoothLeService service, final String address, final String name, final ConnectListener listener) {

        if (null == bluetoothService) {
            bluetoothService = service;
        }
        long currentTime = System.currentTimeMillis();
        // For example, a call at 10 000 ms after one accepted at 9 000 ms is dropped, while a call
        // at 11 000 ms is allowed.
        if (currentTime - lastConnectTime < 2000) return;
        // 正在连接时不重复连接
        if (service.connectStatus > 0) return;
        // The timestamp is updated only after both early returns, so dropped calls do not extend
        // the debounce window.
        lastConnectTime = currentTime;

        // gattReceiver is registered once on the given context. stopScan2 unregisters it through
        // bluetoothService, which initApp and uninitApp pass here as the context.
        // The service's broadcasts name this package; API 33+ needs the export flag.
        if (!receiverRegistered && Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(gattReceiver, buildIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        else if (!receiverRegistered)
            context.registerReceiver(gattReceiver, buildIntentFilter());
        bluetoothService = service;
        connectListener = listener;
        deviceName = name;
        service.currentAddress = address;
        // Bits 3 and 4 of reason give the swipe mode. For example, reason 8 gives (8 >> 3) & 3 =
        // 1, reason 24 gives 3, and reason 0 gives 0.
        service.swipeMode = (reason >> 3) & 3;
        // Both statuses are set before connectToAddress, so scan results and other connectDevice
        // calls already see a connection in progress.
        service.connectStatus = 1;
        service.readerStatus = 1;
        LogUtil.log(" connectBluetooth ", "正在连接 标记 1");
        EventReporter.report("连接蓝牙设备：准备开始连接");
        boolean result = bluetoothService.connectToAddress(address);
        // The flag is set after the registration above, whether or not the connection could be
        // started.
        receiverRegistered = true;
        if (!result) {
            listener.onConnectFailed();
        }
    }

    /**
     * Returns false when initBluetoothAdapter found no adapter or startScan2 has not yet set one.
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Asks the user to enable Bluetooth with request code 1, which the activity receives in
     * onActivityResult. scanning is cleared because no scan runs while the adapter is off.
     */
    public void requestEnableBluetooth(final Activity activity) {
        if (null != bluetoothAdapter && !bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, 1);
            scanning = false;
            EventReporter.report("蓝牙模块：手动开启蓝牙模块");
        }
    }

    /**
     * Looks up the reader's write characteristic on each call, sets the bytes, and passes the
     * callback to the service. sendPackets and sendPacketsDelayed move on only from this callback.
     */
    public void writeCharacteristic(final byte[] sendData, final WriteCallback callback) {
        // 请求写入数据

        int readerListProfileServiceUUID = 0xff00;
        int readerListDemoUUID = 0x4A5B;

        BluetoothGattCharacteristic charConnect = bluetoothService.getCharacteristic(
                UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", Integer.toHexString(readerListProfileServiceUUID))),
                UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", Integer.toHexString(readerListDemoUUID).toUpperCase())));
        // When the characteristic is missing, nothing is written and the callback is never called,
        // so a packet chain waiting on it stops.
        if (null == charConnect) return;

        charConnect.setValue(sendData);

        bluetoothService.writeCharacteristic(charConnect, callback);
    }

    /**
     * Forwards success to the current resultListener, if one is set.
     */
    public void reportSuccess() {
        if (null != resultListener) {
            resultListener.onSuccess();
        }
    }

    /**
     * Forwards an error pair to the current resultListener; with no listener the error is dropped
     * without logging.
     */
    public void reportError(final int errtype, final int subtype) {
        if (null == resultListener) return;
        LogUtil.log("fail", " 000 errtype: " + errtype + "  sub_type:" + subtype);
        resultListener.onFailure(errtype, subtype);

    }

    /**
     * Forwards a failure code to progressListener, which receives name, firmware and QR-code
     * results.
     */
    public void reportOperationFailure(int code) {
        if (null != progressListener) {
            progressListener.onFailure(code);
        }
    }

    /**
     * Dismisses the loading dialog from initApp or uninitApp, if one is showing.
     */
    public void releaseLoadingTask() {
        if (loadingTask != null) {
            loadingTask.dismiss();
            loadingTask = null;
        }
    }

    /**
     * Builds the three service-UUID filters on first use and returns the cached list afterwards,
     * so every scan uses the same filters.
     */
    private List<ScanFilter> buildScanFilters() {
        if (null == scanFilters) {
            scanFilters = new ArrayList<>();
            scanFilterBuilder = new ScanFilter.Builder();
            scanFilterBuilder.setServiceUuid(BleUuids.UUID_A, BleUuids.UUID_MASK);
            scanFilters.add(scanFilterBuilder.build());
            scanFilterBuilder = new ScanFilter.Builder();
            scanFilterBuilder.setServiceUuid(BleUuids.UUID_B, BleUuids.UUID_MASK);
            scanFilters.add(scanFilterBuilder.build());
            scanFilterBuilder = new ScanFilter.Builder();
            scanFilterBuilder.setServiceUuid(BleUuids.UUID_C, BleUuids.UUID_MASK);
            scanFilters.add(scanFilterBuilder.build());
        }
        return scanFilters;
    }

    private ScanSettings buildScanSettings() {
        if (null == scanSettingsBuilder) {
            // The builder is created once; build() then makes fresh settings each time from the
            // same low-latency, aggressive-match, all-matches options.
            scanSettingsBuilder = new ScanSettings.Builder();
            // 设置扫描模式
            scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // 设置匹配模式
            scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            // 设置回调类型
            scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        return scanSettingsBuilder.build();
    }


    /**
     * Checks a token in a fixed order: start time (14), end time (15), retry count (12),
     * deactivation (19), then offline limit (20). The first failing check clears readerStatus,
     * disconnects and reports error 32 with that code; true means every check passed.
     */
    private boolean checkAuthValid(AuthTokenInfo authInfo) {

        // Fails when getHasTokenStartTimeUnlimited() is true and BleUtil.isFutureDate returns
        // false for the start time; a false flag skips this check.
        if (authInfo.getHasTokenStartTimeUnlimited() && !BleUtil.isFutureDate(authInfo.getTokenStartTime())) {
            bluetoothService.readerStatus = 0;
            bluetoothService.disconnectGatt();
            EventReporter.report(TAG + "打卡:授权未到有效期--AuthInfoName : " + authInfo.getAuthInfoName() + ";CardNumber : ***;CorporateKey : ***-- EndUserKey :***");
            BluetoothConnectManager.getInstance().reportError(32, 14);
            return false;
        } else if (authInfo.getHasTokenEndTimeUnlimited() && !BleUtil.isExpiredDate(authInfo.getTokenEndTime())) {
            bluetoothService.readerStatus = 0;
            bluetoothService.disconnectGatt();
            EventReporter.report(TAG + "打卡:授权未在有效期--AuthInfoName : " + authInfo.getAuthInfoName() + ";CardNumber : ***;CorporateKey : ***-- EndUserKey :***");
            BluetoothConnectManager.getInstance().reportError(32, 15);
            return false;
        } else if (authInfo.getValid() && authInfo.getTotal() <= authInfo.getRetryCount()) {
            bluetoothService.readerStatus = 0;
            bluetoothService.disconnectGatt();
            EventReporter.report(TAG + "打卡:无刷卡次数;--AuthInfoName : " + authInfo.getAuthInfoName() + ";CardNumber : ***;CorporateKey : ***-- EndUserKey :***");
            BluetoothConnectManager.getInstance().reportError(32, 12);
            return false;
        } else if (authInfo.getTokenDeactivate()) {
            bluetoothService.readerStatus = 0;
            bluetoothService.disconnectGatt();
            EventReporter.report(TAG + "授权注销--AuthInfoName : " + authInfo.getAuthInfoName() + ";CardNumber : ***;CorporateKey : ***-- EndUserKey :***");
            BluetoothConnectManager.getInstance().reportError(32, 19);
            return false;
        } else if (DeviceTimeUtil.isExpired(authInfo.getDeviceLastUpdateTime(), authInfo.getAllowOfflineDays())) {
            bluetoothService.readerStatus = 0;
            bluetoothService.disconnectGatt();
            EventReporter.report(TAG + "授权状态锁定" + " LastUpdateTime : " + authInfo.getDeviceLastUpdateTime() + ";CardNumber : ***;CorporateKey : ***-- EndUserKey :***");
            BluetoothConnectManager.getInstance().reportError(32, 20);
            return false;
        } else {
            return true;
        }
    }

}
