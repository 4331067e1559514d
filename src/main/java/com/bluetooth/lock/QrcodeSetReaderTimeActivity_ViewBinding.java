/*
 * Binds QrcodeSetReaderTimeActivity's QR image view from the layout into its field. unbind sets
 * that field back to null and succeeds only once.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class QrcodeSetReaderTimeActivity_ViewBinding implements Unbinder {
  private QrcodeSetReaderTimeActivity target;

  public QrcodeSetReaderTimeActivity_ViewBinding(QrcodeSetReaderTimeActivity target,
      View source) {
    this.target = target;

    target.imgQrCodeTime = Utils.findRequiredViewAsType(source, R.id.img_qrcode_time, "field 'imgQrCodeTime'", ImageView.class);
  }

  @Override
  public void unbind() {
    QrcodeSetReaderTimeActivity target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgQrCodeTime = null;
  }
}
