package zenralio.shared.activity.orders;

import android.view.View;

import app.alrafen.orderentry.OrderEntryScreen;

import java.util.List;

import orders.Order;

/**
 * A price-ladder ticket field whose value is one of the orders (order types) the ticket offers,
 * picked from the list that the field's button opens.
 */
public abstract class ProductWheelSelector extends PairWheelSelector {

    public ProductWheelSelector(OrderEntryScreen scaffold, List items, View container, int buttonId, int valueId, int labelId,
                                OrderEntryEvents.Listener listener) {
        super(scaffold, items, container, buttonId, valueId, labelId, listener);
    }

    /** The order that a saved text stands for (null for none). */
    public abstract Order fromDataValue(String dataValue);

    @Override
    public Object itemFromString(String saved) {
        return fromDataValue(saved);
    }

    /** The picked order. */
    public Order getSourceValue() {
        return (Order) getValue();
    }

    @Override
    public String getDisplayText(Object value) {
        return value instanceof Order && !Order.isEmpty((Order) value)
                ? ((Order) value).getType().displayName() : super.getDisplayText(value);
    }
}
