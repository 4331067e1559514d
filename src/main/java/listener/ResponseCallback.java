package listener;

/**
 * Runs once notifications are enabled (the descriptor write has completed); it sends the request.
 */
public interface ResponseCallback {
    void onComplete();
}
