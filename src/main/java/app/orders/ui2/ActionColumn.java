/*
 * Table column that shows an order's side as localized Buy or Sell text, left-aligned; its holder
 * colors that text.
 */
package app.orders.ui2;

import android.view.View;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.ui.table.TableViewHolder;

import control.PositionEventType;

import ordertable.ColumnBase;
import ordertable.OrderRow;

import alignment.ColumnAlignment;

public class ActionColumn extends ColumnBase {
  public final static int ACTION_WEIGHT = AndroidResources.getInteger(R.integer.orders_action_column_weight);
    public ActionColumn() {
    super("o.ac", ACTION_WEIGHT, 5,
        AndroidResources.getString(R.string.ACTION));
    setAlignment(ColumnAlignment.START);
  }

  @Override
  public Integer[] getFieldIds() {
    // Requests no extra market data fields; the side is read from the row itself in formatCell.
    return new Integer[] { };
  }

  @Override
  public TableViewHolder createViewHolder(View rowView) {
    final int  position = getPosition();
    return new ActionColumnViewHolder(this, rowView, position, getWidth(), rowView);
  }

  @Override
  public String formatCell(OrderRow ob) {
    final Character sideValue = ob.getSide();
    // Rows with no side show an empty cell; otherwise any side code whose event type is not a buy
    // is shown as Sell.
    if (sideValue == null) return "";
    return AndroidResources.getString(PositionEventType.fromCode(sideValue.charValue()).isBuy() ?
           R.string.BUY : R.string.SELL);
  }
}
