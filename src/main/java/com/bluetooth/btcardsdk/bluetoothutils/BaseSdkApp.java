/*
 * Loads the native btcardlib library once, when the class loads. Then, on app start, it stores the
 * application context and initialises DaoManager, AuthTokenDb, SharedPrefs and the BleUtil
 * registration, in that order.
 */
package com.bluetooth.btcardsdk.bluetoothutils;

import app.local.AuthTokenDb;
import app.local.SharedPrefs;

import android.app.Application;
import android.content.Context;

import db.DaoManager;

//基础-函数
public class BaseSdkApp extends Application{
    static {
        System.loadLibrary("btcardlib");
    }
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        DaoManager.init(appContext = getApplicationContext());
        AuthTokenDb.initDaos();
        SharedPrefs.context = appContext;
        BleUtil.registerSdk("YOUR_SDK_KEY");
    }
}
