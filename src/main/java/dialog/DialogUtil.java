package dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's dialogs. For now the loading dialog that BluetoothConnectManager shows while it waits
 * for a programmer.
 */
public class DialogUtil {
    private static Dialog loadingDialog;

    /**
     * Shows a loading dialog with the text, replacing one still shown. Call on the UI thread; the
     * returned dialog may be dismissed from any thread.
     */
    public static Dialog showLoading(Context context, String text) {
        dismissLoading();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.show();
        loadingDialog = dialog;
        return dialog;
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
