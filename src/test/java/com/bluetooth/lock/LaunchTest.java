package com.bluetooth.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import start.Start;

/** The launch path of the README's start: disclaimer, splash, main screen with the BLE tab. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherLeadsThroughDisclaimerAndSplashToTheBleTab() throws Exception {
        Activity disclaimer = Start.openLauncher();
        assertTrue(disclaimer instanceof DislaimerActivity);
        Start.answerPermissions(disclaimer);
        assertFalse(disclaimer.findViewById(R.id.confirm_btn).isEnabled());
        Start.agree(disclaimer);
        assertTrue(disclaimer.isFinishing());

        Activity loading = Start.follow(disclaimer, LoadingActivity.class, 0);
        Activity main = Start.follow(loading, TabFramgmentActivity.class, 5000);
        TextView prompt = main.findViewById(R.id.text_dsc1);
        assertTrue(prompt.isShown());
        // No authorization yet: the BLE tab asks for one once the service is bound.
        assertEquals(main.getString(R.string.tip_please_authorize), prompt.getText().toString());

        // The disclaimer was agreed to once: the next start goes straight on to the splash.
        Activity again = Start.openLauncher();
        assertTrue(again.isFinishing());
        Start.awaitStart(again, LoadingActivity.class, 0);
    }

    @Test
    public void bluetoothPermissionsAloneStartBluetoothWhereStorageIsDenied() throws Exception {
        Activity disclaimer = Start.openLauncher();
        // The platform denies the storage permissions that it no longer grants; the user allows the rest.
        ShadowActivity.PermissionsRequest request = shadowOf(disclaimer).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = request.requestedPermissions[i].endsWith("_EXTERNAL_STORAGE") ? PackageManager.PERMISSION_DENIED
                    : PackageManager.PERMISSION_GRANTED;
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        disclaimer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Start.idle(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(disclaimer).getNextStartedActivity().getAction());
    }
}
