package listener;

/**
 * Outcome of a reader command (firmware info read or write, reader name).
 */
public interface OperationCallback {
    void onSuccess();

    void onFailure(int code);
}
