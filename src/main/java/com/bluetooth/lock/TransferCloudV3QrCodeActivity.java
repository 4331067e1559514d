/*
 * Shows one stored token as a QR code and lets the user save the picture. initData looks the token
 * up by the two key extras, encodes it with TokenManager and draws a 300 by 300 bitmap into
 * imgShowQrCode. The save button writes that same bitmap to a file under Constants.QR_SAVE_PATH.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import util.QrCodeUtil;

import tools.ImageUtil;
import common.ToastUtil;
import token.TokenManager;
import config.Constants;

public class TransferCloudV3QrCodeActivity extends BaseActivity {
    @BindView(R.id.imgShowQrCode)
    ImageView imgShowQrCode;
    /**
     * Stays null if lookup or encoding fails, and the save button hands this same field to
     * saveBitmap.
     */
    private Bitmap qrBitmap;
    private LoadingDialog loadingDialog;
    AuthTokenInfo authToken;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_cloud_v3_qr_code;
    }

    @Override
    public void initData() {
        // These keys match the extras put by TransferCloudV3Activity.openQrCodeActivity.
        String sCc = getIntent().getStringExtra("AuthCc");
        String sEuc = getIntent().getStringExtra("AuthEuc");
        // A missing token or a failed encoding is caught and printed, and the image then stays
        // empty.
        try {
            authToken = AuthTokenDb.findAuthTokenByKeys(sCc, sEuc);
            qrBitmap = QrCodeUtil.createBitmap(TokenManager.getInstance().encodeToken(authToken), 300, 300);
            imgShowQrCode.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        loadingDialog = LoadingDialog.create();
        loadingDialog.show(this, getString(R.string.str_loading));
    }

    @OnClick({R.id.saveQrCodeButton, R.id.img_button_add_reader})
    public void onClick(View v) {
        if (v.getId() == R.id.saveQrCodeButton) {
            // The file name is the save path plus the current time in milliseconds and ".jpg", so
            // each save makes a new file instead of overwriting.
            Boolean result = ImageUtil.saveBitmap(qrBitmap, Constants.QR_SAVE_PATH + System.currentTimeMillis() + ".jpg");
            Log.e("TransferCloudV3QrCode:", result + "");
            if (result) {
                // On success the toast shows the folder path instead of the full file name.
                ToastUtil.show(this, Constants.QR_SAVE_PATH);
            }
        }
        if (v.getId() == R.id.img_button_add_reader) {
            finish();
        }
    }

}
