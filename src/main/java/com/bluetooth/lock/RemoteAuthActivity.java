/*
 * Lets the user add a remote authorization in one of two ways: scanning a QR code that is parsed
 * and bound locally, or mailing a pairing string through RemoteAuthEmailActivity. initViews reads
 * the shared BleUtil state (pairing string, sent flag and saved address) and the stored token
 * count. onClick routes taps to the scanner, the mail screen or the cancel flow, and
 * onActivityResult handles the scan and mail results. Tips and confirm dialogs are posted through
 * submitButton, so nothing appears unless initViews has already run.
 */
package com.bluetooth.lock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.local.AuthTokenDb;
import app.local.LogUtil;
import app.local.TokenUtils;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import dialog.DialogUtil;
import report.EventReporter;

public class RemoteAuthActivity extends ScreenLockBackActivity implements View.OnClickListener {
    TextView statusView;
    Button submitButton;
    TextView tipView;
    EditText codeInput;
    LinearLayout scanLayout;
    LinearLayout authLayout;
    String smsContent;
    String savedEmail;
    /**
     * Mirrors BleUtil's init flag and is true once a mail has been sent. It is read in initViews
     * and again when the mail screen returns, and while it is true the send tap asks for
     * confirmation first.
     */
    Boolean codeSent = false;
    /**
     * True when at least one authorization token was stored at the moment initViews ran.
     */
    private boolean authorized = false;
    private final int cameraPermissionCode = 0x0014;
    private LoadingDialog titleBar;
    /**
     * Request code given to ScanUtil.startScan; onActivityResult compares against it to choose the
     * scan branch.
     */
    private int scanRequestCode = 0x03E9;
    @Override
    public int getLayoutId() {
        return R.layout.activity_remote_auth;
    }

    @Override
    public void initData() {
        super.initData();
    }



    @Override
    public void initViews() {

        // The title bar shown here is dismissed in onDestroy, and its right icon is toggled after
        // each scan result.
        titleBar = LoadingDialog.create();
        titleBar.show(this,getString(R.string.remote_auth_title));
        titleBar.leftButton.setOnClickListener(this);

        scanLayout = findViewById(R.id.RemoteScanLayout);
        scanLayout.setOnClickListener(this);

        authLayout = findViewById(R.id.RemoteSendEmailLayout);
        authLayout.setOnClickListener(this);

        codeInput = findViewById(R.id.auth_activityCodeInput);

        //生成Pairing Token
        smsContent =BleUtil.buildPhoneCodeString();

        //查看是否保存过token
        codeSent = BleUtil.isInitFlagSet();
        //获取上次保存的邮箱
        savedEmail = BleUtil.getSavedToken();

        statusView = findViewById(R.id.tip);
        tipView = findViewById(R.id.title);


        if(codeSent) {
            tipView.setText(getString(R.string.remote_auth_sent_tip));
        }
        submitButton = findViewById(R.id.auth_activityConfirmButton);
        submitButton.setOnClickListener(this);

        // Counted once here; the scan tap in onClick recounts rather than using this value.
        authorized = AuthTokenDb.countAuthTokens() != 0;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only handled when they come back with RESULT_OK (a scan also with data).
        // Cancelled scans and empty scan returns are ignored.
        if(resultCode ==  RESULT_OK && (data!=null || requestCode == 2002)){
            if(requestCode == scanRequestCode){
                // statusView reports parsing while parseScanResult runs; the outcome is shown
                // afterwards in a dialog.
                statusView.setText(getString(R.string.remote_auth_parsing));
                HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
                String strScanResult =  hmsScan.originalValue;
                LogUtil.log("AuthRemote", "strScanResult: " + strScanResult);
                //解析二维码数据
                parseScanResult(strScanResult);

            }else if(requestCode == 2002){
                // Re-read because the mail screen sets the flag and saves the address when the
                // user sends, so the tip and the next prefilled address stay current.
                codeSent = BleUtil.isInitFlagSet();
                savedEmail = BleUtil.getSavedToken();
                if(codeSent) {
                    tipView.setText(getString(R.string.remote_auth_sent_tip));
                }

            }
        }


    }

    /**
     * Strings shorter than 480 characters are rejected before binding, and only that tip keeps the
     * screen open. TokenUtils.bindToken returns 0 on success. Code 1, code 2 and any other code
     * each report a different event, and both the success and failure tips finish the screen when
     * dismissed.
     */
    private boolean parseScanResult(String scanResult){
        if( scanResult.length() < 480 ){
            showTip( getString(R.string.remote_auth_qr_invalid),false);
            return false;
        }
        int bindCode = TokenUtils.bindToken(scanResult);//Pairing Token绑定解析
        if(  bindCode == 0 ){
            // Asks the running BLE service to refresh its authorization state after a successful
            // bind.
            BluetoothAplication.getInstance().getBleService().refreshAuth();
            showTip( getResources().getString(R.string.remote_auth_success),true);
            // State 0 shows the title bar's right icon as the cancel action; any other state hides
            // it.
            updateTitleActionState(0);

            return true;
        }else {
            if (bindCode ==1) {
                EventReporter.report("二维码数据解析 002：二维码数据协议错误（乱码） ; 解析错误码："+bindCode );
            }else if(bindCode ==2 ) {
                EventReporter.report("二维码数据解析 003：二维码有效期错误 ; 解析错误码："+bindCode );
            }else {
                EventReporter.report("二维码数据解析 004：校验错误 ; 解析错误码："+bindCode );
            }
            //更新UI
            showTip( getResources().getString(R.string.remote_auth_fail),true);
            //隐藏标题栏右侧按钮
            updateTitleActionState(1);
            return false;
        }
    }

    private void startEmailActivity(){
        // The extra keys "PhoneNumber" and "SmsContent" must match what RemoteAuthEmailActivity
        // reads, and 2002 is the code onActivityResult checks to refresh codeSent and savedEmail.
        Intent intent = new Intent(this, RemoteAuthEmailActivity.class);

        //传递phone条目数据
        intent.putExtra("PhoneNumber",savedEmail);
        //传递Pairing Token内容
        intent.putExtra("SmsContent",smsContent);

        //request code，用来判断是否需要刷新Phone数据
        startActivityForResult(intent, 2002);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RemoteScanLayout:
                //判断已保存的授权是否达到10个
                long count = AuthTokenDb.countAuthTokens();
                if(count >= 10) {
                    DialogUtil.showMessage(this, R.id.auth_activityConfirmButton, getResources().getString(R.string.auth_max_reached), id -> onErrorDismissed(id));
                }else {
                    // Without the camera permission, this tap only asks for it.
                    if (checkSelfPermission(Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                cameraPermissionCode);

                    }else {
                        // The scanner's result comes back to onActivityResult under
                        // scanRequestCode.
                        ScanUtil.startScan(this, scanRequestCode, new HmsScanAnalyzerOptions.Creator().create());
                    }
                }
                break;
            case R.id.RemoteSendEmailLayout:
                //已设置过token时先弹窗确认
                if( codeSent ) {
                    //弹窗提示
                    if (submitButton != null) {
                        // Posted to the button's message queue, so the dialog opens after the
                        // current click handling returns.
                        submitButton.post(new Runnable() {
                            @Override
                            public void run() {
                                showEmailDialog();
                            }
                        });
                    }

                    return;
                }else {
                    startEmailActivity();
                }
                break;
            case R.id.auth_activityCancelTokenButton:
                //弹窗
                requestCancel();
                break;
            // The title bar's back button returns RESULT_OK to the caller.
            case R.id.tvLeftTitle:
                setResult(RESULT_OK);
                finish();
                break;

        }
    }

    /**
     * Confirmation comes first; only a positive answer opens CancleRemoteActivity with request
     * code 2003.
     */
    private void requestCancel(){
        if (submitButton != null) {
            submitButton.post(new Runnable() {
                @Override
                public void run() {
                    showCancelDialog();
                }
            });
        }

    }

    /**
     * The dialog is posted through submitButton. If submitButton is null, no tip is shown.
     * finishOnDismiss decides whether dismissing the dialog also finishes this screen.
     */
    private void showTip(final String message, final boolean finishOnDismiss){
        if (submitButton != null) {
            submitButton.post(new Runnable() {
                @Override
                public void run() {
                    showResultDialog(message,finishOnDismiss);
                }
            });
        }

    }

    private void showEmailDialog() {
        // A positive answer goes through onEmailConfirmed to startEmailActivity; a negative one
        // does nothing.
        DialogUtil.showConfirm(this, R.id.RemoteSendEmailLayout,getString(R.string.remote_auth_resend_confirm), can -> onEmailConfirmed(can));

    }

    private void onEmailConfirmed(boolean can) {
        if(can){
            startEmailActivity();
        }


    }
    private void showCancelDialog() {
        DialogUtil.showConfirm(this, R.id.RemoteSendEmailLayout,getString(R.string.remote_auth_cancel_confirm), can -> onCancelConfirmed(can));
    }
    private void onCancelConfirmed(boolean can) {
        if(can){
            startCancelActivity();
        }
    }


    private void showResultDialog(final String message, final boolean finishOnDismiss) {

        // The dismiss callback carries finishOnDismiss on to onResultDismissed.
        DialogUtil.showMessage(this, R.id.RemoteSendEmailLayout, message, id -> onResultDismissed(finishOnDismiss,id));

    }
    /**
     * When finishOnDismiss is false, the screen stays open so the user can scan again.
     */
    private void onResultDismissed(boolean finishOnDismiss,int id) {
        if (finishOnDismiss) {
            // This differs from the RESULT_OK the back button returns, so the caller can tell the
            // two exits apart.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    private void onErrorDismissed(int id) {
        finish();
    }
    private void updateTitleActionState(int state){

        // Skipped when the title bar has no right icon; otherwise the change runs on the icon's UI
        // queue.
        if( titleBar.rightIcon != null ){
            titleBar.rightIcon.post(new Runnable() {
                @Override
                public void run() {
                    updateTitleAction(state);
                }
            });
        }
    }

    private void updateTitleAction(int state){
        if ( state == 0 ){
            showTitleAction();
        }else {
            hideTitleAction();
        }
    }

    private void showTitleAction(){
        titleBar.rightIcon.setVisibility(View.VISIBLE);
        titleBar.rightIcon.setImageResource( R.mipmap.ic_title_cancel_token);
        // Taps on the icon come back to onClick and are matched by the icon's view id.
        titleBar.rightIcon.setOnClickListener(this);
    }

    private void hideTitleAction(){
        titleBar.rightIcon.setVisibility(View.INVISIBLE);
    }

    private void startCancelActivity() {
        startActivityForResult(new Intent(this, CancleRemoteActivity.class), 2003);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the title bar created in initViews.
        titleBar.dismiss();
    }
}
