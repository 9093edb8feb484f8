package app.summary;

import zenralio.shared.ui.table.TableModel;

/**
 * Callbacks of the summary table host used by cell and row updaters.
 *
 */
public interface SummaryTableCallbacks {
    void showMessage(String text);

    void runOnUi(Runnable thr);

    TableModel getTable();

    /**
     * The name picks the cell and rowId picks the row whose text is set.
     */
    void setCellText(String sellName, int rowId);

    void clearRows();

    void refresh();

    void setLoading(boolean loading);

    void setEnabled(boolean enabled);
}
