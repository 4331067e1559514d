/*
 * Binds AuthMangerActivity's RecyclerView field and sends clicks on closeButton to its onClick.
 * unbind clears the field and removes the listener again.
 */
package com.bluetooth.lock;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AuthMangerActivity_ViewBinding implements Unbinder {
    private AuthMangerActivity target;

    /**
     * Kept so unbind can detach the listener it set.
     */
    private View clickListenerView;

    public AuthMangerActivity_ViewBinding(AuthMangerActivity target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.auth_recy_Mgr, "field 'mRecyclerView'", RecyclerView.class);

        clickListenerView = Utils.findRequiredView(source, R.id.closeButton, "method 'onClick'");
        // ButterKnife's debouncing listener drops clicks that arrive right after one already
        // handled, so rapid taps call onClick once.
        clickListenerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        AuthMangerActivity target = this.target;
        // A second unbind throws, because the target was set to null the first time.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRecyclerView = null;

        // Detaching the listener stops a later click from reaching the target after unbind.
        clickListenerView.setOnClickListener(null);
        clickListenerView = null;
    }
}
