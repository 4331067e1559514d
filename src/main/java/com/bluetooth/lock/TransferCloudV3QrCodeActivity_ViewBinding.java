/*
 * Binds imgShowQrCode from the inflated layout and sends clicks on the save and back views to the
 * activity's onClick through debouncing listeners. unbind clears the field, detaches both
 * listeners and throws if it is called again.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TransferCloudV3QrCodeActivity_ViewBinding implements Unbinder {
  private TransferCloudV3QrCodeActivity target;

  /**
   * The save and back views are held only so that unbind can remove their listeners.
   */
  private View saveView;

  private View backView;

  public TransferCloudV3QrCodeActivity_ViewBinding(final TransferCloudV3QrCodeActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout has no such ImageView.
    target.imgShowQrCode = Utils.findRequiredViewAsType(source, R.id.imgShowQrCode, "field 'imgShowQrCode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.saveQrCodeButton, "method 'onClick'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_button_add_reader, "method 'onClick'");
    backView = view;
    // Both listeners call the same onClick, which tells save from back by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TransferCloudV3QrCodeActivity target = this.target;
    // target is nulled on the first unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgShowQrCode = null;

    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
