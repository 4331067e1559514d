/*
 * Fills the six ButterKnife-annotated view fields of SetRssiActivity from source and clears them
 * again on unbind; progressView is not among them, since the activity looks it up itself.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import lecho.lib.hellocharts.view.LineChartView;

import butterknife.internal.Utils;

public class SetRssiActivity_ViewBinding implements Unbinder {
  private SetRssiActivity target;

  public SetRssiActivity_ViewBinding(SetRssiActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class, so
    // a mismatched layout fails as soon as the activity binds.
    target.lineChartView = Utils.findRequiredViewAsType(source, R.id.lineChartView, "field 'lineChartView'", LineChartView.class);
    target.tv_set_reader_name = Utils.findRequiredViewAsType(source, R.id.tv_set_reader_name, "field 'tv_set_reader_name'", TextView.class);
    target.tv_set_rssi_value = Utils.findRequiredViewAsType(source, R.id.tv_set_rssi_value, "field 'tv_set_rssi_value'", TextView.class);
    target.tv_set_averagerssi_data = Utils.findRequiredViewAsType(source, R.id.tv_set_averagerssi_data, "field 'tv_set_averagerssi_data'", TextView.class);
    target.tv_set_showtogo_value = Utils.findRequiredViewAsType(source, R.id.tv_set_showtogo_value, "field 'tv_set_showtogo_value'", TextView.class);
    target.tv_set_offset_value = Utils.findRequiredViewAsType(source, R.id.tv_set_offset_value, "field 'tv_set_offset_value'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is reset to null; a second
    // unbind throws.
    SetRssiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lineChartView = null;
    target.tv_set_reader_name = null;
    target.tv_set_rssi_value = null;
    target.tv_set_averagerssi_data = null;
    target.tv_set_showtogo_value = null;
    target.tv_set_offset_value = null;
  }
}
