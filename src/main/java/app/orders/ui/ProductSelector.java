package app.orders.ui;

import android.view.View;

import zenralio.shared.activity.orders.OrderEntryEvents;
import app.alrafen.orderentry.OrderEntryScreen;
import zenralio.shared.activity.orders.ProductWheelSelector;

import java.util.ArrayList;
import java.util.List;

import orders.Order;

public class ProductSelector extends ProductWheelSelector implements OrderEntryField {
    public ProductSelector(OrderEntryScreen scaffold,
                           ArrayList<Order> items,
                           View wheelPriceInputRowContainer,
                           int btn_minus_id, int btn_plus_minus_id, int wheel_container_id,
                           OrderEntryEvents.Listener eventHandler) {
        super(scaffold, items, wheelPriceInputRowContainer, btn_minus_id, btn_plus_minus_id, wheel_container_id, eventHandler);
    }

    @Override public int getValueKind() { return 0; }
    /**
     * Looks up an order by order type id. The first match wins, and null is returned when no item
     * matches.
     */
    @Override public Order fromDataValue(String s) {
        for (Order order : (List<Order>) getItems())
            if (order.getOrderTypeToken().getId().equals(s))
                return order;
        return null;
    }
    /**
     * The order type id is the data value, so fromDataValue can find the same order again.
     */
    @Override public String getDataValue() { return getSourceValue().getOrderTypeToken().getId(); }
}
