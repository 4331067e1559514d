/*
 * Shows the pairing string handed over by RemoteAuthActivity and lets the user mail it or copy it.
 * initViews puts the "PhoneNumber" extra into the address field and the "SmsContent" extra into
 * the text view. Sending checks the address and opens a mail chooser. It then sets BleUtil's init
 * flag and saves the address, and finishes with RESULT_OK so the caller re-reads both values.
 * Copying leaves the screen open.
 */
package com.bluetooth.lock;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import dialog.DialogUtil;

import common.ToastUtil;

public class RemoteAuthEmailActivity extends ScreenLockBackActivity implements View.OnClickListener{
    private EditText emailInput;
    private TextView smsTextView;
    private Button sendButton;
    private Button copyButton;
    private String email;
    private String smsContent;
    private LoadingDialog titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_email;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        //初始化titleLayout

        titleBar = LoadingDialog.create();
        titleBar.show(this,getString(R.string.send_email_title));
        titleBar.leftButton.setOnClickListener(this);


        //获取intent数据
        Intent intent = getIntent();
        email = intent.getStringExtra("PhoneNumber");
        smsContent = intent.getStringExtra("SmsContent");
        //EditText默认值
        emailInput = findViewById(R.id.activity_send_emailInput);
        emailInput.setText(email);
        smsTextView = findViewById(R.id.smsContent);
        smsTextView.setText(smsContent);

        sendButton = findViewById(R.id.auth_activitySendEmailButton);
        sendButton.setOnClickListener(this);
        copyButton = findViewById(R.id.auth_activityCopyButton);
        copyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.tvLeftTitle:
                // Breaks out of the switch, so the back button also reaches setResult(RESULT_OK)
                // and finish below.
                break;

            case R.id.auth_activitySendEmailButton:
                email = emailInput.getText().toString();
                //判断是否合法
                email = email.replace(" ","").trim();

                // Shorter than 3 characters: an invalid-address tip is shown and the screen stays
                // open.
                if (email.length() < 3) {
                    emailInput.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showEmailInvalid();
                                        }
                                    }
                    );
                    return;
                }

                boolean containsAT = (email.indexOf('@') > -1);

                // An address without '@' is dropped with no message, and the screen stays open.
                if (containsAT == false){
                    return;
                }
                // The mail body is the pairing string followed by the email_body_suffix text.
                sendEmail(email,smsContent+getString(R.string.email_body_suffix));//调起邮箱，发送邮件

                //保存已经发送email的标记
                BleUtil.setInitFlag();
                //更改保存的邮箱
                BleUtil.saveToken(email);

                break;
            case R.id.auth_activityCopyButton:
                ClipboardManager manager = null;
                // Any failure while getting or setting the clipboard is printed, and the toast
                // below is still shown.
                try {
                    manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("PhoneCode", smsContent);
                    manager.setPrimaryClip(clipData);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                /** 拷贝文本 */
                ToastUtil.show(getApplication(), getString(R.string.copied_to_clipboard));

                // Returning here skips setResult and finish, so the user can still send after
                // copying.
                return;
            default:
                return;
        }

        setResult(RESULT_OK);
     finish();
    }

    private void sendEmail(String emailAddr, String content) {
        // A text/plain ACTION_SEND with a fixed subject, offered through a chooser so the user
        // picks the mail app.
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddr});
        email.putExtra(Intent.EXTRA_SUBJECT, "BTAuthorization");
        email.putExtra(Intent.EXTRA_TEXT, content);
        email.setType("text/plain");
        startActivity(Intent.createChooser(email, "Mail Chooser"));
    }

    private void showEmailInvalid() {
        DialogUtil.showTip(this, R.id.activity_send_emailInput, getString(R.string.email_invalid));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
