/*
 * Binds ReaderQrcodeBrighnessActivity's views and handlers in the ButterKnife manner. The
 * constructor looks up each view in source, fills the activity's three view fields, sends the
 * three radio buttons' checked changes to OnCheckedChangedClick and the close, minus and plus
 * clicks to onClick. Every view given a listener is kept in a field so unbind can remove that
 * listener. unbind clears the fields and listeners and drops the target; a second call throws.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReaderQrcodeBrighnessActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null while bound; unbind sets it to null, which marks the bindings as cleared.
	 */
	private ReaderQrcodeBrighnessActivity target;

	private View modeOpenView;
	private View modeFullView;
	private View modeCloseView;
	private View closeView;
	private View minusView;
	private View plusView;

	public ReaderQrcodeBrighnessActivity_ViewBinding(final ReaderQrcodeBrighnessActivity target, View source) {
		this.target = target;

		View view;
		// A required lookup throws if the id is absent from source or the view has the wrong type,
		// and the message names the field.
		target.img_reader_qrcode_brighness_setting = Utils.findRequiredViewAsType(source, R.id.img_reader_qrcode_brighness_setting, "field 'img_reader_qrcode_brighness_setting'", ImageView.class);
		target.tv_reader_qrcode_validtime = Utils.findRequiredViewAsType(source, R.id.tv_reader_qrcode_validtime, "field 'tv_reader_qrcode_validtime'", TextView.class);
		target.seekbar_reader_qrcode_validtime = Utils.findRequiredViewAsType(source, R.id.seekbar_reader_qrcode_validtime, "field 'seekbar_reader_qrcode_validtime'", SeekBar.class);

		// The cast is needed because checked-change listeners exist only on CompoundButton.
		view = Utils.findRequiredView(source, R.id.rb_brighness_mode_open, "method 'OnCheckedChangedClick'");
		modeOpenView = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				target.OnCheckedChangedClick(button, isChecked);
			}
		});
		view = Utils.findRequiredView(source, R.id.rb_brighness_mode_full, "method 'OnCheckedChangedClick'");
		modeFullView = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				target.OnCheckedChangedClick(button, isChecked);
			}
		});
		view = Utils.findRequiredView(source, R.id.rb_brighness_mode_close, "method 'OnCheckedChangedClick'");
		modeCloseView = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				target.OnCheckedChangedClick(button, isChecked);
			}
		});
		view = Utils.findRequiredView(source, R.id.imgbtn_close, "method 'onClick'");
		closeView = view;
		// DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on a button
		// gives one onClick.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_minus, "method 'onClick'");
		minusView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_plus, "method 'onClick'");
		plusView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onClick(clicked);
			}
		});
	}

	@Override
	public void unbind() {
		ReaderQrcodeBrighnessActivity target = this.target;
		// Reading target first lets a second unbind fail here before touching fields that were
		// already nulled.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// The activity's fields are nulled so it no longer holds the views after unbinding.
		target.img_reader_qrcode_brighness_setting = null;
		target.tv_reader_qrcode_validtime = null;
		target.seekbar_reader_qrcode_validtime = null;

		((CompoundButton) modeOpenView).setOnCheckedChangeListener(null);
		modeOpenView = null;
		((CompoundButton) modeFullView).setOnCheckedChangeListener(null);
		modeFullView = null;
		((CompoundButton) modeCloseView).setOnCheckedChangeListener(null);
		modeCloseView = null;
		closeView.setOnClickListener(null);
		closeView = null;
		minusView.setOnClickListener(null);
		minusView = null;
		plusView.setOnClickListener(null);
		plusView = null;
	}
}
