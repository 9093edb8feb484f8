package zenralio.ui.table;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import zenralio.activity.base.BaseFragment;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * A fragment that shows its subscription's table in a list view ({@link #listId()} in its
 * view). The subscription binds the table when its data is there and unbinds it when it leaves.
 */
public abstract class TableListFragment<T extends BaseSubscription> extends BaseFragment<T> {

    /** @return the adapter of the table; null before it is made. */
    public abstract Object adapter();

    /** @return the id of the list view in the fragment's view. */
    public int listId() {
        return android.R.id.list;
    }

    /** @return the list view of the table; null without a view. */
    public ListView getList() {
        final View view = getView();
        final View list = view != null ? view.findViewById(listId()) : null;
        return list instanceof ListView ? (ListView) list : null;
    }

    /** Shows the adapter's rows in the list. */
    public void bindTable() {
        final ListView list = getList();
        final Object adapter = adapter();
        if (list != null && adapter instanceof ListAdapter && list.getAdapter() != adapter) {
            list.setAdapter((ListAdapter) adapter);
        }
    }

    /** Takes the rows off the list, so a list that goes away holds no adapter. */
    public void unbindTable() {
        final ListView list = getList();
        if (list != null) {
            list.setAdapter(null);
        }
    }
}
