package app.orders.ui;

import android.view.View;

import zenralio.shared.activity.orders.OrderEntryEvents;
import app.alrafen.orderentry.OrderEntryScreen;
import zenralio.shared.activity.orders.OrderFormSelector;

import java.util.ArrayList;
import java.util.List;

import orders.OrderForm;
import strings.StringUtils;

public class BriteZa2 extends OrderFormSelector implements OrderEntryField {
    public BriteZa2(OrderEntryScreen scaffold,
                             ArrayList<OrderForm> items,
                             View wheelPriceInputRowContainer,
                             int btn_orderEntry_instrCont_id,
                             int textView_orderEntry_instrCont_id,
                             int wheel_id,
                             OrderEntryEvents.Listener eventHandler,
                             String regulatoryEntityId) {
        super(scaffold, items, wheelPriceInputRowContainer, btn_orderEntry_instrCont_id, textView_orderEntry_instrCont_id, wheel_id, eventHandler, regulatoryEntityId);
    }

    @Override public int getValueKind() { return 0; }

    /**
     * Looks up a form by time-in-force key. The first match wins, and null is returned when no form
     * matches.
     */
    @Override public OrderForm fromDataValue(String s) {
        for (OrderForm order : (List<OrderForm>) getItems())
            if (StringUtils.equals(order.getTimeInForce().getKey(), s))
                return order;
        return null;
    }
    /**
     * The time-in-force key lets fromDataValue find this same form again.
     */
    @Override public String getDataValue() { return ((OrderForm) getSourceValue()).getTimeInForce().getKey(); } // data value
}
