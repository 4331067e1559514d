/*
 * Connects TabFramgmentActivity's bound fields and click handler to the inflated layout, and
 * undoes this on unbind. The constructor looks up each view by id, fails if a required one is
 * missing or of the wrong type, and stores it in the activity's field. The four clickable views
 * get a debouncing listener that forwards to activity.onClick, and their references are kept here
 * so unbind can detach the listeners. unbind clears the fields and listeners once; a second call
 * throws.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TabFramgmentActivity_ViewBinding implements Unbinder {
    private TabFramgmentActivity target;
    private View imgIconBleView;
    private View imgIconQrcodeView;
    private View titleRighticonView;
    /**
     * Kept only so unbind can remove the listener. The activity has no field for this view.
     */
    private View titleLeftView;

    public TabFramgmentActivity_ViewBinding(TabFramgmentActivity activity, View source) {
        this.target = activity;
        activity.lytIcon = Utils.findRequiredViewAsType(source, R.id.lyt_icon, "field 'lytIcon'", LinearLayout.class);
        View view = Utils.findRequiredView(source, R.id.img_icon_ble, "field 'imgIconBle' and method 'onClick'");
        activity.imgIconBle = Utils.castView(view, R.id.img_icon_ble, "field 'imgIconBle'", ImageView.class);
        this.imgIconBleView = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks before calling doClick. All
        // four listeners share onClick, which tells the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_icon_qrcode, "field 'imgIconQrcode' and method 'onClick'");
        activity.imgIconQrcode = Utils.castView(view, R.id.img_icon_qrcode, "field 'imgIconQrcode'", ImageView.class);
        this.imgIconQrcodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onClick(clicked);
            }
        });
        activity.title_center = Utils.findRequiredViewAsType(source, R.id.title_center, "field 'title_center'", TextView.class);
        activity.main_left_icon = Utils.findRequiredViewAsType(source, R.id.main_left_icon, "field 'main_left_icon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.title_righticon, "field 'title_righticon' and method 'onClick'");
        activity.title_righticon = Utils.castView(view, R.id.title_righticon, "field 'title_righticon'", ImageView.class);
        this.titleRighticonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onClick(clicked);
            }
        });
        // Bound only for its click. onClick opens SelectOpenActivity with request code 3 when this
        // view is tapped.
        view = Utils.findRequiredView(source, R.id.title_left_textview, "method 'onClick'");
        this.titleLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // target is set to null below to mark the binding as cleared. A null target is what makes
        // a repeated unbind reach the IllegalStateException.
        TabFramgmentActivity tabFramgmentActivity = this.target;
        if (tabFramgmentActivity != null) {
            this.target = null;
            tabFramgmentActivity.lytIcon = null;
            tabFramgmentActivity.imgIconBle = null;
            tabFramgmentActivity.imgIconQrcode = null;
            tabFramgmentActivity.title_center = null;
            tabFramgmentActivity.main_left_icon = null;
            tabFramgmentActivity.title_righticon = null;
            this.imgIconBleView.setOnClickListener(null);
            this.imgIconBleView = null;
            this.imgIconQrcodeView.setOnClickListener(null);
            this.imgIconQrcodeView = null;
            this.titleRighticonView.setOnClickListener(null);
            this.titleRighticonView = null;
            this.titleLeftView.setOnClickListener(null);
            this.titleLeftView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
