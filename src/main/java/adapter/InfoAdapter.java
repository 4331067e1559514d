/*
 * Supplies a ListView with one row per InfoItem: the count and the items come straight from the
 * held list, and getView inflates a row only when the ListView has none to recycle, then rebinds
 * its two TextViews to the item's title and value.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bluetooth.lock.R;

import java.util.List;

import model.InfoItem;

/**
 * Title and value rows for AboutActivity's ListView, each inflated from the given row layout.
 */
public class InfoAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the ListView shows changes to it only after
     * notifyDataSetChanged.
     */
    private final List<InfoItem> items;
    private final LayoutInflater inflater;
    private final int rowLayout;

    public InfoAdapter(List<InfoItem> items, Context context, int rowLayout) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.rowLayout = rowLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public InfoItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // rowLayout must contain tv_item_title and tv_item_value; attachToRoot is false
            // because the ListView adds the row itself.
            convertView = inflater.inflate(rowLayout, parent, false);
        }
        InfoItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.tv_item_value)).setText(item.value);
        return convertView;
    }
}
