/*
 * Binds the SensorSetActivity views by id and sends clicks on the commit button and the back
 * layout to its onClick through debouncing listeners. The constructor fills the target's view
 * fields and keeps both clicked views, so unbind can detach their listeners and clear every
 * reference.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SensorSetActivity_ViewBinding implements Unbinder {
  private SensorSetActivity target;

  private View commitView;

  private View backView;

  public SensorSetActivity_ViewBinding(final SensorSetActivity target, View source) {
    this.target = target;

    View view;
    target.sbSensor = Utils.findRequiredViewAsType(source, R.id.sbSensor, "field 'sbSensor'", SeekBar.class);
    target.tv_notice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tv_notice'", TextView.class);
    // findRequiredView fails with this description in its message when the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.btnCommit, "field 'btnCommit' and method 'onClick'");
    target.btnCommit = Utils.castView(view, R.id.btnCommit, "field 'btnCommit'", Button.class);
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_layout, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SensorSetActivity target = this.target;
    // A second unbind fails at once, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sbSensor = null;
    target.tv_notice = null;
    target.btnCommit = null;

    commitView.setOnClickListener(null);
    commitView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
