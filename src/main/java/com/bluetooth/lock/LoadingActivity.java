/*
 * Splash screen that prepares stored data before the main screen opens. initData reads the
 * first-launch flag and makes sure a demo token exists in test mode. It then rewrites the access
 * keys of tokens still marked method "3", marks them "4", and clears the first-launch flags.
 * Finally it schedules TabFramgmentActivity to open after 2 seconds. onDestroy cancels the timer,
 * so leaving the splash early stops the scheduled start.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.SharedPrefs;
import app.local.TokenUtils;
import config.AppSettings;
import config.Constants;
import util.ActivityUtil;

import com.base.BaseFragmentActivity;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseFragmentActivity {
    private Timer timer;

    private boolean firstLaunch = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    public void initPresenter() {
        setPresenter(ActivityUtil.getPresenterClass());
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Defaults to true when the key has never been written, so a fresh install counts as a
        // first launch.
        firstLaunch =  SharedPrefs.getBoolean(Constants.firstLaunchKey, true);
        // In demo mode a demo token is saved whenever no current token exists.
        if (AppSettings.isTestMode() && null == TokenUtils.getCurrentToken()) {
            TokenUtils.createTestToken();
        }

        // 重新处理类型为 "3" 的 authToken，并标记为 "4"
        List<AuthTokenInfo> authTokens = AuthTokenDb.listAuthTokensMethod3();
        if (null != authTokens && authTokens.size() > 0) {
            // Each token has its own try, so a failing token keeps authMethod "3" (and is tried
            // again on the next launch) without stopping the rest. Tokens already rewritten keep
            // authMethod "4", and later launches skip them.
            for (int i = 0; i < authTokens.size(); i++) {
                try {
                    AuthTokenInfo ti = authTokens.get(i);
                    if ("3".equals(ti.getAuthMethod())) {
                        // The key is base64-decoded, passed through encryptTokenInfo,
                        // base64-encoded again and given to decryptNfcToken. The result replaces
                        // the stored access key.
                        String base64 = ti.getAccessKey();
                        byte[] newToken = BleUtil.encryptTokenInfo(Base64Codec.decodeBase64(base64));
                        String s = Base64Codec.encodeBase64(newToken);
                        String key = BleUtil.decryptNfcToken(s);
                        ti.setAccessKey(key);
                        // The method changes only after the new key is computed, and
                        // updateAuthToken runs last, so an exception during conversion leaves the
                        // stored row as it was.
                        ti.setAuthMethod("4");
                        AuthTokenDb.updateAuthToken(ti);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clears both the app setting and the saved preference, so the next launch reads false.
        if(firstLaunch){
            AppSettings.setFirstRun(false);
            SharedPrefs.putBoolean(Constants.firstLaunchKey,false);
        }
        AppSettings.setLoadingDone(false);

        // 2 秒后打开 TabFramgmentActivity
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivityByClass(TabFramgmentActivity.class);
                finish();
            }
        }, 2000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != timer)  {
            timer.cancel();
        }

    }

}
