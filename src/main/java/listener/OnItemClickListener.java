package listener;

/**
 * A tap on a row of the token lists (TokenRecyclerView, TransferTokenRecyclerView).
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
