package com.bluetooth.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.local.AuthTokenDb;
import app.local.SharedPrefs;
import app.local.TokenUtils;
import config.AppSettings;
import config.Constants;
import devices.TokenData;
import start.Start;

/** The manifest's Application starts: native stand-in loaded, database usable, locale chosen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithNativeLibraryDatabaseAndLocale() {
        BluetoothAplication app = (BluetoothAplication) RuntimeEnvironment.getApplication();
        assertSame(app, BluetoothAplication.getInstance());

        // The native library answers: a card-read request frame "5B 14 62 00 ... xor B5".
        byte[] request = BleUtil.getRandomData((byte) 2, (byte) 0);
        assertEquals((byte) 0x5B, request[0]);
        assertEquals((byte) 0xB5, request[19]);
        assertEquals(request[18], BleUtil.xorChecksum(request, 18));
        // The placeholder key is refused and start goes on.
        assertFalse(BleUtil.registerSdk("YOUR_SDK_KEY"));

        // The database is open: a stored token is read back as the current one.
        Start.phone();
        TokenUtils.saveTokenList("1", BleUtil.getCurrentDateTimeString(), TokenData.bound(new TokenData("ABC", 0, 0).bytes()));
        assertEquals(1, AuthTokenDb.countAuthTokens());
        assertEquals("ABC", TokenUtils.getCurrentToken().getCorporateKey());

        // No language chosen and an English system: the default is saved and applied.
        assertEquals(Constants.DEFAULT_LANGUAGE, SharedPrefs.getString(Constants.LANGUAGE_KEY));
        assertEquals(Constants.DEFAULT_LANGUAGE, app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aNetworkTimeThatIsNoDateLeavesTheTimeTickRunning() throws Exception {
        BluetoothAplication.setNetworkTime("2026-01-02 03:04:05");
        BleReaderJobsTest.waitFor(() -> AppSettings.hasNetworkCode());
        BluetoothAplication.setNetworkTime("no date");
        Thread.sleep(2500);
        // The ticks passed it by and advance the next time handed over.
        BluetoothAplication.setNetworkTime("2026-02-03 04:05:06");
        BleReaderJobsTest.waitFor(() -> AppSettings.getNetworkTime().compareTo("2026-02-03 04:05:06") > 0);
        BluetoothAplication.setNetworkTime("");
    }

    @Test
    public void savedLanguageIsAppliedAtStart() {
        BluetoothAplication app = (BluetoothAplication) RuntimeEnvironment.getApplication();
        SharedPrefs.putString(Constants.LANGUAGE_KEY, "zh");
        app.onCreate();
        assertEquals("zh", app.getResources().getConfiguration().locale.getLanguage());
        assertNotNull(BluetoothAplication.getAppContext());
    }
}
