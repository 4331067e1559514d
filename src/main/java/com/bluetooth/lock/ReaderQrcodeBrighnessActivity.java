/*
 * Shows a QR code that carries a reader command for a brightness mode and a valid time in seconds.
 * Three radio buttons set brightnessMode; the seek bar and the plus and minus buttons set the
 * time, kept within 1..60. Each committed change calls showQrCode, which builds the command from
 * the mode, the time and five bytes of the current token's QR key, and draws it as a 300 by 300
 * bitmap. initData uses the bound views, so ButterKnife.bind in initView must run first.
 * Brightness is set to 1f in onStart and to -1f in onStop.
 */
package com.bluetooth.lock;

import app.local.LogUtil;
import app.local.TokenUtils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.base.customView.LoadingDialog;
import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import util.QrCodeUtil;

import app.local.Base64Codec;

public class ReaderQrcodeBrighnessActivity extends ScreenLockBackActivity {
	@BindView(R.id.img_reader_qrcode_brighness_setting)
	ImageView img_reader_qrcode_brighness_setting;
	@BindView(R.id.tv_reader_qrcode_validtime)
	TextView tv_reader_qrcode_validtime;
	@BindView(R.id.seekbar_reader_qrcode_validtime)
	SeekBar seekbar_reader_qrcode_validtime;
	private LoadingDialog loadingDialog;

	/**
	 * 0, 1 and 2 come from the close, open and full radio buttons; 0 is used until one is checked.
	 */
	private int brightnessMode = 0;

	@OnCheckedChanged({ R.id.rb_brighness_mode_open, R.id.rb_brighness_mode_full, R.id.rb_brighness_mode_close })
	public void OnCheckedChangedClick(CompoundButton button, boolean checked) {
		// Unchecking the old button also fires this callback, so each case acts only when its
		// button becomes checked.
		switch (button.getId()) {
			case R.id.rb_brighness_mode_close:
				if( checked ) {
					brightnessMode = 0;
					showQrCode(brightnessMode, seekbar_reader_qrcode_validtime.getProgress());
					LogUtil.log("OnCheckedChangedClick", "亮度模式设置 : 0");
				}
				break;
			case R.id.rb_brighness_mode_open:
				if( checked ) {
					brightnessMode = 1;
					showQrCode(brightnessMode, seekbar_reader_qrcode_validtime.getProgress());
					LogUtil.log("OnCheckedChangedClick", "亮度模式设置 : 1");
				}
				break;
			case R.id.rb_brighness_mode_full:
				if( checked ) {
					brightnessMode = 2;
					showQrCode(brightnessMode, seekbar_reader_qrcode_validtime.getProgress());
					LogUtil.log("OnCheckedChangedClick", "亮度模式设置 : 2");
				}
				break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_bt_reader_qrcode_brighness;
	}

	@Override
	public void initData() {
		super.initData();

		seekbar_reader_qrcode_validtime.setOnSeekBarChangeListener(brightnessListener);
		// The first label and the first code both use 5 seconds.
		tv_reader_qrcode_validtime.setText(" 5 " + getResources().getString(R.string.second));
		showQrCode(brightnessMode, 5);
	}

	@Override
	public void initView() {

		ButterKnife.bind(this);

		loadingDialog = LoadingDialog.create();
		loadingDialog.show(ReaderQrcodeBrighnessActivity.this, getString(R.string.loading));
	}

	@OnClick({ R.id.imgbtn_close, R.id.btn_plus, R.id.btn_minus })
	public void onClick(View view) {
		// Only the plus and minus cases reach showQrCode; close and unknown ids return first.
		int validtime = 1;
		switch (view.getId()) {
			case R.id.imgbtn_close:
				setResult(RESULT_OK);
				finish();
				return;
			case R.id.btn_plus:
				// For example, progress 60 gives 61, which is clamped back to 60, so the code is
				// rebuilt with the same time.
				validtime = seekbar_reader_qrcode_validtime.getProgress() + 1;
				if (validtime > 60) {
					validtime = 60;
				}
				// updateSeek true moves the bar, which fires onProgressChanged; that path only
				// relabels and does not rebuild the code.
				updateValidTime(validtime,true);
				break;
			case R.id.btn_minus:
				validtime = seekbar_reader_qrcode_validtime.getProgress() - 1;
				if (validtime < 1) {
					validtime = 1;
				}
				updateValidTime(validtime,true);
				break;
			default:
				return;
		}
		showQrCode(brightnessMode, validtime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setScreenBrightness(this, 1f);
	}

	@Override
	protected void onStop() {
		super.onStop();
		setScreenBrightness(this, -1f);
	}

	private void showQrCode(int brightnessMode, int validTime) {
		try {
			byte[] pk = Base64Codec.hexToBytes(TokenUtils.getCurrentToken().getTonkenQrcodeData());
			byte[] cntBytes = new byte[5];
			// Copies five bytes starting at offset 27 of the token's QR key (stored as hex, as the
			// QR tab and the reader-time screen read it). The key must be at least 32 bytes long;
			// otherwise arraycopy throws, the catch prints it, and no new code is shown.
			System.arraycopy(pk, 27, cntBytes, 0, 5);
			final byte[] cmd = BleUtil.getReaderQrCodeBrighnessSet(brightnessMode, validTime, cntBytes);
			// ISO-8859-1 maps each byte to one char from 0 to 255, so every command byte reaches
			// the QR text unchanged.
			final Bitmap iconBmp = QrCodeUtil.createBitmap(new String(cmd, "iso-8859-1"), 300, 300);
			// The bitmap is set in a post to the image view, so the view is updated on the UI
			// thread.
			img_reader_qrcode_brighness_setting.post(() -> setQrBitmap(iconBmp));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setQrBitmap(Bitmap bitmap) {
		img_reader_qrcode_brighness_setting.setImageBitmap(bitmap);
	}

	/**
	 * Called from the seek bar listener's onProgressChanged with updateSeek false. Calling
	 * setProgress there would fire onProgressChanged again.
	 */
	private void updateValidTime(int progress, boolean updateSeek) {
		String text = progress + " " + getResources().getString(R.string.second);
		tv_reader_qrcode_validtime.setText(text);
		if( updateSeek )
			seekbar_reader_qrcode_validtime.setProgress(progress);
	}

	private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Clamps only the shown label; the bar's own progress is corrected when the drag
			// stops.
			if( progress > 60 )
				progress = 60;
			if( progress < 1 )
				progress = 1;
			updateValidTime(progress,false);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The code is rebuilt only when dragging ends, not on every step, after the bar is moved
			// to the 1..60 seconds that the label shows.
			updateValidTime(Math.max(1, Math.min(60, seekBar.getProgress())), true);
			// Reads the bar after setProgress, so the code uses the clamped value, e.g. 1 when the
			// bar was dragged to 0.
			showQrCode(brightnessMode, seekbar_reader_qrcode_validtime.getProgress());
		}
	};
}
