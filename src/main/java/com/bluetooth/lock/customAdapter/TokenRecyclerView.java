/*
 * Shows a list of AuthTokenInfo records as lyt_auth_manager rows, one row per list entry, and
 * passes taps on to listeners the caller sets. onCreateViewHolder inflates a row and its holder
 * binds the views. onBindViewHolder fills the views from the entry at the given position and wires
 * the row, radio button, arrow and deactivate icon to private handlers. Those handlers pass the
 * holder's current position on. removeItem and setTokens change the list and notify RecyclerView,
 * and select mode hides the radio button and arrow.
 */
package com.bluetooth.lock.customAdapter;

import app.local.DeviceTimeUtil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.lock.R;

import java.util.List;

import listener.OnItemCheckedListener;
import listener.OnItemClickListener;
import listener.OnItemViewClickListener;

public class TokenRecyclerView extends RecyclerView.Adapter<TokenRecyclerView.RecyclerViewHolder>
        implements View.OnClickListener {
    /**
     * getItemCount and every bind read this, so it must not be null. It is the caller's list
     * itself, so outside edits show only after a notify call.
     */
    public List<AuthTokenInfo> tokens;
    /**
     * Receives taps on both the arrow and the deactivate icon; the view passed along tells them
     * apart.
     */
    private OnItemViewClickListener arrowClickListener;
    private OnItemCheckedListener checkChangeListener;
    private OnItemClickListener itemClickListener;
    private boolean selectMode = false;

    public TokenRecyclerView(List<AuthTokenInfo> tokens) {
        this.tokens = tokens;
    }

    @Override
    public void onClick(View view) {
        // Takes the position from the Integer tag that onBindViewHolder sets on each itemView.
        if (itemClickListener != null) {
            itemClickListener.onItemClick((Integer) view.getTag());
        }
    }

    private void onRowClick(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    private void onRadioChanged(int position, CompoundButton v, boolean checked) {
        if (checkChangeListener != null) {
            checkChangeListener.onItemChecked(position, checked);
        }
    }

    private void onArrowClick(int position, View v) {
        if (arrowClickListener != null) {
            arrowClickListener.onViewClick(position, v);
        }
    }

    private void onDeactivateClick(int position, View v) {
        if (arrowClickListener != null) {
            arrowClickListener.onViewClick(position, v);
        }
    }

    @Override
    public TokenRecyclerView.RecyclerViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType
    ) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lyt_auth_manager, parent, false);
        return new TokenRecyclerView.RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TokenRecyclerView.RecyclerViewHolder holder, int pos) {
        if (holder != null) {
            // The listeners below read the holder's position at the tap, since rows below a removed
            // one are not bound again.
            holder.lyt_auth_manager
                    .setOnClickListener(v -> onRowClick(holder.getBindingAdapterPosition(), v));
            holder.tvAuthNo.setText(tokens.get(pos).getCardId() + "");
            holder.tvAuthName.setText(tokens.get(pos).getAuthInfoName());
            holder.tvAliasName.setText(tokens.get(pos).getAvatarUrl());
            holder.tvCorporatekey.setText(tokens.get(pos).getCorporateKey());
            if (!selectMode) {
                holder.tvArrow.setVisibility(View.VISIBLE);
                holder.rbSelect.setVisibility(View.VISIBLE);
                // The listener of the row this holder showed before goes first, so that setting
                // the state tells no row's listener.
                holder.rbSelect.setOnCheckedChangeListener(null);
                holder.rbSelect.setChecked(tokens.get(pos).getEnabled());
                holder.rbSelect
                        .setOnCheckedChangeListener((v, c) ->
                                onRadioChanged(holder.getBindingAdapterPosition(), v, c));
                holder.tvArrow.setOnClickListener(
                        v -> onArrowClick(holder.getBindingAdapterPosition(), v));
            } else {
                // INVISIBLE rather than GONE keeps the space of the radio button and arrow, so the
                // rest of the row sits the same in both modes.
                holder.rbSelect.setVisibility(View.INVISIBLE);
                holder.tvArrow.setVisibility(View.INVISIBLE);
            }
            // The icon is chosen in order. A deactivated token shows the gray icon even if it is
            // also expired. Otherwise, when isExpired reports true for the last update time and
            // allowed offline days, the red icon shows. Otherwise the icon is hidden. Every branch
            // sets both the background and the visibility, because a recycled holder keeps
            // whatever the last row set.
            if (tokens.get(pos).getTokenDeactivate()) {
                holder.iv_deactivate.setBackgroundResource(R.drawable.btn_deactivate_key_gray);
                holder.iv_deactivate.setVisibility(View.VISIBLE);
            } else if (DeviceTimeUtil.isExpired(tokens.get(pos).getDeviceLastUpdateTime(), tokens.get(pos).getAllowOfflineDays())) {
                holder.iv_deactivate.setBackgroundResource(R.drawable.btn_deactivate_key_red);
                holder.iv_deactivate.setVisibility(View.VISIBLE);
            } else {
                holder.iv_deactivate.setBackgroundResource(R.drawable.btn_deactivate_key_gray);
                holder.iv_deactivate.setVisibility(View.INVISIBLE);
            }
            // getBindingAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is
            // no longer bound to an entry, and that value is passed on unchanged.
            holder.iv_deactivate.setOnClickListener(
                    v -> onDeactivateClick(holder.getBindingAdapterPosition(), v));
            holder.itemView.setTag(pos);
        }
    }

    public void updateItem(int pos) {
        // Rebinds just the row at pos, after the caller has changed that entry in tokens.
        notifyItemChanged(pos);
    }

    public void removeItem(int position) {
        // The entry is removed before the notify call so that getItemCount already reports the
        // smaller size. An index outside the list throws from List.remove. For example, removing 2
        // from five tokens leaves four, and the rows that were at 3 and 4 then report positions 2
        // and 3 to the listeners.
        tokens.remove(position);
        notifyItemRemoved(position);
    }

    public void setSelectMode(boolean selectMode) {
        // This notifies nothing, so the new mode reaches only rows that are bound again, such as
        // after setTokens or updateItem.
        this.selectMode = selectMode;

    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCheckChangeListener(OnItemCheckedListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setArrowClickListener(OnItemViewClickListener arrowClickListener) {
        this.arrowClickListener = arrowClickListener;
    }

    public void setTokens(List<AuthTokenInfo> tokens) {
        // Keeps the given list itself and redraws every row.
        this.tokens = tokens;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tokens.size();
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.lyt_auth_manager)
        LinearLayout lyt_auth_manager;
        @BindView(R.id.iv_deactivate)
        ImageView iv_deactivate;
        @BindView(R.id.tv_auth_no)
        TextView tvAuthNo;
        @BindView(R.id.tv_auth_name)
        TextView tvAuthName;
        @BindView(R.id.tv_alias_name)
        TextView tvAliasName;
        @BindView(R.id.tv_arrow)
        TextView tvArrow;
        @BindView(R.id.tv_corporatekey)
        TextView tvCorporatekey;
        @BindView(R.id.rb_select)
        RadioButton rbSelect;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the matching _ViewBinding class. A missing or
            // wrongly typed view throws here.
            ButterKnife.bind(this, itemView);
        }
    }
}
