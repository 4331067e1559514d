package listener;

/**
 * GATT connection events that BluetoothConnectManager routes from the service's broadcasts.
 * Work on the reader's characteristics belongs in onServicesDiscovered.
 */
public interface ConnectListener {
    default void onConnected() {
    }

    default void onServicesDiscovered() {
    }

    default void onDisconnected() {
    }

    default void onConnectFailed() {
    }

    default void onTimeout() {
    }
}
