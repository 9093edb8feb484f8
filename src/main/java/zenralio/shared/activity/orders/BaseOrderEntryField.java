package zenralio.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import orders.Order;
import orders.OrderPreview;
import orders.OrderTypeToken;

/**
 * The ticket's order-type choice: its value is one of the listed order types (an Order), taken from the order the
 * ticket shows or picked by the user.
 */
public abstract class BaseOrderEntryField extends BaseEntryField {

    public BaseOrderEntryField(OrderEntryActivity host, ArrayList values, View inputView,
                               BaseOrderField.FieldDescriptor details) {
        super(null, host, values, inputView, details, "OE order type");
    }

    @Override
    public Order getValue() {
        return (Order) super.getValue();
    }

    /** The ticket shows an order (a preview, or an order type): the field takes its type, as one of the items where listed. */
    public void onValueSet(Object value) {
        OrderTypeToken type = value instanceof Order ? ((Order) value).orderType()
            : value instanceof OrderPreview ? OrderTypeToken.fromKey((String) ((OrderPreview) value).getOrderTypeValue()) : null;
        if (OrderTypeToken.isEmpty(type)) {
            return;
        }
        Order listed = getItems() != null ? OrderUtils.findOrderParamByToken(getItems(), type) : null;
        setValue(listed != null ? listed : new Order(type));
    }

    /** The list offers the basic order types only: none of its items is an algo strategy. */
    public boolean isBasicMode() {
        List items = getItems();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Order && ((Order) item).orderType().category().isIbAlgo()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A listed, non-empty order type. */
    @Override
    public boolean isSelectable(Object value) {
        return value instanceof Order && !Order.isEmpty((Order) value) && (getItems() == null || getItems().contains(value));
    }

    @Override
    public String formatValue(Object value) {
        return value instanceof Order ? ((Order) value).orderType().displayName() : super.formatValue(value);
    }
}
