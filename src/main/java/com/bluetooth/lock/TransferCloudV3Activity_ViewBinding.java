/*
 * Connects the activity's two view fields to views in the inflated layout, and sends clicks on the
 * back and scan views to the activity's onClick. Each click listener is wrapped so that fast
 * repeated taps count once. unbind undoes all of this and throws if it is called a second time.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TransferCloudV3Activity_ViewBinding implements Unbinder {
  private TransferCloudV3Activity target;

  /**
   * Kept so that unbind can detach the listener from this view.
   */
  private View backView;

  private View scanView;

  public TransferCloudV3Activity_ViewBinding(final TransferCloudV3Activity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout change fails right away at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
    target.ll_transfer_cloud = Utils.findRequiredViewAsType(source, R.id.ll_transfer_cloud, "field 'll_transfer_cloud'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_button_add_reader, "method 'onClick'");
    backView = view;
    // Both listeners call the same onClick, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan_control, "method 'onClick'");
    scanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TransferCloudV3Activity target = this.target;
    // target is cleared on the first unbind, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.ll_transfer_cloud = null;

    backView.setOnClickListener(null);
    backView = null;
    scanView.setOnClickListener(null);
    scanView = null;
  }
}
