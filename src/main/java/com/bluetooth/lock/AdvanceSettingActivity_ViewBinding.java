/*
 * Wires each of the seven clickable views of AdvanceSettingActivity to its onClick through
 * debouncing listeners, keeping the views so unbind can detach them. The constructor needs every
 * id to be present in source, or Utils.findRequiredView throws. unbind clears the target and each
 * listener, and throws if called a second time.
 */
package com.bluetooth.lock;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdvanceSettingActivity_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and the first unbind; unbind uses it as the
     * already-cleared check.
     */
    private AdvanceSettingActivity target;

    private View backView;
    private View showToGoView;
    private View rssiView;
    private View sensorView;
    private View qrcodeRefreshView;
    private View antiPassbackView;
    private View readerRssiCalibrationView;

    public AdvanceSettingActivity_ViewBinding(final AdvanceSettingActivity target, View source) {
        this.target = target;

        View view;
        // The description string goes into the error Utils raises when the id is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        backView = view;
        // Each listener forwards to the same onClick, which switches on the view id;
        // DebouncingOnClickListener drops further clicks until the current one has been handled on
        // the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_set_show_to_go, "method 'onClick'");
        showToGoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_set_rssi, "method 'onClick'");
        rssiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_sensor_set, "method 'onClick'");
        sensorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_qrcode_refresh_set, "method 'onClick'");
        qrcodeRefreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_anti_passback_set, "method 'onClick'");
        antiPassbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_reader_rssi_calibration_set, "method 'onClick'");
        readerRssiCalibrationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Clearing the listeners releases the anonymous classes, each of which holds the activity.
        backView.setOnClickListener(null);
        backView = null;
        showToGoView.setOnClickListener(null);
        showToGoView = null;
        rssiView.setOnClickListener(null);
        rssiView = null;
        sensorView.setOnClickListener(null);
        sensorView = null;
        qrcodeRefreshView.setOnClickListener(null);
        qrcodeRefreshView = null;
        antiPassbackView.setOnClickListener(null);
        antiPassbackView = null;
        readerRssiCalibrationView.setOnClickListener(null);
        readerRssiCalibrationView = null;
    }
}
