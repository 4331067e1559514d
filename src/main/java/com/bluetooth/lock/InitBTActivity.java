/*
 * Runs the local Bluetooth authorization setup screen. While the screen is open, the BLE service
 * is suspended with auto swipe off, and onDestroy turns both back. A tap on btn_init first checks
 * the stored token count, then asks for confirmation. A confirmed dialog calls
 * BluetoothConnectManager.initApp, whose callback reports back through dialogs posted to the UI
 * thread. Success ends in a notice whose dismissal finishes the screen with RESULT_FIRST_USER,
 * which the calling menu passes on.
 */
package com.bluetooth.lock;

import listener.AuthCallback;
import config.AppSettings;
import app.local.AuthTokenDb;
import app.local.TokenUtils;
import common.Logger;
import report.EventReporter;
import dialog.DialogUtil;

import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;

public class InitBTActivity extends ScreenLockBackActivity implements View.OnClickListener {
    /**
     * Assigned by ButterKnife.bind in initView and null until then, which is why the post helpers
     * check it before use.
     */
    @BindView(R.id.btn_init)
    Button btn_init;
    private LoadingDialog loadingDialog;
    /**
     * Picks the confirm dialog title. initData sets it from whether a current token exists, and a
     * successful init sets it to true.
     */
    private boolean authorized = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_bt;
    }

    @Override
    public void initData() {
        // An exception from either call only prints a stack trace, and the screen still opens. If
        // the first call throws, the second is not applied.
        try {
            BluetoothAplication.getInstance().getBleService().setAutoSwipe(false);
            BluetoothAplication.getInstance().getBleService().setSuspended(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TokenUtils.getCurrentToken() == null) {
            authorized = false;
        } else {
            authorized = true;
        }
    }

    @Override
    public void initView() {
        // Must run before anything reads btn_init, because the binding assigns the field and sets
        // the click listeners for btn_init and title_view_back.
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.msg_scan_ble));
        loadingDialog.closeView.setOnClickListener(this);
    }

    @Override
    @OnClick({R.id.btn_init, R.id.title_view_back})
    public void onClick(View v) {
        if (v.getId() == R.id.title_view_back) {
            finish();
        } else if (v.getId() == R.id.btn_init) {
            // The limit check comes before any dialog. With 10 or more stored tokens (say 10), the
            // notice is shown and its dismissal finishes the screen; with 9, the confirm flow goes
            // on.
            if (AuthTokenDb.countAuthTokens() >= 10) {
                DialogUtil.showNotice(this, R.id.btn_init, getResources().getString(R.string.msg_auth_limit), this::finishAfterNotice);
                return;
            }
            try {
                String title;
                String msg;
                // Only the title differs between the two cases; the message string is the same.
                if (!authorized) {
                    title = getResources().getString(R.string.auth_tips);
                    msg = getResources().getString(R.string.auth_tips_sure);
                } else {
                    title = getResources().getString(R.string.place_app_in_initialize_map_in);
                    msg = getResources().getString(R.string.auth_tips_sure);
                }
                showConfirmDialog(title, msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showConfirmDialog(String title, String msg) {
        DialogUtil.showConfirm(this, R.id.btn_init, title, msg, this::startInit);
    }

    private void startInit(boolean ok) {
        // Only OK starts it. The busy flag covers the whole init call, and both callback branches
        // clear it before anything is shown.
        if (!ok) return;
        AppSettings.setBusy(true);
        // Both branches show their result through btn_init.post, which runs the dialog code on the
        // UI thread whatever thread calls back.
        BluetoothConnectManager.getInstance().initApp(BluetoothAplication.getInstance().getBleService(), this, getString(R.string.cancel), new AuthCallback() {
            @Override
            public void onSuccess(int code) {
                AppSettings.setBusy(false);
                authorized = true;
                showMessageOnUi(getResources().getString(R.string.init_success));
            }

            @Override
            public void onFailure(int id, int code) {
                AppSettings.setBusy(false);
                // Maps the failure code to a message. Codes 3 and 7 share one string, and a code
                // not listed leaves msg empty, so the dialog still opens with no message text.
                String msg = "";
                if (code == 1) {
                    msg = InitBTActivity.this.getString(R.string.auth_error);
                } else if (2 == code) {
                    msg = InitBTActivity.this.getString(R.string.init_fail);
                } else if (3 == code) {
                    msg = InitBTActivity.this.getString(R.string.auth_fail);
                } else if (4 == code) {
                    msg = InitBTActivity.this.getString(R.string.send_rsa_fail);
                } else if (5 == code) {
                    msg = InitBTActivity.this.getString(R.string.get_rsa_fail);
                } else if (6 == code) {
                    msg = InitBTActivity.this.getString(R.string.init_error);
                } else if (7 == code) {
                    msg = InitBTActivity.this.getString(R.string.auth_fail);
                } else if (8 == code) {
                    msg = InitBTActivity.this.getString(R.string.no_user_for_card);
                } else if (13 == code) {
                    msg = InitBTActivity.this.getString(R.string.send_key_error);
                }
                // The code and the mapped message go to both the debug log and the event report
                // before the dialog is shown.
                Logger.getInstance().debug("" + code + " -- 授权识别返回结果：" + msg);
                EventReporter.report("本地授权错误代码：" + code + " " + msg);
                showDialogOnUi(msg, getResources().getString(R.string.close));
            }
        });
    }

    /**
     * Ignores which, so any dismissal of the limit notice closes the screen without setting a
     * result.
     */
    private void finishAfterNotice(int which) {
        finish();
    }

    /**
     * Passes no callback, so closing this dialog leaves the screen open for another try.
     */
    private void showDialog(String title, String msg) {
        try {
            DialogUtil.showConfirm(this, R.id.btn_init, title, msg, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RESULT_FIRST_USER tells InitMenuActivity, which started this screen with request code 1001,
     * to finish itself with the same result.
     */
    private void finishWithResult(int which) {
        setResult(RESULT_FIRST_USER);
        finish();
    }

    private void showMessage(String msg) {
        DialogUtil.showNotice(this, R.id.btn_init, msg, this::finishWithResult);
    }

    /**
     * Takes (msg, title) but calls showDialog(title, msg), so onFailure's close label becomes the
     * title. Nothing is shown if btn_init was never bound.
     */
    private void showDialogOnUi(final String msg, final String title) {
        if (btn_init != null) {
            btn_init.post(() -> showDialog(title, msg));
        }
    }

    private void showMessageOnUi(final String msg) {
        if (btn_init != null) {
            btn_init.post(() -> showMessage(msg));
        }
    }

    @Override
    protected void onDestroy() {
        // Restores the BLE service state changed in initData, then dismisses the loading dialog
        // opened in initView.
        super.onDestroy();
        try {
            BluetoothAplication.getInstance().getBleService().setAutoSwipe(true);
            BluetoothAplication.getInstance().getBleService().setSuspended(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.dismiss();
    }
}
