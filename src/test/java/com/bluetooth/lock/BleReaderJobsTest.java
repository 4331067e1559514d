package com.bluetooth.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devices.CardReader;
import start.Start;

/** The BLE reader jobs of the main tab, against the card reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleReaderJobsTest {

    private Activity main;

    private Activity startApp() throws Exception {
        Activity disclaimer = Start.openLauncher();
        Start.answerPermissions(disclaimer);
        Start.agree(disclaimer);
        Activity loading = Start.follow(disclaimer, LoadingActivity.class, 0);
        main = Start.follow(loading, TabFramgmentActivity.class, 5000);
        return main;
    }

    /** Waits (idling the main looper) until main starts an activity of cls. */
    private Intent awaitScreen(Class<?> cls, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(main.getApplication()).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return intent;
            }
            if (intent != null) System.out.println("started: " + intent);
            Thread.sleep(50);
            Start.idle(50);
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    @Test
    public void automaticSwipeOpensAtAMatchingReader() throws Exception {
        Start.authorizedBefore();
        CardReader reader = Start.readerInRange("BR#0101", "K01", 7);
        startApp();
        awaitScreen(PunchCardSuccessActivity.class, 8000);
        assertEquals(1, reader.cardsRead.size());
    }
}
