/*
 * Shows a card sign failure with the error text passed in the ERR_MSG extra. The screen closes
 * itself after 2 seconds, or when the dialog's close view is tapped.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class PunchCardFailActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    private TextView errorText;

    private Timer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_punch_card_fail;
    }

    @Override
    public void initData() {
        // 定时关闭
        timer = new Timer();
        // The task stops its own timer before finishing. onDestroy cancels it too, which covers
        // leaving before the 2 seconds are up.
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
        loadingDialog.show(this, getString(R.string.msg_card_sign_fail));
        loadingDialog.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        errorText = findViewById(R.id.error_msg);

        // An intent without ERR_MSG gives null, which the TextView shows as empty text.
        String err = getIntent().getStringExtra("ERR_MSG");
        errorText.setText(err);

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
