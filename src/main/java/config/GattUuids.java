package config;

import java.util.UUID;

/**
 * GATT ids on the Bluetooth base UUID.
 */
public class GattUuids {
    /** Heart-rate measurement: the one characteristic whose value the service broadcasts as a number. */
    public static final UUID MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor, written to turn notifications on. */
    public static final String CLIENT_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /** The phone's GATT server characteristic that readers write to and get notified on (0x4A5B, as on the readers). */
    public static final UUID characteristicUuid = UUID.fromString("00004a5b-0000-1000-8000-00805f9b34fb");
    /** The service of the phone's GATT server that holds characteristicUuid (0xFF00, as on the readers). */
    public static final UUID serviceUuid = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
}
