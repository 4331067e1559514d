package com.bluetooth.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.DeviceTimeUtil;
import app.local.TokenUtils;
import start.Start;
import util.ActivityUtil;

/** The phone as BLE peripheral: the QR tab, the advertised punch and the calibration screens. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralJobsTest {

    @Test
    public void qrTabDrawsTheTokenCodeAndTheBleTabAdvertisesDefaultAgain() throws Exception {
        Start.authorizedBefore();
        ActivityUtil.setRefreshTime(3);
        Activity main = mainScreen();
        assertTrue(Start.showQrTab(main));
        assertEquals(2, BluetoothAplication.getInstance().getBleService().getWorkMode());
        assertEquals(2, advertised()[2]);
        String phoneTime = ((TextView) main.findViewById(R.id.tv_date_phone)).getText().toString();
        assertTrue(phoneTime, phoneTime.startsWith(main.getString(R.string.text_phone_time).split("%")[0]));
        assertTrue(((TextView) main.findViewById(R.id.tv_date_network)).getText().toString()
                .startsWith(main.getString(R.string.text_network_time)));

        // The QR text is the native frame of the phone's time code, keyed by the token's QR key.
        ImageView image = main.findViewById(R.id.img_show_QRcode);
        byte[] qr = qrBytes(image);
        byte[] plain = BleUtil.aes128Decrypt(qr.length - 5, Arrays.copyOfRange(qr, 3, qr.length - 2),
                Base64Codec.hexToBytes(TokenUtils.getCurrentToken().getRefreshToken()));
        byte[] shownCode = Base64Codec.decode(DeviceTimeUtil.formatCode(phoneTime.replaceAll("^[^0-9]*", "")));
        assertArrayEquals(Arrays.copyOf(shownCode, 5), Arrays.copyOf(plain, 5));

        // Redrawn on its 3 s interval, and on a tap.
        image.setImageBitmap(null);
        Thread.sleep(3200);
        Start.idle(100);
        assertNotNull(qrBitmap(image));
        image.setImageBitmap(null);
        image.performClick();
        Start.idle(100);
        assertNotNull(qrBitmap(image));

        main.findViewById(R.id.img_icon_ble).performClick();
        Start.idle(100);
        assertEquals(1, BluetoothAplication.getInstance().getBleService().getWorkMode());
        assertEquals(0, advertised()[2]);
    }

    @Test
    public void aDeactivatedOrOutdatedTokenShowsItsPromptAndNoQr() throws Exception {
        Start.authorizedBefore();
        AuthTokenInfo token = TokenUtils.getCurrentToken();
        token.setActive(true);
        AuthTokenDb.updateAuthToken(token);
        Activity main = mainScreen();
        assertTrue(Start.showQrTab(main));
        TextView prompt = main.findViewById(R.id.tv_token_deactivate_prompt);
        assertEquals(main.getString(R.string.token_deactivate_prompt), prompt.getText().toString());
        assertNull(qrBitmap(main.findViewById(R.id.img_show_QRcode)));

        token.setActive(false);
        token.setUserId("2020-01-01 00:00:00");
        token.setReaderType(7);
        AuthTokenDb.updateAuthToken(token);
        main.findViewById(R.id.img_show_QRcode).performClick();
        Start.idle(100);
        assertEquals(main.getString(R.string.token_upgrade_prompt), prompt.getText().toString());
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertNull(qrBitmap(main.findViewById(R.id.img_show_QRcode)));
    }

    /** From the launcher to the main screen, as the README start goes. */
    static Activity mainScreen() throws Exception {
        Activity disclaimer = Start.openLauncher();
        Start.answerPermissions(disclaimer);
        Start.agree(disclaimer);
        Activity loading = Start.follow(disclaimer, LoadingActivity.class, 0);
        return Start.follow(loading, TabFramgmentActivity.class, 5000);
    }

    /** The manufacturer data that the phone advertises now. */
    static byte[] advertised() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0xFFFF);
    }

    static Bitmap qrBitmap(ImageView image) {
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The bytes of the QR code the image shows (ISO-8859-1 text, one byte a character). */
    static byte[] qrBytes(ImageView image) throws Exception {
        Bitmap bitmap = qrBitmap(image);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "ISO-8859-1")).getText();
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
