/*
 * Binds the stop price row to the shared price-entry editor: it reports the STOP_PRICE editor type
 * and reads its value from an order preview's fields by the stop price tag.
 */
package orderentry;

import app.brarovia.FieldTags;
import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

import orders.OrderPreview;

/** The impact ticket's stop price row. */
public class StopPriceEditor extends PriceEntryEditor {

    public StopPriceEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    @Override
    public Oe2EditorType editorType() {
        return Oe2EditorType.STOP_PRICE;
    }

    @Override
    public Object valueOf(OrderPreview preview) {
        return FieldTags.STOP_PRICE.get(preview.fields());
    }
}
