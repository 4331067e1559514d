package listener;

import android.bluetooth.BluetoothDevice;

/**
 * LE scan results passed on by BluetoothConnectManager.startScan2.
 */
public interface ScanListener {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanStart();
}
