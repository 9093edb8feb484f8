/*
 * Sets the limit price row's editor type and gives PriceEntryEditor the preview's price to apply.
 */
package orderentry;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

import orders.OrderPreview;

/** The impact ticket's limit price row. */
public class LimitPriceEditor extends PriceEntryEditor {

    public LimitPriceEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    @Override
    public Oe2EditorType editorType() {
        return Oe2EditorType.LIMIT_PRICE;
    }

    @Override
    public Object valueOf(OrderPreview preview) {
        // Called only with a non-null preview; the caller converts either a Number or its text.
        return preview.getPrice();
    }
}
