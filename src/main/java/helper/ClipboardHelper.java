package helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * The phone's clipboard as the BLE tab reads it (a cloud token copied from a message). Create it on
 * the UI thread; getClipboardText may then run on a worker thread.
 */
public class ClipboardHelper {
    private final ClipboardManager clipboard;

    public ClipboardHelper(Context context) {
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The first item's text, or "" when the clipboard holds none. */
    public String getClipboardText() {
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    public void clearClipboard() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }
}
