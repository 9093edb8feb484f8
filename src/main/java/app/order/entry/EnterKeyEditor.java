/*
 * Order editor whose text field treats a released Enter key as a command to clear the host's
 * inputs, while the order rules decide through OrderEntryPolicy whether Enter is accepted at all.
 * The key listener is attached only after the base view has been set up.
 */
package app.order.entry;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderEntryPolicy;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

public abstract class EnterKeyEditor extends OrderEditorBase {
    public EnterKeyEditor(Oe2EditorType editorType, OrderEntryEditor owner, EditorRow alertHost) {
        super(editorType, owner, alertHost);
    }

    @Override
    public void focus() {
        this.getEditView().requestFocus();
    }

    @Override
    public void initView() {
        super.initView();
        ((EditText) this.getEditView()).setOnKeyListener((view, keyCode, event) -> handleEnterKey(view, keyCode, event));
    }

    public final boolean handleEnterKey(View view, int keyCode, KeyEvent event) {
        // Only the key-up of Enter is consumed; its key-down and every other key return false, so
        // the field keeps its normal handling.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            this.getHost().clearInputs();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean acceptsEnterKey() {
        return OrderEntryPolicy.allowsEnterKey(this.getHost().getOrderRules());
    }
}
