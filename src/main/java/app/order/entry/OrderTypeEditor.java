package app.order.entry;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

/**
 * The editor of the order ticket's order type row.
 */
public class OrderTypeEditor extends OrderEditorBase {
    public OrderTypeEditor(Oe2EditorType editorType, OrderEntryEditor owner, EditorRow row) {
        super(editorType, owner, row);
    }
}
