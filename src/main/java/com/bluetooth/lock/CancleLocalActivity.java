/*
 * Screen for removing a local Bluetooth authorisation. initView picks the token from the
 * AuthCc/AuthEuc extras or takes the first selected token. It then suspends the BLE service and
 * turns auto swipe off for as long as the screen is open; onDestroy undoes both and refreshes
 * authorisation. Confirm opens a confirmation dialog. A yes sets the unbinding flag and asks
 * BluetoothConnectManager.uninitApp to uninitialise, with this activity as its AuthCallback.
 * onSuccess deletes the stored record and onFailure maps the error type to a message; both clear
 * the flag and show their dialog through the confirm button's queue.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.LogUtil;
import app.local.TokenUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import dialog.DialogUtil;

import config.AppSettings;

import listener.AuthCallback;

public class CancleLocalActivity extends ScreenLockBackActivity implements View.OnClickListener, AuthCallback {

    String authCc;
    String authEuc;
    AuthTokenInfo authInfo;
    TextView titleView;
    private Button confirmButton;
    private LoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancle_local;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.title_cancel_local_auth));
        loadingDialog.backButton.setOnClickListener(this);
        try {
            authCc = getIntent().getStringExtra("AuthCc");
            authEuc = getIntent().getStringExtra("AuthEuc");
            if (TextUtils.isEmpty(authCc) || TextUtils.isEmpty(authEuc)) {
                authInfo = AuthTokenDb.findFirstSelectedToken();
            } else {
                authInfo = AuthTokenDb.findAuthTokenByKeys(authCc, authEuc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Wrapped in try so that a null BLE service does not stop the screen from loading.
            BluetoothAplication.getInstance().getBleService().setSuspended(true);
            BluetoothAplication.getInstance().getBleService().setAutoSwipe(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleView = this.findViewById(R.id.main_title);
        titleView.setText(getResources().getString(R.string.deleteble));
        confirmButton = findViewById(R.id.modify_confirm);
        confirmButton.setText(getString(R.string.continuestr));
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_back) {
            finish();
        } else if (view.getId() == R.id.modify_confirm) {
            try {
                onConfirmClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the initView order: auto swipe goes back on, then the suspension is lifted.
        BluetoothAplication.getInstance().getBleService().setAutoSwipe(true);
        BluetoothAplication.getInstance().getBleService().setSuspended(false);
        BluetoothAplication.getInstance().getBleService().refreshAuth();
        loadingDialog.dismiss();
    }

    @Override
    public void onSuccess(int result) {
        try {
            // The logged keys are the intent extras, which are null when the token was chosen by
            // findFirstSelectedToken.
            LogUtil.log("selectUnInit", "success  AuthCc : " + authCc + " - AuthEuc : " + authEuc);
            // The record is deleted only if the database still holds it. A null authInfo throws
            // here and is caught, so the success dialog still follows.
            if (AuthTokenDb.hasTokenForKeys(authInfo.getCorporateKey(), authInfo.getEndUserKey())) {
                TokenUtils.removeTokenRecord(authInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared on both outcomes, so the flag set in startUnbind does not outlive the request.
        AppSettings.setUnbinding(false);
        showSuccessThenFinish(getResources().getString(R.string.phonecode_export_surc));
    }

    @Override
    public void onFailure(int result, int errorType) {
        AppSettings.setUnbinding(false);
        // Codes 3 and 7 share the auth_fail text. Any code not listed, such as 9, leaves the
        // message empty, and a dialog with that empty message is still shown.
        String message = "";
        if (1 == errorType) {//Verification code error
            message = getString(R.string.data_check_error);
        } else if (2 == errorType) {//Token expired
            message = getString(R.string.token_expired_error);
        } else if (3 == errorType) {
            message = getString(R.string.auth_fail);
        } else if (4 == errorType) {//Phone authorised. Please register using mail code
            message = getString(R.string.mobileauthorized_1);
        } else if (5 == errorType) {//Mobile Code is expired
            message = getString(R.string.mobilecode_expired);
        } else if (6 == errorType) {//SN is unavailable
            message = getString(R.string.sn_unavailable);
        } else if (7 == errorType) {
            message = getString(R.string.auth_fail);
        } else if (8 == errorType) {//The number of mobile registrations has reached the upper limit
            message = getString(R.string.upblimitreg);
        } else if (13 == errorType) {//Mobile hasn't been binded
            message = getString(R.string.nobindphone);
        }
        showMessageDialog(message, getResources().getString(R.string.confirmstr));
    }

    private void onConfirmClick() {
        if (confirmButton != null) {
            // Posting through the button's queue shows the dialog on the UI thread; before
            // initView has set the button, nothing is shown.
            confirmButton.post(this::showConfirmDialog);
        }
    }

    private void showConfirmDialog() {
        DialogUtil.showConfirm(this, R.id.modify_confirm, getString(R.string.cancleph_desc), confirmed -> startUnbind(confirmed));
    }

    private void startUnbind(boolean confirmed) {
        // A declined dialog leaves the flag and the token unchanged.
        if (confirmed) {
            AppSettings.setUnbinding(true);
            // this is passed twice: as the context for the submitting dialog and as the
            // AuthCallback that receives onSuccess or onFailure.
            BluetoothConnectManager.getInstance().uninitApp(BluetoothAplication.getInstance().getBleService(), this, getString(R.string.submiting), this);
        }
    }

    private void showMessageDialog(String message, String confirmText) {
        if (confirmButton != null) {
            // Posting to the button shows the dialog on the UI thread, whichever thread delivers
            // the callback.
            confirmButton.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showMessage(CancleLocalActivity.this, R.id.modify_confirm, message, confirmText, null);
                }
            });
        }
    }

    private void showSuccessThenFinish(final String message) {
        if (confirmButton != null) {
            confirmButton.post(() -> showSuccessDialog(message));
        }
    }

    private void showSuccessDialog(String message) {
        DialogUtil.showSuccess(this, R.id.modify_confirm, message, resultCode -> finishAfterSuccess(resultCode));
    }

    private void finishAfterSuccess(int resultCode) {
        // Authorisation is refreshed here and again in onDestroy after finish.
        BluetoothAplication.getInstance().getBleService().refreshAuth();
        setResult(RESULT_FIRST_USER);
        this.finish();
    }

}
