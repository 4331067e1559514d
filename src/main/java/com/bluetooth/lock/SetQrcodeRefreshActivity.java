/*
 * Lets the user pick a refresh time in seconds, from 3 to 300, by dragging a seek bar or stepping
 * it with plus and minus buttons, while a text shows the value as minutes and seconds. The
 * starting value comes from ActivityUtil.getSyncInterval. Confirm stores the chosen progress with
 * ActivityUtil.setRefreshTime and shows a message whose callback finishes the screen.
 */
package com.bluetooth.lock;

import app.local.LogUtil;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.customView.LoadingDialog;

import util.ActivityUtil;
import dialog.DialogUtil;

public class SetQrcodeRefreshActivity extends ScreenLockBackActivity {
	
	private LoadingDialog loadingDialog;
	
	@BindView(R.id.tv_qrcode_refresh_value)
	TextView tv_qrcode_refresh_value;
	@BindView(R.id.tv_qrcode_refresh_showvalue)
	TextView tv_qrcode_refresh_showvalue;
	@BindView(R.id.seekbar_qrcode_refresh_time)
	SeekBar seekbar_qrcode_refresh_time;
	
	/**
	 * Clamps only what the text shows while dragging. Passing false leaves the bar's own progress
	 * untouched, so a drag below 3 shows 3 while the progress stays lower until confirm raises it.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			//the value of maximum limit
			if (progress > 300) {
				progress = 300;
			}
			//the value of minimum limit
			if (progress < 3) {
				progress = 3;
			}
			showRefreshTime(progress, false);
		}
	};
	
	@Override
	public int getLayoutId() {
		return 2131492927;
	}

	@Override
	public void initData() {
		super.initData();
		seekbar_qrcode_refresh_time.setOnSeekBarChangeListener(seekBarListener);
		tv_qrcode_refresh_value.setText(getString(2131820934)+ ActivityUtil.getSyncInterval()+this.getResources().getString(2131820999));
		// Passing true moves the bar to the saved value as well as setting the text.
		showRefreshTime(ActivityUtil.getSyncInterval(), true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initViews() {
		ButterKnife.bind(this);
		loadingDialog = LoadingDialog.create();
		loadingDialog.show(this, getString(2131820936));
	}

	@OnClick({R.id.btn_setreader_back, R.id.btn_refresh_show_minus, R.id.btn_refresh_show_plus, R.id.set_status_show})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setreader_back://exit
			// Back returns RESULT_OK, while finishing after confirm returns RESULT_FIRST_USER, so
			// the caller can tell whether a value was saved.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_refresh_show_plus://add
			int level_plus = seekbar_qrcode_refresh_time.getProgress() + 1;
			if(level_plus > 300)
			{
				level_plus = 300;
			}

			showRefreshTime(level_plus, true);
			break;
		case R.id.btn_refresh_show_minus://minus
			// The floor also lifts a progress that is already below 3: with progress 2, minus
			// gives 1, which becomes 3.
			int level_minus = seekbar_qrcode_refresh_time.getProgress() - 1;
			if(level_minus < 3)
			{
				level_minus = 3;
			}
			
			showRefreshTime(level_minus, true);
			break;
		case R.id.set_status_show://confirm
			// The seek bar's max of 300 (layout) keeps the stored progress in range; its min of 3
			// holds from API 26 only, so the floor of 3 that the text shows is applied here.
			int levelVal = seekbar_qrcode_refresh_time.getProgress();
			if (levelVal < 3) {
				levelVal = 3;
			}
			ActivityUtil.setRefreshTime(levelVal);
			LogUtil.debug("getQrCodeBitmapFromData", "levelVal : " + levelVal);
			showConfirmDialog(getString(2131820891));
			break;
		default:
			break;
		}
	}
	
	private void showConfirmDialog(String msg) {
		// finishWithResult ignores the event type, so any event the dialog reports finishes the
		// screen.
		DialogUtil.showMessage(this, R.id.set_status_show, msg, event -> finishWithResult(event));
	}
	
	private void finishWithResult(int eventType) {
		setResult(RESULT_FIRST_USER);
		finish();
	}
		
	// show refresh time
	private void showRefreshTime(int levelVal, boolean flag) {
		// Splits the seconds into minutes and a remainder. For 125 this gives 2 and 5, and both
		// parts are shown. For 120 the seconds part is left out, and for 45 only seconds are
		// shown.
		int minute = levelVal / 60;
		int second = levelVal % 60;
		String displayStr = "";

		if (minute == 0) {
			displayStr += second + " " + SetQrcodeRefreshActivity.this.getResources().getString(2131820999);
		} else {
			displayStr += minute + " "+ SetQrcodeRefreshActivity.this.getResources().getString(2131820998);
			if (second > 0) {
				displayStr += " " + second + " "+ SetQrcodeRefreshActivity.this.getResources().getString(2131820999);
			}
		}
		tv_qrcode_refresh_showvalue.setText(displayStr);
		// The buttons and the initial load pass true to move the bar. The drag listener passes
		// false because the bar already holds the user's position.
		if (flag) {
			seekbar_qrcode_refresh_time.setProgress(levelVal);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
}
