/*
 * Binds QRCodeFragment to its inflated layout. The constructor looks up four required views,
 * writes them into the fragment's fields and gives the QR image a debounced click listener that
 * calls onClick. unbind undoes all of this and can succeed only once.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QRCodeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as used up.
   */
  private QRCodeFragment target;

  private View imgShowQrCodeView;

  public QRCodeFragment_ViewBinding(final QRCodeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not in the layout. The description text names both
    // the field and the click method.
    view = Utils.findRequiredView(source, R.id.img_show_QRcode, "field 'imgShowQrCode' and method 'onClick'");
    target.imgShowQrCode = Utils.castView(view, R.id.img_show_QRcode, "field 'imgShowQrCode'", ImageView.class);
    imgShowQrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.tvDateNetwork = Utils.findRequiredViewAsType(source, R.id.tv_date_network, "field 'tvDateNetwork'", TextView.class);
    target.tv_token_deactivate_prompt = Utils.findRequiredViewAsType(source, R.id.tv_token_deactivate_prompt, "field 'tv_token_deactivate_prompt'", TextView.class);
    target.tvDatePhone = Utils.findRequiredViewAsType(source, R.id.tv_date_phone, "field 'tvDatePhone'", TextView.class);
  }

  @Override
  public void unbind() {
    QRCodeFragment target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgShowQrCode = null;
    target.tvDateNetwork = null;
    target.tv_token_deactivate_prompt = null;
    target.tvDatePhone = null;

    // Removing the listener drops the view's reference to the fragment.
    imgShowQrCodeView.setOnClickListener(null);
    imgShowQrCodeView = null;
  }
}
