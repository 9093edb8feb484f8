/*
 * ItemTouchHelper callback that turns drag and swipe gestures into calls on an ItemMoveListener.
 * Long-press dragging is turned off, so a drag only begins when one is started explicitly through
 * the helper. Vertical drags are reported as pairs of adapter positions. Horizontal swipes are
 * reported only when swipeEnabled is true. Gesture start and end are forwarded only for
 * BaseQuoteAdapter row holders, so that the listener can set and clear the highlight.
 */
package zenralio.activity.quotes.edit;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    public final ItemMoveListener listener;
    /**
     * False when built with the one-argument constructor; isItemViewSwipeEnabled returns this
     * flag.
     */
    public final boolean swipeEnabled;

    public interface ItemMoveListener<VH extends BaseQuoteAdapter.RowViewHolder> {
        void onRowMoved(int oldPos, int newPos);

        void onRowSwiped(int pos, VH holder);

        void onRowSelected(VH holder);

        void onRowCleared(VH holder);
    }

    public ItemMoveCallback(ItemMoveListener listener) {
        this(listener, false);
    }

    public ItemMoveCallback(ItemMoveListener listener, boolean swipeEnabled) {
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false; // use explicit drag requests
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags go up or down and swipes go left or right; the swipe flags only take effect when
        // swipeEnabled is true.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int adapterPosition = source.getAdapterPosition();
        int adapterPosition1 = target.getAdapterPosition();
        listener.onRowMoved(adapterPosition, adapterPosition1);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (viewHolder instanceof BaseQuoteAdapter.RowViewHolder) {
            listener.onRowSwiped(viewHolder.getAdapterPosition(), (BaseQuoteAdapter.RowViewHolder) viewHolder);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        final int openState = ItemTouchHelper.ACTION_STATE_IDLE;
        if (actionState != openState && viewHolder instanceof BaseQuoteAdapter.RowViewHolder) {
            listener.onRowSelected((BaseQuoteAdapter.RowViewHolder) viewHolder);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the gesture and its animation have finished, and pairs with onSelectedChanged
        // to remove the highlight.
        super.clearView(recyclerView, viewHolder);

        if (viewHolder instanceof BaseQuoteAdapter.RowViewHolder) {
            listener.onRowCleared((BaseQuoteAdapter.RowViewHolder) viewHolder);
        }
    }
}
