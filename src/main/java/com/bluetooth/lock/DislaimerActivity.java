/*
 * Runs the disclaimer screen. On start it asks for runtime permissions, choosing the set by API
 * level. When the Bluetooth-related ones are granted, it initialises the adapter through the
 * shared connection manager and asks the user to turn Bluetooth on; otherwise it shows a toast. A
 * stored agreement flag decides whether the screen stays, and a checkbox gates the confirm button
 * that moves on to the loading screen.
 */
package com.bluetooth.lock;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.base.BaseActivity;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;

import config.AppConstants;
import config.Constants;

import common.ToastUtil;

import app.local.LogUtil;
import app.local.SharedPrefs;

import com.tbruyelle.rxpermissions3.RxPermissions;

public class DislaimerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private Button confirmButton;
    private CheckBox agreeCheckBox;
    private boolean agreed = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_disclaimer;
    }

    @Override
    public void initData() {

        // API 31 and up list the Bluetooth scan, connect and advertise permissions plus the media
        // ones. Older levels list location instead. A level denies the storage or media ones that
        // it no longer grants or does not know, so each branch hands on whether the permissions
        // that Bluetooth needs (its own, or location) are granted, to a handler that initialises
        // the adapter and asks to enable Bluetooth only when it is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The boolean RxPermissions emits is true only when every requested permission is
            // granted, so it is ignored here. granted() re-checks just the three Bluetooth
            // permissions, so a refused camera or storage permission does not stop Bluetooth
            // setup.
            new RxPermissions(this).request(Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO)
                    .subscribe(aBoolean -> onBluetoothPermissionResult(granted(Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)));
        } else {
            new RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(aBoolean -> onLegacyPermissionResult(granted(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)));
        }
        // When the stored flag is false the disclaimer is skipped
        agreed = SharedPrefs.getBoolean(Constants.AGREED_KEY, true);
        // The permission result may arrive only after this branch has run, since the request above
        // completes through its subscription rather than blocking here.
        if (!agreed) {
            openActivity(LoadingActivity.class);
            finish();
        } else {
            // Resets the selected address, the current device and the saved state (to 0) before
            // the disclaimer is shown.
            BleUtil.setCurrentAddress("");
            SharedPrefs.putInt(AppConstants.SAVED_STATE_KEY, 0);
            BleUtil.setCurrentDevice(null);

        }
    }

    /**
     * Returns true only if every named permission is granted, stopping at the first that is not.
     * Called with no names it returns true. It reads the current grant state, not the emitted
     * request result.
     */
    private boolean granted(String... permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used below level S with the location result. True initialises the adapter and then asks for
     * Bluetooth to be enabled, in that order; false only shows a toast and leaves Bluetooth
     * untouched.
     */
    private void onLegacyPermissionResult(Boolean aBoolean) {
        if (aBoolean) {
            BluetoothConnectManager.getInstance().initBluetoothAdapter(this);
            BluetoothConnectManager.getInstance().requestEnableBluetooth(this);
        } else {
            ToastUtil.show(this, getString(R.string.please_allow_ble));
        }
    }

    /**
     * Same handling for level S and up, fed by the Bluetooth-permission result, plus a debug log
     * of that result.
     */
    private void onBluetoothPermissionResult(Boolean aBoolean) {
        LogUtil.d("RxPermissions", "RxPermissions11: " + aBoolean);
        if (aBoolean) {
            BluetoothConnectManager.getInstance().initBluetoothAdapter(this);
            BluetoothConnectManager.getInstance().requestEnableBluetooth(this);
        } else {
            ToastUtil.show(this, getString(R.string.please_allow_ble));
        }
    }

    @Override
    public void initViews() {
        agreeCheckBox = findViewById(R.id.agree_cb);
        agreeCheckBox.setOnCheckedChangeListener(this);
        confirmButton = findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        confirmButton.setEnabled(isChecked);
        if (isChecked) {
            // CompoundButton.setChecked notifies listeners only when the value changes, and here
            // it already equals isChecked, so this does not re-enter the method.
            agreeCheckBox.setChecked(true);
            confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_button_enable));
            confirmButton.setTextColor(getResources().getColor(R.color.white));

        } else {
            agreeCheckBox.setChecked(false);
            confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_button_disable));
            confirmButton.setTextColor(getResources().getColor(R.color.gray_AA));

        }
    }

    @Override
    public void onClick(View v) {
        // Reached only while the button is enabled, which onCheckedChanged ties to the box being
        // checked. Finishing removes the disclaimer from the back stack.
        openActivity(LoadingActivity.class);
        finish();
    }
}
