package zenralio.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list of table rows (notifications, push messages): it can scroll a row into view by the
 * row's id.
 */
public class ScrollControlListView extends ListView {
    public ScrollControlListView(Context context) {
        super(context);
    }

    public ScrollControlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls to the row whose adapter id is the given id; an id not in the adapter does nothing. */
    public void scrollToRow(long id) {
        final ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItemId(position) == id) {
                smoothScrollToPosition(position);
                return;
            }
        }
    }
}
