/*
 * Binds ReaderSettingActivity's views in the ButterKnife manner. The QR brightness entry is both
 * stored in the activity's field and wired for clicks; the close button and firmware row are wired
 * only. All three clicks go through a debouncing listener to onClick. unbind removes the
 * listeners, nulls the field and the target, and throws if called twice.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReaderSettingActivity_ViewBinding implements Unbinder {
	private ReaderSettingActivity target;

	private View qrcodeBrighnessView;
	private View closeView;
	private View firmwareView;

	public ReaderSettingActivity_ViewBinding(final ReaderSettingActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.tv_reader_setting_qrcode_brighness, "field 'tv_reader_setting_qrcode_brighness' and method 'onClick'");
		// castView checks that the view already found is a TextView, so a layout with another type
		// there fails at bind time.
		target.tv_reader_setting_qrcode_brighness = Utils.castView(view, R.id.tv_reader_setting_qrcode_brighness, "field 'tv_reader_setting_qrcode_brighness'", TextView.class);
		qrcodeBrighnessView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.imgbtn_close, "method 'onClick'");
		closeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.rl_reader_setting_firmware, "method 'onClick'");
		firmwareView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
	}

	@Override
	public void unbind() {
		ReaderSettingActivity target = this.target;
		// A second unbind throws here, before any listener is touched again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tv_reader_setting_qrcode_brighness = null;

		qrcodeBrighnessView.setOnClickListener(null);
		qrcodeBrighnessView = null;
		closeView.setOnClickListener(null);
		closeView = null;
		firmwareView.setOnClickListener(null);
		firmwareView = null;
	}
}
