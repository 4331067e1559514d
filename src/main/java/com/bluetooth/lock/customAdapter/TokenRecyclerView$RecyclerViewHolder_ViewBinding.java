/*
 * Wires the views of one TokenRecyclerView row holder. The constructor looks up each view in the
 * row by id and stores it in the matching holder field, and unbind sets them all back to null.
 * ButterKnife.bind in the holder's constructor finds this class by name: the holder's class name
 * plus _ViewBinding. Renaming either side breaks that lookup.
 */
package com.bluetooth.lock.customAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.bluetooth.lock.R;

public class TokenRecyclerView$RecyclerViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields are filled. It is null once unbind has run, which is how a second unbind
     * call is detected.
     */
    private TokenRecyclerView.RecyclerViewHolder holder;

    public TokenRecyclerView$RecyclerViewHolder_ViewBinding(TokenRecyclerView.RecyclerViewHolder holder, View source) {
        this.holder = holder;
        // Each lookup throws if source has no view with the id or the view is not of the given
        // class. The quoted text names the field in that error.
        holder.lyt_auth_manager = Utils.findRequiredViewAsType(source, R.id.lyt_auth_manager, "field 'lyt_auth_manager'", LinearLayout.class);
        holder.tvAuthNo = Utils.findRequiredViewAsType(source, R.id.tv_auth_no, "field 'tvAuthNo'", TextView.class);
        holder.tvAuthName = Utils.findRequiredViewAsType(source, R.id.tv_auth_name, "field 'tvAuthName'", TextView.class);
        holder.tvAliasName = Utils.findRequiredViewAsType(source, R.id.tv_alias_name, "field 'tvAliasName'", TextView.class);
        holder.iv_deactivate = Utils.findRequiredViewAsType(source, R.id.iv_deactivate, "field 'iv_deactivate'", ImageView.class);
        holder.tvArrow = Utils.findRequiredViewAsType(source, R.id.tv_arrow, "field 'tvArrow'", TextView.class);
        holder.tvCorporatekey = Utils.findRequiredViewAsType(source, R.id.tv_corporatekey, "field 'tvCorporatekey'", TextView.class);
        holder.rbSelect = Utils.findRequiredViewAsType(source, R.id.rb_select, "field 'rbSelect'", RadioButton.class);
    }


    @Override
    public void unbind() {
        TokenRecyclerView.RecyclerViewHolder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before the fields, so that any later unbind takes the throwing branch.
            this.holder = null;
            holder.lyt_auth_manager = null;
            holder.tvAuthNo = null;
            holder.tvAuthName = null;
            holder.tvAliasName = null;
            holder.iv_deactivate = null;
            holder.tvArrow = null;
            holder.tvCorporatekey = null;
            holder.rbSelect = null;
        }
    }
}
