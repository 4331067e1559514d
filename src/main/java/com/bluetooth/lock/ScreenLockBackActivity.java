/*
 * Base for screens that must close when the display turns off. A receiver for screen on, screen
 * off and user present is registered in onStart and unregistered in onStop, so it only listens
 * while the screen is visible. Of the three actions, only screen off acts: it sets RESULT_OK and
 * finishes. The other two are only logged.
 */
package com.bluetooth.lock;

import app.local.LogUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.base.BaseActivity;

/**
 * 添加锁屏回退退出前台Activity
 */
public abstract class ScreenLockBackActivity extends BaseActivity {

    /**
     * A single receiver instance is reused across every start and stop, so the same object is
     * registered and unregistered.
     */
    private final ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.log("onReceive-->","action " + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                LogUtil.log("解锁-->","开屏 on ScreenLockBackActivity");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                ScreenLockBackActivity.this.setResult(RESULT_OK);
                ScreenLockBackActivity.this.finish();
                LogUtil.log("解锁-->","锁屏 on ScreenLockBackActivity");
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                LogUtil.log("解锁-->","解锁 on ScreenLockBackActivity");
            }
        }
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        try {
            // Exceptions, such as unregistering a receiver that is not registered, are printed and
            // ignored.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty so subclasses calling super.initData get a no-op.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        registerScreenReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterScreenReceiver();
    }
}
