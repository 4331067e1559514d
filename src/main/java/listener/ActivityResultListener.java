package listener;

import android.content.Intent;

/**
 * The main screen hands its activity results on to the BLE tab.
 */
public interface ActivityResultListener {
    void onResult(int requestCode, int resultCode, Intent data);
}
