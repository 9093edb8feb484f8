/*
 * Left-aligned column that shows an order's type, preferring the order's own label and otherwise a
 * display name parsed from the raw type string.
 */
package app.orders.ui2;

import app.resources.AndroidResources;

import zenralio.app.R;

import ordertable.ColumnBase;
import ordertable.OrderRow;

import alignment.ColumnAlignment;

import marketdata.ColumnIds;

import orders.OrderTypeToken;

import strings.StringUtils;

public class OrderTypeColumn extends ColumnBase {
  public final static int ORDER_TYPE_WEIGHT = AndroidResources.getInteger(R.integer.orders_type_column_weight);


  public OrderTypeColumn() {
    super("o.ty", ORDER_TYPE_WEIGHT, 5,
        AndroidResources.getString(R.string.ORDER_TYPE_2));
    setAlignment(ColumnAlignment.START);
  }

  @Override
  public String getHeaderText() {
    // The header shows the short TYPE string rather than the name passed to the constructor.
    return AndroidResources.getString(R.string.TYPE);
  }

  @Override
  public Integer[] getFieldIds() {
    return new Integer[] { ColumnIds.ORDER_TYPE };
  }

  @Override
  public String formatCell(OrderRow ob) {
    final String typeCode = ob.getOrder().getOrderTypeLabel();
    if (StringUtils.isNotEmpty(typeCode)) return typeCode;
    final String longString = ob.getOrder().getOrderType();
    final OrderTypeToken token = OrderTypeToken.fromCode(longString);
    // For example, an empty label with a type string that OrderTypeToken does not recognize shows
    // that raw string unchanged.
    return OrderTypeToken.isUnknown(token) ? longString : token.getDisplayName();
  }
}
