/*
 * A table column whose view holders are OrderCellHolder instances; its constructor passes fixed
 * numbers and a single empty header string to TableColumn.
 */
package app.orders.rows;

import android.view.View;

import zenralio.shared.ui.table.TableColumn;
import zenralio.shared.ui.table.TableViewHolder;

import ordercells.OrderCellHolder;

public class OrderRowHolderFactory extends TableColumn {

	public OrderRowHolderFactory() {
		super(100, 3, -1, new String[]{""});
	}

	@Override
	public TableViewHolder createViewHolder(View view) {
		return new OrderCellHolder(view);
	}
}
