/*
 * Shows a QR code that carries the current network time for a reader. The code is built from five
 * bytes of the current token, the time converted by HexUtils, and a UTC offset in seconds. An
 * interval started in onStart and disposed in onStop rebuilds the code each second from the stored
 * network time. A time zone picker lets the user change the offset: typing into zoneInput filters
 * the list of all time zone IDs, and picking one sets utcOffsetSeconds from that zone's raw
 * offset. A loading dialog's cancel button routes to onClick, which finishes the activity for the
 * cancel_layout id.
 */
package com.bluetooth.lock;

import app.local.TokenUtils;

import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import util.QrCodeUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import common.DateParser;

import app.bluetooth.advertise.HexUtils;
import app.local.Base64Codec;

import config.AppSettings;

public class QrcodeSetReaderTimeActivity extends BaseActivity
        implements View.OnClickListener {

    @BindView(R.id.img_qrcode_time)
    ImageView imgQrCodeTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sync_qrcode_time;
    }

    @Override
    public void initData() {

    }

    private LoadingDialog loadingDialog;

    private EditText zoneInput;
    private ListView zoneList;
    /**
     * zoneLabels and zoneIds are parallel lists: the label at index i belongs to the ID at index
     * i. The item click relies on this.
     */
    private List<String> zoneLabels;
    private List<String> zoneIds;

    String lastZoneLabel;

    /**
     * Replaced in initViews by the device zone's offset and in the item click by the chosen zone's
     * offset. Example: UTC+8 gives 28800000 ms / 1000 = 28800.
     */
    int utcOffsetSeconds = 8;

    private void filterTimeZones(String input) {
        // Empty input restores every zone. Labels and IDs both come from getAvailableIDs in the
        // same order, so they stay aligned.
        if (input.isEmpty()) {
            zoneLabels.clear();

            for (String timeZoneID : TimeZone.getAvailableIDs()) {
                TimeZone tz = TimeZone.getTimeZone(timeZoneID);
                lastZoneLabel = tz.getID() + " " + tz.getDisplayName();
                zoneLabels.add(lastZoneLabel);
            }
            zoneIds.clear();
            // zoneIds is replaced by a new list here, so the cleared list is discarded.
            zoneIds = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));
        } else {

            zoneIds.clear();
            zoneLabels.clear();
            for (String timeZoneID : TimeZone.getAvailableIDs()) {
                TimeZone tz = TimeZone.getTimeZone(timeZoneID);
                String zoneLabel = tz.getID() + " " + tz.getDisplayName();
                // Case-sensitive substring match on "ID displayName". For example, "Asia" keeps
                // every ID that starts with "Asia/".
                if (zoneLabel.contains(input)) {
                    zoneLabels.add(zoneLabel);
                    zoneIds.add(timeZoneID);
                }
            }
        }


        // A new adapter is built on every call instead of notifying the old one.
        timeZoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zoneLabels);
        zoneList.setAdapter(timeZoneAdapter);
    }

    private ArrayAdapter<String> timeZoneAdapter;
    @Override
    public void initViews() {
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this,getString(R.string.generate_dynamic_code));
        loadingDialog.cancelButton.setOnClickListener(this);

        zoneInput = findViewById(R.id.zone_input);
        zoneList = findViewById(R.id.zone_list);

        Calendar calendar = Calendar.getInstance();
        // ZONE_OFFSET is the raw offset in milliseconds and excludes daylight saving. Dividing by
        // 1000 gives seconds.
        utcOffsetSeconds = calendar.get(Calendar.ZONE_OFFSET) / 1000;
        Log.e("QrcodeSetReaderTimeActivity", "偏移量" + utcOffsetSeconds);
        String currentTimeZone = calendar.getTimeZone().getID() + " " + calendar.getTimeZone().getDisplayName();

        // Set before the TextWatcher below is added, so this text does not filter the list.
        zoneInput.setText(currentTimeZone);

        // 初始化时区列表
        zoneLabels = new ArrayList<>();
        // Filled in the same order as the labels built in the loop below.
        zoneIds = new ArrayList<>(Arrays.asList(TimeZone.getAvailableIDs()));



        for (String timeZoneID : TimeZone.getAvailableIDs()) {
            TimeZone tz = TimeZone.getTimeZone(timeZoneID);

            Log.e("QrcodeSetReaderTimeActivity", "ID: " + tz.getID() + ", DisplayName: " + tz.getDisplayName(true, TimeZone.SHORT) + " " + tz.getDisplayName()  + ", RawOffset: " + tz.getRawOffset());

            lastZoneLabel = tz.getID() + " " + tz.getDisplayName();
            zoneLabels.add(lastZoneLabel);

        }


        timeZoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zoneLabels);
        zoneList.setAdapter(timeZoneAdapter);

        zoneInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoneList.setVisibility(View.VISIBLE);
            }
        });

        zoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                filterTimeZones(input);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the user types, the filtered list shows; picking a zone hides it.
                zoneList.setVisibility(View.VISIBLE);
            }

        });

        // The position indexes both lists, which is valid only because filterTimeZones keeps them
        // in step.
        zoneList.setOnItemClickListener((parent, view, position, id) -> {
            String selectedZone = zoneLabels.get(position);
            String zoneId = zoneIds.get(position);
            Log.e("QrcodeSetReaderTimeActivity", "选择时区" + selectedZone + "---" + zoneId);
            // setText fires the watcher synchronously. The watcher refilters to labels containing
            // the chosen one and makes the list visible, so hiding the list must come after this
            // call.
            zoneInput.setText(selectedZone);
            zoneList.setVisibility(View.GONE);
            TimeZone selectedTimeZone = TimeZone.getTimeZone(zoneId);


            // The raw offset ignores daylight saving. Example: a zone with 19800000 ms yields
            // 19800 s.
            utcOffsetSeconds = selectedTimeZone.getRawOffset() / 1000;
            Log.e("QrcodeSetReaderTimeActivity", "选择时区-1-" + selectedTimeZone);
            Log.e("QrcodeSetReaderTimeActivity", "偏移量" + utcOffsetSeconds);
        });

    }




    private Bitmap createQrBitmap(String timeText) {
        try {
            if (!TextUtils.isEmpty(timeText)) {



                // The token's QR code data, decoded from hex, must hold at least 32 bytes for the copy
                // below. A shorter token throws, the exception is caught, and no image is shown.
                byte[] dynamicToken = Base64Codec.hexToBytes(TokenUtils.getCurrentToken().getTonkenQrcodeData());

                // bytes 27 to 31 of the token
                byte[] buffer = new byte[5];
                System.arraycopy(dynamicToken, 27, buffer, 0, 5);

                // Combines the five token bytes, the time text converted by
                // HexUtils.decimalToBytes, and the selected offset.
                byte[] total = BleUtil.setQrCodeWithCurrentTime(buffer, HexUtils.decimalToBytes(timeText), utcOffsetSeconds);

                // ISO-8859-1 keeps one character per byte, so the QR text holds the bytes
                // unchanged.
                String stringQr =   new String(total, StandardCharsets.ISO_8859_1);

                return QrCodeUtil.createBitmap(stringQr, 300, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }





    private void onTimerTick(Long aLong) {
        // aLong % 1 is 0 for every tick, so a code is rendered each second.
        if (aLong % 60 == 0 || aLong % 1 == 0) {

            Date networkTime = DateParser.parse(AppSettings.getNetworkTime());
            // A time that DateParser cannot parse gives a null code. createQrBitmap then returns
            // null and the image is cleared.
            String code = networkTime == null ? null : DateParser.format(networkTime);
            // Ticks already arrive on the main thread, where runOnUiThread runs the action
            // immediately.
            showQrCodeOnUi(code);
        }
    }

    private void showQrCode(String timeText) {

        Bitmap bitmap = createQrBitmap(timeText);
        imgQrCodeTime.setImageBitmap(bitmap);




    }



    Disposable timerDisposable;

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The first tick comes after 100 ms and then one every 1000 ms, observed on the main
            // thread.
            timerDisposable = Observable.interval(100L, 1000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTimerTick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Disposing stops the ticks; onStart makes a new subscription.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (imgQrCodeTime != null) {
            imgQrCodeTime.setImageBitmap(null);
        }
    }



    public void showQrCodeOnUi(String timeText) {
        try {
            runOnUiThread(() -> {
                showQrCode(timeText);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Only the cancel_layout id finishes the activity.
        if (v.getId() == R.id.cancel_layout) {
            finish();
        }

    }
}
