/*
 * JobService that checks, on each scheduled run, whether the app should be brought back, and if so
 * restarts BLE advertising and the Bluetooth service monitor. onStartJob hands the job parameters
 * to a Handler. The Handler's callback finishes the job with a reschedule request before doing the
 * check. onStopJob drops pending messages and asks for no reschedule.
 */
package com.bluetooth.lock;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import app.bluetooth.advertise.BleManager;
import config.AppSettings;
import report.EventReporter;
import helper.AppStateUtil;
import helper.BluetoothServiceMonitor;

/**
 * 服务保活
 */
public class MyJobService extends JobService {

    private Handler handler;

    public MyJobService(){
        // The Handler binds to the looper of the thread that builds the service, and its callback
        // runs there.
        handler = new Handler(msg ->{
            jobFinished((JobParameters) msg.obj, true);
            boolean isScreenOn = ((PowerManager)getSystemService(Context.POWER_SERVICE)).isInteractive(); //判断屏幕是否锁屏
            // Restarts only when resident mode is on, the app is neither running nor in the
            // foreground, and the screen is off. If any one of these fails, the restart is
            // skipped.
            if(AppSettings.isResidentMode() && !AppStateUtil.isAppRunning(getApplicationContext()) &&
                    !AppStateUtil.isAppInForeground(getApplicationContext()) && !isScreenOn) {
                AppSettings.setRestartPending(true);
                BleManager.getInstance().init(BluetoothAplication.getAppContext());
                BleManager.getInstance().openGattServer();
                BleManager.getInstance().stopAdvertising();
                BleManager.getInstance().advertiseDefault();
                BluetoothServiceMonitor.getInstance().stop();
                BluetoothServiceMonitor.getInstance().start();
                EventReporter.report("MyJobService 检测App服务不存在，重新启动蓝牙服务 ，");
            }
            return true;
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Message msg = Message.obtain();
        msg.obj = params;

        handler.sendMessage(msg);
        // Returning true keeps the job open until the callback's jobFinished call.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        handler.removeCallbacksAndMessages(null);
        return false;
    }
}
