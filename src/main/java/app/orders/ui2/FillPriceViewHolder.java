/*
 * View holder for the fill price column that sets the cell text through CellValueFormatter after
 * the base bind.
 */
package app.orders.ui2;

import android.view.View;

import zenralio.shared.ui.table.CellValueFormatter;

import ordertable.ColumnBase;
import ordertable.OrderRow;

import rows.EditableRow;

public class FillPriceViewHolder extends ColumnBase.ColumnViewHolder {
  public final FillPriceColumn column;

  public FillPriceViewHolder(FillPriceColumn column, View rowView, int position, int width) {
    column.super(rowView, position, width);
    this.column = column;
  }

  @Override
  public void bindRow(final int position, final EditableRow row) {
    super.bindRow(position, row);
    // Every row bound here must be an OrderRow, since the cast is unconditional.
    final OrderRow or = (OrderRow)row;
    CellValueFormatter.setCellText(or, getTextView(), column.formatCell(or));
  }
}
