/*
 * Shows the authorization menu and opens each authorization or cancel screen for a result, using
 * one request code per entry from 1001 to 1006. When a child finishes with RESULT_FIRST_USER, this
 * menu finishes with the same result, so success passes up through the stack. The cancel entries
 * choose between a management list and a single cancel screen based on stored token counts.
 * onStart shows or hides those entries from the token database and test mode each time the menu
 * becomes visible.
 */
package com.bluetooth.lock;

import config.AppSettings;
import report.EventReporter;
import app.local.AuthTokenDb;
import app.local.TokenUtils;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.base.customView.LoadingDialog;

/**
 * @ClassName InitMenuActivity
 * @Description 授权功能菜单
 */
public class InitMenuActivity extends ScreenLockBackActivity implements View.OnClickListener {

    /**
     * Opened in initView and dismissed in onDestroy; its close view shares onClick with the menu
     * entries.
     */
    private LoadingDialog loadingDialog;

    /**
     * Found in initView. onStart reads cancelLocalLayout, cancelRemoteLayout and cancelAuthLayout,
     * so initView must have run before it.
     */
    private LinearLayout btAuthLayout, remoteAuthLayout, cloudAuthLayout, cancelAuthLayout, transferLayout, cancelLocalLayout, cancelRemoteLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_menu;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.sync_auth_data));
        loadingDialog.closeView.setOnClickListener(this);

        btAuthLayout = findViewById(R.id.bt_auth_layout);
        btAuthLayout.setOnClickListener(this);

        cancelLocalLayout = findViewById(R.id.cancel_local_layout);
        cancelLocalLayout.setOnClickListener(this);

        remoteAuthLayout = findViewById(R.id.remote_auth_layout);
        remoteAuthLayout.setOnClickListener(this);

        cancelRemoteLayout = findViewById(R.id.cancel_remote_layout);
        cancelRemoteLayout.setOnClickListener(this);

        cloudAuthLayout = findViewById(R.id.cloud_auth_layout);
        cloudAuthLayout.setOnClickListener(this);

        cancelAuthLayout = findViewById(R.id.cancel_auth_layout);
        cancelAuthLayout.setOnClickListener(this);

        transferLayout = findViewById(R.id.transfer_layout);
        transferLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, InitBTActivity returns RESULT_FIRST_USER on request 1001 after a successful
        // init, so the menu also closes with RESULT_FIRST_USER. RESULT_OK or RESULT_CANCELED from
        // any child leaves the menu open.
        if ((requestCode == 1001 ||
                requestCode == 1002 ||
                requestCode == 1003 ||
                requestCode == 1004 ||
                requestCode == 1005 ||
                requestCode == 1006)
                && resultCode == RESULT_FIRST_USER) {
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_view_back:
                // Back reports RESULT_OK, unlike the RESULT_FIRST_USER passed up after a child's
                // success.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.bt_auth_layout: {
                Intent it = new Intent(this, InitBTActivity.class);
                startActivityForResult(it, 1001);
                EventReporter.report("进入本地授权界面");
            }
            break;
            case R.id.cancel_local_layout: {
                // With at least one stored token, the management list opens with AuthStatus true
                // and CancleType 1002, the same value as the request code. With none,
                // CancleLocalActivity opens with the current token's corporate and end-user keys
                // as AuthCc and AuthEuc.
                if (AuthTokenDb.countAuthTokens() >= 1) {
                    Intent it = new Intent(this, AuthMangerActivity.class);
                    it.putExtra("AuthStatus", true);
                    it.putExtra("CancleType", 1002);
                    startActivityForResult(it, 1002);
                    EventReporter.report("进入授权功能  -- 授权管理界面");
                } else {
                    Intent it = new Intent(this, CancleLocalActivity.class);
                    it.putExtra("AuthCc", TokenUtils.getCurrentToken().getCorporateKey());
                    it.putExtra("AuthEuc", TokenUtils.getCurrentToken().getEndUserKey());
                    startActivityForResult(it, 1002);
                    EventReporter.report("进入注销本地授权界面");
                }
            }
            break;
            case R.id.remote_auth_layout: {
                Intent it = new Intent(this, RemoteAuthActivity.class);
                startActivityForResult(it, 1003);
                EventReporter.report("进入远程授权界面");
            }
            break;
            case R.id.cancel_remote_layout: {
                // Same choice as the local cancel entry, but with CancleType and request code 1004
                // and CancleRemoteActivity as the direct screen.
                if (AuthTokenDb.countAuthTokens() >= 1) {
                    Intent it = new Intent(this, AuthMangerActivity.class);
                    it.putExtra("AuthStatus", true);
                    it.putExtra("CancleType", 1004);
                    startActivityForResult(it, 1004);
                    EventReporter.report("进入授权功能  -- 授权管理界面");
                } else {
                    Intent it = new Intent(this, CancleRemoteActivity.class);
                    it.putExtra("AuthCc", TokenUtils.getCurrentToken().getCorporateKey());
                    it.putExtra("AuthEuc", TokenUtils.getCurrentToken().getEndUserKey());
                    startActivityForResult(it, 1004);
                    EventReporter.report("进入注销远程授权界面");
                }
            }
            break;
            case R.id.cloud_auth_layout: {
                Intent it = new Intent(this, AuthCloudV3Activity.class);
                startActivityForResult(it, 1005);
                EventReporter.report("进入远程授权界面");
            }
            break;
            case R.id.cancel_auth_layout: {
                // Uses countAuthTokensByMethod45 instead of countAuthTokens. The direct screen
                // gets empty strings for AuthCc and AuthEuc instead of the current token's keys.
                if (AuthTokenDb.countAuthTokensByMethod45() >= 1) {
                    Intent it = new Intent(this, AuthMangerActivity.class);
                    it.putExtra("AuthStatus", true);
                    it.putExtra("CancleType", 1006);
                    startActivityForResult(it, 1006);
                    EventReporter.report("进入授权功能  -- 授权管理界面");
                } else {
                    Intent it = new Intent(this, CancleCloudV3Activity.class);
                    it.putExtra("AuthCc", "");
                    it.putExtra("AuthEuc", "");
                    startActivityForResult(it, 1006);
                    EventReporter.report("进入注销远程授权界面");
                }
            }
            break;
            case R.id.transfer_layout: {
                //授权转移界面
                Intent it = new Intent(this, TransferCloudV3Activity.class);
                it.putExtra("AuthStatus", true);
                // Started with startActivity rather than for a result, so its outcome never
                // reaches onActivityResult.
                startActivity(it);
                EventReporter.report("");
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
    }

    @Override
    protected void onStart() {
        // Runs on every return to the menu, so changes made while a child screen was open are
        // reflected. In test mode all three cancel entries are hidden. Otherwise local and remote
        // cancel are shown together when a method 1 or method 2 token exists.
        super.onStart();
        if (!AppSettings.isTestMode()) {
            if (AuthTokenDb.hasMethod1Token() || AuthTokenDb.hasMethod2Token()) {
                cancelLocalLayout.setVisibility(View.VISIBLE);
                cancelRemoteLayout.setVisibility(View.VISIBLE);
            } else {
                cancelLocalLayout.setVisibility(View.GONE);
                cancelRemoteLayout.setVisibility(View.GONE);
            }
        } else {
            cancelLocalLayout.setVisibility(View.GONE);
            cancelRemoteLayout.setVisibility(View.GONE);
        }

        // The cloud cancel entry follows hasAuthTokensByMethod45 and is hidden in test mode
        // regardless of tokens.
        if (!AppSettings.isTestMode() && AuthTokenDb.hasAuthTokensByMethod45()) {
            cancelAuthLayout.setVisibility(View.VISIBLE);
        } else {
            cancelAuthLayout.setVisibility(View.GONE);
        }
    }
}
