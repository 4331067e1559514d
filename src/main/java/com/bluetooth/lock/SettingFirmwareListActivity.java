/*
 * Lists nearby Bluetooth readers and opens a settings screen for the one tapped. initViews turns
 * auto swipe off, puts the service in manual mode and registers this activity as its notify
 * listener. The scan callbacks onDeviceFound and onDeviceUpdated then add or refresh ReaderInfo
 * entries matched by address, keeping only names that start with "BR#" unless SHOW_ALL_DEVICES is
 * set. Which child screen a tap opens depends on the reader's advertisement version. A RESULT_OK
 * return clears the list for a fresh scan; any other return closes this screen, and onDestroy
 * reverses the service settings.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.LogUtil;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.ReaderListAdapter;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;

import config.AppSettings;
import config.Constants;

import model.ReaderInfo;

import listener.ConnectionListener;
import listener.ReaderScanCallback;

import report.EventReporter;

public class SettingFirmwareListActivity extends ScreenLockBackActivity
        implements ReaderScanCallback, ConnectionListener {
    private ListView listView;
    /**
     * This list is shared with the adapter, which is handed it again through setData before each
     * refresh.
     */
    private List<ReaderInfo> firmwareList;
    private ReaderListAdapter adapter;
    private BluetoothLeService bluetoothService;
    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_firmware_list;
    }

    /**
     * The loading dialog's confirm button clears the reader-setting flag raised in initViews
     * before returning RESULT_OK.
     */
    private void onConfirmClicked(View v) {
        AppSettings.setInReaderSetting(false);
        setResult(RESULT_OK);
        finish();
    }

    private void onFirmwareItemClicked(AdapterView<?> parent, View view, int position, long id) {
        ReaderInfo info = this.firmwareList.get(position);
        if (info != null) {
            openFirmwareSettings(info);
        }
        LogUtil.log("FirmwareList", position + " model: " + info.name);
    }

    @Override
    public void initViews() {
        // The reader-setting flag stays raised while this screen is in use. It is lowered on
        // confirm or when a child screen returns a result other than RESULT_OK.
        AppSettings.setInReaderSetting(true);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.please_wait));
        loadingDialog.confirmButton.setOnClickListener(this::onConfirmClicked);
        listView = findViewById(R.id.am_cardlist);
        firmwareList = new ArrayList<>();
        adapter = new ReaderListAdapter(this, this, firmwareList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onFirmwareItemClicked);
        try {
            bluetoothService = BluetoothConnectManager.getInstance().getBluetoothService();
            if (bluetoothService != null) {
                // The service keeps auto swipe off and manual mode on for as long as this screen
                // lives; onDestroy restores both and removes the listener.
                bluetoothService.setAutoSwipe(false);
                bluetoothService.setManualMode(true);
                bluetoothService.setNotifyListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceFound(String deviceName, String deviceAddress, int rssi, byte adVersion, int mode, int flag) {
        if (Constants.SHOW_ALL_DEVICES || deviceName.startsWith("BR#")) {
            // Readers with advertisement version 0x20 or above and a non-zero flag are skipped
            // unless a name token is stored for their mode and flag. For example, version 0x21
            // with flag 2 and no token is dropped, while flag 0 is always listed.
            if (adVersion >= 0x20 && !AuthTokenDb.hasReaderNameToken(mode, flag)
                    && flag != 0) {
                return;
            }
            // Scan callbacks may come off the UI thread, so list and adapter changes are posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reader is added only when hasMatchingName reports no entry for this
                    // address, so repeated scan reports do not duplicate it. The adapter is
                    // refreshed either way.
                    if (!BluetoothConnectManager.getInstance().hasMatchingName(firmwareList, deviceAddress)) {
                        ReaderInfo reader = new ReaderInfo();
                        reader.name = deviceName;
                        reader.address = deviceAddress;
                        reader.rssi = rssi;
                        reader.type = adVersion;
                        firmwareList.add(reader);
                    }
                    adapter.setData(firmwareList);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void openFirmwareSettings(ReaderInfo info) {
        // The type field holds the advertisement version. Version 0x14 (20) and above opens the
        // firmware parameter screen with an AD_VER extra; lower versions open the name screen.
        // Both use request code 0x1f4 (500), which onActivityResult checks.
        if (info.type >= 0x14) {
            Intent intent = new Intent();
            intent.setClass(this, GetFirmwareInfoActivity.class);
            intent.putExtra("READERNAME", info.name);
            intent.putExtra("READERADDR", info.address);
            intent.putExtra("AD_VER", info.type);
            startActivityForResult(intent, 0x1f4);
            EventReporter.report("进入读卡器固件参数设置界面");
        } else {
            Intent intent = new Intent(this, SetReaderNameActivity.class);
            intent.putExtra("READERNAME", info.name);
            intent.putExtra("READERADDR", info.address);
            startActivityForResult(intent, 0x1f4);
            EventReporter.report("进入读头名称设置界面");
        }
    }

    @Override
    public void onDeviceUpdated(String deviceName, String deviceAddress, int rssi,
                                byte adVersion, int mode, int flag) {
        if (Constants.SHOW_ALL_DEVICES || deviceName.startsWith("BR#")) {
            boolean found = false;
            try {
                // Only the first entry with the same address takes the new signal strength,
                // version and name; the loop then stops and the adapter refresh is posted to the
                // UI thread.
                for (int i = 0, size = firmwareList.size(); i < size; i++) {
                    ReaderInfo reader = firmwareList.get(i);
                    if (reader != null && deviceAddress.equals(reader.address)) {
                        found = true;
                        reader.rssi = rssi;
                        reader.type = adVersion;
                        reader.name = deviceName;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(firmwareList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An address not yet listed is handed to onDeviceFound, so the version and token
            // filter applies to it as well.
            if (!found) {
                onDeviceFound(deviceName, deviceAddress, rssi, adVersion, mode, flag);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        if (0x1f4 == requestCode) {
            if (RESULT_OK == result) {
                // After a child screen succeeds, the list is emptied so scanning fills it again.
                // The service is fetched again and put back in manual mode.
                firmwareList.clear();
                adapter.setData(firmwareList);
                adapter.notifyDataSetChanged();
                bluetoothService = BluetoothConnectManager.getInstance().getBluetoothService();
                if (bluetoothService != null) {
                    bluetoothService.setManualMode(true);
                }
            } else {
                // Any other result leaves reader-setting mode and passes result 1 back to the
                // caller.
                AppSettings.setInReaderSetting(false);
                setResult(1);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The service is fetched again rather than reusing the field. It is returned to auto
            // swipe without manual mode and without a listener, and its command step is reset.
            bluetoothService = BluetoothConnectManager.getInstance().getBluetoothService();
            if (bluetoothService != null) {
                bluetoothService.setAutoSwipe(true);
                bluetoothService.setManualMode(false);
                bluetoothService.setNotifyListener(null);
                bluetoothService.resetCmdStep();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading dialog from initViews is dismissed before super.onDestroy runs.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
