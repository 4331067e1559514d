/*
 * Binds AuthInfoActivity's seven view fields by resource id and clears them again. The constructor
 * looks up each view in the source tree, and unbind nulls the same fields.
 */
package com.bluetooth.lock;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class AuthInfoActivity_ViewBinding implements Unbinder {
    /**
     * Set until unbind; a null value means the bindings were already cleared.
     */
    private AuthInfoActivity target;

    public AuthInfoActivity_ViewBinding(AuthInfoActivity target, View source) {
        this.target = target;

        // Each lookup throws, with the quoted field description, if the id is missing or the view
        // has a different type.
        target.tv_auth_name = Utils.findRequiredViewAsType(source, R.id.tv_auth_name, "field 'tv_auth_name'", TextView.class);
        target.tv_cardnumber = Utils.findRequiredViewAsType(source, R.id.tv_cardnumber, "field 'tv_cardnumber'", TextView.class);
        target.tv_authorization_number = Utils.findRequiredViewAsType(source, R.id.tv_authorization_number, "field 'tv_authorization_number'", TextView.class);
        target.tv_cardnumber_indate = Utils.findRequiredViewAsType(source, R.id.tv_cardnumber_indate, "field 'tv_cardnumber_indate'", TextView.class);
        target.tv_reader_set = Utils.findRequiredViewAsType(source, R.id.tv_reader_set, "field 'tv_reader_set'", TextView.class);
        target.tv_reader_tokenState = Utils.findRequiredViewAsType(source, R.id.tv_reader_tokenState, "field 'tv_reader_tokenState'", TextView.class);
        target.et_alias_name = Utils.findRequiredViewAsType(source, R.id.et_alias_name, "field 'et_alias_name'", EditText.class);
    }

    @Override
    public void unbind() {
        AuthInfoActivity target = this.target;
        // Calling unbind twice throws instead of failing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before its fields, so a second unbind is caught by the check
        // above.
        this.target = null;

        target.tv_auth_name = null;
        target.tv_cardnumber = null;
        target.tv_authorization_number = null;
        target.tv_cardnumber_indate = null;
        target.tv_reader_set = null;
        target.tv_reader_tokenState = null;
        target.et_alias_name = null;
    }
}
