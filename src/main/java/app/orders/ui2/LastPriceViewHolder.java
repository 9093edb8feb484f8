/*
 * View holder for the last price column that writes the price text, then draws the tick direction
 * indicator, then runs the base bindCell.
 */
package app.orders.ui2;

import android.view.View;
import android.widget.TextView;

import zenralio.shared.ui.table.CellValueFormatter;

import ordertable.ColumnBase;
import ordertable.OrderRow;

import rows.EditableRow;

import orders.OrderEntry;

public class LastPriceViewHolder extends ColumnBase.ColumnViewHolder {
  public final LastPriceColumn column;

  public LastPriceViewHolder(LastPriceColumn column, View rowView, int position, int width) {
    column.super(rowView, position, width);
    this.column = column;
  }
  @Override
  public void bindCell(EditableRow or) {
    final TextView textView = getTextView();
    CellValueFormatter.setCellText((OrderRow) or, textView, column.formatCell(((OrderRow) or)));
    final OrderEntry entry = ((OrderRow) or).getOrder();
    // A row without an order entry gets direction 0; the offset comes from the column's class-wide
    // constant.
    CellValueFormatter.setTickIndicator(textView, entry != null ? entry.getTickDirection() : 0, LastPriceColumn.getTickOffset());
    super.bindCell(or);
  }
}
