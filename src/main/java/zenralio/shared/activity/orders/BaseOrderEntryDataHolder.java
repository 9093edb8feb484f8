package zenralio.shared.activity.orders;

import app.orders.editor.OrderEditorState;

import orders.Order;
import orders.OrderFieldType;

/**
 * The state behind an order ticket's editors (see {@link OrderEditorState}), with the order being
 * edited.
 */
public abstract class BaseOrderEntryDataHolder implements OrderEditorState {

    /** The order time field (a manual order time). */
    public static final OrderFieldType ORDER_TIME_FIELD = new OrderFieldType("orderTime");

    /** The order being edited, or null while there is none yet. */
    public abstract Order getOrder();
}
