package helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.lock.BluetoothAplication;

/**
 * Starts and binds the BLE service (BluetoothLeService) and hands the bound service to the
 * Application, to BluetoothConnectManager and to the callback. Used by the main screen, the
 * keep-alive job and the NFC service.
 */
public class BluetoothServiceMonitor {
    private static final BluetoothServiceMonitor instance = new BluetoothServiceMonitor();

    /** Told of the bound service (ready true) and of its loss (null, false). */
    public interface Callback {
        void onServiceChanged(BluetoothLeService service, boolean ready);
    }

    private Callback callback;
    private BluetoothLeService service;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof BluetoothLeService.LocalBinder) {
                publish(((BluetoothLeService.LocalBinder) binder).getService());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            publish(null);
        }
    };

    public static BluetoothServiceMonitor getInstance() {
        return instance;
    }

    /** Starts the service (in the foreground from Android 8) and binds to it; nothing if already bound. */
    public void start() {
        if (bound) {
            return;
        }
        Context context = BluetoothAplication.getAppContext();
        Intent intent = new Intent(context, BluetoothLeService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** Unbinds and stops the service. */
    public void stop() {
        Context context = BluetoothAplication.getAppContext();
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        context.stopService(new Intent(context, BluetoothLeService.class));
        publish(null);
    }

    /** The callback is told at once when the service is already bound. */
    public void setCallback(Callback callback) {
        this.callback = callback;
        if (callback != null && service != null) {
            callback.onServiceChanged(service, true);
        }
    }

    private void publish(BluetoothLeService svc) {
        service = svc;
        BluetoothAplication.getInstance().setBleService(svc);
        BluetoothConnectManager.getInstance().setBluetoothService(svc);
        if (callback != null) {
            callback.onServiceChanged(svc, svc != null);
        }
    }
}
