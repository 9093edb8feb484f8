/*
 * View holder for the side column that, after the normal bind, tints the text with the order row's
 * side color.
 */
package app.orders.ui2;

import android.view.View;

import ordertable.ColumnBase;
import ordertable.OrderRow;

import rows.EditableRow;

public class ActionColumnViewHolder extends ColumnBase.ColumnViewHolder {
  public final View rowView;

  public ActionColumnViewHolder(ActionColumn column, View view, int index, int width, View rowView) {
    column.super(view, index, width);
    this.rowView = rowView;
  }

  @Override
  public void bindRow(int position, EditableRow row) {
    super.bindRow(position, row);
    if (row instanceof OrderRow) {
      // The context comes from the row view kept at construction; rows that are not order rows
      // keep their current color.
      int color = ((OrderRow) row).getSideColor(this.rowView.getContext());
      getTextView().setTextColor(color);
    }
  }
}
