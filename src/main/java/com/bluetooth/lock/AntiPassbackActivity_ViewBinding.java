/*
 * Binds AntiPassbackActivity's four annotated fields and routes its four buttons to onClick
 * through debouncing listeners. The save button is both a field and a click target, so it is found
 * once and then cast. unbind nulls the fields and listeners, and throws if the binding was already
 * cleared.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AntiPassbackActivity_ViewBinding implements Unbinder {
    private AntiPassbackActivity target;

    private View commitView;
    private View backView;
    private View minusView;
    private View plusView;

    public AntiPassbackActivity_ViewBinding(final AntiPassbackActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent or the view is not of the given class.
        target.tvAntiPassValue = Utils.findRequiredViewAsType(source, R.id.tv_anti_pass_value, "field 'tvAntiPassValue'", TextView.class);
        target.sbAntiPass = Utils.findRequiredViewAsType(source, R.id.sb_anti_pass, "field 'sbAntiPass'", SeekBar.class);
        target.tvCurLimit = Utils.findRequiredViewAsType(source, R.id.tv_cur_limit, "field 'tvCurLimit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_anti_pass_save, "field 'btnCommit' and method 'onClick'");
        // castView checks the view already found against Button, so the same view serves as both
        // field and click target.
        target.btnCommit = Utils.castView(view, R.id.btn_anti_pass_save, "field 'btnCommit'", Button.class);
        commitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_anti_pass_minus, "method 'onClick'");
        minusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_anti_pass_plus, "method 'onClick'");
        plusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Reads target into a local before clearing it so its fields can still be nulled.
        AntiPassbackActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the activity from holding views after unbind.
        target.tvAntiPassValue = null;
        target.sbAntiPass = null;
        target.tvCurLimit = null;
        target.btnCommit = null;

        commitView.setOnClickListener(null);
        commitView = null;
        backView.setOnClickListener(null);
        backView = null;
        minusView.setOnClickListener(null);
        minusView = null;
        plusView.setOnClickListener(null);
        plusView = null;
    }
}
