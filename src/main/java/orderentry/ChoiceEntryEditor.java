package orderentry;

import android.view.View;
import android.widget.TextView;

import app.order.entry.OrderEntryEditor;
import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.EntryEditorBuilder;
import zenralio.shared.activity.orders.OrderParamValueHolder;

/**
 * A row of the impact ticket that picks one of a list (account, time in force, market hours): its
 * value is an {@link OrderParamValueHolder} and the row's value text shows the pick.
 */
public abstract class ChoiceEntryEditor extends OrderEntryEditor {

    public ChoiceEntryEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    /** The text a pick is shown with. */
    public abstract String labelOf(Object value);

    @Override
    public void applyValue(Object value) {
        super.applyValue(value);
        View text = getItemHolder() instanceof EntryEditorBuilder ? ((EntryEditorBuilder) getItemHolder()).getValueTextView() : null;
        if (text instanceof TextView) {
            ((TextView) text).setText(valueToText(value));
        }
    }

    @Override
    public String valueToText(Object value) {
        Object picked = value instanceof OrderParamValueHolder ? ((OrderParamValueHolder) value).getValue() : value;
        return picked == null ? "" : labelOf(picked);
    }

    @Override
    public boolean isValid(Object value) {
        return !OrderParamValueHolder.isEmpty(value instanceof OrderParamValueHolder ? (OrderParamValueHolder) value : null);
    }
}
