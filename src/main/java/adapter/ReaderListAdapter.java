package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bluetooth.lock.R;

import java.util.ArrayList;
import java.util.List;

import listener.ConnectionListener;
import model.ReaderInfo;

/**
 * Rows of the reader lists: name, address and signal (dBm) of each scanned reader. The screen
 * that shows the list passes itself as the ConnectionListener; row taps reach it through the
 * ListView's item click listener.
 */
public class ReaderListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<ReaderInfo> readers;

    public ReaderListAdapter(Context context, ConnectionListener listener, List<ReaderInfo> readers) {
        this.inflater = LayoutInflater.from(context);
        setData(readers);
    }

    /**
     * The rows are a copy taken here, on the UI thread, so the screens' scan callbacks may change
     * their own list on other threads until the next setData.
     */
    public void setData(List<ReaderInfo> readers) {
        this.readers = new ArrayList<>(readers);
    }

    @Override
    public int getCount() {
        return readers.size();
    }

    @Override
    public ReaderInfo getItem(int position) {
        return readers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_reader_list, parent, false);
        }
        ReaderInfo reader = readers.get(position);
        ((TextView) convertView.findViewById(R.id.tv_reader_name)).setText(reader.name);
        ((TextView) convertView.findViewById(R.id.tv_reader_address)).setText(reader.address);
        ((TextView) convertView.findViewById(R.id.tv_reader_rssi)).setText(reader.rssi + " dBm");
        return convertView;
    }
}
