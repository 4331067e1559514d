/*
 * Shows the three supported languages with a mark image beside the current one, and switches the
 * app language on a tap. initViews binds the views and shows the loading dialog with the screen
 * title, and initData reads the saved language and places the mark, so binding must come before
 * initData. Choosing a different language saves it through ActivityUtil, applies it, opens
 * TabFramgmentActivity and closes this screen.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.base.customView.LoadingDialog;

import config.Constants;

import util.ActivityUtil;

public class SetLanguageActivity extends ScreenLockBackActivity implements View.OnClickListener {

	@BindView(R.id.image_simplified_chinese)
	ImageView image_simplified_chinese;
    @BindView(R.id.image_traditional_chinese)
	ImageView image_traditional_chinese;
	@BindView(R.id.image_English)
	ImageView image_English;

	/**
	 * Only a default: initData replaces it with the saved setting, and onClick compares taps
	 * against it.
	 */
	private String currentLanguage = Constants.LANG_SIMPLIFIED_CHINESE;
	private LoadingDialog loadingDialog;
	@Override
	public int getLayoutId() {
		return R.layout.activity_set_language;
	}

	@Override
	public void initData() {
		super.initData();
		currentLanguage = ActivityUtil.getLanguageSetting();
		// Both the constant and the bare "zh" mark simplified Chinese. Any value matching neither
		// Chinese setting, including unknown ones, marks English.
		if (currentLanguage.equals(Constants.LANG_SIMPLIFIED_CHINESE)|| currentLanguage.equals("zh")) {
			image_simplified_chinese.setVisibility(View.VISIBLE);
	        image_traditional_chinese.setVisibility(View.INVISIBLE);
			image_English.setVisibility(View.INVISIBLE);
		}else if (currentLanguage.equals(Constants.LANG_TRADITIONAL_CHINESE)) {
			image_simplified_chinese.setVisibility(View.INVISIBLE);
			image_traditional_chinese.setVisibility(View.VISIBLE);
			image_English.setVisibility(View.INVISIBLE);
		}
		else {
			image_simplified_chinese.setVisibility(View.INVISIBLE);
			image_traditional_chinese.setVisibility(View.INVISIBLE);
			image_English.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initViews() {
		ButterKnife.bind(this);
		loadingDialog = LoadingDialog.create();
		loadingDialog.show(this, getString(R.string.language_title));
	}

	@Override
	@OnClick({R.id.btn_setreader_back, R.id.tv_set_simplified_chinese, R.id.tv_set_traditional_chinese, R.id.tv_set_English})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setreader_back:
			finish();
			break;
		case R.id.tv_set_simplified_chinese:
			// Tapping the language already in use does nothing. Otherwise the mark moves, the new
			// setting is saved and applied, and the screen finishes, so currentLanguage is not
			// updated here.
			if (!currentLanguage.equals(Constants.LANG_SIMPLIFIED_CHINESE)) {
				image_simplified_chinese.setVisibility(View.VISIBLE);
		        image_traditional_chinese.setVisibility(View.INVISIBLE);
				image_English.setVisibility(View.INVISIBLE);
				ActivityUtil.setLanguage(Constants.LANG_SIMPLIFIED_CHINESE);
				applyLanguage();
				openActivity(TabFramgmentActivity.class);
				finish();
			}
			break;
		case R.id.tv_set_traditional_chinese:
			if (!currentLanguage.equals(Constants.LANG_TRADITIONAL_CHINESE)) {
				image_simplified_chinese.setVisibility(View.INVISIBLE);
				image_traditional_chinese.setVisibility(View.VISIBLE);
				image_English.setVisibility(View.INVISIBLE);
				ActivityUtil.setLanguage(Constants.LANG_TRADITIONAL_CHINESE);
				applyLanguage();
				openActivity(TabFramgmentActivity.class);
				finish();
			}
			break;
		case R.id.tv_set_English:
			if (!currentLanguage.equals(Constants.LANG_ENGLISH)) {
				image_simplified_chinese.setVisibility(View.INVISIBLE);
				image_traditional_chinese.setVisibility(View.INVISIBLE);
				image_English.setVisibility(View.VISIBLE);
				ActivityUtil.setLanguage(Constants.LANG_ENGLISH);
				applyLanguage();
				openActivity(TabFramgmentActivity.class);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on initViews having run, since that is where loadingDialog is created.
		loadingDialog.dismiss();
	}
}
