/*
 * Adds a cloud authorization token from a scanned code. The scan button checks camera permission
 * and starts the scan kit scanner. onActivityResult hands the scanned text to the TokenManager
 * singleton, whose three modes decide which of the three input fields are shown. If all modes are
 * 0, verification starts at once; otherwise submitForm first compares the entered values with
 * those held by the parsed scan. startVerification stops at 10 or more stored tokens or when there
 * is no network, then verifies on a TaskExecutor thread and shows success or the manager's error
 * message on the UI thread.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.LogUtil;
import app.local.TaskExecutor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.customView.LoadingDialog;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import dialog.DialogUtil;

import util.InputValidator;
import common.NetworkUtil;

import token.TokenManager;

/**
 * 云锁添加界面
 */
public class AuthCloudV3Activity extends ScreenLockBackActivity implements View.OnClickListener {

    /**
     * Frames the screen: initView shows it with the page title, and its closeButton is handled in
     * onClick.
     */
    private LoadingDialog loadingDialog;
    Button btnScan;
    Button btnSubmit;
    TextView tvLabelFirst;
    EditText etFirstInput;
    TextView tvLabelCode;
    EditText etSecondInput;
    TextView tvLabelPin;
    EditText etThirdInput;
    /**
     * Passed to ScanUtil.startScan and matched in onActivityResult, so both must use the same
     * value.
     */
    private final int requestCodeScan = 1001;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_cloud_v3;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        // The dialog must exist before its closeButton can take this activity as click listener.
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.adding_tokens_msg));
        loadingDialog.closeButton.setOnClickListener(this);

        etFirstInput = findViewById(R.id.firstInput);
        etSecondInput = findViewById(R.id.secondInput);
        etThirdInput = findViewById(R.id.thirdInput);
        tvLabelFirst = findViewById(R.id.labelFirst);
        tvLabelCode = findViewById(R.id.labelCode);
        tvLabelPin = findViewById(R.id.labelPin);

        btnScan = findViewById(R.id.btnScan);
        btnScan.setOnClickListener(this);

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a null result returns here, so the form keeps its current state.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == requestCodeScan) {
            try {
                // A missing "SCAN_RESULT" parcel makes the next line throw; the catch below
                // tells the user, and the form stays unchanged.
                HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                String strScanResult = obj.originalValue;
                // 扫描内容含有验证数据，不写入日志
                LogUtil.log("AuthRemote", "strScanResult received: " + !TextUtils.isEmpty(strScanResult));
                // An empty scan is rejected before TokenManager parses it, so the modes from any
                // earlier scan stay in force.
                if (TextUtils.isEmpty(strScanResult)) {
                    showMessage(getString(R.string.scan_failed));
                    return;
                }

                // 解析扫描结果
                TokenManager.getInstance().parseScanResult(strScanResult);

                // 显示输入项
                if (TokenManager.getInstance().getCcMode() == 0) {
                    // Mode 0 hides a label and its field together, and any other value shows them;
                    // submitForm checks a field only when its mode equals 1.
                    tvLabelCode.setVisibility(View.GONE);
                    etSecondInput.setVisibility(View.GONE);
                } else {
                    etSecondInput.setVisibility(View.VISIBLE);
                    tvLabelCode.setVisibility(View.VISIBLE);
                }
                if (TokenManager.getInstance().getEucMode() == 0) {
                    tvLabelFirst.setVisibility(View.GONE);
                    etFirstInput.setVisibility(View.GONE);
                } else {
                    etFirstInput.setVisibility(View.VISIBLE);
                    tvLabelFirst.setVisibility(View.VISIBLE);
                }
                if (TokenManager.getInstance().getPinMode() == 0) {
                    tvLabelPin.setVisibility(View.GONE);
                    etThirdInput.setVisibility(View.GONE);
                } else {
                    tvLabelPin.setVisibility(View.VISIBLE);
                    etThirdInput.setVisibility(View.VISIBLE);
                }

                // When all three modes are 0 there is nothing to enter, so the submit button is
                // hidden (INVISIBLE keeps its layout space) and verification runs straight away.
                if (TokenManager.getInstance().getCcMode() == 0 &&
                        TokenManager.getInstance().getEucMode() == 0 &&
                        TokenManager.getInstance().getPinMode() == 0) {
                    btnSubmit.setVisibility(View.INVISIBLE);
                    startVerification();
                } else {
                    btnSubmit.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any failure while reading or parsing the scan shows the scan failure, and the
                // field visibility from the last successful scan remains.
                e.printStackTrace();
                showMessage(getString(R.string.scan_failed));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closing reports RESULT_OK, which is different from the RESULT_FIRST_USER that
        // finishWithSuccess returns after a token is added.
        if (v.getId() == R.id.closeButton) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (v.getId() == R.id.btnScan) {
            // Without permission, this press only requests it with code 20 and starts no scan; a
            // later press scans once permission has been granted.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 20);
                return;
            }

            // Default analyzer options are passed, with no scan-type filter set here.
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().create();
            ScanUtil.startScan(this, requestCodeScan, options);
        } else if (v.getId() == R.id.btnSubmit) {
            submitForm();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the UI thread, called from onActivityResult or submitForm, and both guards come
     * before any network work.
     */
    private void startVerification() {
        // 先判断 token 的条数是否已达到 10 条
        long tokenCount = AuthTokenDb.countAuthTokens();
        // With 10 or more stored tokens, e.g. exactly 10, the dialog's confirm calls
        // finishWithCancel, which finishes without setting a result.
        if (tokenCount >= 10L) {
            // dialog 提示 更换 server_key
            DialogUtil.showConfirm(this,
                    R.id.btnScan,
                    getResources().getString(R.string.change_server_key_msg),
                    (i) -> {
                        finishWithCancel(i);
                    });
            return;
        }

        // 判断网络是否可用
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showMessage(getString(R.string.network_is_disable));
            return;
        }

        // 连接云端验证
        DialogUtil.showLoading(this, getString(R.string.verifying_message));
        // verifyCloudToken blocks on its calls, so it runs on the executor and must post all UI
        // work back to the main thread.
        TaskExecutor.getInstance().execute(this::verifyCloudToken);
    }

    /**
     * Runs on a worker thread, so it touches the UI only through runOnUiThread, either directly or
     * through showMessage.
     */
    private void verifyCloudToken() {
        // 未保存 token 时检查已存 token，否则用设备 id 验证
        boolean verifyResult = TextUtils.isEmpty(TokenManager.getInstance().getStoredToken())
                ? TokenManager.getInstance().checkStoredToken()
                : TokenManager.getInstance().verifyToken(NetworkUtil.getDeviceId(this));
        // On success the result dialog is posted to the UI thread; on failure the manager's error
        // message goes to showMessage, which posts its own dialog.
        if (verifyResult) {
            // 授权成功
            runOnUiThread(this::showResultDialog);
        } else {
            // 返回提示信息
            showMessage(TokenManager.getInstance().getErrorMessage());
        }
    }

    /**
     * The dialog is shown before the BLE service is asked to refresh auth, so an exception from
     * the refresh is printed and the dialog stays up.
     */
    private void showResultDialog() {
        try {
            DialogUtil.showConfirm(this,
                    R.id.btnScan,
                    getResources().getString(R.string.added_success_msg), this::finishWithSuccess);
            BluetoothAplication.getInstance().getBleService().refreshAuth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishWithSuccess(boolean i) {
        // RESULT_FIRST_USER tells the caller that a token was added.
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }

    /**
     * The loading dialog is shown first; each failed check posts an error dialog and returns. The
     * checks run in a fixed order, code (second), then end user (first), then PIN (third), and the
     * first failure stops the rest.
     */
    private void submitForm() {
        DialogUtil.showLoading(this, getString(R.string.verifying_message));

        String firstInput = etFirstInput.getText().toString();
        String secondInput = etSecondInput.getText().toString();
        String thirdInput = etThirdInput.getText().toString();

        if (TokenManager.getInstance().getCcMode() == 1) {
            if (TextUtils.isEmpty(secondInput)) {
                String error = getString(R.string.empty_corporate_message);
                showMessage(error);
                return;
            }
            // The format check runs before the comparison, so a badly formed code reports the
            // wrong-format message rather than a mismatch.
            if (!InputValidator.isValid(secondInput)) {
                String error = getResources().getString(R.string.wrong_corporate_message);
                showMessage(error);
                return;
            }
            // The code is compared without case, e.g. "AbC" matches "abc", while the end-user
            // value and PIN below must match exactly.
            if (!secondInput.toLowerCase().equals(TokenManager.getInstance().getCcValue().toLowerCase())) {
                String error = getResources().getString(R.string.mismatch_corporate_message);
                showMessage(error);
                return;
            }
        }

        if (TokenManager.getInstance().getEucMode() == 1) {
            if (TextUtils.isEmpty(firstInput)) {
                String error = getString(R.string.empty_end_user_msg);
                showMessage(error);
                return;
            }
            if (!firstInput.equals(TokenManager.getInstance().getEucValue())) {
                String error = getString(R.string.mismatch_end_user_message);
                showMessage(error);
                return;
            }
        }

        if (TokenManager.getInstance().getPinMode() == 1) {
            if (TextUtils.isEmpty(thirdInput)) {
                String error = getString(R.string.empty_pin_code_msg);
                showMessage(error);
                return;
            }
            if (!thirdInput.equals(TokenManager.getInstance().getPinValue())) {
                String error = getResources().getString(R.string.mismatch_pin_code_message);
                showMessage(error);
                return;
            }
        }

        // Any exception thrown while verification is starting dismisses the loading dialog so the
        // screen is not left blocked.
        try {
            startVerification();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.dismissLoading();
        }
    }

    /**
     * Posting to the UI thread lets worker-thread code such as verifyCloudToken report errors.
     */
    private void showMessage(String message) {
        runOnUiThread(() -> showErrorDialog(message));
    }

    /**
     * The dialog has only a close button and a null callback, so dismissing it leaves the form as
     * it is for another try.
     */
    private void showErrorDialog(String message) {
        try {
            DialogUtil.showMessage(this,
                    R.id.btnScan, message,
                    getResources().getString(R.string.close_btn_text), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog's boolean is ignored; the screen finishes whichever button was pressed.
     */
    private void finishWithCancel(boolean i) {
        finish();
    }
}
