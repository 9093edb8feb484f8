/*
 * Order editor that adds only focus handling, asking its edit view for input focus and taking
 * everything else from OrderEditorBase.
 */
package app.order.entry;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

public class FocusRequestEditor extends OrderEditorBase {
    public FocusRequestEditor(Oe2EditorType editorType, OrderEntryEditor owner, EditorRow alertHost) {
        super(editorType, owner, alertHost);
    }

    @Override
    public void focus() {
        this.getEditView().requestFocus();
    }
}
