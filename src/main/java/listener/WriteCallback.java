package listener;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Called when a characteristic write to the reader has completed.
 */
public interface WriteCallback {
    void onWrite(BluetoothGattCharacteristic characteristic);
}
