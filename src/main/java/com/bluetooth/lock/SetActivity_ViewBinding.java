/*
 * Connects SetActivity's fields and click handling to the views found under source: six switches,
 * three clickable text views, two layouts, three state texts and eleven clickable views that have
 * no field. Every click passes through a debouncing listener and reaches SetActivity.onClick with
 * the clicked view, so that method must tell the fourteen views apart by id. The constructor must
 * run before the activity touches any bound field. unbind undoes the work once, clearing the
 * fields and detaching each listener it set.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.base.customView.ShSwitchView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterward, which is how unbind recognises a
   * second call.
   */
  private SetActivity activity;

  /**
   * binding4 to binding17 keep each view that got a listener, so unbind can detach it even where
   * the activity has no field for that view.
   */
  private View binding4;

  private View binding5;

  private View binding6;

  private View binding7;

  private View binding8;

  private View binding9;

  private View binding10;

  private View binding11;

  private View binding12;

  private View binding13;

  private View binding14;

  private View binding15;

  private View binding16;

  private View binding17;

  /**
   * Each Utils lookup throws if its id is absent from source, so the layout must contain all of
   * these views; a missing one fails here at bind time rather than later as a null field.
   */
  public SetActivity_ViewBinding(SetActivity target, View source) {
    activity = target;
    // The description strings only name, for Utils, the field or method that each lookup
    // serves.
    target.switch_backview=Utils.findRequiredViewAsType(source,R.id.switch_backview,"field 'switch_backview'",ShSwitchView.class);
    target.switch_notify=Utils.findRequiredViewAsType(source,R.id.switch_notify,"field 'switch_notify'",ShSwitchView.class);
    target.switch_power_save=Utils.findRequiredViewAsType(source,R.id.switch_power_save,"field 'switch_power_save'",ShSwitchView.class);
    target.switch_ble=Utils.findRequiredViewAsType(source,R.id.switch_ble,"field 'switch_ble'",ShSwitchView.class);
    target.switch_qrcode=Utils.findRequiredViewAsType(source,R.id.switch_qrcode,"field 'switch_qrcode'",ShSwitchView.class);
    target.switch_activate_utc=Utils.findRequiredViewAsType(source,R.id.switch_activate_utc,"field 'switch_activate_utc'",ShSwitchView.class);
    // One lookup serves both the field and the listener: the view with id liner_ReaderSetting is
    // cast to TextView for tv_set_reader_setting, and that same object then gets the click
    // handler.
    View view=Utils.findRequiredView(source,R.id.liner_ReaderSetting,"field 'tv_set_reader_setting' and method 'onClick'");
    target.tv_set_reader_setting=Utils.castView(view,R.id.liner_ReaderSetting,"field 'tv_set_reader_setting'",TextView.class);
    binding4=view;
    // DebouncingOnClickListener ignores a click that comes before the debounce is re-enabled after
    // the previous one, so a fast double tap calls onClick once. doClick forwards the view so the
    // activity can branch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.tv_reader_keyboard,"field 'tv_reader_keyboard' and method 'onClick'");
    target.tv_reader_keyboard=Utils.castView(view,R.id.tv_reader_keyboard,"field 'tv_reader_keyboard'",TextView.class);
    binding5=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.tv_set_token_manger,"field 'tv_set_token_manger' and method 'onClick'");
    target.tv_set_token_manger=Utils.castView(view,R.id.tv_set_token_manger,"field 'tv_set_token_manger'",TextView.class);
    binding6=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The views bound from here to tv_location_State only fill fields and get no listener, so they
    // need no binding entry.
    target.liner_bluetooth=Utils.findRequiredViewAsType(source,R.id.liner_bluetooth,"field 'liner_bluetooth'",LinearLayout.class);
    target.liner_qrcode=Utils.findRequiredViewAsType(source,R.id.liner_qrcode,"field 'liner_qrcode'",LinearLayout.class);
    target.tv_Bluetooth_State=Utils.findRequiredViewAsType(source,R.id.tv_Bluetooth_State,"field 'tv_Bluetooth_State'",TextView.class);
    target.tv_nfc_State=Utils.findRequiredViewAsType(source,R.id.tv_nfc_State,"field 'tv_nfc_State'",TextView.class);
    target.tv_location_State=Utils.findRequiredViewAsType(source,R.id.tv_location_State,"field 'tv_location_State'",TextView.class);
    // back_layout and the views after it only forward clicks, and the binding field is the sole
    // reference kept to each of them.
    view=Utils.findRequiredView(source,R.id.back_layout,"method 'onClick'");
    binding7=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_ReaderCardRecord,"method 'onClick'");
    binding8=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_openNfcSetting,"method 'onClick'");
    binding9=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_applicationInformation,"method 'onClick'");
    binding10=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_languageSetting,"method 'onClick'");
    binding11=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_resetReaders,"method 'onClick'");
    binding12=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_openBleSetting,"method 'onClick'");
    binding13=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_gpsLocationSetting,"method 'onClick'");
    binding14=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_tokenManger,"method 'onClick'");
    binding15=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.liner_advanceSetting,"method 'onClick'");
    binding16=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.linerAboutus,"method 'onClick'");
    binding17=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local and activity is cleared before any other work, so a repeated
    // call throws IllegalStateException instead of clearing twice.
    SetActivity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    // Nulling the fields stops the activity from holding views past unbind; code that reads these
    // fields afterward gets null.
    target.switch_backview = null;
    target.switch_notify = null;
    target.switch_power_save = null;
    target.switch_ble = null;
    target.switch_qrcode = null;
    target.switch_activate_utc = null;
    target.tv_set_reader_setting = null;
    target.tv_reader_keyboard = null;
    target.tv_set_token_manger = null;
    target.liner_bluetooth = null;
    target.liner_qrcode = null;
    target.tv_Bluetooth_State = null;
    target.tv_nfc_State = null;
    target.tv_location_State = null;

    // Each listener captures target, so removing it keeps the views from holding the activity
    // reachable. Every bindingN was set in the constructor, so none is null here.
    binding4.setOnClickListener(null);
    binding4 = null;
    binding5.setOnClickListener(null);
    binding5 = null;
    binding6.setOnClickListener(null);
    binding6 = null;
    binding7.setOnClickListener(null);
    binding7 = null;
    binding8.setOnClickListener(null);
    binding8 = null;
    binding9.setOnClickListener(null);
    binding9 = null;
    binding10.setOnClickListener(null);
    binding10 = null;
    binding11.setOnClickListener(null);
    binding11 = null;
    binding12.setOnClickListener(null);
    binding12 = null;
    binding13.setOnClickListener(null);
    binding13 = null;
    binding14.setOnClickListener(null);
    binding14 = null;
    binding15.setOnClickListener(null);
    binding15 = null;
    binding16.setOnClickListener(null);
    binding16 = null;
    binding17.setOnClickListener(null);
    binding17 = null;
  }
}
