/*
 * Shows a card sign success message with the code from BluetoothConnectManager.getBrCode. The
 * screen closes itself after 2 seconds, or when the dialog's close view is tapped.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;

import java.util.Timer;
import java.util.TimerTask;

public class PunchCardSuccessActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    private Timer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_punch_card_success;
    }

    @Override
    public void initData() {
        // 定时关闭
        timer = new Timer();
        // The timer fires once after 2000 ms; onDestroy cancels it as well, so an early exit
        // leaves no pending finish.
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

        TextView tx = findViewById(R.id.card_id);
        if (null != tx) {
            // getBrCode is read only when the BLE service exists. Without the service, the text
            // starts with an empty code, followed by a space and the msg_user_info_punch string.
            String eid = BluetoothAplication.getInstance().getBleService() == null ? "" : BluetoothConnectManager.getInstance().getBrCode();
            tx.setText(eid + " " + getString(R.string.msg_user_info_punch));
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
