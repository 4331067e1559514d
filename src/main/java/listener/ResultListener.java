package listener;

/**
 * Outcome of a reader or programmer exchange: success, or an error type and subtype.
 */
public interface ResultListener {
    void onSuccess();

    void onFailure(int openCardPort, int failCode);
}
