/*
 * Settings screen that shows app preferences as switches and saves each change, shows whether
 * Bluetooth, NFC and location are on, and opens other screens, some of them only behind a
 * password. initData pauses the Bluetooth service's auto-swipe and registers a screen-state
 * receiver; onDestroy turns auto-swipe back on, clears suspension and unregisters the receiver.
 * onStart reloads the current auth token, which the Bluetooth and QR-code switches read and write,
 * and decides which rows are visible. onResume refreshes the status texts and the reader-setting
 * row. Child screens that return result 1 also close this screen.
 */
package com.bluetooth.lock;

import app.local.AuthTokenDb;
import app.local.DeviceTimeUtil;
import app.local.LogUtil;
import app.local.TokenUtils;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.base.customView.ShSwitchView;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothLeService;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import helper.AppStateUtil;
import dialog.DialogUtil;

import app.bluetooth.advertise.BleManager;

import common.DateParser;

import config.AppSettings;

import report.EventReporter;

public class SetActivity extends BaseActivity implements View.OnClickListener{
    @BindView(R.id.switch_backview) ShSwitchView switch_backview;
    @BindView(R.id.switch_notify) ShSwitchView switch_notify;
    @BindView(R.id.switch_power_save) ShSwitchView switch_power_save;
    @BindView(R.id.switch_activate_utc) ShSwitchView switch_activate_utc;
    @BindView(R.id.switch_qrcode) ShSwitchView switch_qrcode;
    @BindView(R.id.switch_ble) ShSwitchView switch_ble;
    @BindView(R.id.tv_Bluetooth_State) TextView tv_Bluetooth_State;
    @BindView(R.id.tv_nfc_State) TextView tv_nfc_State;
    @BindView(R.id.tv_location_State) TextView tv_location_State;
    @BindView(R.id.tv_set_token_manger) TextView tv_set_token_manger;
    @BindView(R.id.liner_ReaderSetting) TextView tv_set_reader_setting;
    @BindView(R.id.tv_reader_keyboard) TextView tv_reader_keyboard;
    @BindView(R.id.liner_qrcode) LinearLayout liner_qrcode;
    @BindView(R.id.liner_bluetooth) LinearLayout liner_bluetooth;

    /**
     * The current token, reloaded in each onStart. It is null when none is set up, and
     * hasAuthToken turns that into a prompt to authorise.
     */
    AuthTokenInfo authToken = null;
    private LoadingDialog dialog;
    /**
     * Fetched lazily in initData or onStart and then reused; it stays null if the application has
     * no service.
     */
    private BluetoothLeService bluetoothService = null;
    private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

    @Override
    public int getLayoutId() {
        return R.layout.set_layout;
    }

    @Override
    public void initData() {
        try {
            if (bluetoothService==null){
                bluetoothService = BluetoothAplication.getInstance().getBleService();
            }
            if (null != bluetoothService){
                // Auto-swipe stays off while this screen is open and is turned back on in
                // onDestroy.
                bluetoothService.setAutoSwipe(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initial states are set before any listener is attached, so loading them neither saves
        // nor reports anything.
        switch_backview.setOn(AppSettings.isResidentMode());
        switch_notify.setOn(AppSettings.isPromptEnabled());
        switch_power_save.setOn(AppSettings.isPowerSaveEnabled());
        switch_activate_utc.setOn(AppSettings.isActivateUtc());

        // Turning the background feature on saves at once. Turning it off first asks for
        // confirmation. If declined, the switch goes back through setOn(true, true) and the setting is
        // left unchanged.
        switch_backview.setOnSwitchStateChangeListener(on -> {
            if (on) {// 后台监控功能开启
                EventReporter.report("设置功能： 后台功能开启");
                AppSettings.setResidentMode(on);
            } else {
                DialogUtil.showConfirm(this,R.id.switch_backview, getString(R.string.backCloseNotice), flag -> {
                    if (flag) {// 后台监控功能关闭
                        EventReporter.report("设置功能： 后台功能关闭");
                        AppSettings.setResidentMode(!flag);
                    } else {
                        switch_backview.setOn(true, true);
                    }
                });
            }
        });

        // Notifications depend on background mode. Turning them on while background mode is off
        // flips the switch back and shows a tip without saving; otherwise the choice is saved and
        // passed to the service.
        switch_notify.setOnSwitchStateChangeListener(on -> {
            if(on && !AppSettings.isResidentMode()){
                switch_notify.setOn(false, true);
                DialogUtil.showTip(this,R.id.liner_languageSetting, getString(R.string.backgroundNotice));
            }else{
                EventReporter.report("设置功能： 后台通知功能 "+on);
                AppSettings.setPromptEnabled(on);
                if(null!=bluetoothService){
                    bluetoothService.setManagerEnabled(on);
                }
            }
        });

        // Saved in preferences and applied to the running service at once.
        switch_power_save.setOnSwitchStateChangeListener(on -> {
            AppSettings.setPowerSaveEnabled(on);
            if(null!=bluetoothService){
                bluetoothService.setPowerSaveEnabled(on);
            }
        });

        switch_activate_utc.setOnSwitchStateChangeListener(on -> {
            AppSettings.setActivateUtc(on);
        });

        // The Bluetooth switch writes the token's synced flag and the QR-code switch writes its
        // verified flag. For example, with verified false, turning Bluetooth off is undone so that
        // one of the two stays on. Each accepted change is written back with
        // AuthTokenDb.updateAuthToken.
        switch_ble.setOnSwitchStateChangeListener(on -> {
            // Bluetooth cannot be switched off while the QR code is off too
            if (!authToken.getVerified() && !on){
                switch_ble.setOn(true,true);
                DialogUtil.showTip(SetActivity.this, R.id.liner_languageSetting, getString(R.string.ble_or_qrcode_required));
                return;
            }
            EventReporter.report("设置功能： 是否设置蓝牙功能"+on);
            authToken.setSynced(on);
            AuthTokenDb.updateAuthToken(authToken);
        });

        switch_qrcode.setOnSwitchStateChangeListener(on -> {
            // The QR code cannot be switched off while Bluetooth is off too
            if (!authToken.getSynced() && !on){
                switch_qrcode.setOn(true,true);
                DialogUtil.showTip(SetActivity.this, R.id.liner_languageSetting, getString(R.string.ble_or_qrcode_required));
                return;
            }
            EventReporter.report("设置功能： 是否设置二维码功能"+on);
            authToken.setVerified(on);
            AuthTokenDb.updateAuthToken(authToken);
        });
        // Paired with unregisterScreenReceiver in onDestroy.
        registerScreenReceiver();
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        dialog = LoadingDialog.create();
        dialog.show(this,getString(R.string.optionSet));
        // The loading dialog's back button goes to the same onClick handler as the bound rows.
        dialog.backButton.setOnClickListener(this);
    }


    @Override
    @OnClick({R.id.liner_ReaderSetting, R.id.tv_reader_keyboard, R.id.tv_set_token_manger, R.id.back_layout, R.id.liner_ReaderCardRecord, R.id.liner_openNfcSetting, R.id.liner_applicationInformation,
            R.id.liner_languageSetting, R.id.liner_resetReaders, R.id.liner_openBleSetting, R.id.liner_gpsLocationSetting, R.id.liner_tokenManger, R.id.liner_advanceSetting, R.id.linerAboutus})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_layout:// 返回
                finish();
                break;

            case R.id.linerAboutus://进入关于界面
                openActivity(AboutActivity.class);
                EventReporter.report("进入关于界面");
                break;

            case R.id.liner_languageSetting:// 进入语言设置界面
                openActivity(SetLanguageActivity.class);
                EventReporter.report("进入语言设置界面");
                break;

            case R.id.liner_tokenManger:
                // Request 1000; a result of 1 closes this screen in onActivityResult.
                startActivityForResult(new Intent(this,InitMenuActivity.class),1000);
                EventReporter.report("进入授权界面");
                break;

            case R.id.liner_advanceSetting:
                // Advanced and reader settings need a token and a password. Password flag 1 opens
                // the screen (requests 1002 and 1001), flag 2 shows the forgotten-password notice,
                // and any other flag does nothing. The event is reported even when a missing token
                // stops the dialog.
                if (hasAuthToken()) {
                    DialogUtil.showPassword(SetActivity.this, R.id.liner_advanceSetting, getString(R.string.input_password),authToken.getPosition(), (flag, context) -> {
                        if (1 == flag) {
                            //进入高级设置界面
                            Intent intent_advance = new Intent(context, AdvanceSettingActivity.class);
                            startActivityForResult(intent_advance, 1002);

                        } else if (2 == flag) {
                            DialogUtil.showNotice(SetActivity.this, R.id.switch_backview,getResources().getString(R.string.forgetPasswordNotice),getResources().getString(R.string.Iknow),null);
                        }
                    });
                }
                EventReporter.report("进入高级设置界面");
                break;

            case R.id.liner_ReaderSetting:
                if (hasAuthToken()) {
                    DialogUtil.showPassword(SetActivity.this, R.id.liner_advanceSetting, getString(R.string.input_password),authToken.getPosition(), (flag, context) -> {
                        if (1 == flag) {
                            //进入读卡器设置界面
                            Intent intent_advance = new Intent(context, SetReadersActivity.class);
                            startActivityForResult(intent_advance, 1001);

                        } else if (2 == flag) {
                            DialogUtil.showNotice(SetActivity.this, R.id.switch_backview,getResources().getString(R.string.forgetPasswordNotice),getResources().getString(R.string.Iknow),null);
                        }
                    });
                }
                EventReporter.report("进入读卡器设置界面");
                break;

            case R.id.tv_reader_keyboard:
                openActivity(ReaderKeyboardListActivity.class);
                break;

            case R.id.liner_ReaderCardRecord:
                // 进入刷卡记录界面
                openActivity(PunchCardRecordActivity.class);
                EventReporter.report("进入刷卡记录界面");
                break;

            case R.id.tv_set_token_manger:
                intent = new Intent(this,AuthMangerActivity.class);
                intent.putExtra("AuthStatus",false);
                intent.putExtra("CancleType",1);
                // Started without a request code, so its result never reaches onActivityResult.
                startActivity(intent);
                EventReporter.report("进入授权管理界面");
                break;
                
            case R.id.liner_resetReaders:
                // Nothing is reset until the user confirms, because onResetReaders ignores a
                // refusal.
                DialogUtil.showConfirm(SetActivity.this, R.id.liner_resetReaders, getString(R.string.reset_input_readers), flag -> {
                    onResetReaders(flag);
                });
                EventReporter.report("重置 In\\Out 读卡器状态");
                break;

            case R.id.liner_openBleSetting:// 进入蓝牙设置界面
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                EventReporter.report("进入蓝牙设置界面");
                break;

            case R.id.liner_openNfcSetting:// 进入NFC设置界面
                try {
                    // The settings page opens only when NFC is available. An exception is caught
                    // and logged, and the tap then does nothing.
                    if (AppStateUtil.isNfcAvailable(this)){
                        startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        EventReporter.report("进入NFC设置界面");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.liner_gpsLocationSetting:// 进入GPS设置界面
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                EventReporter.report("进入定位服务设置界面");
                break;

            case R.id.liner_applicationInformation:// 进入应用程序信息界面
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package: URI points the system page at this app.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                EventReporter.report("进入应用程序信息界面");
                break;
        }
    }

    /**
     * Returns at once. With no token, closing the message dialog sends the user to
     * InitMenuActivity with request 1000, and a result of 1 from it then finishes this screen.
     */
    private boolean hasAuthToken(){
        if(authToken==null){
            DialogUtil.showMessage(this,R.id.liner_languageSetting,getResources().getString(R.string.backToAuth), code -> {
                startActivityForResult(new Intent(this,InitMenuActivity.class),1000);
            });
            return false;
        }
        return true;
    }

    /**
     * Advertising is stopped only when a card mode is active (non-zero). After that, the card mode
     * is set to 0 and the pushed flag and the counter are reset together.
     */
    private static void onResetReaders(boolean flag) {
        if (flag) {
            if (AppSettings.getCardMode() != 0) {
                BleManager.getInstance().stopAdvertising();
            }
            AppSettings.setCardMode(0);
            BleUtil.setPushedFlag(false);
            BleUtil.saveCounter(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 1 counts. Requests 1000 and 1002 just close this screen, while 1001 also
        // passes 1 on to the caller; other request codes and results are ignored.
        if (resultCode == 1) {
            switch (requestCode){
                case 1000:
                case 1002:
                    finish();
                    break;
                case 1001:
                    setResult(1);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the auto-swipe pause from initData and lifts any suspension.
        if (null != bluetoothService){
            bluetoothService.setAutoSwipe(true);
            bluetoothService.setSuspended(false);
        }
        
        dialog.dismiss();
        // The receiver is unregistered before super.onDestroy; any failure, for example when
        // registration had failed, is caught and logged.
        unregisterScreenReceiver();
        super.onDestroy();
    }

    /**
     * Closes the settings screen when the screen turns off. Screen-on and unlock are only logged,
     * and any other action returns before logging.
     */
    private class ScreenStateReceiver extends BroadcastReceiver{
        private String lastAction = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            // lastAction keeps the most recent action; it is read only inside this method.
            lastAction = intent.getAction();
            LogUtil.d("onReceive-->", "action "+lastAction);
            String message = "";
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                message = "开屏";
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                finish();
                message = "锁屏";
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                message = "解锁";
            }else{
                return;
            }
            LogUtil.d("解锁-->", message);
        }
    }

    private void registerScreenReceiver(){
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Screen on and off broadcasts reach only receivers registered at run time, as this
            // one is.
            registerReceiver(screenReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void unregisterScreenReceiver(){
        try {
            unregisterReceiver(screenReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the texts reflect changes made in the system settings pages
        // opened from onClick.
        super.onResume();
        try{
            // With no adapter, for example on a device without Bluetooth, the state shows as
            // closed.
            Boolean bluetoothState = false;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null != bluetoothAdapter)
                bluetoothState = bluetoothAdapter.isEnabled();
            tv_Bluetooth_State.setText(bluetoothState ? getString(R.string.open) : getString(R.string.closed));

            boolean nfcState = false;
            NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            if(manager!=null){
                NfcAdapter adapter = manager.getDefaultAdapter();
                if (adapter != null && adapter.isEnabled()) {
                    nfcState = true;
                }
            }
            tv_nfc_State.setText(nfcState ? getString(R.string.open) : getString(R.string.closed));

            // Location counts as on when either the GPS or the network provider is enabled.
            boolean locationState = false;
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if(locationManager!=null) {
                boolean gpsState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkState = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                locationState = gpsState || networkState;
            }
            tv_location_State.setText(locationState ? getString(R.string.open) : getString(R.string.closed));

        } catch (Exception e) {
            e.printStackTrace();
        }
        updateReaderSettingVisibility();
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Advertising stops and the card listener is cleared while this screen is in front.
            BleManager.getInstance().stopAdvertising();
            if (bluetoothService==null){
                bluetoothService = BluetoothAplication.getInstance().getBleService();
            }
            if (null != bluetoothService)
                bluetoothService.setCardListener(null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reloaded on each start, so token changes made while this screen was hidden are picked
        // up.
        authToken = TokenUtils.getCurrentToken();
        if(authToken!=null){
            // The switch states follow the token's synced and verified flags.
            switch_ble.setOn(authToken.getSynced());
            switch_qrcode.setOn(authToken.getVerified());
        }

        // The condition reduces to: a token exists and is both reminded and locked. Only then are
        // the Bluetooth and QR-code rows shown. With no token, hasAuthTokens is still queried but
        // cannot change the outcome.
        if( (authToken!=null || AuthTokenDb.hasAuthTokens()) && authToken!=null && authToken.getReminded() &&authToken.getLocked()){
            liner_bluetooth.setVisibility(View.VISIBLE);
            liner_qrcode.setVisibility(View.VISIBLE);
        }else{
            liner_bluetooth.setVisibility(View.GONE);
            liner_qrcode.setVisibility(View.GONE);
        }
        // The token-manager entry appears only when more than one token is stored.
        if(AuthTokenDb.countAuthTokens()>1){
            tv_set_token_manger.setVisibility(View.VISIBLE);
        }else{
            tv_set_token_manger.setVisibility(View.GONE);
        }
    }

    private void updateReaderSettingVisibility(){
        try {
            boolean settingVisibile = false;
            // do/while(false) works as a block that break can leave early; settingVisibile stays
            // false unless a branch sets it.
            do{
                // The row is hidden when there is no token, when the token is deactivated, or when
                // DeviceTimeUtil.isExpired reports expiry for its last device update time and
                // allowed offline days.
                if(null == authToken || authToken.getTokenDeactivate()||DeviceTimeUtil.isExpired(authToken.getDeviceLastUpdateTime(), authToken.getAllowOfflineDays()))
                    break;
                // A token without the stored flag shows the row without the region check.
                if(!authToken.getStored()){
                    settingVisibile = true;
                    break;
                }
                // Otherwise the row shows only if BleUtil.isNotExpired accepts the date parsed
                // from the token's region.
                settingVisibile = BleUtil.isNotExpired(true, DateParser.parse(authToken.getRegion()));
            }while(false);

            tv_set_reader_setting.setVisibility(settingVisibile ? View.VISIBLE :View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
