package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Plain stand-in plumbing for a BLE peripheral that the app scans for and connects to (not a real
 * device), on Robolectric's Bluetooth shadows. While in range it advertises its scan record every
 * 200 ms to each LE scan the app runs whose filters it matches (and to legacy LE scans). It accepts
 * the app's GATT connection: its services are discovered, notifications may be enabled, and each
 * write the app makes reaches {@link #onWrite}, which answers with {@link #notifyApp}. Everything
 * the stack reports reaches the app later, on the main looper, as the stack's callbacks would. A device stand-in (card
 * reader, programmer) extends it with its own protocol.
 */
public abstract class BlePeripheral {
    /** The Bluetooth base UUID of a 16-bit UUID, e.g. 0xFF00. */
    public static UUID uuid16(int value) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", value));
    }

    public final String address;
    public final String name;
    public int rssi;
    /** Every value the app wrote, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean inRange;

    protected BlePeripheral(String address, String name, int rssi) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
    }

    /** The advertising data: flags, service UUIDs, manufacturer data, name. */
    protected abstract byte[] scanRecord();

    /** Flags, 16-bit service 0x3001, the six manufacturer bytes (company 0xFF.., none when null), the name. */
    protected byte[] scanRecord(byte[] manufacturer) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 1, 6, 3, 3, 0x01, 0x30}, 0, 7);
        if (manufacturer != null) {
            out.write(7);
            out.write(0xFF);
            out.write(manufacturer, 0, 6);
        }
        out.write(nameBytes.length + 1);
        out.write(9);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /** A value the app wrote to characteristic (already recorded in {@link #received}). */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    /** A primary service with one characteristic that takes writes and sends notifications. */
    protected void addService(UUID service, UUID characteristic) {
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(characteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        ch.addDescriptor(new BluetoothGattDescriptor(uuid16(0x2902),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(ch);
        services.add(gattService);
    }

    /** The peripheral comes into range: it advertises and accepts connections. */
    public void comeInRange() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        inRange = true;
        handler.post(this::advertise);
    }

    /** The peripheral goes out of range: no more advertising, and an open link drops. */
    public void leaveRange() {
        inRange = false;
        handler.removeCallbacksAndMessages(null);
        disconnect();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The peripheral closes the link. */
    public void disconnect() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** Sends value as a notification of characteristic, as the radio would: later, on the app's callback. */
    protected void notifyApp(UUID characteristic, byte[] value) {
        final BluetoothGatt link = gatt;
        handler.post(() -> {
            if (link != gatt || !isConnected() || shadowOf(link).isClosed()) {
                return;
            }
            BluetoothGattCharacteristic ch = characteristic(characteristic);
            ch.setValue(value);
            app.onCharacteristicChanged(link, ch);
        });
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        return null;
    }

    private void advertise() {
        if (!inRange) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = scanRecord();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null && adapter.isEnabled()) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, SystemClock.elapsedRealtimeNanos());
            ShadowBluetoothLeScanner shadow = shadowOf(scanner);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
        handler.postDelayed(this::advertise, 200);
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** Runs what the stack reports on the looper, unless the app has closed the link by then (no callbacks after close). */
    private void later(BluetoothGatt link, Runnable report) {
        handler.post(() -> {
            if (!shadowOf(link).isClosed()) {
                report.run();
            }
        });
    }

    /** The app called connectGatt on this device: the link comes up (on the looper), its services are discoverable. */
    private void accept(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        gatt = newGatt;
        app = shadow.getGattCallback();
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(ch);
            }
        }
        final BluetoothGattCallback appCallback = app;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                later(g, () -> appCallback.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later(g, () -> appCallback.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                later(g, () -> appCallback.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                byte[] value = ch.getValue().clone();
                received.add(value);
                later(g, () -> {
                    onWrite(ch.getUuid(), value);
                    appCallback.onCharacteristicWrite(g, ch, status);
                });
            }
        });
        handler.post(() -> {
            if (gatt == newGatt && inRange) {
                shadow.notifyConnection(address);
            }
        });
    }
}
