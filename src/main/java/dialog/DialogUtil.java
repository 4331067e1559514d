package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.lock.BluetoothAplication;
import com.bluetooth.lock.R;

import listener.OnDismissListener;
import model.ReaderState;

/**
 * The app's dialogs, all static. One dialog is shown at a time: every show replaces the dialog
 * (and the loading dialog) still shown. Call the shows on the UI thread. The int after the
 * Activity is the id of the view the dialog belongs to; only showFieldError needs it to be in the
 * current layout.
 */
public class DialogUtil {
    private static Dialog loadingDialog;
    private static Dialog currentDialog;

    /** A confirm or option dialog was answered: true for OK / Yes. */
    public interface ConfirmListener {
        void onConfirm(boolean ok);
    }

    /** The password dialog: flag 1 = the password entered matched, 2 = "forgot password". */
    public interface PasswordListener {
        void onResult(int flag, Context context);
    }

    /**
     * A key of the reader keyboard, as the frames to send to the connected reader: a List of
     * byte[] packets, or one byte[] for a reader that takes a single write.
     */
    public interface ReaderDataListener {
        void onData(Object frames);
    }

    /** A key of the punch keyboard, as its key code. */
    public interface KeyListener {
        void onKey(byte key);
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    /**
     * Shows a loading dialog with the text, replacing one still shown. Call on the UI thread; the
     * returned dialog may be dismissed from any thread.
     */
    public static Dialog showLoading(Context context, String text) {
        dismissAll();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(false);
        dialog.show();
        loadingDialog = dialog;
        return dialog;
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            dismissQuietly(loadingDialog);
            loadingDialog = null;
        }
    }

    /** Closes the dialog shown by the other shows (not the loading dialog). */
    public static void dismissDialog() {
        if (currentDialog != null) {
            Dialog dialog = currentDialog;
            currentDialog = null;
            dismissQuietly(dialog);
        }
    }

    public static void dismissAll() {
        dismissDialog();
        dismissLoading();
    }

    /** A message without buttons, e.g. "waiting for the card"; closed by dismissDialog or back. */
    public static void showMessage(Activity activity, String msg) {
        show(activity, new AlertDialog.Builder(activity).setMessage(msg).setCancelable(true));
    }

    public static void showMessage(Activity activity, int anchorId, String msg) {
        showMessage(activity, anchorId, msg, null, null);
    }

    public static void showMessage(Activity activity, int anchorId, String msg, OnDismissListener listener) {
        showMessage(activity, anchorId, msg, null, listener);
    }

    /** A message with one button (OK when button is null); the listener, if any, runs when it is tapped. */
    public static void showMessage(Activity activity, int anchorId, String msg, String button, OnDismissListener listener) {
        showOneButton(activity, null, msg, button, listener);
    }

    public static void showTip(Activity activity, int anchorId, String msg) {
        showTip(activity, anchorId, msg, null);
    }

    public static void showTip(Activity activity, int anchorId, String msg, OnDismissListener listener) {
        showOneButton(activity, activity.getString(R.string.dialog_tip), msg, null, listener);
    }

    public static void showNotice(Activity activity, int anchorId, String msg, OnDismissListener listener) {
        showNotice(activity, anchorId, msg, null, listener);
    }

    public static void showNotice(Activity activity, int anchorId, String msg, String button, OnDismissListener listener) {
        showOneButton(activity, activity.getString(R.string.dialog_notice), msg, button, listener);
    }

    public static void showSuccess(Activity activity, int anchorId, String msg, OnDismissListener listener) {
        showOneButton(activity, activity.getString(R.string.dialog_success), msg, null, listener);
    }

    /** Shows the error on the field when it is a text field of the current layout, else as a message. */
    public static void showFieldError(Activity activity, int fieldId, String msg) {
        View field = activity.findViewById(fieldId);
        if (field instanceof TextView) {
            ((TextView) field).setError(msg);
            field.requestFocus();
        } else {
            showMessage(activity, fieldId, msg);
        }
    }

    /** OK / Cancel; the listener (may be null) gets true for OK. */
    public static void showConfirm(Activity activity, int anchorId, String msg, ConfirmListener listener) {
        showConfirm(activity, anchorId, null, msg, listener);
    }

    public static void showConfirm(Activity activity, int anchorId, String title, String msg, ConfirmListener listener) {
        showTwoButtons(activity, title, msg, activity.getString(R.string.ok), activity.getString(R.string.dialog_cancel), listener);
    }

    /** Yes / No; the listener gets true for Yes. */
    public static void showOptionDialog(Activity activity, int anchorId, String msg, ConfirmListener listener) {
        showTwoButtons(activity, null, msg, activity.getString(R.string.dialog_yes), activity.getString(R.string.dialog_no), listener);
    }

    /**
     * Asks for the password. A wrong one is marked on the field and the dialog stays; the right
     * one closes it and gives flag 1; "forgot password" closes it and gives flag 2; Cancel closes
     * it without a call.
     */
    public static void showPassword(Activity activity, int anchorId, String title, String password, PasswordListener listener) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setSingleLine(true);
        AlertDialog dialog = show(activity, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.dialog_forgot_password, (d, which) -> {
                    closed(d);
                    listener.onResult(2, activity);
                })
                .setNegativeButton(R.string.dialog_cancel, (d, which) -> closed(d)));
        if (dialog == null) {
            return;
        }
        // Set after show so that a wrong password does not close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (input.getText().toString().equals(password)) {
                closed(dialog);
                dialog.dismiss();
                listener.onResult(1, activity);
            } else {
                input.setError(activity.getString(R.string.dialog_wrong_password));
            }
        });
    }

    /**
     * The reader keyboard: each key tapped goes to the listener at once as the frames for the
     * connected reader. With isPin the keys are shown masked. Closed by its button or dismissDialog.
     */
    public static void showReaderDialog(Activity activity, boolean isPin, ReaderDataListener listener) {
        showKeypad(activity, activity.getString(isPin ? R.string.dialog_reader_pin : R.string.dialog_reader_keyboard), isPin,
                key -> listener.onData(buildReaderFrames(key)));
    }

    /** The punch keyboard: each key tapped goes to the listener as its key code. */
    public static void showPunchDialog(Activity activity, KeyListener listener) {
        showKeypad(activity, activity.getString(R.string.dialog_punch_keyboard), true, listener);
    }

    /** Key codes as the readers take them: "1".."9" = 49..57, "*" = 58, "0" = 59, "#" = 60. */
    private static byte keyCode(String key) {
        if ("*".equals(key)) {
            return 58;
        } else if ("#".equals(key)) {
            return 60;
        } else if ("0".equals(key)) {
            return 59;
        }
        return (byte) (48 + Integer.parseInt(key));
    }

    /** One write for a single-write reader (status.cardType 1), else the frame in two packets. */
    private static Object buildReaderFrames(byte key) {
        BluetoothLeService service = BluetoothAplication.getInstance().getBleService();
        ReaderState reader = service == null ? null
                : service.pendingDevice != null ? service.pendingDevice : service.getCurrentDevice();
        if (reader != null && reader.status != null && reader.status.cardType == 1) {
            return BleUtil.buildRandomFrame(key);
        }
        return BleUtil.buildSplitFrames(key);
    }

    private static void showKeypad(Activity activity, String title, boolean masked, KeyListener listener) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView display = new TextView(activity);
        display.setGravity(Gravity.CENTER);
        display.setTextSize(24);
        display.setMinLines(1);
        root.addView(display);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(activity);
                root.addView(row);
            }
            String key = KEYS[i];
            Button button = new Button(activity);
            button.setText(key);
            button.setOnClickListener(v -> {
                display.append(masked ? "*" : key);
                listener.onKey(keyCode(key));
            });
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(root)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_close, (d, which) -> closed(d)));
    }

    private static void showOneButton(Activity activity, String title, String msg, String button, OnDismissListener listener) {
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(button != null ? button : activity.getString(R.string.ok), (d, which) -> {
                    closed(d);
                    if (listener != null) {
                        listener.onDismissed(which);
                    }
                }));
    }

    private static void showTwoButtons(Activity activity, String title, String msg, String yes, String no, ConfirmListener listener) {
        DialogInterface.OnClickListener click = (d, which) -> {
            closed(d);
            if (listener != null) {
                listener.onConfirm(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(yes, click)
                .setNegativeButton(no, click));
    }

    /** Replaces the dialogs shown by this one; null when the activity is closing. */
    private static AlertDialog show(Activity activity, AlertDialog.Builder builder) {
        dismissAll();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(DialogUtil::closed);
        dialog.show();
        currentDialog = dialog;
        return dialog;
    }

    /** A dialog closed by its own button is no longer the current one (a listener may show the next). */
    private static void closed(DialogInterface dialog) {
        if (currentDialog == dialog) {
            currentDialog = null;
        }
    }

    private static void dismissQuietly(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // Its activity's window is already gone.
        }
    }
}
