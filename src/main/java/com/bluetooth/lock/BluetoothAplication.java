/*
 * Prepares the process before any screen opens. It stores the static context and instance, starts
 * logging, and reports device and app details. It then applies the saved UI language, deriving and
 * storing one on first run. Finally it starts one java.util.Timer whose single background thread
 * runs both periodic tasks. The refresh task advances a stored network time each second, and
 * static setNetworkTime lets other code replace the value it advances. The cloud check lists
 * stored tokens and hands each to TaskExecutor, so per-token network calls do not hold the timer
 * thread.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.LogUtil;
import app.local.SharedPrefs;
import app.local.TaskExecutor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bluetooth.btcardsdk.bluetoothutils.BaseSdkApp;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import util.ActivityUtil;
import helper.AppStateUtil;
import report.DeviceInfoReporter;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import common.DateParser;
import common.Logger;
import common.NetworkUtil;

import token.TokenManager;

import config.AppSettings;
import config.Constants;

import report.EventReporter;

public class BluetoothAplication extends BaseSdkApp {
    /**
     * Set in onCreate, so getAppContext returns null before that.
     */
    private static Context appContext;
    /**
     * Null until setBleService is called; the activities in this package read it through
     * getInstance().getBleService().
     */
    private BluetoothLeService bleService;
    private static BluetoothAplication instance;
    private static Timer timer;
    /**
     * Held statically so setNetworkTime can reach the running task; it stays null until
     * startTokenRefresh runs.
     */
    private static TokenRefreshTask refreshTask;
    private static CloudTokenCheckTask cloudCheckTask;

    static {
        // Runs when the class is initialised, so the native library is loaded before onCreate.
        System.loadLibrary("btcardlib");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        instance = BluetoothAplication.this;

        Logger.getInstance().init(appContext);
        EventReporter.register(new DeviceInfoReporter());
        EventReporter.report("手机厂商：" + AppStateUtil.getManufacturer());
        EventReporter.report("手机型号：" + AppStateUtil.getModel());
        EventReporter.report("Android系统版本号：" + AppStateUtil.getOsVersion());
        EventReporter.report("APP版本信息: " + NetworkUtil.getAppVersion(appContext));

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // When no language is stored, the system locale's language is used if it ends in "zh", and
        // Constants.DEFAULT_LANGUAGE otherwise. The choice is saved, so later starts take the
        // stored value.
        String languageSet = ActivityUtil.getLanguageSetting();
        Resources resources = this.getResources();
        if (languageSet.equals("")) {
            String language = getResources().getConfiguration().locale.getLanguage();

            if (!language.endsWith("zh")) {
                language = Constants.DEFAULT_LANGUAGE;
            }
            SharedPrefs.putString(Constants.LANGUAGE_KEY, language);
            languageSet = language;
        }
        Configuration config = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Underscores become hyphens, so a stored value such as "zh_CN" parses as the tag "zh-CN";
        // updateConfiguration then applies the locale to this application's resources.
        Locale locale = Locale.forLanguageTag(languageSet.replace('_', '-'));
        config.locale = locale;
        resources.updateConfiguration(config, displayMetrics);

        // Must exist before the two schedule calls below. Both tasks share this timer's one
        // thread, so a tick that waits on the time server delays the other task.
        timer = new Timer();
        startTokenRefresh();
        scheduleCloudCheck();
    }

    private void startTokenRefresh() {
        refreshTask = new TokenRefreshTask();
        // The first tick runs one second after start. Timer.schedule is fixed-delay, so a late
        // tick pushes later ones back instead of being made up.
        timer.schedule(refreshTask, 1000, 1000);
    }

    /**
     * The token is handled as a date string. Each tick parses it, adds 1000 ms, formats it back
     * and saves it, so with a 1 s period the stored value keeps pace with elapsed time. Until a
     * time server has answered, each tick (the first one second after the start) asks it instead.
     */
    class TokenRefreshTask extends TimerTask {
        private String token;
        /**
         * Set once the time server has answered; from then on, ticks only advance the held token.
         */
        private boolean timeArrived;

        public TokenRefreshTask() {
            // Seeded from the stored value, so advancing continues from the last saved time after
            // a restart.
            this.token = AppSettings.getNetworkTime();
        }

        /**
         * Also reached from run through setNetworkTime, which places the server's answer here.
         */
        public synchronized void setToken(String authToken) {
            token = authToken;
        }

        @Override
        public void run() {
            // With time sync on and a network, the time server's answer (this thread waits for it)
            // is handed on as it is: to the held token and to the store; later ticks advance it.
            // While refresh is disabled or the token is empty or no date, ticks do nothing else, but
            // the held token is kept and advancing resumes once refresh is enabled. Advancing holds
            // the task's lock, so a token that setToken hands over meanwhile is not overwritten.
            String networkTime = !timeArrived && AppSettings.isRefreshEnabled() && NetworkUtil.isNetworkAvailable(appContext)
                    ? NetworkUtil.getServerTime(AppSettings.getTimeServer()) : null;
            if (networkTime != null) {
                timeArrived = true;
                setNetworkTime(networkTime);
                AppSettings.saveNetworkTime(networkTime);
            } else if (AppSettings.isRefreshEnabled() && !TextUtils.isEmpty(token)) {
                synchronized (this) {
                    Date dt = DateParser.parse(token);
                    if (dt == null) return;
                    // A token that parses to 10:00:00 becomes 10:00:01 and is saved; DateParser
                    // decides the text format on both sides.
                    Date newDt = new Date(dt.getTime() + 1000);
                    token = DateParser.format(newDt);

                    AppSettings.saveNetworkTime(token);
                }
            }
        }
    }

    /**
     * Does nothing before startTokenRefresh has created the task.
     */
    public static void setNetworkTime(String networkTime) {
        if (null != refreshTask) {
            refreshTask.setToken(networkTime);
        }
    }

    private void scheduleCloudCheck() {
        cloudCheckTask = new CloudTokenCheckTask();
        // The first check runs 10 s after start, then every 43,200,000 ms.
        timer.schedule(cloudCheckTask, 10 * 1000, 12 * 60 * 60 * 1000);///  12 hours check once   12*60*60*1000

    }

    class CloudTokenCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                List<AuthTokenInfo> authTokens = AuthTokenDb.listAuthTokensMethod5();
                // A null or empty list ends this run; the next one comes a full period later.
                if (null == authTokens || authTokens.size() <= 0) {
                    return;
                }
                LogUtil.log("CheckCloudTokenStatus", "CheckCloudTokenStatus size: " + authTokens.size());
                int size = authTokens.size();
                for (int i = 0; i < size; i++) {
                    AuthTokenInfo authTokenInfo = authTokens.get(i);
                    // Each token is checked on TaskExecutor, so the timer thread only lists and
                    // dispatches.
                    checkCloudTokenAsync(authTokenInfo);
                }
            } catch (Exception e) {
                // Catching here matters, because an exception escaping a TimerTask ends the
                // Timer's thread and with it both scheduled tasks.
                e.printStackTrace();
            }
        }
    }

    public void checkCloudTokenAsync(AuthTokenInfo tokenInfo) {
        TaskExecutor.getInstance().execute(() -> checkCloudToken(tokenInfo));
    }

    /**
     * Runs on an executor thread. The server's reply is only logged and nothing is stored;
     * failures are printed rather than passed on.
     */
    private void checkCloudToken(AuthTokenInfo tokenInfo) {
        try {
            LogUtil.log("CheckCloudTokenStatus", "httpResult: " + TokenManager.getInstance().checkToken(tokenInfo, NetworkUtil.getAppVersion(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public BluetoothLeService getBleService() {
        return bleService;
    }

    public void setBleService(BluetoothLeService bleService) {
        this.bleService = bleService;
    }

    /**
     * Set in onCreate and null before it.
     */
    public static BluetoothAplication getInstance() {
        return instance;
    }

}
