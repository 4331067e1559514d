package listener;

/**
 * Readers found (first seen) or updated while the service runs in manual select mode.
 */
public interface ReaderScanCallback {
    void onDeviceFound(String name, String mac, int rssi, byte firmwareVersion, int groupId, int memberId);

    void onDeviceUpdated(String name, String mac, int rssi, byte firmwareVersion, int groupId, int memberId);
}
