/*
 * Binds SetQrcodeRefreshActivity's two text fields and its seek bar, and sends clicks from back,
 * minus, plus and confirm to its onClick through debouncing listeners. unbind, allowed once,
 * clears those fields and detaches all four listeners.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetQrcodeRefreshActivity_ViewBinding implements Unbinder {
  private SetQrcodeRefreshActivity activity;

  /**
   * binding1 to binding4 keep the four clickable views, which have no activity field, so unbind
   * can detach them.
   */
  private View binding1;

  private View binding2;

  private View binding3;

  private View binding4;

  /**
   * Every lookup throws if its id is missing from source, so the layout must hold all seven views.
   */
  public SetQrcodeRefreshActivity_ViewBinding(SetQrcodeRefreshActivity target, View source) {
    activity = target;
    target.tv_qrcode_refresh_value=Utils.findRequiredViewAsType(source,R.id.tv_qrcode_refresh_value,"field 'tv_qrcode_refresh_value'",TextView.class);
    target.tv_qrcode_refresh_showvalue=Utils.findRequiredViewAsType(source,R.id.tv_qrcode_refresh_showvalue,"field 'tv_qrcode_refresh_showvalue'",TextView.class);
    target.seekbar_qrcode_refresh_time=Utils.findRequiredViewAsType(source,R.id.seekbar_qrcode_refresh_time,"field 'seekbar_qrcode_refresh_time'",SeekBar.class);
    View view;
    view=Utils.findRequiredView(source,R.id.btn_setreader_back,"method 'onClick'");
    binding1=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.btn_refresh_show_minus,"method 'onClick'");
    binding2=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.btn_refresh_show_plus,"method 'onClick'");
    binding3=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.set_status_show,"method 'onClick'");
    binding4=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    SetQrcodeRefreshActivity target = activity;
    // Null marks the bindings as already cleared; clearing activity first makes a second call
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.tv_qrcode_refresh_value = null;
    target.tv_qrcode_refresh_showvalue = null;
    target.seekbar_qrcode_refresh_time = null;

    // The listeners capture target, so removing them stops the views from keeping the activity
    // reachable.
    binding1.setOnClickListener(null);
    binding1 = null;
    binding2.setOnClickListener(null);
    binding2 = null;
    binding3.setOnClickListener(null);
    binding3 = null;
    binding4.setOnClickListener(null);
    binding4 = null;
  }
}
