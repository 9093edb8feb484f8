package orderentry;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;

import orders.OrderPreview;

/** The impact ticket's order status details row: the notice the server gives about the order shown. */
public class OrderStatusDetailsSection extends OrderStatusSection {

    public OrderStatusDetailsSection(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    @Override
    public zenralio.shared.activity.orders.ParamEditor createEditor(EditorRow row) {
        return new app.order.entry.OrderStatusDescriptionEditor(this, row);
    }

    @Override
    public int textViewId() {
        return zenralio.app.R.id.order_status_description;
    }

    @Override
    public String textOf(OrderPreview preview) {
        return preview.hasStatus() ? preview.getWarningText() : null;
    }
}
