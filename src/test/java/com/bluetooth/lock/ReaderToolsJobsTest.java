package com.bluetooth.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import app.local.AuthTokenDb;
import config.AppSettings;
import app.local.TokenUtils;
import devices.CardReader;
import start.Start;

/** The reader tools of Settings > Reader settings, against the card reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsJobsTest {

    private CardReader reader;

    /** Start's phone (setting password "12345") and reader, the README start, then Settings > Reader settings. */
    private Activity readerTools(byte firmware) throws Exception {
        Start.authorizedBefore();
        AuthTokenInfo token = TokenUtils.getCurrentToken();
        token.setPosition("12345");
        AuthTokenDb.updateAuthToken(token);
        reader = Start.readerInRange("BR#0101", "K01", 7);
        reader.firmware = firmware;
        reader.options = 6;
        Activity set = Start.openSettings(PeripheralJobsTest.mainScreen());
        set.findViewById(R.id.liner_ReaderSetting).performClick();
        Start.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("12345");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Start.follow(set, SetReadersActivity.class, 0);
    }

    /** Reader settings > parameters: the list, then a tap on the reader it lists. */
    private Activity pickReader(byte firmware, Class<? extends Activity> next) throws Exception {
        Activity list = open(readerTools(firmware), R.id.show_manual, getFirmInfoListActivity.class);
        ListView rows = list.findViewById(R.id.lv_reader);
        await(() -> rows.getAdapter().getCount() > 0, 5000);
        shadowOf(rows).performItemClick(0);
        return Start.follow(list, next, 0);
    }

    private static Activity open(Activity from, int row, Class<? extends Activity> next) throws Exception {
        from.findViewById(row).performClick();
        return Start.follow(from, next, 0);
    }

    private static void await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            Start.idle(50);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void readSettingsFillTheFormFromTheReadersAnswer() throws Exception {
        AppSettings.setActivateUtc(true);
        BluetoothAplication.setRefreshToken("2026-05-04 03:02:01");
        Activity form = pickReader((byte) 32, GetFirmwareInfoActivity.class);
        String ok = form.getString(R.string.obtain_read_card_equipment_parameter_success);
        await(() -> dialogText().equals(ok), 8000);
        assertEquals("0101", text(form, R.id.et_dk_sz_reader_name));
        assertEquals("K01", text(form, R.id.tv_dk_sz_custom_code));
        assertEquals("7", text(form, R.id.et_dk_sz_end_user_code));
        assertEquals("3.2", text(form, R.id.tv_dk_sz_firm_ver));
        assertEquals("2.5", text(form, R.id.tv_dk_sz_rssilimit_value));
        assertTrue(((CheckBox) form.findViewById(R.id.ckb_dk_sz_showtogo)).isChecked());
        assertTrue(text(form, R.id.tv_dk_sz_reader_time).startsWith("20"));
        assertTrue(text(form, R.id.tv_dk_sz_date_time).startsWith("2026-05-04 03:0"));
        for (int i = 0; i < 5; i++) {
            form.findViewById(R.id.btn_svae_edit).performClick();
            Start.idle(0);
        }
        assertEquals(View.VISIBLE, form.findViewById(R.id.lyt_dk_sz_demo_original_token).getVisibility());
    }
}
