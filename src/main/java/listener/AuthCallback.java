package listener;

/**
 * Outcome of local authorisation (0) or de-authorisation (1) with a programmer.
 */
public interface AuthCallback {
    void onSuccess(int type);

    void onFailure(int type, int failCode);
}
