/*
 * Screen for cancelling a cloud authorisation. initView picks the token from the AuthCc/AuthEuc
 * extras, or the first one listed by listAuthTokensByMethod45 when either extra is missing, and
 * shows its cloud token. The confirm button checks the network, then runs the cancel call on
 * TaskExecutor behind a loading dialog. Worker results return through runOnUiThread. On success
 * the local record is dropped, a success dialog is shown and Bluetooth authorisation is refreshed;
 * otherwise an error dialog appears.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.TaskExecutor;
import app.local.TokenUtils;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import dialog.DialogUtil;

import common.NetworkUtil;

import token.TokenManager;

import java.util.List;

public class CancleCloudV3Activity extends ScreenLockBackActivity implements View.OnClickListener {

    String authCc;
    String authEuc;
    TextView infoLabelView;
    TextView tokenTextView;
    /**
     * Null when no token was found; the token view then stays empty.
     */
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
        // The loading dialog also serves as the screen header; its back button is routed to
        // onClick, and the dialog is dismissed in onDestroy.
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.title_cancel_cloud_auth));
        loadingDialog.backButton.setOnClickListener(this);
        try {
            authCc = getIntent().getStringExtra("AuthCc");
            authEuc = getIntent().getStringExtra("AuthEuc");
            if (TextUtils.isEmpty(authCc) || TextUtils.isEmpty(authEuc)) {
                List<AuthTokenInfo> authTokens = AuthTokenDb.listAuthTokensByMethod45();
                // An empty list makes get(0) throw; the catch below then leaves authInfo null.
                authInfo = authTokens.get(0);
            } else {
                authInfo = AuthTokenDb.findAuthTokenByKeys(authCc, authEuc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleView = this.findViewById(R.id.main_title);
        titleView.setText(getResources().getString(R.string.mailandphonecodeable));
        confirmButton = findViewById(R.id.modify_confirm);
        confirmButton.setText(getString(R.string.continuestr));
        confirmButton.setOnClickListener(this);
        infoLabelView = findViewById(R.id.text_phonecode_label);
        tokenTextView = findViewById(R.id.text_phonecode_token);

        infoLabelView.setVisibility(View.VISIBLE);
        tokenTextView.setVisibility(View.VISIBLE);

        if (authInfo != null) {
            //获取Token
            String cloudToken = TokenManager.getInstance().getCloudToken(authInfo);
            tokenTextView.setText(cloudToken);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ib_back) {
            finish();
        } else if (view.getId() == R.id.modify_confirm) {
            // Without a network the request is never started, and only an error dialog is shown.
            if (NetworkUtil.isNetworkAvailable(CancleCloudV3Activity.this)) {
                startCancelRequest();
            } else {
                postErrorMessage(getString(R.string.nonetworkmsg));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    //Execute cancellation
    private void cancelCloudToken() {
        try {
            if (TokenManager.getInstance().cancelToken(authInfo)) {
                // The local record is removed only if it is still stored. The corporate key is passed
                // first and the end-user key second, matching findAuthTokenByKeys(cc, euc).
                if (AuthTokenDb.hasTokenForKeys(authInfo.getCorporateKey(), authInfo.getEndUserKey())) {
                    TokenUtils.removeTokenRecord(authInfo);
                }
                // Dialogs must be shown on the UI thread, while this method runs on a TaskExecutor
                // thread.
                runOnUiThread(this::onCancelSuccess);
            } else {
                // The failure text comes from TokenManager's last error message.
                postErrorMessage(TokenManager.getInstance().getErrorMessage());
            }
        } catch (Exception e) {
            // E.g. no token was found: the error dialog replaces the loading dialog.
            e.printStackTrace();
            postErrorMessage(getString(R.string.cancel_fail));
        }
    }

    private void onCancelSuccess() {
        try {
            DialogUtil.showSuccess(this, R.id.modify_confirm, this.getResources().getString(R.string.phonecode_export_surc), resultCode -> finishWithResult(resultCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs right after the success dialog is shown, not after the user dismisses it.
        BluetoothAplication.getInstance().getBleService().refreshAuth();
    }

    private void showErrorDialog(String message) {
        try {
            DialogUtil.showMessage(this, R.id.modify_confirm, message, getResources().getString(R.string.confirmstr), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Confirmation
    private void startCancelRequest() {
        DialogUtil.showLoading(this, getString(R.string.submiting));
        // The network call stays off the UI thread, and its outcome comes back through
        // runOnUiThread.
        TaskExecutor.getInstance().execute(this::cancelCloudToken);
    }

    private void postErrorMessage(String message) {
        // Works from both the worker thread and onClick, because it always moves the dialog to the
        // UI thread.
        runOnUiThread(() -> showErrorDialog(message));
    }

    private void finishWithResult(int resultCode) {
        // The caller receives RESULT_FIRST_USER whatever resultCode the dialog reports.
        setResult(RESULT_FIRST_USER);
        this.finish();
    }

}
