/*
 * Shows a list of AuthTokenInfo records as lyt_auth_manager rows with each token's id, name, alias
 * text and corporate key, while the radio button and arrow stay hidden. onCreateViewHolder
 * inflates a row and its holder binds the views. onBindViewHolder fills a row and routes the row,
 * radio, arrow and deactivate-icon events to the listener fields, read at event time with the
 * holder's current position. removeItem and setTokens change the list and notify RecyclerView.
 */
package com.bluetooth.lock.customAdapter;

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

public class TransferTokenRecyclerView extends RecyclerView.Adapter<TransferTokenRecyclerView.RecyclerViewHolder> implements View.OnClickListener {
    /**
     * Must not be null, since getItemCount reads its size. It is the caller's list, not a copy.
     */
    public List<AuthTokenInfo> tokens;
    private OnItemClickListener itemClickListener;
    /**
     * Called for taps on the arrow and the deactivate icon. onBindViewHolder always makes the
     * arrow invisible, so only a visible icon on a deactivated token can be tapped.
     */
    private OnItemViewClickListener arrowClickListener;
    private OnItemCheckedListener checkChangeListener;
    private boolean selectMode = false;

    public TransferTokenRecyclerView(List<AuthTokenInfo> tokens) {
        this.tokens = tokens;
    }

    @Override
    public void onClick(View view) {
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
        if (checkChangeListener != null)
            checkChangeListener.onItemChecked(position, checked);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_auth_manager, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int pos) {
        if (holder != null) {
            // The listeners read the holder's position at the tap, since rows below a removed one
            // are not bound again.
            holder.lyt_auth_manager.setOnClickListener(v -> onRowClick(holder.getBindingAdapterPosition(), v));
            holder.tvAuthNo.setText(tokens.get(pos).getCardId() + "");
            holder.tvAuthName.setText(tokens.get(pos).getAuthInfoName());
            holder.tvAliasName.setText(tokens.get(pos).getAvatarUrl());
            holder.tvCorporatekey.setText(tokens.get(pos).getCorporateKey());
            // Hidden on every bind, whereas TokenRecyclerView lets select mode decide.
            holder.rbSelect.setVisibility(View.INVISIBLE);
            holder.tvArrow.setVisibility(View.INVISIBLE);
            // The deactivate icon shows only for deactivated tokens; both branches set visibility
            // because holders are recycled.
            if (tokens.get(pos).getTokenDeactivate()) {
                holder.iv_deactivate.setVisibility(View.VISIBLE);
            } else {
                holder.iv_deactivate.setVisibility(View.INVISIBLE);
            }
            holder.rbSelect.setChecked(tokens.get(pos).getEnabled());
            holder.rbSelect.setOnCheckedChangeListener((v, c) -> onRadioChanged(holder.getBindingAdapterPosition(), v, c));
            // These listeners read arrowClickListener when tapped, so a listener set after binding
            // is still used.
            holder.tvArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (arrowClickListener != null) {
                        arrowClickListener.onViewClick(holder.getBindingAdapterPosition(), view);
                    }
                }
            });
            // getBindingAdapterPosition gives RecyclerView.NO_POSITION (-1) once the holder no
            // longer stands for an entry, and that value is passed on unchanged.
            holder.iv_deactivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (arrowClickListener != null) {
                        arrowClickListener.onViewClick(holder.getBindingAdapterPosition(), view);
                    }
                }
            });
            // The bind-time position that the adapter's onClick reads back from the tag.
            holder.itemView.setTag(pos);
        }
    }

    public void removeItem(int position) {
        // Removing before notifying keeps getItemCount in step with what RecyclerView is told. An
        // index out of range throws from List.remove.
        tokens.remove(position);
        notifyItemRemoved(position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setArrowClickListener(OnItemViewClickListener arrowClickListener) {
        this.arrowClickListener = arrowClickListener;
    }

    public void setTokens(List<AuthTokenInfo> tokens) {
        // Replaces the list by reference and rebinds all rows.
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
            // Fills the @BindView fields through the matching _ViewBinding class. A missing view
            // throws here.
            ButterKnife.bind(this, itemView);
        }
    }
}
