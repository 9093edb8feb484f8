/*
 * An order table row that uses the default column set and picks one of two row layouts from a
 * feature flag, so the layout is fixed when the row is built. isExpandable always returns false,
 * so these rows never expand.
 */
package app.orders.rows;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.ui.table.ColumnSets;

import control.FeatureFlags;

import orders.BaseOrderRow;
import ordertable.LiveOrdersTable;

public class OrderRow extends BaseOrderRow {

	public OrderRow(BaseActivityCallbacks baseDisplayer, LiveOrdersTable orderTable) {
		super(baseDisplayer, orderTable,
				FeatureFlags.useAlternateLayout() ? R.layout.impact_hsbc_order_row : R.layout.impact_cd_order_row,
				ColumnSets.defaultColumns());
	}

	@Override
	public boolean isExpandable() {
		return false;
	}
}
