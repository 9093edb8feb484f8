/*
 * Right-aligned column that shows the fill price of a row's order and is declared against the fill
 * price field id.
 */
package app.orders.ui2;

import android.view.View;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.ui.table.TableViewHolder;

import ordertable.ColumnBase;
import ordertable.OrderRow;

import alignment.ColumnAlignment;

import rows.EditableRow;

import marketdata.ColumnIds;

public class FillPriceColumn extends ColumnBase {
  public final static int FILL_PRICE_WEIGHT = AndroidResources.getInteger(R.integer.orders_fill_price_column_weight);

  public FillPriceColumn() {
    super("o.fp", FILL_PRICE_WEIGHT, 5,
        AndroidResources.getString(R.string.PRICE));
    setAlignment(ColumnAlignment.END);
  }

    @Override
    public Integer[] getFieldIds() {
      return new Integer[]{ ColumnIds.FILL_PRICE };
    }

    @Override
    public TableViewHolder createViewHolder(View rowView) {
      final int  position = getPosition();
      return new FillPriceViewHolder(this, rowView, position, getWidth());
    }

    @Override
    public String formatCell(OrderRow ob) {
      // Returns the order's fill price text as it is and assumes the row has an order.
      return ob.getOrder().getFillPrice();
    }

    @Override
    public Object getDisplayValue(EditableRow row) {
      // The display value is the inherited formatValue result for the row.
      return formatValue(row);
    }
}
