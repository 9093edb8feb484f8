/*
 * Adds a bind step on top of SelectionAdapter. Each bound row first gets its activated state and
 * transition name from the selection, then its holder receives the item object at that position.
 */
package zenralio.shared.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BindableSelectionAdapter extends SelectionAdapter {

    public abstract static class BindableViewHolder extends SelectionAdapter.SelectableViewHolder {
        public BindableViewHolder(View itemView, SelectionAdapter owner) {
            super(itemView, owner);
        }
        public BindableViewHolder(View itemView, View transitionView, SelectionAdapter owner) {
            super(itemView, transitionView, owner);
       }

        /**
         * Receives whatever getItemForPosition returns for the row.
         */
        public abstract void bind(Object data);
    }

    public BindableSelectionAdapter() {
        super();
    }
    public BindableSelectionAdapter(int minActiveCount, int maxActiveCount) {
        super(minActiveCount, maxActiveCount);
    }
    public BindableSelectionAdapter(int minActiveCount, int maxActiveCount, boolean preserveSelectionOnChange) {
        super(minActiveCount, maxActiveCount, preserveSelectionOnChange);
    }

    public void bindItem(BindableViewHolder viewHolder, int dataPosition) {
        // Selection state is applied before bind, so bind runs with the activated flag already
        // set.
        super.bindSelectionState(viewHolder, dataPosition);
        viewHolder.bind(getItemForPosition(dataPosition));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast, so onCreateViewHolder must create BindableViewHolder subclasses or
        // binding throws ClassCastException.
        bindItem((BindableViewHolder)holder, position);
    }
}
