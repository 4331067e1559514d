package listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Called for each notification of the reader characteristic.
 */
public interface NotifyCallback {
    void onChanged(BluetoothGattCharacteristic characteristic);
}
