/*
 * Backs a RecyclerView with the given list of PunchCardRecord: onCreateViewHolder inflates
 * item_punch_record for each new holder, RecordHolder looks up its three TextViews once, and
 * onBindViewHolder fills them from the record at the bound position, so recycled rows only get new
 * text.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.lock.R;

import java.util.List;

import db.PunchCardRecord;

/**
 * PunchCardRecordActivity's list: one row per stored punch with the reader's name, the punch time
 * and the reader's address.
 */
public class PunchRecordAdapter extends RecyclerView.Adapter<PunchRecordAdapter.RecordHolder> {
    /**
     * Kept by reference; getItemCount and binding read it live, so changes need a notify call on
     * the adapter before they show.
     */
    private final List<PunchCardRecord> records;

    public PunchRecordAdapter(List<PunchCardRecord> records) {
        this.records = records;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // False for attachToRoot: the RecyclerView attaches the row itself when it lays it out.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        PunchCardRecord record = records.get(position);
        holder.name.setText(record.getReaderName());
        holder.time.setText(record.getPunchData());
        holder.address.setText(record.getReaderAddress());
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Caching the views here spares a findViewById on every bind.
     */
    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView address;

        RecordHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_record_reader_name);
            time = itemView.findViewById(R.id.tv_record_time);
            address = itemView.findViewById(R.id.tv_record_reader_address);
        }
    }
}
