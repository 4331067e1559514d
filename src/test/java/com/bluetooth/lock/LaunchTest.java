package com.bluetooth.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
