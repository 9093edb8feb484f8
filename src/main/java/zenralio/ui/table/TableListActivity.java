package zenralio.ui.table;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * An activity whose subscription (T) feeds a table shown in a list view ({@link #listId()});
 * the activity may also host one fragment (U).
 */
public abstract class TableListActivity<T extends BaseSubscription, U extends BaseActivityCallbacks>
        extends BaseSingleFragmentActivity<U> {

    /** @return the adapter of the table; null before it is made. */
    public Object adapter() {
        return null;
    }

    /** @return the id of the list view in the activity's layout. */
    public int listId() {
        return android.R.id.list;
    }

    /** @return the list view of the table; null when the layout has none. */
    public ListView getList() {
        final View list = findViewById(listId());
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

    /** Takes the rows off the list. */
    public void unbindTable() {
        final ListView list = getList();
        if (list != null) {
            list.setAdapter(null);
        }
    }
}
