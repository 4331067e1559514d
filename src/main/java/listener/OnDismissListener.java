package listener;

/**
 * A DialogUtil message dialog was closed; which is the button that closed it
 * (DialogInterface.BUTTON_POSITIVE for its only button).
 */
public interface OnDismissListener {
    void onDismissed(int which);
}
