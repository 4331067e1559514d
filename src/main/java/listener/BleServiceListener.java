package listener;

import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;

/**
 * The main screen's BLE service came or went (null when it went); the BLE tab registers its
 * listeners on it.
 */
public interface BleServiceListener {
    void onServiceChanged(BluetoothLeService service);
}
