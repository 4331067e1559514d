/*
 * Lets the user pick an anti-passback time of 0 to 600 seconds with a seek bar and plus/minus
 * buttons, then stores it and pushes it to the BLE service as the minimum cooldown. The seek bar
 * listener is the one place that sets limit from the bar. The buttons move the bar through
 * showLimit, which sets its progress and so feeds the listener. After saving, the tip dialog's
 * callback returns result 1, which the parent settings menu also uses to close.
 */
package com.bluetooth.lock;

import app.local.SharedPrefs;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.customView.LoadingDialog;

import dialog.DialogUtil;

import config.AppConstants;

public class AntiPassbackActivity extends ScreenLockBackActivity {

    @BindView(R.id.btn_anti_pass_save)
    Button btnCommit;
    @BindView(R.id.sb_anti_pass)
    SeekBar sbAntiPass;
    @BindView(R.id.tv_anti_pass_value)
    TextView tvAntiPassValue;
    @BindView(R.id.tv_cur_limit)
    TextView tvCurLimit;

    /**
     * Seconds currently chosen, 0 meaning off; this is the value that gets saved.
     */
    int limit;
    private LoadingDialog loadingDialog;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.sb_anti_pass) {
                // Clamped to 0..600 seconds before it becomes limit.
                if (progress > 600) {
                    progress = 600;
                }
                if (progress < 0) {
                    progress = 0;
                }
                limit = progress;
                showLimit(limit, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_anti_passback;
    }

    @Override
    public void initData() {
        super.initData();
        // Stored time, 0 when never set; shown as the current limit and loaded into the bar.
        int antipassbackLimit = SharedPrefs.getIntDefault(AppConstants.KEY_ANTI_PASSBACK_TIME, 0);
        tvCurLimit.setText(formatLimit(antipassbackLimit));
        sbAntiPass.setOnSeekBarChangeListener(seekBarListener);
        // limit starts at 0 and picks up the stored value when showLimit moves the bar and the
        // listener fires.
        limit = 0;
        showLimit(antipassbackLimit, true);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.label_loading_setting));
    }

    @OnClick({R.id.btn_anti_pass_save, R.id.btn_back, R.id.btn_anti_pass_minus, R.id.btn_anti_pass_plus})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;
            // Minus steps one second down; when the bar is already at 0 it stays at 0.
            case R.id.btn_anti_pass_minus: {
                // limit 由进度条回调更新
                showLimit(sbAntiPass.getProgress() > 0 ? limit - 1 : 0, true);
            }
            break;
            case R.id.btn_anti_pass_plus: {
                // Plus passes limit+1 to the bar; the listener caps the resulting limit at 600.
                showLimit(limit + 1, true);
            }
            break;
            case R.id.btn_anti_pass_save: {
                try {
                    // Saves the preference, refreshes the current label, queues the tip and then
                    // updates the service cooldown; an exception in any step skips the remaining
                    // ones.
                    SharedPrefs.putInt(AppConstants.KEY_ANTI_PASSBACK_TIME, limit);
                    tvCurLimit.setText(formatLimit(limit));
                    postSuccessDialog(getString(R.string.label_anti_pass_set_success));
                    BluetoothAplication.getInstance().getBleService().setMinCooldown(limit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    /**
     * Formats seconds as minutes and seconds, e.g. 125 gives 2 minutes 5 seconds, 120 gives 2
     * minutes, 45 gives 45 seconds with no space, and 0 gives the off text; only when
     * refreshSeekBar is true does it also move the bar, which then updates limit through the
     * listener.
     */
    private void showLimit(int antipassbackSec, boolean refreshSeekBar) {
        String text = null;
        if (antipassbackSec == 0) {
            text = getResources().getString(R.string.anti_passback_close);
        } else {
            int minute = antipassbackSec / 60;
            int sec = antipassbackSec - minute * 60;
            if (minute == 0) {
                text = antipassbackSec + getResources().getString(R.string.label_second);
            } else {
                text = minute + " " + getResources().getString(R.string.label_minute);
                if (sec > 0) {
                    text += " " + sec + " " + getResources().getString(R.string.label_second);
                }
            }
        }
        tvAntiPassValue.setText(text);
        if (refreshSeekBar) {
            sbAntiPass.setProgress(antipassbackSec);
        }
    }

    private void postSuccessDialog(final String str) {
        // Posting on the button's queue shows the tip after the current click handling returns.
        btnCommit.post(new Runnable() {
            @Override
            public void run() {
                showSuccessDialog(str);
            }
        });
    }

    private void showSuccessDialog(final String str) {
        // Whatever index the tip passes back, finishWithLimit returns result 1.
        DialogUtil.showTip(this, R.id.tv_anti_pass_value, str, index -> finishWithLimit(index));
    }

    /**
     * Same formatting rules as showLimit, returned as text without touching any view.
     */
    private String formatLimit(int antipassbackSec) {
        String text = null;
        if (antipassbackSec == 0) {
            text = getResources().getString(R.string.anti_passback_close);
        } else {
            int minute = antipassbackSec / 60;
            int sec = antipassbackSec - minute * 60;
            if (minute == 0) {
                text = antipassbackSec + getResources().getString(R.string.label_second);
            } else {
                text = minute + " " + getResources().getString(R.string.label_minute);
                if (sec > 0) {
                    text += " " + sec + " " + getResources().getString(R.string.label_second);
                }
            }
        }
        return text;
    }

    /**
     * Result 1 tells AdvanceSettingActivity to close as well.
     */
    private void finishWithLimit(int index) {
        setResult(1);
        finish();
    }
}
