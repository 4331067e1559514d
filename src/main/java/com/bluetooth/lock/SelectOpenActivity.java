/*
 * Shows a list of nearby readers reported by the shared Bluetooth service and hands the one the
 * user taps back to the calling screen. initData puts the service into manual mode with auto-swipe
 * off and gives it the callback held in listener; onDestroy undoes all three. The callback updates
 * or appends entries in devices and then posts an adapter refresh. A tap returns the reader's
 * address with result code 1, and the back button returns -1.
 */
package com.bluetooth.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import adapter.ReaderListAdapter;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;

import java.util.ArrayList;
import java.util.List;

import model.ReaderInfo;

import listener.ConnectionListener;
import listener.ReaderScanCallback;

import report.EventReporter;

import config.Constants;

public class SelectOpenActivity extends ScreenLockBackActivity implements View.OnClickListener, ConnectionListener {
    private ListView listView;
    /**
     * Backing list shared by the adapter and the scan callback; entries are matched by MAC
     * address, so each address is meant to appear once.
     */
    private List<ReaderInfo> devices;
    private ReaderListAdapter adapter;
    /**
     * Passed to the service in initData; its methods run whenever the service reports a scanned
     * reader.
     */
    private ReaderScanCallback listener;
    private LoadingDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.select_open;
    }

    @Override
    public void initData() {
        super.initData();
        BluetoothAplication.getInstance().getBleService().setAutoSwipe(false);
        BluetoothAplication.getInstance().getBleService().setNotifyListener(listener);
        BluetoothAplication.getInstance().getBleService().setManualMode(true);
    }

    @Override
    public void initView() {
        dialog = LoadingDialog.create();
        dialog.show(this, getString(R.string.opening));
        dialog.backButton.setOnClickListener(this);
        listView = findViewById(R.id.listView);
        devices = new ArrayList<ReaderInfo>();
        adapter = new ReaderListAdapter(this, this, devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) ->
                onDeviceItemClick(parent, view, position, id)
        );

        // Both callbacks drop readers whose name lacks the "BR#" prefix, unless
        // Constants.SHOW_ALL_DEVICES is set.
        listener = new ReaderScanCallback() {
            @Override
            public void onDeviceUpdated(final String name, String mac, int rssi, byte i1, int i2, int i3) {
                // Update previously found device details.
                if (Constants.SHOW_ALL_DEVICES || name.startsWith("BR#")) {
                    int size = devices.size();
                    ReaderInfo device;
                    for (int i = 0; i < size; ++i) {
                        device = devices.get(i);
                        // A reader already in the list is matched by MAC. Only its signal strength
                        // and name are refreshed, and the method then returns so no second entry
                        // is made.
                        if (null != device && mac.equals(device.address)) {
                            device.rssi = rssi;
                            if (!device.name.equals(name)) {
                                device.name = name;
                            }
                            if (listView != null) {
                                // post queues the adapter refresh on the view's UI thread,
                                // whichever thread the service calls back from.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.setData(devices);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            return;
                        }
                    }
                    // No entry had this MAC, so the update is handled as a new find.
                    onDeviceFound(name, mac, rssi, i1, i2, i3);
                }
            }

            @Override
            public void onDeviceFound(String name, String mac, int rssi, byte i1, int i2, int i3) {
                if (Constants.SHOW_ALL_DEVICES || name.startsWith("BR#")) {
                    // Get rid of duplicates.
                    ReaderInfo reader = new ReaderInfo();
                    reader.name = name;
                    reader.address = mac;
                    reader.rssi = rssi;

                    // The reader is appended only when hasMatchingName finds no entry for this
                    // mac; the refresh below runs either way.
                    if (!BluetoothConnectManager.getInstance().hasMatchingName(devices, mac)) {
                        devices.add(reader);
                    }
                    if (listView != null) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setData(devices);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Returns the chosen reader's address under "deviceAddress" with result code 1, logs the pick
     * with its name and signal strength, then closes the screen.
     */
    public void returnSelectedDevice(ReaderInfo deviceInfo) {
        Intent intent = new Intent(this, TabFramgmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("deviceAddress", deviceInfo.address);
        intent.putExtras(bundle);
        setResult(1, intent);
        EventReporter.report("选择刷卡："+deviceInfo.name+":信号强度："+deviceInfo.rssi);
        finish();
    }

    private void onDeviceItemClick(
            AdapterView<?> parent, View view, int position, long id) {
        // position indexes devices directly, so the adapter must show the list in the same order.
        ReaderInfo reader = devices.get(position);
        if (reader != null){
            returnSelectedDevice(reader);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_layout){
            // -1 is the value of Activity.RESULT_OK, which differs from the 1 sent on a selection,
            // so the caller can tell that no reader was chosen.
            setResult(-1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Returns the service to automatic operation and detaches the callback, so it stops
        // updating the list of a closed screen.
        BluetoothAplication.getInstance().getBleService().setManualMode(false);
        BluetoothAplication.getInstance().getBleService().setNotifyListener(null);
        BluetoothAplication.getInstance().getBleService().setAutoSwipe(true);
        super.onDestroy();
        dialog.dismiss();
    }
}
