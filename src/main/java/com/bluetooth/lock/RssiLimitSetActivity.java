/*
 * Edits the signal-strength limit used by the BLE service. The stored value, which defaults to
 * -78, is shown without its sign. Confirming parses the input and makes it negative. It then saves
 * the value to SharedPrefs under AppConstants.RSSI_LIMIT, pushes it to the service with
 * setMinRssi, and finishes with result 1. The back button returns RESULT_OK instead.
 */
package com.bluetooth.lock;

import app.local.SharedPrefs;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.customView.LoadingDialog;

import config.AppConstants;

public class RssiLimitSetActivity extends ScreenLockBackActivity implements View.OnClickListener {
    EditText rssiInput;
    TextView rssiText;
    Button confirmButton;
    private LoadingDialog titleBar;
    @Override
    public int getLayoutId() {
        return R.layout.activity_rssi_limit;
    }
    @Override
    public void initData() {
        super.initData();
    }
    @Override
    public void initViews() {
        titleBar = LoadingDialog.create();
        titleBar.show(this,getString(R.string.rssi_limit_title));
        titleBar.leftButton.setOnClickListener(this);
        rssiInput = findViewById(R.id.rssi_activityRssiInput);
        rssiText = findViewById(R.id.rssi);
        confirmButton = findViewById(R.id.auth_activityConfirmButton);
        confirmButton.setOnClickListener(this);

        // Math.abs drops the sign, so the default -78 is shown as "78".
        String rssiStr = Integer.toString(Math.abs(SharedPrefs.getIntDefault(AppConstants.RSSI_LIMIT, -78)));
        rssiInput.setText(rssiStr);
        rssiText.setText(rssiStr);
        /** 设置电话键盘输入*/
        rssiInput.setInputType(InputType.TYPE_CLASS_PHONE);
        rssiInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) rssiInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard so it opens over the focused field as soon as the screen
        // appears.
        inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        int val;
        int id = v.getId();
        switch (id) {
            case R.id.tvLeftTitle:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.auth_activityConfirmButton:
                String rssiStr = rssiInput.getText().toString();
                // An empty field, or one the phone keypad filled with no number, is ignored and the
                // screen stays open.
                if (rssiStr.length() > 0) {
                    try {
                        val = Integer.parseInt(rssiStr);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    // Positive input is flipped, so 85 is stored as -85; zero or an already
                    // negative entry is kept as typed.
                    if (val > 0)
                       val  = -val;
                    // Saved first so the limit persists, then applied to the running service.
                    SharedPrefs.putInt(AppConstants.RSSI_LIMIT, val);
                    BluetoothAplication.getInstance().getBleService().setMinRssi(val);

                    // Result code 1 marks a saved change, as distinct from the RESULT_OK that the
                    // back button returns.
                    setResult(1);
                    finish();
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleBar.dismiss();
    }
}
