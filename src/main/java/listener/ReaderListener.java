package listener;

import model.DeviceFlags;

/**
 * The service's reader events for the main screen.
 */
public interface ReaderListener {
    void onNoReader();

    void onReaderFound(String name, DeviceFlags flags, boolean showInList, int cooldown, int cooldownLeft,
                       double label, int option);

    void onCrowded(boolean crowded);

    CardListener getCardListener();
}
