package zenralio.shared.activity.orders;

import android.view.View;

import app.alrafen.orderentry.OrderEntryScreen;

import java.util.List;

import orders.OrderForm;

/**
 * A price-ladder ticket field whose value is one of the times in force (OrderForm) that the order
 * rules offer, picked from the list that the field's button opens. The account's regulatory entity
 * comes with it; the list shows the forms it is given.
 */
public abstract class OrderFormSelector extends PairWheelSelector {

    public OrderFormSelector(OrderEntryScreen scaffold, List items, View container, int buttonId, int valueId, int labelId,
                             OrderEntryEvents.Listener listener, String regulatoryEntityId) {
        super(scaffold, items, container, buttonId, valueId, labelId, listener);
    }

    /** The form that a saved text stands for (null for none). */
    public abstract OrderForm fromDataValue(String dataValue);

    @Override
    public Object itemFromString(String saved) {
        return fromDataValue(saved);
    }

    /** The picked form. */
    public Object getSourceValue() {
        return getValue();
    }

    @Override
    public String getDisplayText(Object value) {
        return value instanceof OrderForm && !OrderForm.isEmpty((OrderForm) value)
                ? ((OrderForm) value).tif().label() : super.getDisplayText(value);
    }
}
