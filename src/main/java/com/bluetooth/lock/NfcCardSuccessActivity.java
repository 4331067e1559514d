/*
 * Shows a card sign success message with the current token's card number in decimal. The screen
 * closes itself after 2 seconds, or when the dialog's close view is tapped.
 */
package com.bluetooth.lock;

import app.local.TokenUtils;

import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

public class NfcCardSuccessActivity extends BaseActivity{
    private LoadingDialog loadingDialog;

    private Timer timer;

    /**
     * Reads hex as base 16 with no size limit, so "1A" gives "26" and "FF" gives "255". Non-hex
     * text throws NumberFormatException.
     */
    public static String hexToDecimal(String hex) {
        BigInteger decimal = new BigInteger(hex, 16);
        return decimal.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nfc_card_success;
    }

    @Override
    public void initData() {
        // 定时关闭
        timer = new Timer();
        // Runs on the Timer's own thread. Cancelling inside the task stops the timer, and the
        // later cancel in onDestroy has no further effect.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(null != timer) {
                    timer.cancel();
                }
                finish();
            }
        }, 2 * 1000);
    }

    @Override
    public void initView() {
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.msg_card_sign_success));
        loadingDialog.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tx = findViewById(R.id.tv_card_id);
        // The token's card number is read only when the layout has tv_card_id.
        if (null != tx) {
            String eid = TokenUtils.getCurrentToken().getCardNumber();
            tx.setText(hexToDecimal(eid));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        if (null != timer)  {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
