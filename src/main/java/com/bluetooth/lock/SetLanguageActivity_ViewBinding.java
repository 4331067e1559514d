/*
 * Binds SetLanguageActivity's three mark images and routes clicks from the back button and the
 * three language entries to its onClick through debouncing listeners. unbind clears the image
 * fields and detaches each listener, and may be called only once.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetLanguageActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to reject a second call.
   */
  private SetLanguageActivity activity;

  /**
   * binding1 to binding4 keep the four clickable views, which have no activity field, so unbind
   * can remove their listeners.
   */
  private View binding1;

  private View binding2;

  private View binding3;

  private View binding4;

  public SetLanguageActivity_ViewBinding(SetLanguageActivity target, View source) {
    activity = target;
    target.image_simplified_chinese=Utils.findRequiredViewAsType(source,R.id.image_simplified_chinese,"field 'image_simplified_chinese'",ImageView.class);
    target.image_traditional_chinese=Utils.findRequiredViewAsType(source,R.id.image_traditional_chinese,"field 'image_traditional_chinese'",ImageView.class);
    target.image_English=Utils.findRequiredViewAsType(source,R.id.image_English,"field 'image_English'",ImageView.class);
    // One local is reused for each lookup, and each findRequiredView throws if its id is missing
    // from source.
    View view;
    view=Utils.findRequiredView(source,R.id.btn_setreader_back,"method 'onClick'");
    binding1=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.tv_set_simplified_chinese,"method 'onClick'");
    binding2=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.tv_set_traditional_chinese,"method 'onClick'");
    binding3=view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view=Utils.findRequiredView(source,R.id.tv_set_English,"method 'onClick'");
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
    SetLanguageActivity target = activity;
    // activity is cleared right after the check, so only the first call gets past it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.image_simplified_chinese = null;
    target.image_traditional_chinese = null;
    target.image_English = null;

    // The listeners capture target; detaching them stops the views from keeping the activity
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
