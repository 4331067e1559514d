package adapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The phone's Bluetooth adapter as the BLE tab uses it: enable() when the tab shows switches
 * Bluetooth on if it is off; disable() when the tab leaves cancels a classic discovery still
 * running, which would slow the service's BLE scan. Bluetooth itself stays on for the service.
 */
public class BluetoothAdapterHelper {
    private static BluetoothAdapterHelper instance;
    private final BluetoothAdapter adapter;

    private BluetoothAdapterHelper(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public static synchronized BluetoothAdapterHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothAdapterHelper(context);
        }
        return instance;
    }

    public void enable() {
        if (adapter != null && !adapter.isEnabled()) {
            try {
                // Refused from Android 13 on; the main screen then asks the user instead.
                adapter.enable();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public void disable() {
        if (adapter != null) {
            try {
                adapter.cancelDiscovery();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
