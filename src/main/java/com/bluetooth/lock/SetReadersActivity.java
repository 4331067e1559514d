/*
 * Menu for reader settings. The ButterKnife binding routes four views to onClick, and the title
 * dialog's left button is also wired to it. Each menu entry opens its settings screen and reports
 * a fixed event label, while the left button finishes with RESULT_OK.
 */
package com.bluetooth.lock;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;

import com.base.customView.LoadingDialog;

import report.EventReporter;

public class SetReadersActivity extends BaseActivity implements View.OnClickListener{
    private LoadingDialog loadingDialog;
    @Override
    public int getLayoutId() {
        return R.layout.activity_set_readers;
    }
    @Override
    public void initData() {

    }
    @Override
    public void initView() {
        // bind() runs SetReadersActivity_ViewBinding, which throws if any of the four clickable
        // views is missing from the layout.
        ButterKnife.bind(this);
        loadingDialog=LoadingDialog.create();
        loadingDialog.show(this,getString(R.string.disconnect_hint));
        loadingDialog.leftButton.setOnClickListener(this);
    }
    @OnClick( {R.id.left_button, R.id.show_manual, R.id.show_qrcode, R.id.set_brightness})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.show_manual:
                openActivity(getFirmInfoListActivity.class);
                EventReporter.report("进入读卡器设置界面");
                break;
            case R.id.show_qrcode:
                openActivity(QrcodeSetReaderTimeActivity.class);
                EventReporter.report("进入同步读卡器时间界面");
                break;
            case R.id.set_brightness:
                openActivity(ReaderQrcodeBrighnessActivity.class);
                EventReporter.report("进入二维码参数设置界面");
                break;
            default:
                break;
        }
    }
}
