package listener;

/**
 * The reader's PIN reply: pinOk when PIN data arrived, isPin when the reader asks for a PIN.
 */
public interface PinListener {
    void onPinResult(Boolean pinOk, Boolean isPin);
}
