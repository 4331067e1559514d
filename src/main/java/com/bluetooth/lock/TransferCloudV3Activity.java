/*
 * Lists the stored tokens of method 45 and lets the user hand one over as a QR code, delete one,
 * or import a token by scanning a QR code. Row taps go through onTokenItemClick to
 * TransferCloudV3QrCodeActivity, and the row arrow goes through confirmDeleteToken to the database
 * delete. A scan comes back in onActivityResult, is checked and imported on a TaskExecutor thread,
 * and returns to the UI thread for the exit or error dialog. tokenList is shared by the adapter
 * and the click handlers, so each position always indexes this list. Every change to tokens is
 * followed by a BLE service refreshAuth, and onStop calls it again.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.LogUtil;
import app.local.TaskExecutor;
import app.local.TokenUtils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.lock.customAdapter.TransferTokenRecyclerView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import dialog.DialogUtil;

import java.util.List;

import common.NetworkUtil;
import common.ToastUtil;
import token.TokenManager;

public class TransferCloudV3Activity extends ScreenLockBackActivity implements View.OnClickListener {
    TransferTokenRecyclerView tokenAdapter;
    List<AuthTokenInfo> tokenList;
    /**
     * Request code passed to the scanner, and matched in onActivityResult to tell a scan result
     * from other results.
     */
    private final int scanRequestCode = 1001;
    LoadingDialog loadingDialog;
    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_transfer_cloud)
    LinearLayout ll_transfer_cloud;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_cloud_v3;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.str_loading));
        loadingDialog.leftView.setOnClickListener(this);

        // The transfer section is shown only when at least one method-45 token is stored, so a
        // count of zero hides it.
        if (AuthTokenDb.countAuthTokensByMethod45()>=1){
            ll_transfer_cloud.setVisibility(View.VISIBLE);
        }else {
            ll_transfer_cloud.setVisibility(View.GONE);
        }

        // The adapter keeps this same list, so later changes to its entries or flags appear in the
        // rows.
        tokenList = AuthTokenDb.listAuthTokensByMethod45();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        tokenAdapter = new TransferTokenRecyclerView(tokenList);
        mRecyclerView.setAdapter(tokenAdapter);

        tokenAdapter.setItemClickListener(this::onTokenItemClick);

        tokenAdapter.setArrowClickListener(this::onTokenChildClick);
    }

    /**
     * Any failure, such as a position outside tokenList, is caught and printed, so the tap does
     * nothing.
     */
    private void onTokenItemClick(int position) {
        try {
            AuthTokenInfo authToken = tokenList.get(position);
            if (authToken != null) {
                // Tokens that were already transferred need a confirmation first
                if (mRecyclerView != null && !authToken.getTokenDeactivate()) {
                    // The callback gets the user's choice, and openQrCodeAfterConfirm does nothing
                    // on a refusal. A confirmed row gets its deactivate flag set, so later taps on
                    // it take the else branch and open the code at once.
                    DialogUtil.showConfirm(this, R.id.rv_list, getString(R.string.str_msg_transter_again), isOk -> openQrCodeAfterConfirm(authToken, position, isOk)
                    );
                } else {
                    openQrCodeActivity(authToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The QR screen is started before the bookkeeping. If a later step throws, the steps after it
     * are skipped, but the screen stays open.
     */
    private void openQrCodeAfterConfirm(AuthTokenInfo authToken, int position, boolean isConfirmed) {
        if (isConfirmed) {
            openQrCodeActivity(authToken);
            try {
                // The flag is set on the list entry so that setTokens redraws the row with the new
                // state.
                tokenList.get(position).setTokenDeactivate(true);
                tokenAdapter.setTokens(tokenList);
                // Records the transfer under the same two keys that identify the token in
                // AuthTokenDb.
                TokenUtils.markTransferred(authToken.getCorporateKey(), authToken.getEndUserKey());
                BluetoothAplication.getInstance().getBleService().refreshAuth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The extra keys "AuthCc" and "AuthEuc" must match the ones
     * TransferCloudV3QrCodeActivity.initData reads, or the lookup there finds no token.
     */
    private void openQrCodeActivity(AuthTokenInfo authToken) {
        Intent intent = new Intent();
        intent.setClass(this, TransferCloudV3QrCodeActivity.class);
        intent.putExtra("AuthCc", authToken.getCorporateKey());
        intent.putExtra("AuthEuc", authToken.getEndUserKey());
        startActivity(intent);
    }

    /**
     * Only a click on the iv_deactivate child acts, and any other child view of the row is
     * ignored.
     */
    private void onTokenChildClick(int position, View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_deactivate) {
            AuthTokenInfo authToken = tokenList.get(position);
            runOnUiThread(() -> confirmDeleteToken(authToken, position));
        }
    }

    private void confirmDeleteToken(AuthTokenInfo authToken, int position) {
        DialogUtil.showConfirm(this, R.id.rv_list, getString(R.string.str_delte_token),
                isConfirmed -> deleteTokenAfterConfirm(authToken, position, isConfirmed));
    }

    /**
     * onTokenDeleted runs only when the database reports the delete. The row is taken out of the
     * adapter and the BLE auth is refreshed whenever the user confirms.
     */
    private void deleteTokenAfterConfirm(AuthTokenInfo authToken, int position, boolean isConfirmed) {
        if (isConfirmed) {
            if (AuthTokenDb.deleteAuthToken(authToken.getCorporateKey(), authToken.getEndUserKey())) {
                TokenUtils.onTokenDeleted(authToken);
            }
            tokenAdapter.removeItem(position);
            try {
                BluetoothAplication.getInstance().getBleService().refreshAuth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans, or results with no data, are ignored without a message. Any other
        // request code with a good result shows the reader error toast.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == scanRequestCode) {
                // The scanner puts an HmsScan under "SCAN_RESULT", and its originalValue holds the
                // raw text of the code.
                HmsScan scanResult = data.getParcelableExtra("SCAN_RESULT");
                String strScanResult = scanResult.originalValue;
                LogUtil.debug("AuthRemote", "strScanResult received");
                importScannedToken(strScanResult);
            } else {
                ToastUtil.show(this, getString(R.string.text_errorfromreader));
            }
        }
    }

    /**
     * With no network the error dialog appears and nothing is parsed. With a network the loading
     * dialog stays up while checkScanResult runs on the executor thread.
     */
    private void importScannedToken(String scanResult) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            DialogUtil.showLoading(this, getString(R.string.str_leader_dialog_title));
            TaskExecutor.getInstance().execute(() -> checkScanResult(scanResult));
        } else {
            postErrorMessage(getString(R.string.server_exception));
        }
    }

    /**
     * Runs off the UI thread. The text is parsed first, and only then does getTokenData give the
     * Base64 token, which is decoded and imported. The exit dialog follows a good parse even when
     * the import returns false or throws. A failed parse shows TokenManager's own error message
     * instead.
     */
    private void checkScanResult(String scanResult) {
        try {
            if (TokenManager.getInstance().parseScanResult(scanResult)) {
                try {
                    if (AuthTokenDb.importAuthToken(Base64Codec.decode(TokenManager.getInstance().getTokenData()))) {
                        ToastUtil.show(this, getResources().getString(R.string.activate_success));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog must be built on the UI thread, because this method runs on the
                // executor thread.
                runOnUiThread(this::showExitConfirm);
            } else {
                postErrorMessage(TokenManager.getInstance().getErrorMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is anchored to the scan control view, and any choice ends up in finishWithResult.
     */
    private void showExitConfirm() {
        DialogUtil.showOptionDialog(this, R.id.iv_scan_control, getResources().getString(R.string.whether_transfer_exit),
                index -> finishWithResult(index));

    }

    /**
     * Whatever option is chosen, the caller gets RESULT_FIRST_USER and this screen closes.
     */
    private void finishWithResult(boolean option) {
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * Can be called from the executor thread or the UI thread, and the dialog is always shown on
     * the UI thread.
     */
    private void postErrorMessage(String message) {
        runOnUiThread(() -> showErrorMessage(message));
    }

    private void showErrorMessage(String message) {
        try {
            DialogUtil.showMessage(this, R.id.iv_scan_control, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view binding routes both clicks here. Back closes the screen. Without camera permission,
     * a scan tap only asks for it with request code 0x0014 and does not start the scanner.
     */
    @OnClick({R.id.img_button_add_reader, R.id.iv_scan_control})
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_button_add_reader) {
            finish();
        } else if (viewId == R.id.iv_scan_control) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 0X0014);
            } else {
                ScanUtil.startScan(this, scanRequestCode, new HmsScanAnalyzerOptions.Creator().create());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Refreshes the BLE service's auth data when the screen leaves view, so deletes, transfers and
     * imports made here take effect.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            BluetoothAplication.getInstance().getBleService().refreshAuth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
