package zenralio.shared.activity.base;

import zenralio.shared.ui.table.ExpandedRowData;

/**
 * Receives expanded row data updates through a single callback method.
 */
public interface DataRowUpdateListener {
    /**
     * Callback method to notify expanded row data update
     *
     * @param expandedRowData - update data
     */
    void onExpandedRowDataUpdate(ExpandedRowData expandedRowData);
}
