/*
 * Binds ReaderKeyboardActivity's two close controls: cancel_layout and tv_right_function each get
 * a debounced click listener that calls onClick. unbind removes both listeners and can succeed
 * only once; no fields are written into the activity.
 */
package com.bluetooth.lock;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReaderKeyboardActivity_ViewBinding implements Unbinder {
  private ReaderKeyboardActivity target;

  private View cancelLayoutView;

  private View rightFunctionView;

  public ReaderKeyboardActivity_ViewBinding(final ReaderKeyboardActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the layout. The text names the method being
    // bound.
    view = Utils.findRequiredView(source, R.id.cancel_layout, "method 'onClick'");
    cancelLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right_function, "method 'onClick'");
    rightFunctionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops the views' references to the activity.
    cancelLayoutView.setOnClickListener(null);
    cancelLayoutView = null;
    rightFunctionView.setOnClickListener(null);
    rightFunctionView = null;
  }
}
