/*
 * Singleton that init() must set up first: without a BluetoothManager both openGattServer and
 * startAdvertising return without doing anything. The advertised kind and its argument are kept in
 * fields, so a later startAdvertising() repeats the last kind chosen with freshly built bytes. A
 * reader that connects and writes to the characteristic is handled in the server callback: the
 * write is acknowledged, its bytes go to GattAdvertiseDataUtil, and any reply returns as a
 * notification on the same characteristic.
 */
package app.bluetooth.advertise;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;

import java.util.UUID;

import app.local.LogUtil;
import config.GattUuids;

/**
 * The phone as a BLE peripheral ("advertise punch"): it advertises the GattAdvertiseDataUtil payload
 * (swipe, QR or calibration) as manufacturer data under company id 0xFFFF, and runs a GATT server
 * whose characteristic (GattUuids.characteristicUuid, write + notify) a reader writes its frames to;
 * each reply of GattAdvertiseDataUtil.handleReaderData goes back as a notification.
 */
@SuppressLint("MissingPermission")
public class BleManager {
    private static final int MANUFACTURER_ID = 0xFFFF;
    /**
     * Created eagerly with the class, so getInstance needs no locking; the other fields stay null
     * until init runs.
     */
    private static final BleManager instance = new BleManager();

    /**
     * Application context, because this singleton outlives any screen that calls init.
     */
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothGattServer gattServer;
    /**
     * Fetched anew by each startAdvertising; null when Bluetooth was off or the phone lacks LE
     * advertising, and stopAdvertising then does nothing.
     */
    private BluetoothLeAdvertiser advertiser;
    /** What startAdvertising sends: 0 swipe (default), 1 QR code text, 2 calibration for a reader address. */
    private int advertiseKind;
    /**
     * The code or address for kinds 1 and 2; kind 0 ignores it, and it keeps its old value until
     * the next advertiseText or advertiseCustom.
     */
    private String advertiseArg;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public BluetoothGattServer getGattServer() {
        return gattServer;
    }

    public void openGattServer() {
        // A server already open is kept, so repeated calls add the service only once.
        if (gattServer != null || bluetoothManager == null) {
            return;
        }
        gattServer = bluetoothManager.openGattServer(context, callback);
        // Left null on failure, so a later call tries again.
        if (gattServer == null) {
            return;
        }
        // The reader may write with or without response, and notify carries the replies back; no
        // read permission is granted on the value.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(GattUuids.characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The client configuration descriptor through which the reader switches notifications on;
        // its writes are stored by onDescriptorWriteRequest.
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattUuids.CLIENT_CONFIG),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(GattUuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        gattServer.addService(service);
    }

    public void closeGattServer() {
        if (gattServer != null) {
            gattServer.close();
            // Cleared so that openGattServer builds a fresh server next time; the null check on
            // gattServer in the write callback covers frames handled after this.
            gattServer = null;
        }
    }

    public void advertiseDefault() {
        advertiseKind = 0;
        startAdvertising();
    }

    /** The QR tab's code (12 hex characters) as QR advertising data. */
    public void advertiseText(String code) {
        advertiseKind = 1;
        advertiseArg = code;
        startAdvertising();
    }

    /** RSSI calibration advertising for the reader at that address. */
    public void advertiseCustom(String address) {
        advertiseKind = 2;
        advertiseArg = address;
        startAdvertising();
    }

    /** (Re)starts advertising the current kind, built afresh (card mode and token may have changed). */
    public void startAdvertising() {
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return;
        }
        // Any kind other than 1 or 2 gives swipe data, as kind 0 does.
        byte[] payload = advertiseKind == 1 ? GattAdvertiseDataUtil.buildQrAdvertData(advertiseArg)
                : advertiseKind == 2 ? GattAdvertiseDataUtil.buildCalibrationData(advertiseArg)
                : GattAdvertiseDataUtil.buildSwipeData();
        // Connectable so a reader can reach the GATT server; a timeout of 0 keeps advertising
        // until stopAdvertising.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .setTimeout(0)
                .build();
        // The device name stays out to leave room for the payload in the advertising packet.
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addManufacturerData(MANUFACTURER_ID, payload)
                .build();
        // This must be the same callback object that stopAdvertising passes, since Android picks
        // the advertising to stop by its callback.
        advertiser.startAdvertising(settings, data, advertiseCallback);
    }

    public void stopAdvertising() {
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            advertiser = null;
        }
    }

    /**
     * Only failures are logged; a successful start is not reported.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            LogUtil.log("BleManager", "advertising failed: " + errorCode);
        }
    };

    private final BluetoothGattServerCallback callback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            LogUtil.log("BleManager", device.getAddress() + " state " + newState);
            // A reader that connects to punch is refused while the token is not yet or no longer valid.
            if (newState == BluetoothProfile.STATE_CONNECTED && GattAdvertiseDataUtil.checkAuthorization()) {
                gattServer.cancelConnection(device);
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // The write is acknowledged with its own bytes before it is handled, so the reader's
            // write completes even when no reply follows.
            if (responseNeeded) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
            // Hands GattAdvertiseDataUtil the characteristic and device of this write before
            // handleReaderData runs.
            GattAdvertiseDataUtil.setGattTarget(characteristic, device);
            byte[] reply = GattAdvertiseDataUtil.handleReaderData(device.getAddress(), value);
            // Null means the frame needs no answer; gattServer may have been closed while the
            // frame was handled.
            if (reply != null && gattServer != null) {
                characteristic.setValue(reply);
                // false sends a notification, not an indication, so the reader does not confirm
                // it.
                gattServer.notifyCharacteristicChanged(device, characteristic, false);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Keeps the reader's client configuration value on the descriptor, for example 01 00
            // when it enables notifications.
            descriptor.setValue(value);
            if (responseNeeded) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }
    };
}
