package com.bluetooth.lock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import listener.OperationCallback;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.base.customView.ShSwitchView;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import dialog.DialogUtil;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.local.LogUtil;
import model.ReaderState;
import report.EventReporter;
import config.AppSettings;
import common.DateParser;
import common.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class GetFirmwareInfoActivity extends BaseActivity {

    private LoadingDialog loadingDialog;

    @BindView(2131296376)
    Button btnCommit;
    @BindView(2131296389)
    Button btnRssiAdd;
    @BindView(2131296390)
    Button btnRssiMinus;
    @BindView(2131296761)
    CheckBox cbReaderCarPark;
    @BindView(2131296794)
    CheckBox cbReaderMode_handFree;
    @BindView(2131296795)
    CheckBox cbReaderMode_menubutton;
    @BindView(2131296797)
    CheckBox cbReaderMode_shakeToGo;
    @BindView(2131296798)
    CheckBox cbReaderMode_showToGo;
    @BindView(2131296765)
    CheckBox ckb_modify_phoneeuc;
    @BindView(2131296766)
    CheckBox ckb_modify_reset;
    @BindView(2131296770)
    EditText etEndUserCode;
    @BindView(2131296758)
    EditText etReaderName;
    @BindView(2131296377)
    Button btnCommitSet;
    @BindView(2131296627)
    LinearLayout liner_pin_type;
    @BindView(2131296653)
    LinearLayout llyt_qrcodeble_verify;
    @BindView(2131296638)
    LinearLayout mLinerSurplusTime;
    @BindView(2131296615)
    LinearLayout mLlrDemoOriginalToken;
    @BindView(2131296614)
    LinearLayout mLytDataQRTime;
    @BindView(2131296664)
    LinearLayout mLytQrcodeValidTime;
    @BindView(2131296631)
    LinearLayout mLytReaderTime;
    @BindView(2131296410)
    RadioButton rb_cardOnly;
    @BindView(2131296411)
    RadioButton rb_cardPin;
    @BindView(2131296730)
    RadioButton rb_pinInCard;
    @BindView(2131296774)
    RadioButton rb_reader_in;
    @BindView(2131296783)
    RadioButton rb_reader_normal;
    @BindView(2131296785)
    RadioButton rb_reader_out;
    @BindView(2131296769)
    RadioButton rg_reader_demo_token;
    @BindView(2131296784)
    RadioButton rg_reader_original_token;
    @BindView(2131296861)
    SeekBar sbQrcodeValidTime;
    @BindView(2131296824)
    SeekBar sbReaderRssi;
    @BindView(2131296916)
    ShSwitchView switch_qrcodeble_verify;
    @BindView(2131296762)
    TextView tvCustomCode;
    @BindView(2131296447)
    TextView tvDateTime;
    @BindView(2131296772)
    TextView tvFirmVer;
    @BindView(2131297016)
    TextView tvQrcodeValidTime;
    @BindView(2131296792)
    TextView tvReaderTime;
    @BindView(2131296791)
    TextView tvRssiLimitValue;
    @BindView(2131296908)
    TextView tvSurplusTime;
    @BindView(2131296776)
    TextView txtInOutStatue;

    private boolean modeShowToGo = false;
    private boolean modeShakeToGo = false;
    private boolean modeHandFree = false;
    private boolean menuButtonChecked = false;
    String readerAddr;
    String readerName;
    private byte readerVersion = (byte) 1;
    int validTimeSeconds;
    private byte[] nameBytes = new byte[16];
    private byte[] modeBytes = new byte[2];
    private byte[] endUserCodeBytes = new byte[2];
    private byte[] customCodeBytes = new byte[3];
    private byte tokenType = (byte) 1;
    private byte carParkFlag = (byte) 0;
    private byte readerPosition = (byte) 0;
    private byte[] validTimeBytes = new byte[2];
    private byte[] firmwareVersionBytes = new byte[2];
    private byte rssiByte = (byte) 0;
    private int menuButtonFlag = 0;
    private int rssiLevel = 0;
    private byte[] readerTimeBytes = new byte[6];
    private byte qrcodeValidMinutes = (byte) 0;
    private byte readerType = (byte) 1;
    private byte[] modeFlagBytes = new byte[2];
    private byte[] endUserCodeTemp = new byte[2];
    private byte[] customCodeTemp = new byte[3];
    private byte sensorMode = (byte) 1;
    private byte inOutFlag = (byte) 0;
    private byte inOutMode = (byte) 0;
    private byte[] validTimeTemp = new byte[2];
    private byte flagsByte = (byte) 0;
    private int menuButtonFlagTemp = 0;
    private int rssiProgressCache = 0;
    private byte changeFlags = (byte) 0;
    private byte changeMask = (byte) 2;
    private byte cardAuthMode = (byte) 0;
    private byte cardAuthModeOrig = (byte) 0;
    private byte qrcodeVerifyMode = (byte) 0;
    private byte qrcodeVerifyOrig = (byte) 0;
    private SeekBar.OnSeekBarChangeListener mListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @SuppressLint("StringFormatInvalid")
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.sb_reader_rssiLimit) {
                if (progress > 50) {
                    progress = 50;
                }
                if (progress <= 0) {
                    GetFirmwareInfoActivity.this.tvRssiLimitValue.setText(GetFirmwareInfoActivity.this.getResources().getString(R.string.unavil));
                } else {
                    GetFirmwareInfoActivity.this.tvRssiLimitValue.setText("" + ((float) progress) / 10.0f);
                    progress *= 10;
                    GetFirmwareInfoActivity.this.cbReaderMode_shakeToGo.setText(GetFirmwareInfoActivity.this.getString(R.string.Present_to_read_pass, progress));
                    GetFirmwareInfoActivity.this.cbReaderMode_handFree.setText(GetFirmwareInfoActivity.this.getString(R.string.Open_access, progress));
                    GetFirmwareInfoActivity.this.cbReaderMode_menubutton.setText(GetFirmwareInfoActivity.this.getString(R.string.press_button_to_open_door, progress));
                }
                GetFirmwareInfoActivity.this.readerType = (byte) 2;
            } else if (seekBar.getId() == R.id.sb_qrcode_valid_time) {
                if (progress > 60) {
                    progress = 60;
                }
                if (progress < 1) {
                    progress = 1;
                }
                GetFirmwareInfoActivity.this.tvQrcodeValidTime.setText(progress + " " + GetFirmwareInfoActivity.this.getResources().getString(R.string.minutes));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private class ScreenStateReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.action = intent.getAction();
            LogUtil.log("onReceive-->", "action " + this.action);
            String str;
            if ("android.intent.action.SCREEN_ON".equals(this.action)) {
                str = "开屏 on ScreenLockBackActivity";
            } else if ("android.intent.action.SCREEN_OFF".equals(this.action)) {
                DialogUtil.dismissAll();
                GetFirmwareInfoActivity.this.setResult(RESULT_OK);
                GetFirmwareInfoActivity.this.finish();
                str = "锁屏 on ScreenLockBackActivity";
            } else if (!"android.intent.action.USER_PRESENT".equals(this.action)) {
                return;
            } else {
                str = "解锁 on ScreenLockBackActivity";
            }
            LogUtil.log("解锁-->", str);
        }
    }

    // Several quick taps toggle the demo/original token section.
    private void onRapidTap() {
        System.arraycopy(this.tapTimestamps, 1, this.tapTimestamps, 0, this.tapTimestamps.length - 1);
        this.tapTimestamps[this.tapTimestamps.length - 1] = SystemClock.uptimeMillis();
        if (this.tapTimestamps[this.tapTimestamps.length - this.tapCount] >= SystemClock.uptimeMillis() - this.tapCount * 500) {
            if (this.tapCount > 2 && this.tapCount < this.tapWindowSize) {
                ToastUtil.show(this, String.format(getString(R.string.easter_egg_tap_toastmsg), new Object[]{Integer.valueOf(this.tapCount)}));
            }
            this.tapCount++;
            if (this.tapTimestamps[0] >= SystemClock.uptimeMillis() - 3000) {
                ToastUtil.cancel();
                this.tapCount = 1;
                this.tapTimestamps = new long[this.tapWindowSize];
                if (this.mLlrDemoOriginalToken.getVisibility() == 0) {
                    this.mLlrDemoOriginalToken.setVisibility(8);
                    return;
                } else {
                    this.mLlrDemoOriginalToken.setVisibility(0);
                    return;
                }
            }
            return;
        }
        this.tapCount = 1;
        this.tapTimestamps = new long[this.tapWindowSize];
    }

    Disposable timerSubscription;

    private class ReadParamsCallback implements OperationCallback {
        ReadParamsCallback() {
        }

        @Override
        public void onSuccess() {
            try {
                byte[] response = BluetoothAplication.getInstance().getBleService().getFrameBuffer();
                if (GetFirmwareInfoActivity.this.isValidResponse(response)) {
                    GetFirmwareInfoActivity.this.applyReaderParams(response);
                    GetFirmwareInfoActivity.this.postEnableCommit();
                    GetFirmwareInfoActivity.this.postMessageDialog(GetFirmwareInfoActivity.this.getResources().getString(R.string.obtain_read_card_equipment_parameter_success));
                    EventReporter.report("获取读卡器参数成功");
                    return;
                }
                GetFirmwareInfoActivity.this.postMessageDialog(GetFirmwareInfoActivity.this.getResources().getString(R.string.obtain_read_card_equipment_parameter_failure));
                EventReporter.report("获取读卡器参数失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int errorCode) {
            int i;
            if (errorCode == 3) {
                i = R.string.operation_fail_because_unactive;
            } else {
                i = R.string.obtain_read_card_equipment_parameter_failure;
            }
            GetFirmwareInfoActivity.this.postMessageDialog(GetFirmwareInfoActivity.this.getResources().getString(i));
            EventReporter.report("获取读卡器参数失败");
        }
    }

    private class WriteParamsCallback implements OperationCallback {
        WriteParamsCallback() {
        }

        @Override
        public void onSuccess() {
            GetFirmwareInfoActivity.this.postConfirmDialog(GetFirmwareInfoActivity.this.getResources().getString(R.string.set_dk_successfully));
            EventReporter.report("设置读卡器参数成功");
        }

        @Override
        public void onFailure(int errorCode) {
            GetFirmwareInfoActivity.this.postMessageDialog(GetFirmwareInfoActivity.this.getResources().getString(R.string.set_dk_fail));
            EventReporter.report("设置读卡器参数失败");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dksz;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void initData() {
        Intent intent = getIntent();
        int nameOffset = 3;
        String strName = intent.getStringExtra("READERNAME");
        if (strName.startsWith("BR#")) {
            int preLen = "BR#".length();
            readerName = strName.length() > preLen ? strName.substring(nameOffset) : "";
        }
        this.readerAddr = intent.getStringExtra("READERADDR");
        try {
            updateSurplusTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.modeBytes[0] = (byte) 2;
        this.modeBytes[1] = (byte) 0;
        this.modeFlagBytes[0] = (byte) 2;
        this.modeFlagBytes[1] = (byte) 0;
        this.cbReaderMode_shakeToGo.setText(getString(R.string.Present_to_read_pass, new Object[]{Integer.valueOf(0)}));
        this.cbReaderMode_handFree.setText(getString(R.string.Open_access, new Object[]{Integer.valueOf(0)}));
        this.cbReaderMode_menubutton.setText(getString(R.string.press_button_to_open_door, new Object[]{Integer.valueOf(0)}));
        this.sbReaderRssi.setOnSeekBarChangeListener(this.mListener);
        this.sbQrcodeValidTime.setOnSeekBarChangeListener(this.mListener);
        this.validTimeSeconds = 3;
        this.switch_qrcodeble_verify.setOnSwitchStateChangeListener(isOn -> setQrcodeVerify(isOn));
        loadReaderParams();
    }

    private void setQrcodeVerify(boolean checked) {
        if (checked) {
            this.qrcodeVerifyMode = (byte) 3;
        } else {
            this.qrcodeVerifyMode = (byte) 2;
        }
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        this.loadingDialog = LoadingDialog.create();
        this.loadingDialog.show(this, getString(R.string.loading));
    }

    @OnTextChanged({R.id.et_dk_sz_reader_name})
    public void onTextChanged(CharSequence s) {
        try {
            int nameLen = s.toString().getBytes("UTF-8").length;
            Log.e("onTextChanged", s.toString() + "|" + nameLen);
            if (nameLen > 14) {
                String newStr = this.etReaderName.getText().toString();
                this.etReaderName.setText(newStr.subSequence(0, newStr.length() - 1));
                if (nameLen < 17) {
                    this.etReaderName.setSelection(newStr.length() - 1);
                }
            }
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @OnCheckedChanged({R.id.ckb_dk_sz_showtogo, R.id.ckb_dk_sz_handfree, R.id.ckb_dk_sz_shaketogo, R.id.ckb_dk_sz_menubutton, R.id.ckb_dk_sz_carpark, R.id.rb_dk_sz_wififirst, R.id.rb_dk_sz_readerouthide, R.id.rb_dk_sz_pinINcard, R.id.rb_dk_sz_sensor_both, R.id.rb_dk_sz_one, R.id.rb_dk_sz_cardpin, R.id.rb_dk_sz_cardonly, R.id.rb_dk_sz_both_fr, R.id.rb_dk_sz_car_normal, R.id.rb_dk_sz_car_phone})
    public void onCheckedChangedButton(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.ckb_dk_sz_handfree /*2131296794*/:
                this.modeHandFree = isChecked;
                if (this.modeHandFree) {
                    this.modeShowToGo = false;
                    this.cbReaderMode_showToGo.setChecked(false);
                    updateModeFlags();
                    return;
                }
                updateModeFlags();
                return;
            case R.id.ckb_dk_sz_menubutton /*2131296795*/:
                this.menuButtonChecked = isChecked;
                updateModeFlags();
                return;
            case R.id.ckb_dk_sz_shaketogo /*2131296797*/:
                this.modeShakeToGo = isChecked;
                updateModeFlags();
                return;
            case R.id.ckb_dk_sz_showtogo /*2131296798*/:
                this.modeShowToGo = isChecked;
                if (this.modeShowToGo) {
                    this.modeHandFree = false;
                    this.cbReaderMode_handFree.setChecked(false);
                    updateModeFlags();
                    return;
                }
                updateModeFlags();
                return;
            case R.id.ckb_dk_sz_carpark:
                this.inOutFlag = isChecked ? (byte) 1 : (byte) 0;
                return;
            case R.id.rb_dk_sz_both_fr /*2131296730*/:
                if (isChecked) {
                    this.cardAuthMode = (byte) 2;
                }
                return;
            case R.id.rb_dk_sz_cardonly /*2131296410*/:
                if (isChecked) {
                    this.cardAuthMode = (byte) 0;
                    return;
                }
                return;
            case R.id.rb_dk_sz_cardpin /*2131296411*/:
                if (isChecked) {
                    this.cardAuthMode = (byte) 1;
                    return;
                }
                return;
            case R.id.rb_dk_sz_car_normal /*2131296765*/:
                if (isChecked) {
                    this.ckb_modify_reset.setChecked(false);
                    return;
                }
                return;
            case R.id.rb_dk_sz_car_phone /*2131296766*/:
                if (isChecked) {
                    this.ckb_modify_phoneeuc.setChecked(false);
                    return;
                }
                return;
            case R.id.rb_dk_sz_one /*2131296769*/:
                if (isChecked) {
                    this.sensorMode = (byte) 1;
                    return;
                }
                return;
            case R.id.rb_dk_sz_pinINcard /*2131296774*/:
                if (isChecked) {
                    updateValidTimeText(this.validTimeSeconds, true);
                    this.txtInOutStatue.setVisibility(0);
                    this.inOutMode = (byte) 1;
                    this.cbReaderCarPark.setEnabled(true);
                    return;
                }
                return;
            case R.id.rb_dk_sz_readerouthide /*2131296783*/:
                if (isChecked) {
                    updateValidTimeText(0, false);
                    this.txtInOutStatue.setVisibility(8);
                    this.inOutMode = (byte) 0;
                    this.inOutFlag = (byte) 0;
                    this.cbReaderCarPark.setChecked(false);
                    this.cbReaderCarPark.postDelayed(() -> disableCarPark(), 100);
                    return;
                }
                return;
            case R.id.rb_dk_sz_sensor_both /*2131296784*/:
                if (isChecked) {
                    this.sensorMode = (byte) 0;
                    return;
                }
                return;
            case R.id.rb_dk_sz_wififirst /*2131296785*/:
                if (isChecked) {
                    updateValidTimeText(this.validTimeSeconds, true);
                    this.txtInOutStatue.setVisibility(0);
                    this.inOutMode = (byte) 3;
                    this.cbReaderCarPark.setEnabled(true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void disableCarPark() {
        this.cbReaderCarPark.setEnabled(false);
    }

    @OnClick({R.id.tv_dk_sz_setinfo, R.id.btn_dk_sz_readinfo, R.id.tv_dk_sz_reduce_rssilimt, R.id.tv_dk_sz_plus_rssilimt, R.id.btn_dk_sz_reduce_qrcode_valid, R.id.btn_dk_sz_plus_rssilimt, R.id.btn_svae_edit, R.id.btn_test})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.btn_dk_sz_plus_rssilimt /*2131296383*/:
                if (this.sbQrcodeValidTime.getProgress() < 60) {
                    this.sbQrcodeValidTime.setProgress(this.sbQrcodeValidTime.getProgress() + 1);
                    return;
                }
                return;
            case R.id.btn_dk_sz_readinfo /*2131296376*/:
                loadReaderParams();
                return;
            case R.id.btn_dk_sz_reduce_qrcode_valid /*2131296384*/:
                if (this.sbQrcodeValidTime.getProgress() > 0) {
                    this.sbQrcodeValidTime.setProgress(this.sbQrcodeValidTime.getProgress() - 1);
                    return;
                }
                return;
            case R.id.btn_svae_edit /*2131296619*/:
                onRapidTap();
                return;
            case R.id.btn_test /*2131296647*/:
                setResult(RESULT_OK);
                finish();
                return;
            case R.id.tv_dk_sz_plus_rssilimt /*2131296389*/:
                this.sbReaderRssi.setProgress(this.sbReaderRssi.getProgress() + 1);
                return;
            case R.id.tv_dk_sz_reduce_rssilimt /*2131296390*/:
                if (this.sbReaderRssi.getProgress() > 0) {
                    this.sbReaderRssi.setProgress(this.sbReaderRssi.getProgress() - 1);
                    return;
                }
                return;
            case R.id.tv_dk_sz_setinfo /*2131296377*/:
                try {
                    byte[] cmdData = buildConfigBytes(view);
                    if (cmdData == null) return;
                    BluetoothAplication.getInstance().getBleService().startWriteAuth(this.readerAddr, cmdData, new WriteParamsCallback());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    int tapWindowSize = 5;
    long[] tapTimestamps = new long[this.tapWindowSize];
    int tapCount = 1;

    private void applyReaderParams(byte[] result) {
        this.readerVersion = result[19];
        int i2 = 0;
        while (i2 < 16) {
            this.nameBytes[i2] = result[i2];
            i2++;
        }
        this.modeBytes[0] = result[20];
        this.modeBytes[1] = result[21];
        this.endUserCodeBytes[0] = result[22];
        this.endUserCodeBytes[1] = result[23];
        this.customCodeBytes[0] = result[24];
        this.customCodeBytes[1] = result[25];
        this.customCodeBytes[2] = result[26];
        this.tokenType = result[27];
        this.carParkFlag = result[28];
        this.readerPosition = result[29];
        this.validTimeBytes[0] = result[30];
        this.validTimeBytes[1] = result[31];
        this.firmwareVersionBytes[0] = result[32];
        this.firmwareVersionBytes[1] = result[33];
        this.rssiByte = result[34];
        for (i2 = 0; i2 < 6; i2++) {
            int i3 = i2 + 38;
            this.readerTimeBytes[i2] = result[i3];
            LogUtil.log("readerQrcode", "readerQrcodeTime:" + i3 + " = " + result[i3]);
        }
        this.qrcodeValidMinutes = result[44];
        LogUtil.log("readerQrcode", "readerQrcodeValidtime:" + 44 + " = " + result[44]);
        this.qrcodeVerifyOrig = result[45];
        this.cardAuthModeOrig = result[47];
        this.readerType = result[19];
        this.modeFlagBytes[0] = result[20];
        this.modeFlagBytes[1] = result[21];
        this.endUserCodeTemp[0] = result[22];
        this.endUserCodeTemp[1] = result[23];
        this.customCodeTemp[0] = result[24];
        this.customCodeTemp[1] = result[25];
        this.customCodeTemp[2] = result[26];
        this.sensorMode = result[27];
        this.inOutFlag = result[28];
        this.inOutMode = result[29];
        this.validTimeTemp[0] = result[30];
        this.validTimeTemp[1] = result[31];
        this.flagsByte = result[34];
        this.qrcodeVerifyMode = this.qrcodeVerifyOrig;
        this.cardAuthMode = this.cardAuthModeOrig;
        this.btnCommit.post(() -> updateUiFromReader());
    }

    private void postMessageDialog(final String message) {
        View view = this.btnCommit;
        if (view != null) {
            view.post(new Runnable() {
                public void run() {
                    GetFirmwareInfoActivity.this.showMessageDialog(message);
                }
            });
        }
    }

    private void postConfirmDialog(final String message) {
        View view = this.btnCommit;
        if (view != null) {
            view.post(new Runnable() {
                public void run() {
                    GetFirmwareInfoActivity.this.showConfirmDialog(message);
                }
            });
        }
    }

    private void updateValidTimeText(int time, boolean isShow) {
        if (time == 0) {
            getResources().getString(R.string.unavil);
        } else {
            int hour = time / 3600;
            int min = (time - ((hour * 60) * 60)) / 60;
            int sec = time % 60;
            if (hour != 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(hour);
                stringBuilder.append(" ");
                stringBuilder.append(getResources().getString(R.string.hours));
                if (min > 0) {
                    getResources().getString(R.string.minutes);
                }
            } else {
                StringBuilder stringBuilder2;
                if (min > 0) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(min);
                    stringBuilder2.append(getResources().getString(R.string.minutes));
                }
                if (sec > 0) {
                    getResources().getString(R.string.seconds);
                }
            }
        }
        this.validTimeSeconds = time;
    }

    private void updateSurplusTime() {
        try {
            AuthTokenInfo temp = BluetoothConnectManager.getInstance().getAuthInfo();
            if (temp != null && temp.getHasTokenEndTimeUnlimited()) {
                Date authDate = DateParser.parse(temp.getTokenEndTime());
                if (BleUtil.isNotExpired(true, authDate)) {
                    this.mLinerSurplusTime.setVisibility(0);
                    this.tvSurplusTime.setText(BleUtil.formatRemainingTime(this, R.string.authorized_date, true, authDate));
                    return;
                }
            }
            this.mLinerSurplusTime.setVisibility(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessageDialog(String message) {
        try {
            DialogUtil.showMessage(this, R.id.btn_dk_sz_readinfo, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showConfirmDialog(String message) {
        DialogUtil.showConfirm(this, R.id.btn_dk_sz_readinfo, message, ret -> finishWithResult(ret));
    }

    private void finishWithResult(boolean ret) {
        setResult(1);
        finish();
    }

    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(this.screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver();
        if (BluetoothAplication.getInstance().getBleService() != null) {
            BluetoothAplication.getInstance().getBleService().disconnectGatt();
        }
        BluetoothConnectManager.getInstance().stopScan2();
        BluetoothConnectManager.getInstance().setProgressListener(null);
        this.loadingDialog.dismiss();
        if (this.timerSubscription != null) {
            this.timerSubscription.dispose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            registerScreenReceiver();
            this.timerSubscription = Observable.interval(1000L, 1000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> updateDateTime(aLong));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A valid response carries the "SFD" marker at bytes 16..18.
    private boolean isValidResponse(byte[] result) {
        if (result[16] == (byte) 83 && result[17] == (byte) 70 && result[18] == (byte) 68) {
            return true;
        }
        return false;
    }

    private byte[] buildConfigBytes(View view) {
        byte[] data = new byte[48];
        byte[] nameData = readReaderName(view);
        if (nameData == null) {
            return null;
        }
        System.arraycopy(nameData, 0, data, 0, 16);
        this.changeFlags &= ~8;
        data[36] = 0;
        data[37] = 0;
        byte[] userCode = readEndUserCode(view);
        if (userCode == null) {
            return null;
        }
        if (userCode[0] != this.endUserCodeBytes[0] || userCode[1] != this.endUserCodeBytes[1]) {
            this.changeFlags |= 8;
            data[36] = userCode[0];
            data[37] = userCode[1];
        }
        // "SFD" marker
        data[16] = 83;
        data[17] = 70;
        data[18] = 68;
        this.changeFlags &= ~2;
        this.readerType = (byte) 2;
        if (this.readerVersion != 2) {
            this.changeFlags |= 2;
        }
        data[19] = 2;
        if (!this.modeShowToGo && !this.modeHandFree && !this.modeShakeToGo) {
            postMessageDialog(getResources().getString(R.string.dksz_mode_required));
            return null;
        }
        this.changeFlags &= ~4;
        data[20] = this.modeFlagBytes[0];
        if (this.modeFlagBytes[0] != this.modeBytes[0] || this.modeFlagBytes[1] != this.modeBytes[1]) {
            this.changeFlags |= 4;
        }
        data[21] = this.modeFlagBytes[1];
        data[22] = this.endUserCodeBytes[0];
        data[23] = this.endUserCodeBytes[1];
        this.changeFlags &= ~0x10;
        data[24] = this.customCodeBytes[0];
        data[25] = this.customCodeBytes[1];
        data[26] = this.customCodeBytes[2];
        this.changeFlags &= ~0x20;
        data[27] = this.sensorMode;
        if (this.tokenType != this.sensorMode) {
            this.changeFlags |= 0x20;
        }
        this.changeFlags &= ~0x40;
        data[28] = this.inOutFlag;
        if (this.inOutFlag != this.carParkFlag) {
            this.changeFlags |= 0x40;
        }
        this.changeFlags &= 0x7f;
        data[29] = this.inOutMode;
        if (this.readerPosition != this.inOutMode) {
            this.changeFlags |= 0x80;
        }
        this.changeMask = 0;
        int time = this.validTimeSeconds;
        // an in/out reader needs a non-zero valid time
        if (this.inOutMode != 0 && time == 0) {
            postMessageDialog(getResources().getString(R.string.dksz_valid_time_required));
            return null;
        }
        byte timeLow = (byte) (time & 0xff);
        this.validTimeTemp[1] = timeLow;
        byte timeHigh = (byte) (time >> 8 & 0xff);
        this.validTimeTemp[0] = timeHigh;
        data[30] = timeHigh;
        data[31] = timeLow;
        if (timeHigh != this.validTimeBytes[0] || timeLow != this.validTimeBytes[1]) {
            this.changeMask = 1;
        }
        if (BleUtil.isPushedFlagSet()) {
            BluetoothAplication.getInstance().getBleService().setCooldown(this.readerAddr, time);
        }
        int progress = this.sbReaderRssi.getProgress();
        this.rssiProgressCache = progress;
        // bit 7: menu button flag, bits 0..6: RSSI limit
        byte rssi = (byte) ((byte) (this.menuButtonFlagTemp << 7 & 0x80) | (byte) (progress & 0x7f));
        this.flagsByte = rssi;
        data[38] = rssi;
        if (rssi != this.rssiByte) {
            if (this.menuButtonFlag != this.menuButtonFlagTemp) {
                this.changeMask |= 2;
            }
            if (this.rssiLevel != progress) {
                this.changeMask |= 4;
            }
            this.changeMask |= 8;
        }
        data[47] = this.cardAuthMode;
        if (this.cardAuthModeOrig != this.cardAuthMode) {
            this.changeMask |= 0x40;
        }
        try {
            LogUtil.log("readerQrcode", "ActivateUtc:" + AppSettings.isActivateUtc() + " -UpdataDateType= " + AppSettings.isRefreshEnabled());
            if (AppSettings.isActivateUtc() && AppSettings.isRefreshEnabled()) {
                String timeStr = AppSettings.getNetworkTime();
                if (!TextUtils.isEmpty(timeStr)) {
                    data[15] = (byte) Integer.parseInt(timeStr.substring(2, 4));
                    LogUtil.log("SetQrcodeTime", "YEAR = " + (int) data[15]);
                    data[42] = (byte) Integer.parseInt(timeStr.substring(5, 7));
                    LogUtil.log("SetQrcodeTime", "MONTH = " + (int) data[42]);
                    data[43] = (byte) Integer.parseInt(timeStr.substring(8, 10));
                    LogUtil.log("SetQrcodeTime", "DAY_OF_MONTH = " + (int) data[43]);
                    data[44] = (byte) Integer.parseInt(timeStr.substring(11, 13));
                    LogUtil.log("SetQrcodeTime", "HOUR_OF_DAY = " + (int) data[44]);
                    data[45] = (byte) Integer.parseInt(timeStr.substring(14, 16));
                    LogUtil.log("SetQrcodeTime", "MINUTE = " + (int) data[45]);
                    int second = Integer.parseInt(timeStr.substring(17));
                    data[46] = (byte) (second < 54 ? second + 5 : 59);
                }
            } else {
                data[15] = 0;
                for (int i = 0; i < 5; i++) {
                    data[i + 42] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("getFirmInfo", "_qrcodebleVerify : " + (int) this.qrcodeVerifyMode);
        data[14] = this.qrcodeVerifyMode;
        if (this.qrcodeVerifyOrig != this.qrcodeVerifyMode) {
            this.changeMask |= 0x80;
        }
        data[32] = 0;
        data[33] = 0;
        data[34] = this.changeFlags;
        data[35] = this.changeMask;
        return data;
    }

    private void enableCommitButton() {
        try {
            this.btnCommitSet.setEnabled(true);
            this.btnCommitSet.setTextColor(getResources().getColor(R.color.white));
            this.btnCommitSet.setBackground(getResources().getDrawable(R.drawable.selector_from_commit_op));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] readReaderName(View view) {
        String name = this.etReaderName.getText().toString().trim();
        this.changeFlags &= ~1;
        if (!name.equals(this.readerName)) {
            this.changeFlags |= 1;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        try {
            int length = name.getBytes("UTF-8").length;
            if (length > 14) {
                postMessageDialog(getResources().getString(R.string.dksz_name_too_long));
                return null;
            }
            byte[] nameData = new byte[16];
            byte[] bytes = name.getBytes("UTF-8");
            if (length > 16) {
                length = 16;
            }
            System.arraycopy(bytes, 0, nameData, 0, length);
            if (length < 16) {
                for (; length < 16; length++) {
                    nameData[length] = 0;
                }
            }
            return nameData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private byte[] readEndUserCode(View view) {
        String code = this.etEndUserCode.getText().toString().trim();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (this.ckb_modify_phoneeuc.isChecked()) {
            AuthTokenInfo info = BluetoothConnectManager.getInstance().getAuthInfo();
            if (info != null) {
                code = info.getEndUserKey();
            } else {
                code = "0";
            }
        } else if (this.ckb_modify_reset.isChecked()) {
            code = "0";
        }
        try {
            int value = Integer.parseInt(code);
            if (value >= 0 && value <= 65535) {
                return new byte[]{(byte) (value & 0xff), (byte) (value >> 8 & 0xff)};
            }
            postMessageDialog(getResources().getString(R.string.dksz_euc_range));
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updateModeFlags() {
        if (this.modeHandFree || this.modeShakeToGo) {
            if (this.modeShakeToGo) {
                this.modeFlagBytes[0] = (byte) 2;
                this.modeFlagBytes[1] = (byte) 0;
            } else {
                this.modeFlagBytes[0] = (byte) 1;
                this.modeFlagBytes[1] = (byte) 0;
            }
        } else {
            this.modeFlagBytes[0] = (byte) 0;
            this.modeFlagBytes[1] = (byte) 0;
        }
        this.modeFlagBytes[1] = (byte) 0;
        if (this.modeShowToGo) {
            this.modeFlagBytes[1] = (byte) (this.modeFlagBytes[1] | 1);
        }
        if (this.modeHandFree) {
            this.modeFlagBytes[1] = (byte) (this.modeFlagBytes[1] | 2);
        }
        if (this.modeShakeToGo) {
            this.modeFlagBytes[1] = (byte) (this.modeFlagBytes[1] | 4);
        }
        if (this.menuButtonChecked) {
            this.menuButtonFlagTemp = 0;
        } else {
            this.menuButtonFlagTemp = 1;
        }
    }

    private void postEnableCommit() {
        this.btnCommitSet.post(() -> enableCommitButton());
    }

    private void loadReaderParams() {
        try {
            BluetoothAplication.getInstance().getBleService().setAutoConnect(false);
            BluetoothConnectManager.getInstance().stopScan2();
            BluetoothAplication.getInstance().getBleService().resetCmdStep();
            BluetoothAplication.getInstance().getBleService().startAuthRead(this.readerAddr, new ReadParamsCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUiFromReader() {
        byte modeFlag = this.modeBytes[0];
        if (modeFlag == (byte) 0) {
            this.cbReaderMode_showToGo.setChecked(true);
            this.cbReaderMode_shakeToGo.setChecked(false);
            this.cbReaderMode_handFree.setChecked(false);
        } else if (modeFlag == (byte) 1) {
            this.cbReaderMode_showToGo.setChecked(true);
            this.cbReaderMode_shakeToGo.setChecked(false);
            this.cbReaderMode_handFree.setChecked(true);
        } else {
            this.cbReaderMode_showToGo.setChecked(true);
            this.cbReaderMode_shakeToGo.setChecked(true);
            this.cbReaderMode_handFree.setChecked(false);
        }
        if (this.modeBytes[1] != (byte) 0) {
            LogUtil.log("update Checked", "readerMode =" + this.modeBytes[1]);
            this.cbReaderMode_showToGo.setChecked((this.modeBytes[1] & 1) == 1);
            LogUtil.log("update Checked", "readerMode showToGo=" + (this.modeBytes[1] & 1));
            this.cbReaderMode_shakeToGo.setChecked((this.modeBytes[1] & 4) == 4);
            LogUtil.log("update Checked", "readerMode shakeToGo=" + (this.modeBytes[1] & 4));
            this.cbReaderMode_handFree.setChecked((this.modeBytes[1] & 2) == 2);
            LogUtil.log("update Checked", "readerMode handFree=" + (this.modeBytes[1] & 2));
        }
        ReaderState reader = BluetoothAplication.getInstance().getBleService().findDeviceByAddress(this.readerAddr);
        byte firmwareVersion = reader.status.firmwareVersion;
        if (firmwareVersion < 21 || reader.status.protocolVersion <= 2) {
            if (firmwareVersion < 21 || reader.status.protocolVersion < 3) {
                try {
                    this.cbReaderMode_menubutton.setEnabled(false);
                    this.sbReaderRssi.setProgress(0);
                    this.sbReaderRssi.setEnabled(false);
                    this.btnRssiMinus.setEnabled(false);
                    this.btnRssiAdd.setEnabled(false);
                    this.btnRssiMinus.setBackground(getResources().getDrawable(R.drawable.selector_from_commit_un));
                    this.btnRssiAdd.setBackground(getResources().getDrawable(R.drawable.selector_from_commit_un));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.menuButtonFlag = (this.rssiByte >> 7) & 1;
            if (this.menuButtonFlag == 0) {
                this.cbReaderMode_menubutton.setChecked(true);
            } else if (this.menuButtonFlag == 1) {
                this.cbReaderMode_menubutton.setChecked(false);
            }
            try {
                this.rssiLevel = this.rssiByte & 127;
                this.sbReaderRssi.setProgress(this.rssiLevel);
                this.sbReaderRssi.setEnabled(true);
                this.btnRssiMinus.setEnabled(true);
                this.btnRssiAdd.setEnabled(true);
                this.btnRssiMinus.setBackground(getResources().getDrawable(R.drawable.selector_from_commit_op));
                this.btnRssiAdd.setBackground(getResources().getDrawable(R.drawable.selector_from_commit_op));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        char[] code = new char[4];
        code[0] = (char) this.customCodeBytes[2];
        code[1] = (char) this.customCodeBytes[1];
        code[2] = (char) this.customCodeBytes[0];
        code[3] = '\u0000';
        this.tvCustomCode.setText(code, 0, 3);
        if (this.nameBytes[0] != (byte) 0) {
            this.readerName = BleUtil.bytesToUtf8String(this.nameBytes).trim();
        }
        this.etReaderName.setText(this.readerName);
        this.etReaderName.setSelection(this.etReaderName.getText().length());
        int endUserCode = (this.endUserCodeBytes[0] & 255) + ((this.endUserCodeBytes[1] << 8) & 65280);
        if (endUserCode == 0) {
            this.ckb_modify_reset.setTextColor(getResources().getColor(R.color.tab_text_color_disabled));
            this.ckb_modify_reset.setEnabled(false);
            this.ckb_modify_phoneeuc.setTextColor(getResources().getColor(R.color.tab_text_color));
            this.ckb_modify_phoneeuc.setEnabled(true);
        } else {
            this.ckb_modify_phoneeuc.setTextColor(getResources().getColor(R.color.tab_text_color_disabled));
            this.ckb_modify_phoneeuc.setEnabled(false);
            this.ckb_modify_reset.setTextColor(getResources().getColor(R.color.tab_text_color));
            this.ckb_modify_reset.setEnabled(true);
        }
        this.etEndUserCode.setText(String.valueOf(endUserCode));
        if (this.tokenType > (byte) 0) {
            this.rg_reader_demo_token.setChecked(true);
            this.rg_reader_original_token.setChecked(false);
            this.ckb_modify_phoneeuc.setEnabled(false);
            this.ckb_modify_reset.setEnabled(false);
        } else {
            this.rg_reader_demo_token.setChecked(false);
            this.rg_reader_original_token.setChecked(true);
        }
        endUserCode = (this.validTimeBytes[1] & 255) + ((this.validTimeBytes[0] << 8) & 65280);
        updateValidTimeText(endUserCode, true);
        try {
            if (BleUtil.isPushedFlagSet()) {
                BluetoothAplication.getInstance().getBleService().setCooldown(this.readerAddr, endUserCode);
            }
        } catch (Exception e22) {
            e22.printStackTrace();
        }
        this.cbReaderCarPark.setChecked(this.carParkFlag == (byte) 1);
        if (this.readerPosition == (byte) 0) {
            this.rb_reader_normal.setChecked(true);
            this.cbReaderCarPark.setEnabled(false);
        } else if (this.readerPosition == (byte) 1) {
            this.rb_reader_in.setChecked(true);
        } else {
            this.rb_reader_out.setChecked(true);
        }
        if (this.cardAuthModeOrig == (byte) 0) {
            this.rb_cardOnly.setChecked(true);
        } else if (this.cardAuthModeOrig == (byte) 1) {
            this.rb_cardPin.setChecked(true);
        } else {
            this.rb_pinInCard.setChecked(true);
        }
        if (this.qrcodeVerifyOrig == (byte) 3) {
            this.llyt_qrcodeble_verify.setVisibility(0);
            this.switch_qrcodeble_verify.setOn(true);
        } else if (this.qrcodeVerifyOrig == (byte) 2) {
            this.llyt_qrcodeble_verify.setVisibility(0);
            this.switch_qrcodeble_verify.setOn(false);
        } else if (this.qrcodeVerifyOrig == (byte) 0) {
            this.llyt_qrcodeble_verify.setVisibility(8);
        }
        if (reader.status.parkSupport == (short) 0) {
            this.liner_pin_type.setVisibility(8);
        }
        this.tvFirmVer.setText(String.format("%s.%s", new Object[]{Byte.valueOf(this.firmwareVersionBytes[0]), Byte.valueOf(this.firmwareVersionBytes[1])}));
        if (reader.status.firmwareVersion >= (short) 32) {
            if (reader.status.qrcodeSupport == (short) 1) {
                this.mLytQrcodeValidTime.setVisibility(0);
            } else {
                this.mLytQrcodeValidTime.setVisibility(8);
            }
            if (reader.status.timeSupport == (short) 1) {
                this.tvReaderTime.setText(BleUtil.formatDateTime(this.readerTimeBytes));
                this.sbQrcodeValidTime.setProgress(this.qrcodeValidMinutes);
                this.tvQrcodeValidTime.setText(String.format("%s %s", new Object[]{Byte.valueOf(this.qrcodeValidMinutes), getResources().getString(R.string.minutes)}));
                this.mLytDataQRTime.setVisibility(0);
                this.mLytReaderTime.setVisibility(0);
            } else {
                this.mLytDataQRTime.setVisibility(8);
                this.mLytReaderTime.setVisibility(8);
            }
        } else if (reader.status.firmwareVersion >= (short) 22) {
            this.tvReaderTime.setText(BleUtil.formatDateTime(this.readerTimeBytes));
            this.sbQrcodeValidTime.setProgress(this.qrcodeValidMinutes);
            this.tvQrcodeValidTime.setText(String.format("%s %s", new Object[]{Byte.valueOf(this.qrcodeValidMinutes), getResources().getString(R.string.minutes)}));
            this.mLytDataQRTime.setVisibility(0);
            this.mLytReaderTime.setVisibility(0);
            this.mLytQrcodeValidTime.setVisibility(0);
        }
    }

    private void updateDateTime(Long aLong) {
        if (AppSettings.isActivateUtc() && AppSettings.isRefreshEnabled()) {
            String timeStr = AppSettings.getNetworkTime();
            if (!TextUtils.isEmpty(timeStr)) {
                this.tvDateTime.setText(timeStr);
            }
        }
    }
}
