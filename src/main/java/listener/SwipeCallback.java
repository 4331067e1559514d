package listener;

/**
 * Outcome of a swipe started from a settings screen.
 */
public interface SwipeCallback {
    void onSuccess(int code);

    void onFailure(int code);
}
