package listener;

/**
 * The radio button of a token row changed (the default token).
 */
public interface OnItemCheckedListener {
    void onItemChecked(int position, boolean checked);
}
