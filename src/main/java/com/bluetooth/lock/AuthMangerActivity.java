/*
 * Lists stored auth tokens and handles actions on each item. initView reads the "AuthStatus"
 * select-mode flag and the "CancleType" extra to pick the tokens and build the adapter; initData
 * then attaches listeners to that adapter, so it needs initView first. In select mode an item
 * click opens a local, remote or cloud cancel screen, the arrow opens AuthInfoActivity, and the
 * deactivate icon either checks cloud status or asks before deleting. Checking an item makes it
 * the only enabled token and saves that through TokenUtils. A RESULT_FIRST_USER from a cancel
 * screen finishes this screen with the same result.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.DeviceTimeUtil;
import app.local.LogUtil;
import app.local.TaskExecutor;
import app.local.TokenUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.lock.customAdapter.TokenRecyclerView;

import dialog.DialogUtil;

import java.util.List;

import common.NetworkUtil;

import token.TokenManager;

import report.EventReporter;

/**
 * 管理
 */
public class AuthMangerActivity extends BaseActivity {
    /**
     * Stays null when CancleType is not 1, 1002, 1004 or 1006, for example the default 0.
     */
    List<AuthTokenInfo> tokenList;
    TokenRecyclerView tokenAdapter;
    LoadingDialog loadingDialog;
    @BindView(R.id.auth_recy_Mgr)
    RecyclerView mRecyclerView;

    /**
     * Only in select mode do item clicks open cancel screens.
     */
    private boolean selectMode = false;
    private int cancelType = 0;
    /**
     * Stays -1 until an arrow click records the position whose alias result, request 1001, should
     * update.
     */
    private int selectedPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_manager;
    }

    @Override
    public void initData() {
        // 选择模式下的条目点击
        if (selectMode) {
            // Without select mode no item click listener is set, so a click on an item row itself
            // does nothing.
            tokenAdapter.setItemClickListener(position -> {
                openCancelScreen(position);
            });
        }

        // item 操作按钮
        tokenAdapter.setArrowClickListener((position, v) -> {
            onItemAction(position, v);
        });

        // 切换首选项
        tokenAdapter.setCheckChangeListener((position, isChecked) -> {
            setDefaultToken(position, isChecked);
        });
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.auth_management_msg));

        // Type 1 lists all tokens, 1006 only method-45 tokens, and 1002 or 1004 the rest.
        selectMode = getIntent().getBooleanExtra("AuthStatus", false);
        cancelType = getIntent().getIntExtra("CancleType", 0);
        // 注销类型：1002 本地，1004 远程，1006 云端
        if (cancelType == 1) {
            // 可以全部注销
            tokenList = AuthTokenDb.listAuthTokens();
        } else if (cancelType == 1006) {
            tokenList = AuthTokenDb.listAuthTokensByMethod45();
        } else if (cancelType == 1002 ||
                cancelType == 1004) {
            tokenList = AuthTokenDb.listAuthTokensNotMethod45();
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        tokenAdapter = new TokenRecyclerView(tokenList);
        // 选择模式
        tokenAdapter.setSelectMode(selectMode);
        mRecyclerView.setAdapter(tokenAdapter);
    }

    @OnClick(R.id.closeButton)
    public void onClick(View v) {
        if (v.getId() == R.id.closeButton) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_FIRST_USER from any of these requests is passed back up and closes this screen
        // too.
        if (requestCode == 1000 || requestCode == 1002 || requestCode == 1004
                || requestCode == 1006) {
            // 返回结果为 1 时退出
            if (resultCode == Activity.RESULT_FIRST_USER) {
                setResult(Activity.RESULT_FIRST_USER);
                finish();
            }
        } else if (requestCode == 1001) {
            // 更新别名
            if (resultCode == Activity.RESULT_FIRST_USER) {
                try {
                    // Null data, or a selectedPosition of -1, throws here and is only printed, so
                    // the list stays unchanged.
                    String aliasName = data.getStringExtra("aliasName");
                    tokenAdapter.tokens.get(selectedPosition).setAvatarUrl(aliasName);
                    runOnUiThread(() -> refreshSelectedItem());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void refreshSelectedItem() {
        tokenAdapter.updateItem(selectedPosition);
    }

    /**
     * 进入注销界面
     */
    private void openCancelScreen(int position) {
        // The request code defaults to 1002 and becomes 1004 or 1006 for remote or cloud; any
        // other cancel type, such as 1, opens nothing.
        AuthTokenInfo authTokenInfo = tokenList.get(position);
        if (authTokenInfo == null) {
            return;
        }

        Intent intent = new Intent();
        int requestCode = 1002;
        if (cancelType == 1002) {
            intent.setClass(this, CancleLocalActivity.class);
        } else if (cancelType == 1004) {
            requestCode = 1004;
            // An active remote or cloud token first gets a confirmation dialog, posted after the
            // current click, while a deactivated one goes straight to the cancel screen.
            if (mRecyclerView != null && !authTokenInfo.getTokenDeactivate()) {
                mRecyclerView.post(() -> confirmRemoteCancel(intent, authTokenInfo));
                return;
            } else {
                intent.setClass(this, CancleRemoteActivity.class);
            }
        } else if (cancelType == 1006) {
            requestCode = 1006;
            if (mRecyclerView != null && !authTokenInfo.getTokenDeactivate()) {
                mRecyclerView.post(() -> confirmCloudCancel(intent, authTokenInfo));
                return;
            } else {
                intent.setClass(this, CancleCloudV3Activity.class);
            }
        } else {
            return;
        }

        // The two keys let the cancel screen find the same token record.
        intent.putExtra("AuthCc", authTokenInfo.getCorporateKey());
        intent.putExtra("AuthEuc", authTokenInfo.getEndUserKey());
        startActivityForResult(intent, requestCode);
    }

    /**
     * item 操作
     */
    private void onItemAction(int position, View v) {
        // The token is read before checking which view was clicked, so both actions use the same
        // list entry.
        AuthTokenInfo authTokenInfo = tokenList.get(position);
        if (v.getId() == R.id.tv_arrow) {
            // 管理
            if (authTokenInfo != null) {
                selectedPosition = position;
                Intent intent = new Intent(AuthMangerActivity.this, AuthInfoActivity.class);
                intent.putExtra("AuthCc", authTokenInfo.getCorporateKey());
                intent.putExtra("AuthEuc", authTokenInfo.getEndUserKey());
                startActivityForResult(intent, 1001);
            }
        } else if (v.getId() == R.id.iv_deactivate) {
            // 删除
            if (DeviceTimeUtil.isExpired(authTokenInfo.getDeviceLastUpdateTime(), authTokenInfo.getAllowOfflineDays())) {
                // 先访问网络检查云端状态
                TaskExecutor.getInstance().execute(() -> {
                    checkCloudTokenStatus(authTokenInfo, position);
                });
            } else {
                // 弹框提示 确定删除
                runOnUiThread(() -> confirmDelete(authTokenInfo, position));
            }
        }
    }

    private void checkCloudTokenStatus(AuthTokenInfo authTokenInfo, int position) {
        try {
            // Runs on the executor thread. A true result posts a redraw of the item, while false
            // or an exception only logs or prints.
            boolean httpResult = TokenManager.getInstance().checkCloudToken(authTokenInfo, NetworkUtil.getDeviceId(this));
            LogUtil.log("CheckCloudTokenStatus", "httpResult: " + httpResult);

            if (httpResult) {
                // 更新列表
                runOnUiThread(() -> notifyItemAt(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyItemAt(int position) {
        tokenAdapter.updateItem(position);
    }

    private void confirmDelete(AuthTokenInfo authTokenInfo, int position) {
        DialogUtil.showOptionDialog(this, R.id.auth_recy_Mgr,
                getString(R.string.delete_token_msg),
                (i) -> handleDelete(authTokenInfo, position, i));
    }

    /**
     * On confirm, the local record is removed only if one exists for the keys, then the GATT
     * connection is dropped; the item leaves the list even if either step throws, because
     * removeItem is outside the try.
     */
    private void handleDelete(AuthTokenInfo authTokenInfo, int position, boolean isConfirm) {
        if (isConfirm) {
            try {
                if (AuthTokenDb.hasTokenForKeys(authTokenInfo.getCorporateKey(), authTokenInfo.getEndUserKey())) {
                    // 删除本地 token 表中的数据
                    TokenUtils.removeTokenRecord(authTokenInfo);
                }

                // 断开连接
                BluetoothAplication.getInstance().getBleService().disconnectGatt();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 更新列表
            tokenAdapter.removeItem(position);
        }
    }

    /**
     * 设置默认令牌
     */
    private void setDefaultToken(int position, boolean isChecked) {
        // Unchecking does nothing. The loop clears only the first enabled token it finds, so at
        // most one is expected to be enabled; e.g. with [A enabled, B], checking B clears A at
        // index 0, then enables and saves B, refreshes BLE auth and reports the change.
        if (isChecked) {
            try {
                AuthTokenInfo itemToken;
                for (int i = 0; i < tokenList.size(); i++) {
                    itemToken = tokenList.get(i);
                    if (itemToken.getEnabled()) {
                        tokenList.get(i).setEnabled(false);
                        int finalI = i;
                        runOnUiThread(() -> clearDefaultAt(finalI));

                        // 更新保存到本地
                        TokenUtils.setTokenEnabled(itemToken.getCorporateKey(), itemToken.getEndUserKey(), Boolean.FALSE);
                        // If the enabled token is the one being checked, it is cleared here and
                        // enabled again below.
                        break;
                    }
                }

                // 更新当前项
                tokenList.get(position).setEnabled(true);
                itemToken = tokenList.get(position);
                // 刷新当前 position 的数据
                runOnUiThread(() -> refreshItemAt(position));

                // 更新保存到本地
                TokenUtils.setTokenEnabled(itemToken.getCorporateKey(), itemToken.getEndUserKey(), Boolean.TRUE);
                BluetoothAplication.getInstance().getBleService().refreshAuth();

                // 上报
                EventReporter.report("授权令牌首选项更改成 CorporateKey: " + itemToken.getCorporateKey() + " EndUserKey: "
                        + itemToken.getEndUserKey() + " CardNumber: " + itemToken.getCardNumber() + " 的令牌数据。");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the flag on the adapter's copy of the item and redraws it; errors are only printed.
     */
    private void clearDefaultAt(int position) {
        try {
            tokenAdapter.tokens.get(position).setEnabled(false);
            tokenAdapter.updateItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshItemAt(int position) {
        tokenAdapter.updateItem(position);
    }

    /**
     * 云端锁注销
     */
    private void confirmCloudCancel(Intent intent, AuthTokenInfo authTokenInfo) {
        DialogUtil.showOptionDialog(this, R.id.auth_recy_Mgr,
                getString(R.string.cancel_token_msg),
                (i) -> handleCloudCancel(intent, authTokenInfo, i));
    }

    /**
     * The cancel screen removes the local record once the server has cancelled the token.
     */
    private void handleCloudCancel(Intent intent, AuthTokenInfo authTokenInfo, boolean isConfirm) {
        // Unlike the remote path, the token stays in tokenList, and the adapter is reset with the
        // unchanged list.
        if (isConfirm) {
            intent.setClass(this, CancleCloudV3Activity.class);
            intent.putExtra("AuthCc", authTokenInfo.getCorporateKey());
            intent.putExtra("AuthEuc", authTokenInfo.getEndUserKey());
            startActivityForResult(intent, 1006);

            // 刷新列表
            tokenAdapter.setTokens(tokenList);

            try {
                // 断开连接
                BluetoothAplication.getInstance().getBleService().disconnectGatt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 远程注销
     */
    private void confirmRemoteCancel(Intent intent, AuthTokenInfo authTokenInfo) {
        DialogUtil.showOptionDialog(this, R.id.auth_recy_Mgr,
                getString(R.string.cancel_token_msg),
                (i) -> handleRemoteCancel(intent, authTokenInfo, i));
    }

    /**
     * The remote cancel screen opens with request code 1004, and its RESULT_FIRST_USER closes this
     * screen as well.
     */
    private void handleRemoteCancel(Intent intent, AuthTokenInfo authTokenInfo, boolean isConfirm) {
        if (isConfirm) {
            intent.setClass(this, CancleRemoteActivity.class);
            intent.putExtra("AuthCc", authTokenInfo.getCorporateKey());
            intent.putExtra("AuthEuc", authTokenInfo.getEndUserKey());
            startActivityForResult(intent, 1004);

            // 刷新列表 without the token: the cancel screen removes its local record once it has
            // shown its code.
            tokenList.remove(authTokenInfo);
            tokenAdapter.setTokens(tokenList);

            try {
                // 断开连接
                BluetoothAplication.getInstance().getBleService().disconnectGatt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The GATT link is dropped whenever this screen stops, including when a cancel or info screen
     * opens on top of it.
     */
    @Override
    protected void onStop() {
        super.onStop();

        try {
            // 断开连接
            BluetoothAplication.getInstance().getBleService().disconnectGatt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
