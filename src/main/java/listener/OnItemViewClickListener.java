package listener;

import android.view.View;

/**
 * A tap on a view inside a token row (the arrow or the deactivate icon); the view tells which.
 */
public interface OnItemViewClickListener {
    void onViewClick(int position, View view);
}
