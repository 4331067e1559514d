/*
 * Shows one stored auth token's details and lets the user edit its alias. initData picks the token
 * by the "AuthCc" and "AuthEuc" extras, or uses the first selected token when either extra is
 * empty, and fills the views. Those views are set by ButterKnife.bind in initView, so initData
 * depends on initView having run first. On close, the edited alias is saved into the token's
 * avatar-URL field and returned as "aliasName" with RESULT_FIRST_USER.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.SharedPrefs;
import app.local.TokenUtils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import config.AppConstants;

public class AuthInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when no token matches or the lookup throws; every later use checks for that.
     */
    AuthTokenInfo tokenInfo;
    private LoadingDialog loadingDialog;
    @BindView(R.id.tv_authorization_number)
    TextView tv_authorization_number;
    @BindView(R.id.tv_auth_name)
    TextView tv_auth_name;
    @BindView(R.id.tv_cardnumber)
    TextView tv_cardnumber;
    @BindView(R.id.tv_cardnumber_indate)
    TextView tv_cardnumber_indate;
    @BindView(R.id.tv_reader_set)
    TextView tv_reader_set;
    @BindView(R.id.tv_reader_tokenState)
    TextView tv_reader_tokenState;
    @BindView(R.id.et_alias_name)
    EditText et_alias_name;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_info;
    }

    @Override
    public void initData() {
        // 加载当前授权信息
        try {
            // Both keys are needed to find a specific token; if either is missing, the first
            // selected token is used instead.
            String authCc = getIntent().getStringExtra("AuthCc");
            String authEuc = getIntent().getStringExtra("AuthEuc");
            if (!TextUtils.isEmpty(authCc) && !TextUtils.isEmpty(authEuc)) {
                tokenInfo = AuthTokenDb.findAuthTokenByKeys(authCc, authEuc);
            } else {
                tokenInfo = AuthTokenDb.findFirstSelectedToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 已授权钥匙
        tv_authorization_number.setText("" + SharedPrefs.getInt(AppConstants.authNumberKey));
        // No token matches the keys, or none is selected: the token's fields stay empty.
        if (tokenInfo == null) {
            return;
        }
        // 授权名称
        tv_auth_name.setText(tokenInfo.getAuthInfoName());
        // 卡号
        tv_cardnumber.setText(tokenInfo.getCardNumber());
        // 有效日期
        tv_cardnumber_indate.setText(tokenInfo.getTokenEndTime());
        // 别名 设置
        et_alias_name.setText(tokenInfo.getAvatarUrl());
        // 读卡器设定
        boolean isReaderSet = tokenInfo.getDeleted();
        tv_reader_set.setText(isReaderSet ? getString(R.string.reader_set_bonde) : getString(R.string.reader_set_locked));
        // 令牌状态
        boolean isTokenState = tokenInfo.getTokenDeactivate();
        // A deactivated token shows the expire text; any other shows the nothing text.
        tv_reader_tokenState.setText(isTokenState ? getString(R.string.token_state_expire) : getString(R.string.token_state_nothing));
    }

    @Override
    public void initView() {
        // Must run before any @BindView field is read, including those used in initData.
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.auth_information));
        loadingDialog.closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no token loaded, pressing close does nothing and the screen stays open.
        if (v.getId() == R.id.closeButton) {
            // 保存 别名
            if (tokenInfo != null) {
                // The alias is kept in the token's avatar-URL field and saved through TokenUtils
                // before the result is returned.
                tokenInfo.setAvatarUrl(et_alias_name.getText().toString());
                // 保存更新
                TokenUtils.saveToken(tokenInfo);

                // 返回刷新
                Intent intent = new Intent();
                intent.putExtra("aliasName", et_alias_name.getText().toString());
                setResult(Activity.RESULT_FIRST_USER, intent);
                finish();
            }
        }
    }
}
