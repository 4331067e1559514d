/*
 * Screen for remote cancellation of an authorisation. It chooses the token from the AuthCc/AuthEuc
 * extras or takes the first selected token. initView decodes the token's Base64 access key, builds
 * the code, and drops the record at once when a code was produced. The send button validates the
 * address and opens a mail chooser carrying the code. It then saves the address and the init flag,
 * refreshes authorisation and finishes. The copy button puts the code on the clipboard.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.TokenUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import dialog.DialogUtil;

import common.ToastUtil;

/**
 * Builds a deactivation code from the token's access key, shows it and removes the token from the
 * phone. The user can copy the code or mail it to the address prefilled from BleUtil.getSavedToken.
 */
public class CancleRemoteActivity extends ScreenLockBackActivity implements View.OnClickListener {

    String authCc;
    String authEuc;
    TextView phoneCodeView;
    EditText emailInput;
    TextView titleView;
    Button sendEmailButton;
    Button copyCodeButton;
    AuthTokenInfo authInfo;
    private LoadingDialog loadingDialog;
    /**
     * phoneCode stays empty when no token was found or decoding or building failed; the code view
     * is then blank and no record is removed.
     */
    private String email = "";
    private String phoneCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancle_remote;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.phonecodesending));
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

        email = BleUtil.getSavedToken();
        try {
            if (authInfo != null) {
                // The access key is stored as Base64 and is decoded to bytes before the code is
                // built.
                phoneCode = BleUtil.buildDeactivateCode(Base64Codec.decode(authInfo.getAccessKey()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleView = this.findViewById(R.id.main_title);
        titleView.setText(getString(R.string.modifyemail_phone_code));
        emailInput = findViewById(R.id.modify_email);
        emailInput.setText(email);
        phoneCodeView = findViewById(R.id.modify_phone_code);
        phoneCodeView.setText(phoneCode);
        // Once its deactivate code is built and shown, the token is removed from the phone.
        if (!TextUtils.isEmpty(phoneCode)) {
            // The removal happens before any button is pressed, so leaving through back does not
            // bring the token back.
            TokenUtils.removeTokenRecord(authInfo);
        }
        sendEmailButton = findViewById(R.id.sendemail_btn);
        sendEmailButton.setOnClickListener(this);
        copyCodeButton = findViewById(R.id.phonecode_btn);
        copyCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ib_back) {
            // Back returns RESULT_OK, while the send path below sets RESULT_FIRST_USER.
            setResult(RESULT_OK);
            finish();
        } else if (viewId == R.id.sendemail_btn) {
            //get eamil
            email = emailInput.getText().toString().trim();
            // For example, "ab" is under three characters and gets the field error. "abc" passes
            // this check but lacks '@', so the next check drops it without any message.
            if (email.length() < 3) {
                emailInput.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showFieldError(CancleRemoteActivity.this, R.id.modify_email, getString(R.string.emailcheck_is_error));
                    }
                });
                return;//Invalid Email Address
            }
            if (email.indexOf('@') <= -1) {
                return;
            }
            // The mail body is the code followed by the phonecodecontent text.
            sendEmail(email, phoneCode + getString(R.string.phonecodecontent));
            // Runs right after the chooser is started, whether or not a mail is actually sent.
            BleUtil.setInitFlag();
            BleUtil.saveToken(email);

            try {
                // Caught so that a null BLE service does not prevent the result and finish below.
                BluetoothAplication.getInstance().getBleService().refreshAuth();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_FIRST_USER);
            finish();

        } else if (viewId == R.id.phonecode_btn) {
            try {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("PhoneCode", phoneCode);
                cm.setPrimaryClip(mClipData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The toast appears even when copying failed and the failure was caught above.
            ToastUtil.show(getApplication(), getString(R.string.copysurc));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void sendEmail(String emailAddr, String mailContent) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
        email.putExtra(Intent.EXTRA_SUBJECT, "BTAuthorization");
        email.putExtra(Intent.EXTRA_TEXT, mailContent);
        email.setType("text/plain");
        // The chooser lets the user pick a mail app; the address goes in EXTRA_EMAIL as a String
        // array, the form ACTION_SEND expects.
        startActivity(Intent.createChooser(email, "Mail Chooser"));
    }

}
