/*
 * Settings menu for one reader, named by the READERNAME, READERADDR and AD_VER extras. initData
 * looks the reader up by address, registers ScreenReceiver, stops scanning, turns auto-connect
 * off, and hides the QR brightness entry when the reader's qrcodeSupport is 0. Clicks open
 * firmware info or the rename screen with request 500, or the QR brightness screen. Turning the
 * screen off closes this screen with RESULT_OK, and result 1 from a request-500 screen is passed
 * up as result 1.
 */
package com.bluetooth.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.BaseActivity;
import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;

import model.ReaderState;

import report.EventReporter;

public class ReaderSettingActivity extends BaseActivity {
	@BindView(R.id.tv_reader_setting_qrcode_brighness)
	TextView tv_reader_setting_qrcode_brighness;
	private LoadingDialog loadingDialog;
	ReaderState readerDevice;
	private String readerName;
	private String readerAddr;
	/**
	 * Defaults to 0 when the extra is absent, which sends the firmware entry to the rename screen.
	 */
	private int adVersion;

	private ScreenReceiver screenReceiver = new ScreenReceiver();

	private void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, filter);
	}

	private void unregisterScreenReceiver() {
		unregisterReceiver(screenReceiver);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bt_reader_setting;
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		readerName = intent.getStringExtra("READERNAME");
		readerAddr = intent.getStringExtra("READERADDR");
		adVersion = intent.getIntExtra("AD_VER", 0);
		// With no address readerDevice stays null and the QR entry stays visible.
		if (readerAddr != null) {
			readerDevice = BluetoothAplication.getInstance().getBleService().findDeviceByAddress(readerAddr);
		}
		try {
			registerScreenReceiver();
			BluetoothConnectManager.getInstance().stopScan2();
			BluetoothAplication.getInstance().getBleService().setAutoConnect(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (readerDevice != null && 0 == readerDevice.status.qrcodeSupport)
			tv_reader_setting_qrcode_brighness.setVisibility(View.INVISIBLE);

	}

	@Override
	public void initView() {
		ButterKnife.bind(this);

		loadingDialog = LoadingDialog.create();
		loadingDialog.show(ReaderSettingActivity.this, getString(R.string.reader_setting_loading));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((500 == requestCode) && (1 == resultCode)) {
			setResult(1);
			finish();
		}
	}

	@OnClick({ R.id.imgbtn_close, R.id.rl_reader_setting_firmware,R.id.tv_reader_setting_qrcode_brighness })
	public void onClick(View view) {
		if (view.getId() == R.id.imgbtn_close) {
			setResult(RESULT_OK);
			finish();

		} else if (view.getId() == R.id.rl_reader_setting_firmware) {
			// For example, AD_VER 20 opens GetFirmwareInfoActivity and 19 opens
			// SetReaderNameActivity; both get the same name and address extras.
			if (this.adVersion >= 20) {
				Intent intent = new Intent(ReaderSettingActivity.this, GetFirmwareInfoActivity.class);
				intent.putExtra("READERNAME", this.readerName);
				intent.putExtra("READERADDR", this.readerAddr);
				startActivityForResult(intent, 500);
				EventReporter.report("进入读头设置界面");
			} else {
				Intent intent = new Intent(this, SetReaderNameActivity.class);
				intent.putExtra("READERNAME", this.readerName);
				intent.putExtra("READERADDR", this.readerAddr);
				startActivityForResult(intent, 500);
				EventReporter.report("进入读头名称设置界面");
			}
		}else if(view.getId() == R.id.tv_reader_setting_qrcode_brighness) {
			Intent intent = new Intent(this, ReaderQrcodeBrighnessActivity.class);
			// Started without a request code, so its result never reaches onActivityResult.
			startActivity(intent);
			EventReporter.report("进入二维码参数设置界面");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
		// Pairs with the registerScreenReceiver call made in initData.
		unregisterScreenReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private class ScreenReceiver extends BroadcastReceiver {

		/**
		 * Holds only the action of the broadcast being handled; it is overwritten on every
		 * onReceive.
		 */
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// 开屏
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// 锁屏
				ReaderSettingActivity.this.setResult(RESULT_OK);
				// finish here is the outer activity's, so locking the screen closes the settings
				// screen.
				finish();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				// 解锁
			}
		}
	}

}
