package device;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;

/**
 * Tells the user how a card read or a local (un)initialisation ended: a short beep and a short
 * vibration for success, an error tone and a longer vibration for failure. The screens show the
 * words. Silent while disabled (the "prompt" setting).
 */
public class CardManager {
    private final ToneGenerator toneGenerator;
    private final Vibrator vibrator;
    private boolean enabled = true;

    public CardManager(BluetoothLeService service) {
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void promptSuccess() {
        success();
    }

    public void promptFailure() {
        failure();
    }

    /** A read was asked for while no token is loaded. */
    public void promptUnauthorized() {
        failure();
    }

    /** Local authorisation or its cancel found no programmer in time. */
    public void onTimeout() {
        failure();
    }

    public void onInitSuccess() {
        success();
    }

    public void onInitFailed(int reason) {
        failure();
    }

    public void onUninitSuccess() {
        success();
    }

    public void onUninitFailed() {
        failure();
    }

    private void success() {
        if (enabled) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 150);
            vibrator.vibrate(100L);
        }
    }

    private void failure() {
        if (enabled) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, 300);
            vibrator.vibrate(400L);
        }
    }
}
