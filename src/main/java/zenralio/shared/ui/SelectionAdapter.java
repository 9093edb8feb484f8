/*
 * Keeps a selection with a maximum size, plus a minimum that limits deselection, and keeps it in
 * step with data changes. selectedPositions maps position to a selection id, and selectedIds maps
 * that id back to the position. Ids rise with each new selection, so the first selectedIds entry
 * is the oldest one, evicted when the maximum is reached. Row taps and the public setters all go
 * through updateSelection. It toggles positions through toggleSelection, refreshes the affected
 * rows and reports added and removed positions. SelectionDataObserver, registered in the
 * constructor, shifts or drops stored positions on inserts, removals and moves.
 */
package zenralio.shared.ui;

import android.graphics.Point;
import android.util.SparseIntArray;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import utils.Logger;

public abstract class SelectionAdapter extends RecyclerView.Adapter {

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        public final SelectionAdapter owner;
        /**
         * May be null. When set, it is passed to click listeners and is given the row position as
         * its transition name during binding.
         */
        public final View transitionView;

        public SelectableViewHolder(View itemView, SelectionAdapter owner) {
            this(itemView, null, owner);
        }

        public SelectableViewHolder(View itemView, View transition, SelectionAdapter owner) {
            super(itemView);
            transitionView = transition;
            this.owner = owner;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemTapped();
                }
            });
        }

        public void setActivatedState(boolean activated) {
            this.itemView.setActivated(activated);
        }

        public void onItemTapped() {
            // getAdapterPosition gives NO_POSITION while the row is being removed or is pending
            // layout, and performItemClick ignores that value.
            owner.performItemClick(getAdapterPosition(), transitionView);
        }

        /**
         * Zero allows neither swipe nor drag. Subclasses return ItemTouchHelper flags to opt in.
         */
        public int getSwipeFlags() {
            return 0;
        }

        public void onSwiped(int direction) {

        }
    }
    /**
     * Leaves swipe flags and swipe handling to each row. onMove returns false, so dragging never
     * reorders items. Every holder must be a SelectableViewHolder or the casts throw.
     */
    public static class SwipeSelectionCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ((SelectableViewHolder)viewHolder).getSwipeFlags();
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            ((SelectableViewHolder)viewHolder).onSwiped(direction);
        }
    }

    /**
     * Keeps both maps in step with adapter notifications. Each handler rewrites stored positions
     * at or after the change and mirrors the new positions into selectedIds.
     */
    public class SelectionDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // A full data change drops the selection without calling any selection listener,
            // unless preserveSelectionOnChange is set.
            if (!preserveSelectionOnChange) {
                clearSelectionMaps();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Skips the work when nothing is selected or every selected position lies before the
            // insert point.
            if ((selectedPositions.size() > 0) && (positionStart <= selectedPositions.keyAt(selectedPositions.size() - 1))) {
                int index = selectedPositions.indexOfKey(positionStart);
                // indexOfKey returns the complement of the insertion point for a missing key, so
                // ~index is the first entry above positionStart.
                if (index < 0) { index = ~index; }
                int toChange = selectedPositions.size() - index;

                // Entries are pulled off the tail and re-appended; shifting all of them by one
                // amount keeps them above the earlier keys, so append stays sorted. Example:
                // selected {2, 5, 8} with 3 items inserted at 5 gives index 1, toChange 2, final
                // keys {2, 8, 11}.
                int[] keys = new int[toChange];
                int[] values = new int[toChange];

                for (int i = 0; i < toChange; i++) {
                    // index stays fixed because each removeAt slides the next entry into that
                    // slot.
                    int key = selectedPositions.keyAt(index);
                    int value = selectedPositions.valueAt(index);
                    keys[i] = key + itemCount;
                    values[i] = value;
                    selectedPositions.removeAt(index);
                    selectedIds.put(value, key + itemCount);
                }

                for (int i = 0; i < toChange; i++) {
                    selectedPositions.append(keys[i], values[i]);
                }
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int[] tmpKeys = null;
            int[] tmpValues = null;

            if ((selectedPositions.size() > 0) && (fromPosition <= selectedPositions.keyAt(selectedPositions.size() - 1))) {
                int startIndex = selectedPositions.indexOfKey(fromPosition);
                if (startIndex < 0) { startIndex = ~startIndex; }

                // endIndex is the first entry at or beyond the moved range, so entries from
                // startIndex up to it are the moved rows.
                int endIndex = selectedPositions.indexOfKey(fromPosition + itemCount);
                if (endIndex < 0) { endIndex = ~endIndex; }


                // Example: selected {2, 5}, one item moved from 2 to 5. The entry for 2 is saved
                // as key 5. Removal drops 2 and shifts 5 to 4, insertion at 5 changes nothing, and
                // re-putting gives {4, 5}.
                int delta = toPosition - fromPosition;
                if (endIndex > startIndex) {
                    tmpKeys = new int[endIndex - startIndex];
                    tmpValues = new int[endIndex - startIndex];

                    for (int i = startIndex; i < endIndex; i++) {
                        tmpKeys[i - startIndex] = selectedPositions.keyAt(i) + delta;
                        tmpValues[i - startIndex] = selectedPositions.valueAt(i);
                    }
                }
                // Reuses the removal and insertion handlers to shift every other selected row; the
                // saved rows are put back afterwards.
                onItemRangeRemoved(fromPosition, itemCount);
            }
            // Runs even when the removal branch was skipped, since rows at or after toPosition may
            // still shift.
            onItemRangeInserted(toPosition, itemCount);

            if ((tmpKeys != null) && (tmpKeys.length > 0)) {
                for (int i = 0; i < tmpKeys.length; i++) {
                    int key = tmpKeys[i];
                    int value = tmpValues[i];
                    // put rather than append, because moved keys can land between existing keys.
                    selectedPositions.put(key, value);
                    selectedIds.put(value, key);
                }
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Example: selected {2, 5, 8}, 2 items removed at 4. deleteFromIndex is 1 and
            // deleteToIndex is 2, so position 5 is dropped. Then 8 shifts to 6, leaving {2, 6}.
            if ((selectedPositions.size() > 0) && (positionStart <= selectedPositions.keyAt(selectedPositions.size() - 1))) {
                int startIndexKey = positionStart;

                int deleteFromIndex = selectedPositions.indexOfKey(startIndexKey);
                if (deleteFromIndex < 0) { deleteFromIndex = ~deleteFromIndex; }

                int deleteToIndex = selectedPositions.indexOfKey(startIndexKey + itemCount);
                if (deleteToIndex < 0) { deleteToIndex = ~deleteToIndex; }

                // Drops entries in [positionStart, positionStart + itemCount) from both maps.
                for (int i = deleteToIndex - deleteFromIndex; i > 0; i--) {
                    int value = selectedPositions.valueAt(deleteFromIndex);
                    selectedPositions.removeAt(deleteFromIndex);
                    selectedIds.delete(value);
                }

                // Entries after the removed range move up by itemCount, using the same tail pull
                // and append as inserts.
                if (deleteFromIndex < selectedPositions.size()) {
                    int[] keys = new int[selectedPositions.size() - deleteFromIndex];
                    int[] values = new int[selectedPositions.size() - deleteFromIndex];

                    for (int i = 0; i < keys.length; i++) {
                        int key = selectedPositions.keyAt(deleteFromIndex);
                        int value = selectedPositions.valueAt(deleteFromIndex);
                        keys[i] = key - itemCount;
                        values[i] = value;
                        selectedPositions.removeAt(deleteFromIndex);
                        selectedIds.put(value, key - itemCount);
                    }

                    for (int i = 0; i < keys.length; i++) {
                        selectedPositions.append(keys[i], values[i]);
                    }
                }
            }
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(SelectionAdapter adapter, T data, View transitionView);
    }
    public interface OnSelectionChangedListener {
        /**
         * added and removed hold adapter positions and may be null. Clearing the whole selection
         * passes null for added.
         */
        void onSelectionChanged(SelectionAdapter adapter, int[] added, int[] removed);
    }

    /**
     * Only stops toggleSelection from deselecting below this count. clearSelection and
     * updateSelection(null) ignore it.
     */
    public final int activeCountMin;
    /**
     * At this count, a new selection evicts the oldest one. At 0 or below, updateSelection does
     * nothing.
     */
    public final int activeCountMax;
    public final boolean preserveSelectionOnChange;
    public SparseIntArray selectedPositions = new SparseIntArray();
    public SparseIntArray selectedIds = new SparseIntArray();
    /**
     * Starts above Integer.MIN_VALUE because toggleSelection uses MIN_VALUE as the not-selected
     * default of get.
     */
    public int nextSelectionId = Integer.MIN_VALUE + 1;
    public OnSelectionChangedListener selectionListener;
    public OnItemClickListener itemClickListener;
    /**
     * RecyclerViews this adapter is attached to, used to update visible rows directly.
     */
    public final List attachedRecyclerViews;

    /**
     * Single selection: once an item is chosen it stays chosen until another replaces it or the
     * selection is cleared.
     */
    public SelectionAdapter() { this(1, 1); }
    public SelectionAdapter(int activeCountMin, int activeCountMax) {
        this(activeCountMin, activeCountMax, false);
    }
    public SelectionAdapter(int activeCountMin, int activeCountMax, boolean preserveSelectionOnChange) {
        super();
        if (activeCountMin > activeCountMax) {
            throw new IllegalArgumentException("activeCountMin == " + activeCountMin + " is more than activeCountMax ==" + activeCountMax);
        }
        // The observer is registered before the fields are set; it reads them only in later
        // callbacks.
        registerAdapterDataObserver(new SelectionDataObserver());
        this.activeCountMin = activeCountMin;
        this.activeCountMax = activeCountMax;
        this.preserveSelectionOnChange = preserveSelectionOnChange;
        this.attachedRecyclerViews = new ArrayList<RecyclerView>(1);
    }

    public abstract Object getItemForPosition(int adapterPosition);
    public abstract int getPositionForItem(Object item);

    public void bindSelectionState(SelectableViewHolder holder, int position) {
        // Reapplies the activated state on every bind, so recycled holders show only their current
        // row's state.
        holder.setActivatedState(selectedPositions.indexOfKey(position) >= 0);

        if (holder.transitionView != null) {
            // The transition name is the position as text, for example "4", so names differ
            // between rows of one list.
            ViewCompat.setTransitionName(holder.transitionView, Integer.toString(position));
        }
    }

    public boolean clearSelection() {
        if (selectedPositions.size() == 0) {
            return false;
        }
        // Rows are refreshed while the maps still hold the old positions; the maps are cleared
        // only afterwards.
        for (int i = 0; i < selectedPositions.size(); i++) {
            notifyItemSelectionChanged(selectedPositions.keyAt(i), false);
        }
        clearSelectionMaps();
        return true;
    }

    public final void clearSelectionMaps() {
        selectedPositions.clear();
        selectedIds.clear();
    }

    /**
     * Subclass hook, called before the listener with the same arrays.
     */
    public void onSelectionChanged(int[] added, int[] removed) {
        // do nothing
    }

    public final void notifySelectionChanged(int[] added, int[] removed) {
        onSelectionChanged(added, removed);

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this, added, removed);
        }
    }

    /**
     * Valid only when the maximum is 1, where the list holds at most one item.
     */
    public Object getSelectedItem() {
        if (this.activeCountMax != 1) {
            throw new UnsupportedOperationException("Can not get THE selected item if maximum number of selected items is " + this.activeCountMax);
        }

        List selectedItems = this.getSelectedItems();
        return ((selectedItems != null) && (!selectedItems.isEmpty()))
                ? selectedItems.get(0)
                : null;
    }

    /**
     * Items come in ascending position order, not selection order. The result is null, not an
     * empty list, when nothing is selected.
     */
    public List getSelectedItems() {
        if (selectedPositions.size() > 0) {
            List list = new ArrayList(selectedPositions.size());
            for (int i = 0; i < selectedPositions.size(); i++) {
                list.add(getItemForPosition(selectedPositions.keyAt(i)));
            }
            return list;
        }
        return null;
    }

    /**
     * Positions are ascending; the result is null when nothing is selected.
     */
    public int[] getSelectedPositionArray() {
        if (selectedPositions.size() > 0) {
            int[] array = new int[selectedPositions.size()];
            for (int i = 0; i < selectedPositions.size(); i++) {
                array[i] = selectedPositions.keyAt(i);
            }
            return array;
        }
        return null;
    }

    public boolean isPositionSelected(int position) {
        return selectedPositions.indexOfKey(position) >= 0;
    }

    public void onItemClicked(final int position, final Object data) {
        // noop
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Goes through updateSelection, which toggles. With a minimum of 0 an already selected item
     * gets deselected; with a minimum of 1 it stays selected.
     */
    public void setSelectedItem(Object data) {
        if (this.activeCountMax != 1) {
            throw new UnsupportedOperationException("Can not set THE selected item if maximum number of selected items is " + this.activeCountMax);
        }

        if (data == null) {
            updateSelection((int[])null);
        } else {
            int position = getPositionForItem(data);
            if (position != RecyclerView.NO_POSITION) {
                updateSelection(position);
            } else {
                Logger.warn("Couldn't select item, because no item found in adapter for data = " + data);
            }
        }
    }

    /**
     * Positions are toggled in list order. A negative position such as NO_POSITION is rejected by
     * toggleSelection. Items already selected are deselected while above the minimum.
     */
    public void setSelectedItems(List items) {
        if (items == null) {
            this.updateSelection((int[])null);
        } else {
            int[] positions = new int[items.size()];
            Iterator iterator = items.iterator();
            for (int i = 0; i < positions.length; i++) {
                positions[i] = getPositionForItem(iterator.next());
            }
            this.updateSelection(positions);
        }
    }

    public void setSelectedPositions(int... positions) {
        this.updateSelection(positions);
    }

    /**
     * The onItemClicked hook runs before the selection changes. The click listener runs afterwards
     * and sees the updated selection.
     */
    public final void performItemClick(int position, View transitionView) {
        if (position != RecyclerView.NO_POSITION) {
            Object data = getItemForPosition(position);
            onItemClicked(position, data);
            updateSelection(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, data, transitionView);
            }
        }
    }

    /**
     * result.x gets the newly selected position and result.y the removed one; each is -1 when
     * unused. Example with maximum 2: selecting 3, then 5, then 7 evicts 3, giving x 7 and y 3.
     * Returns false for out-of-range positions and refused deselections.
     */
    public final boolean toggleSelection(int position, Point result) {
        result.set(-1, -1);
        if ((position >= this.getItemCount()) || (position < 0)) {
            return false;
        }

        int selectionId = selectedPositions.get(position, Integer.MIN_VALUE);
        // get returns MIN_VALUE for a missing key, and ids are issued starting above it.
        if (selectionId <= Integer.MIN_VALUE) {
            if (selectedPositions.size() >= this.activeCountMax) {
                // selectedIds keys grow with each selection, so index 0 holds the oldest
                // selection.
                int positionToRemove = selectedIds.valueAt(0);
                selectedPositions.delete(positionToRemove);
                selectedIds.removeAt(0);
                notifyItemSelectionChanged(positionToRemove, false);
                result.y = positionToRemove;
            }
            selectedPositions.put(position, nextSelectionId);
            // append fits because the new id is larger than the ids issued before it.
            selectedIds.append(nextSelectionId++, position);
            notifyItemSelectionChanged(position, true);
            result.x = position;
            return true;
        } else if (selectedPositions.size() > this.activeCountMin) {
            selectedPositions.delete(position);
            selectedIds.delete(selectionId);
            notifyItemSelectionChanged(position, false);
            result.y = position;
            return true;
        }
        return false;
    }
    public final void updateSelection(int... positions) {
        if( this.activeCountMax <= 0 ) { return; }

        int[] added = null;
        int[] removed;
        boolean selectionChanged = false;

        if (positions == null) {
            // removed is read before clearSelection empties the maps; added stays null.
            removed = getSelectedPositionArray();
            selectionChanged = clearSelection();
        } else {
            // Each toggle adds at most one position and removes at most one, so arrays the size of
            // the input suffice. They are trimmed to the real counts afterwards.
            int[] addedAA = new int[positions.length];
            int[] removedAA = new int[positions.length];
            Point result = new Point();
            int addedCount = 0;
            int removedCount = 0;
            for (int i = 0; i < positions.length; i++) {
                selectionChanged |= toggleSelection(positions[i], result);
                if (result.x >= 0) { addedAA[addedCount++] = result.x; }
                if (result.y >= 0) { removedAA[removedCount++] = result.y; }
            }
            added = Arrays.copyOf(addedAA, addedCount);
            removed = Arrays.copyOf(removedAA, removedCount);
        }

        // Nothing is reported when every toggle was rejected.
        if (selectionChanged) {
            notifySelectionChanged(added, removed);
        }
    }
    /**
     * A visible holder is updated in place. Otherwise notifyItemChanged rebinds the row for every
     * observer, so the loop stops there. With no attached RecyclerView, nothing is refreshed.
     */
    public final void notifyItemSelectionChanged(int position, boolean selected) {
        for (Object o: this.attachedRecyclerViews) {
            RecyclerView recyclerView = (RecyclerView)o;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                ((SelectableViewHolder)holder).setActivatedState(selected);
            } else {
                this.notifyItemChanged(position);
                return;
            }
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Skips duplicates, so a RecyclerView attached twice is refreshed only once.
        if (!this.attachedRecyclerViews.contains(recyclerView)) {
            this.attachedRecyclerViews.add(recyclerView);
        }
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.attachedRecyclerViews.remove(recyclerView);
    }
}
