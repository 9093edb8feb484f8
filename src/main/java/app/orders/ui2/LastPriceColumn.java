/*
 * Right-aligned column showing the last price of a row's order, declared against both the last
 * price and last tick fields, with a fixed pixel offset that its holder uses for the tick
 * indicator.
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

public class LastPriceColumn extends ColumnBase {
  public final static int LAST_PRICE_WEIGHT = AndroidResources.getInteger(R.integer.orders_last_column_weight);
  public final static int TICK_OFFSET;
  static {
    // Read once from a dimension resource when the class loads, so every holder shares the same
    // offset.
    TICK_OFFSET = AndroidResources.getDimensionPixels(R.dimen.orders_last_column_tick_offset);
  }
  public LastPriceColumn() {
    super("o.lst", LAST_PRICE_WEIGHT, 5,
        AndroidResources.getString(R.string.LAST));
    setAlignment(ColumnAlignment.END);
  }

  static public int getTickOffset() {
    return TICK_OFFSET;
  }

    @Override
    public Integer[] getFieldIds() {
      // Both ids are listed because the cell shows the price and also its tick direction.
      return new Integer[]{ ColumnIds.LAST_PRICE, ColumnIds.LAST_TICK };
    }

    @Override
    public TableViewHolder createViewHolder(View rowView) {
      final int  position = getPosition();
      return new LastPriceViewHolder(this, rowView, position, getWidth());
    }

    @Override
    public String formatCell(OrderRow ob) {
      return ob.getOrder().getLastPrice();
    }

    @Override
    public Object getDisplayValue(EditableRow r) {
      return formatValue(r);
    }
}
