/*
 * Shows an about screen listing device and app versions plus details of the current auth token,
 * and hides two tap gestures in that list. initData picks the log folders, and initViews builds
 * nine title/value slots and drops the unused ones. onItemClick routes taps on the first two rows
 * into one shared ten-slot tap timer. Ten quick taps on the first row trim and zip the log folder
 * and hand it to a mail chooser; ten on the second row flip demo mode, refresh tokens and the BLE
 * service, and reopen the tab screen.
 */
package com.bluetooth.lock;

import app.local.LogUtil;
import app.local.SharedPrefs;
import app.local.TokenUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import adapter.InfoAdapter;
import model.InfoItem;

import helper.AppStateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import common.DateParser;
import common.NetworkUtil;
import common.ToastUtil;

import config.AppConstants;
import config.AppSettings;
import config.Constants;

import report.EventReporter;

public class AboutActivity extends ScreenLockBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private InfoAdapter adapter;
    private List<InfoItem> items;
    /**
     * Nine parallel slots: a slot whose title stays null is left out of the list, so titles and
     * values must keep the same index.
     */
    private String[] titles = new String[9];
    private String[] values = new String[9];
    private LoadingDialog loadingDialog;
    AuthTokenInfo authTokenInfo;
    /**
     * Folder whose files are trimmed and zipped for the log mail; sendLogPath is the folder the
     * zip is written to.
     */
    String logDir = "";
    String sendLogPath = "";//保存ZIP文件的路径

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initData() {
        super.initData();
        int sdkVersion = Build.VERSION.SDK_INT;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        try {
            // From Android 11 both paths sit under the external cache dir, with logs in its Logs
            // subfolder; below that one folder under Constants.ROOT_PATH is both the log source
            // and the zip target.
            if (sdkVersion>=30){  // Android 11及以上
                sendLogPath = getExternalCacheDir().getCanonicalPath();
                logDir = getExternalCacheDir().getCanonicalPath() + "/Logs/";
            }else {
                sendLogPath = logDir = Constants.ROOT_PATH + "/BTCardLog/";
            }
            Log.e("AboutActivity","sendLogPath :"+sendLogPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        // Only the first five rows have fixed titles; slots 5 to 8 get titles below only when the
        // token supports them.
        titles = new String[]{
                getResources().getString(R.string.label_phone_version),
                getResources().getString(R.string.label_version),
                getResources().getString(R.string.label_auth_tags_count),
                getResources().getString(R.string.label_card_password),
                getResources().getString(R.string.label_retry_count),
                null,
                null,
                null,
                null
        };
        listView = findViewById(R.id.lv_history);
        listView.setOnItemClickListener(this);
        values[0] = Build.VERSION.RELEASE;
        values[1] = "V " + NetworkUtil.getAppVersion(this);

        values[2] = "" + SharedPrefs.getInt(AppConstants.KEY_AUTH_TAG_COUNT);
        values[3] = getString(AppSettings.isCardReaderMode() ? R.string.lock_auth_mode_gate : R.string.lock_auth_mode_normal);
        authTokenInfo = TokenUtils.getCurrentToken();
        // In test mode the app version row title gets a (Demo) suffix.
        if (AppSettings.isTestMode()) {
            titles[1] += "(Demo)";
        }
        // Without a current token only rows 0 to 4 appear, and the retry row keeps a null value.
        if (authTokenInfo != null) {
            values[4] = authTokenInfo.getRetryCount() + "";
            titles[5] = getResources().getString(R.string.label_auth_gate);
            values[5] = authTokenInfo.getCardNumber();
            // The expiry row appears only when getDeleted and getStored are both true and the date
            // parses and passes BleUtil.isNotExpired. Any exception just leaves the row out.
            try {
                if (authTokenInfo.getDeleted() && authTokenInfo.getStored()) {
                    LogUtil.d("AboutActivity", "getReaderSettingTime : " + authTokenInfo.getRegion());
                    Date validDate = DateParser.parse(authTokenInfo.getRegion());
                    if (validDate != null && BleUtil.isNotExpired(authTokenInfo.getDeleted(), validDate)) {
                        titles[6] = getResources().getString(R.string.label_auth_gate_expires);
                        values[6] = BleUtil.formatRemainingTime(this, R.string.format_auth_token_expires, true, validDate) + "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rows 7 and 8 each depend on their own flag, so either can appear without the other.
            if (authTokenInfo.getHasTokenStartTimeUnlimited()) {
                titles[7] = getResources().getString(R.string.label_company);
                values[7] = authTokenInfo.getTokenStartTime();
            }
            if (authTokenInfo.getHasTokenEndTimeUnlimited()) {
                titles[8] = getResources().getString(R.string.label_department);
                values[8] = authTokenInfo.getTokenEndTime();
            }
        }
        // Filtering on title means list positions follow the shown rows; positions 0 and 1 are
        // always the phone and app version rows because their titles are never null, which
        // onItemClick relies on.
        items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            InfoItem item = new InfoItem();
            item.title = titles[i];
            item.value = values[i];
            if (item.title != null) {
                items.add(item);
            }
        }
        adapter = new InfoAdapter(items, this, R.layout.listitem_menu);
        listView.setAdapter(adapter);

        // The dialog stays up until onDestroy dismisses it; its back view is wired to onClick,
        // which finishes the activity.
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.label_loading));
        loadingDialog.backView.setOnClickListener(this);
    }



    /**
     * 按鈕监听事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The only listener registered here is the loading dialog's back view, so any click on it
        // closes the screen.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both rows feed the same clickTimes and clickCount, so taps alternating between them
        // count toward one streak.
        if (position == 1) {
            onSecretTap();
        }else if (position == 0){
            // Same tap timer as onSecretTap: shift the window left and record this tap at the last
            // index.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // Tap k of a streak compares the streak's first tap, now at index 10-k, with now minus
            // k*500 ms; e.g. on the third tap the first must be at most 1500 ms old, else the
            // streak restarts from 1.
            if (clickTimes[clickTimes.length - clickCount] < SystemClock.uptimeMillis() - clickCount * 500) {
                clickCount = 1;
                clickTimes = new long[clickWindowSize];
                return;
            }
            // Taps 6 to 9 of a streak show a count toast.
            if (clickCount > 5 && clickCount < clickWindowSize) {
                ToastUtil.show(AboutActivity.this, String.format(getString(R.string.label_demo_mode_click), clickCount));
            }
            clickCount++;
            // clickTimes[0] is non-zero only after ten taps since the last reset, so this fires on
            // the tenth tap when it lands within 5000 ms of the first.
            if (clickTimes[0] >= SystemClock.uptimeMillis() - 5000) {
                ToastUtil.cancel();
                clickCount = 1;
                clickTimes = new long[clickWindowSize];
                // 发送调试日志zip文件
                int i=0;
                // Keeps the first three files in listing order and deletes the rest before
                // zipping.
                for (File file : AppStateUtil.listFiles(logDir)) {
                    i++;
                    if (i>3) file.delete(); // 只保留前三个文件
                }
                // Mail is offered from finally, so the chooser still opens when zipping throws.
                try {
                    AppStateUtil.zip(logDir,sendLogPath + File.separator + "BTCardLog.zip");
                }catch (IOException e){
                    e.printStackTrace();
                }finally {
                    // 发送邮箱
                    sendLogByMail();
                }
                return;
            }
        }
    }
    // 发送邮件
    private void sendLogByMail(){
        // Builds an ACTION_SEND with the zip as a file stream plus a fixed recipient and subject,
        // and lets the user pick the mail app through a chooser.
        Intent intent=new Intent(Intent.ACTION_SEND);
        File sendLogFile = new File(sendLogPath,"BTCardLog.zip");
        intent.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@company.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT,"BTCard Log");
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sendLogFile));
        startActivity(Intent.createChooser(intent, "Mail Chooser"));
    }

    /**
     * Tap state shared by both gestures: the last ten tap times with the oldest at index 0, and
     * clickCount as the number of the next tap in the current streak.
     */
    int clickWindowSize = 10;
    long[] clickTimes = new long[clickWindowSize];
    int clickCount = 1;

    /**
     * 连续点击切换Demo模式
     */
    private void onSecretTap() {
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[clickTimes.length - clickCount] < SystemClock.uptimeMillis() - clickCount * 500) {
            clickCount = 1;
            clickTimes = new long[clickWindowSize];
            return;
        }
        if (clickCount > 5 && clickCount < clickWindowSize) {
            ToastUtil.show(AboutActivity.this, String.format(getString(R.string.label_demo_mode_click), clickCount));
        }
        clickCount++;
        // Ten taps within 5000 ms toggle demo mode; the tap state is reset first so a later streak
        // starts again from tap 1.
        if (clickTimes[0] >= SystemClock.uptimeMillis() - 5000) {
            //切换Demo模式
            ToastUtil.cancel();
            clickCount = 1;
            clickTimes = new long[clickWindowSize];
            if (AppSettings.isTestMode()) {
                AppSettings.setTestMode(false);
                ToastUtil.show(AboutActivity.this, getString(R.string.label_mode_demo_stop));
                EventReporter.report("切换成正式版本模式");
            } else {
                AppSettings.setTestMode(true);
                ToastUtil.show(AboutActivity.this, getString(R.string.label_mode_demo_start));
                EventReporter.report("切换成demo版本模式");
            }
            // Tokens are refreshed after the mode flips, and in demo mode a test token is created
            // if none exists, before the BLE service re-reads auth and restarts scanning.
            TokenUtils.refresh();
            if (AppSettings.isTestMode() && TokenUtils.getCurrentToken() == null) {
                TokenUtils.createTestToken();
            }
            // BLE service failures are only logged; the screen still switches.
            try {
                BluetoothAplication.getInstance().getBleService().refreshAuth();
                BluetoothAplication.getInstance().getBleService().startScanning();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Opens the tab screen, then closes this one.
            openActivity(TabFramgmentActivity.class);
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
