/*
 * ButterKnife view binding for BluetoothFragment. The constructor looks up each view in the
 * fragment's inflated layout by resource ID and assigns it to the matching fragment field, and
 * unbind releases all of them. Every lookup is optional, so the fragment must cope with null
 * fields for views a layout lacks.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.base.customView.CircleProgressBar;
import com.base.customView.RippleBackground;

import butterknife.internal.Utils;

/**
 * Holds one binding; target is its only state and also marks whether the binding is still active.
 */
public class BluetoothFragment_ViewBinding implements Unbinder {
    private BluetoothFragment target;

    /**
     * source is the root view searched. findOptionalViewAsType returns null when an ID is absent
     * and fails only when a found view is not of the requested class; the quoted text names the
     * field in that error.
     */
    public BluetoothFragment_ViewBinding(BluetoothFragment target, View source) {
        this.target = target;

        target.text_dsc1 = Utils.findOptionalViewAsType(source, R.id.text_dsc1, "field 'text_dsc1'", TextView.class);
        target.text_dsc2 = Utils.findOptionalViewAsType(source, R.id.text_dsc2, "field 'text_dsc2'", TextView.class);
        target.tv_dsc_gps = Utils.findOptionalViewAsType(source, R.id.tv_dsc_gps, "field 'tv_dsc_gps'", TextView.class);
        target.img_gps_cross = Utils.findOptionalViewAsType(source, R.id.img_gps_cross, "field 'img_gps_cross'", ImageView.class);
        target.reader_type_notice = Utils.findOptionalViewAsType(source, R.id.reader_type_notice, "field 'reader_type_notice'", TextView.class);

        target.ripple_view = Utils.findOptionalViewAsType(source, R.id.ripple_view, "field 'ripple_view'", RippleBackground.class);
        // SectorProgressView is used unqualified, so it resolves to a class in this package.
        target.centerImage = Utils.findOptionalViewAsType(source, R.id.centerImage, "field 'centerImage'", SectorProgressView.class);
        // The field name differs from the ID: mCircleProgressBar is read from
        // countdownProgressBar.
        target.mCircleProgressBar = Utils.findOptionalViewAsType(source, R.id.countdownProgressBar, "field 'mCircleProgressBar'", CircleProgressBar.class);
        target.bt_main_reader_antipassback = Utils.findOptionalViewAsType(source, R.id.bt_main_reader_antipassback, "field 'bt_main_reader_antipassback'", TextView.class);
        target.reader_mode_showtogo = Utils.findOptionalViewAsType(source, R.id.reader_mode_showtogo, "field 'reader_mode_showtogo'", TextView.class);
        target.reader_mode_handfree = Utils.findOptionalViewAsType(source, R.id.reader_mode_handfree, "field 'reader_mode_handfree'", TextView.class);
        target.reader_mode_shaketogo = Utils.findOptionalViewAsType(source, R.id.reader_mode_shaketogo, "field 'reader_mode_shaketogo'", TextView.class);

        target.multi_notice = Utils.findOptionalViewAsType(source, R.id.multi_notice, "field 'multi_notice'", TextView.class);
        target.lyt_multi_reader1 = Utils.findOptionalViewAsType(source, R.id.lyt_multi_reader1, "field 'lyt_multi_reader1'", LinearLayout.class);
        target.lyt_multi_reader2 = Utils.findOptionalViewAsType(source, R.id.lyt_multi_reader2, "field 'lyt_multi_reader2'", LinearLayout.class);
        target.lyt_multi_reader3 = Utils.findOptionalViewAsType(source, R.id.lyt_multi_reader3, "field 'lyt_multi_reader3'", LinearLayout.class);
        target.multi_reader1 = Utils.findOptionalViewAsType(source, R.id.multi_reader1, "field 'multi_reader1'", TextView.class);
        target.multi_reader2 = Utils.findOptionalViewAsType(source, R.id.multi_reader2, "field 'multi_reader2'", TextView.class);
        target.multi_reader3 = Utils.findOptionalViewAsType(source, R.id.multi_reader3, "field 'multi_reader3'", TextView.class);

        target.iv_reader_keyboard = Utils.findOptionalViewAsType(source, R.id.iv_reader_keyboard, "field 'iv_reader_keyboard'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local first, so the field can be cleared before the views are released.
        BluetoothFragment target = this.target;
        // A second unbind finds target null and throws instead of silently repeating.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields are reset, so any later unbind throws.
        this.target = null;

        // Each field bound in the constructor is set back to null, so the fragment keeps no
        // reference to the views once the binding is released.
        target.text_dsc1 = null;
        target.text_dsc2 = null;
        target.tv_dsc_gps = null;
        target.img_gps_cross = null;
        target.reader_type_notice = null;

        target.ripple_view = null;
        target.centerImage = null;
        target.mCircleProgressBar = null;
        target.bt_main_reader_antipassback = null;
        target.reader_mode_showtogo = null;
        target.reader_mode_handfree = null;
        target.reader_mode_shaketogo = null;

        target.multi_notice = null;
        target.lyt_multi_reader1 = null;
        target.lyt_multi_reader2 = null;
        target.lyt_multi_reader3 = null;
        target.multi_reader1 = null;
        target.multi_reader2 = null;
        target.multi_reader3 = null;

        target.iv_reader_keyboard = null;
    }
}
