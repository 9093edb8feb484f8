package ordercells;

import android.view.View;

import zenralio.shared.ui.table.TableViewHolder;

/**
 * Holder of the cell of an order row (app.orders.rows.OrderRow): the whole row layout is one cell.
 */
public class OrderCellHolder extends TableViewHolder {

    public OrderCellHolder(View cellView) {
        super(cellView);
    }
}
