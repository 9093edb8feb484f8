/*
 * Base RecyclerView adapter for editable quote rows; it holds a mutable list of rows and also acts
 * as its own drag listener. Each view holder wires a tap to toggle the row's selection, and a
 * touch-down on the rearrange handle to ask the host to start a drag. During a drag, onRowMoved
 * reorders the shared list and then notifies the RecyclerView. onRowSelected and onRowCleared turn
 * the row's background highlight on when a gesture starts and off when it ends. Subclasses switch
 * off clicking or rearranging per row by overriding the two predicate hooks.
 */
package zenralio.activity.quotes.edit;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.app.R;
import zenralio.shared.ui.table.TableRow;
import zenralio.shared.util.BaseUIUtil;

import java.util.ArrayList;

import utils.ViewInflater;

/**
 * rows holds the rows of type T (TableRow or, for raw users, rows that getRow casts). The adapter is
 * also its own ItemMoveListener, so drags reorder this list directly.
 */
public abstract class BaseQuoteAdapter<T extends TableRow> extends RecyclerView.Adapter<BaseQuoteAdapter<T>.RowViewHolder<T>> implements ItemMoveCallback.ItemMoveListener<BaseQuoteAdapter<T>.RowViewHolder<T>> {

    /**
     * Host hooks: requestDrag is called when a row's rearrange handle is touched down, and
     * signalRowSelection after each selection toggle. updateAdapter and saveAdapter default to
     * doing nothing.
     */
    public interface AdapterCallbacks {
        void requestDrag(RecyclerView.ViewHolder row);

        void signalRowSelection();

        default void updateAdapter() {}
        default void saveAdapter() {}
    }

    /**
     * The list behind both the item count and the positions. It is kept by reference, so code that
     * clears or refills it must notify the adapter afterwards.
     */
    public ArrayList<T> rows;
    public final AdapterCallbacks listener;

    public BaseQuoteAdapter(ArrayList<T> rows, AdapterCallbacks listener) {
        this.rows = rows;
        this.listener = listener;
    }

    public final int getRowCount() {
        return rows.size();
    }

    /**
     * Casts each element to TableRow so raw subclasses still get a typed row; getRow2 returns the
     * element with the list's own type.
     */
    public TableRow getRow(int position) {
        return (TableRow) rows.get(position);
    }

    /** The row as the list holds it. */
    public T getRow2(int position) {
        return rows.get(position);
    }

    public AdapterCallbacks getListener() {
        return listener;
    }

    /**
     * A null row is ignored. Otherwise the flag is flipped on the row itself (false becomes true)
     * and the host, if there is one, is told so it can refresh anything that depends on the
     * selection.
     */
    public void toggleSelection(TableRow row) {
        if (row != null) {
            row.setSelected(!row.isSelected());
            if (listener != null) {
                listener.signalRowSelection();
            }
        }
    }

    public ArrayList<T> getRows() {
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Called for each step of a drag. The list is reordered before notifyItemMoved so that the
     * positions the RecyclerView sees afterwards match the data.
     */
    @Override
    public void onRowMoved(int from, int to) {
        ViewInflater.moveItem(rows, from, to);
        notifyItemMoved(from, to);
    }

    /**
     * Highlights the row when a drag or swipe starts; onRowCleared removes the highlight when the
     * gesture ends.
     */
    @Override
    public void onRowSelected(RowViewHolder holder) {
        holder.setHighlighted(true);
    }

    @Override
    public void onRowCleared(RowViewHolder holder) {
        holder.setHighlighted(false);
    }

    public class RowViewHolder<RowT extends TableRow> extends RecyclerView.ViewHolder {

        /**
         * Read once from the theme's windowBackground attribute and used as the highlight fill.
         */
        public final int backgroundColor;
        public final View rowView;
        public final View rearrangeButton;
        public final AdapterCallbacks callbacks;

        public RowViewHolder(View ui, AdapterCallbacks listener) {
            super(ui);
            rowView = ui;
            // Null when the layout has no rearrange button; bind checks for that before using it.
            rearrangeButton = ui.findViewById(R.id.ImageButtonRearrange);
            this.backgroundColor = BaseUIUtil.getColorFromView(ui, android.R.attr.windowBackground);
            callbacks = listener;
        }

        /**
         * Attaches a click listener that toggles selection and a touch listener on the rearrange
         * handle. When rearranging is disabled for the row, the handle is set to gone instead.
         */
        public void bind(final RowT row) {
            if (isRowClickable(row)) {
                rowView.setOnClickListener(click -> onRowClicked(row, click));
            }
            if (rearrangeButton != null) {
                if (isRearrangeEnabled(row)) {
                    rearrangeButton.setOnTouchListener((view, motion) -> onRowTouched(view, motion));
                }
                else {
                    BaseUIUtil.setVisibleOrGone(rearrangeButton, false);
                }
            }
        }

        public boolean isRowClickable(final RowT row) {
            return true;
        }

        public final void onRowClicked(final RowT row, View clicked) {
            toggleRow(row);
        }

        /**
         * Only ACTION_DOWN asks the host to start a drag. Returning false leaves the event
         * unconsumed.
         */
        public final boolean onRowTouched(View v, final MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.requestDrag(this);
                    break;
            }
            return false;
        }

        public void toggleRow(final RowT row) {
            toggleSelection(row);
        }

        /**
         * A highlighted row gets a solid drawable in the window background colour. Clearing sets
         * the background to null, which drops whatever background the layout had set.
         */
        public void setHighlighted(boolean highlighted) {
            rowView.setBackground(highlighted ? new ColorDrawable(backgroundColor) : null);
        }

        public boolean isRearrangeEnabled(final RowT row) {
            return true;
        }
    }

    /**
     * Holder for rows that must neither toggle nor move: no click listener is attached and the
     * handle is hidden.
     */
    public class BlankRowViewHolder extends RowViewHolder {

        public BlankRowViewHolder(View ui, AdapterCallbacks listener) {
            super(ui, listener);
        }

        @Override
        public boolean isRowClickable(final TableRow row) {
            return false;
        }

        @Override
        public boolean isRearrangeEnabled(final TableRow row) {
            return false;
        }
    }
}
