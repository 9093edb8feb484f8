package zenralio.shared.ui.table;

import android.view.View;

import rows.EditableRow;
import zenralio.shared.activity.base.SubscriptionController;

/**
 * Makes the view holders of a table's rows (by view type, or for a given row) and takes the
 * rows' clicks and refresh requests for its adapter.
 */
public abstract class RowViewFactory {

    /** @return the controller of the subscription that feeds the rows. */
    public abstract SubscriptionController controller();

    /** @return the holder for a row view of the view type. */
    public TableViewHolder holderForType(View view, int itemType) {
        return new TableViewHolder(view);
    }

    /** @return the holder for the view of the row; by default the holder of view type 0. */
    public TableViewHolder holderForRow(View view, EditableRow row) {
        return holderForType(view, 0);
    }

    /** Told when the user taps the row. */
    public void onRowClick(EditableRow row) {
    }

    /** Told when the rows are to be shown again from the data. */
    public void onRefresh() {
    }
}
