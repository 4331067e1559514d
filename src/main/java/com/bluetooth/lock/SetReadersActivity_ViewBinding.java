/*
 * Click wiring for SetReadersActivity in ButterKnife's generated form. The constructor looks up
 * four required views in source, keeps each in a field and gives it a debouncing listener that
 * forwards to target.onClick. unbind detaches those listeners and drops the references.
 */
package com.bluetooth.lock;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetReadersActivity_ViewBinding implements Unbinder {
  private SetReadersActivity target;

  private View leftButtonView;

  private View showManualView;

  private View showQrcodeView;

  private View setBrightnessView;

  public SetReadersActivity_ViewBinding(final SetReadersActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the string names this binding in
    // that error.
    view =  Utils.findRequiredView(source, R.id.left_button, "method 'onClick'");
    leftButtonView =  view;
    // The debouncing listener ignores further clicks until a runnable it posts to the main thread
    // has run, guarding onClick against rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view =  Utils.findRequiredView(source, R.id.show_manual, "method 'onClick'");
    showManualView =  view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view =  Utils.findRequiredView(source, R.id.show_qrcode, "method 'onClick'");
    showQrcodeView =  view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view =  Utils.findRequiredView(source, R.id.set_brightness, "method 'onClick'");
    setBrightnessView =  view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws; clearing target first marks the bindings as released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are removed before the views are dropped so the views no longer call into the
    // activity.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    showManualView.setOnClickListener(null);
    showManualView = null;
    showQrcodeView.setOnClickListener(null);
    showQrcodeView = null;
    setBrightnessView.setOnClickListener(null);
    setBrightnessView = null;
  }
}
