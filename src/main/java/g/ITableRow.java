package g;

import java.util.List;

import marketdata.IntFlags;

/**
 * The row formatter of a live orders table: it keeps the orders the table hands it (update) whose
 * status its filter keeps (setFilter).
 */
public interface ITableRow {

    void setFilter(IntFlags statusFilter);

    void update(List rows);
}
