/*
 * Connects InitBTActivity's views to its code. The constructor looks up btn_init and
 * title_view_back in the source view and stores the button in the activity field. Clicks on both
 * views go to InitBTActivity.onClick through debouncing listeners. unbind undoes all of this and
 * can succeed only once.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InitBTActivity_ViewBinding implements Unbinder {
    private InitBTActivity target;

    private View initClickView;
    private View backView;

    public InitBTActivity_ViewBinding(InitBTActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the id is absent, so both views
        // must exist in the layout.
        view = Utils.findRequiredView(source, R.id.btn_init, "field 'btn_init' and method 'onClick'");
        target.btn_init = Utils.castView(view, R.id.btn_init, "field 'btn_init'", Button.class);
        initClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.title_view_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        InitBTActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of clearing the views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn_init = null;

        initClickView.setOnClickListener(null);
        initClickView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
