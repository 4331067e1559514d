package common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. Callable from any thread: the toast is shown on the main thread, replacing the
 * one still shown.
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void show(Context context, String text) {
        final Context appContext = context.getApplicationContext();
        mainHandler.post(() -> {
            cancelNow();
            toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    /** Cancels the last toast. */
    public static void cancel() {
        mainHandler.post(ToastUtil::cancelNow);
    }

    private static void cancelNow() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
