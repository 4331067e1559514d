/*
 * Turns accelerometer events into shake reports. setShakeEnabled registers this listener with the
 * sensor manager or removes it. onSensorChanged keeps at most one sample per SAMPLE_INTERVAL and
 * compares each sample's axis sum with the previous one. A shake calls the listener's onShakeTime
 * and then onShake. The threshold is whatever setShakeThreshold last gave, and resetShake and
 * release let the owner end the quiet period or stop listening.
 */
package listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import device.DbHelper;

/**
 * Shake to swipe: watches the accelerometer and reports a shake when the change of acceleration
 * per time is above the threshold (the stored sensor setting, 100..9900, default 4000; lower means
 * more sensitive). After a shake, further shakes are ignored for SHAKE_INTERVAL ms, or until
 * resetShake is called when the read that the shake started has ended.
 */
public class ShakeDetector implements SensorEventListener {

    public interface ShakeListener {
        void onShake();

        void onShakeTime(long time);
    }

    private static final long SAMPLE_INTERVAL = 100L;
    private static final long SHAKE_INTERVAL = 2000L;

    public Vibrator vibrator;
    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private DbHelper dbHelper;
    private ShakeListener shakeListener;
    private boolean shakeEnabled = false;
    private int shakeThreshold = 4000;
    private long lastSampleTime = 0L;
    private long lastShakeTime = 0L;
    private float lastX, lastY, lastZ;

    public ShakeDetector(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setDbHelper(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void setShakeListener(ShakeListener listener) {
        shakeListener = listener;
    }

    public void setShakeThreshold(int threshold) {
        shakeThreshold = threshold;
    }

    public void setShakeEnabled(boolean enabled) {
        // A phone without an accelerometer never enables, and the equality check keeps repeated
        // calls from registering the listener twice.
        if (enabled == shakeEnabled || accelerometer == null) {
            return;
        }
        shakeEnabled = enabled;
        if (enabled) {
            // Zero marks the next sample as the first, so values from before the last disable are
            // never compared with new ones.
            lastSampleTime = 0L;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    /** Lets the next shake count at once. */
    public void resetShake() {
        lastShakeTime = 0L;
    }

    public void release() {
        setShakeEnabled(false);
        shakeListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastSampleTime;
        if (elapsed < SAMPLE_INTERVAL) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        boolean first = lastSampleTime == 0L;
        lastSampleTime = now;
        // Only the change of the summed axes counts, so equal and opposite changes on two axes
        // cancel out.
        float delta = Math.abs(x + y + z - lastX - lastY - lastZ);
        lastX = x;
        lastY = y;
        lastZ = z;
        // The rate is scaled per 10 s: a change of 50 over 100 ms gives 50 / 100 * 10000 = 5000, a
        // shake above the default 4000, while a change of 30 gives 3000 and is ignored.
        if (first || delta / elapsed * 10000 <= shakeThreshold || now - lastShakeTime < SHAKE_INTERVAL) {
            return;
        }
        lastShakeTime = now;
        // Held in a local so that onShakeTime and onShake go to the same listener.
        ShakeListener listener = shakeListener;
        if (listener != null) {
            listener.onShakeTime(now);
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
