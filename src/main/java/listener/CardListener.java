package listener;

/**
 * Signal information of the reader the service has selected.
 */
public interface CardListener {
    void onReaderInfo(String name, byte firmwareVersion, byte classId, int rawRssi, int averageRssi);
}
