package listener;

/**
 * Outcome of a card read started from a screen.
 */
public interface ReadCallback {
    void onSuccess(int code);

    void onFailure(String message, int errorCode);
}
