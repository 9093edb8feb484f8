package orderentry;

import android.view.View;
import android.widget.TextView;

import app.order.entry.NumericEntryEditor;
import app.order.entry.SimpleOrderEditor;
import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.EntryEditorBuilder;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.ParamEditor;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

import control.PriceValue;

import orders.OrderPreview;

/**
 * A number row of the impact ticket (price, quantity, amount): typed in its editor or stepped with
 * its +/- buttons; the value is a {@link PriceValue} in an {@link OrderParamValueHolder}.
 */
public abstract class PriceEntryEditor extends NumericEntryEditor {

    public PriceEntryEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
        if (row instanceof EntryEditorBuilder) {
            View plus = ((EntryEditorBuilder) row).getPlusButton();
            View minus = ((EntryEditorBuilder) row).getMinusButton();
            if (plus != null) {
                plus.setOnClickListener(v -> step(true));
            }
            if (minus != null) {
                minus.setOnClickListener(v -> step(false));
            }
        }
    }

    /** The editor type the row's keyboard sheet is opened with. */
    public abstract Oe2EditorType editorType();

    /** The value of this row that a preview of the order gives, or null. */
    public abstract Object valueOf(OrderPreview preview);

    @Override
    public ParamEditor createEditor(EditorRow row) {
        return new SimpleOrderEditor(editorType(), this, row);
    }

    /** One step up or down, as the user's change. */
    public void step(boolean up) {
        if (!isReadOnly()) {
            applyIncrement(up);
            setChanged(true);
            notifyListener(getCurrentValue());
        }
    }

    @Override
    public boolean supportsNegative() {
        return getRulesResponse().getPriceRules().isNegativeAllowed();
    }

    @Override
    public boolean hasDecimals() {
        return true;
    }

    /** The price typed into the row ("" is none: a holder of nothing). */
    @Override
    public Object valueFromString(String text) {
        Double amount = text == null || text.trim().isEmpty() ? null : parseAmount(text, getRulesResponse());
        return new OrderParamValueHolder(amount == null ? null : new PriceValue(amount));
    }

    /** A row with no price holds nothing: the ticket reads an empty holder, never none. */
    @Override
    public Object getValueHolder() {
        Object current = getCurrentValue();
        return current != null ? current : new OrderParamValueHolder(null);
    }

    /** The text typed in the row's editor becomes its value (a change by the user when it differs). */
    @Override
    public void finishEditing() {
        super.finishEditing();
        View edit = getEditor() != null ? getEditor().getEditView() : null;
        if (edit instanceof TextView && edit.hasFocus()) {
            Double typed = parseAmount(((TextView) edit).getText().toString(), getRulesResponse());
            Object current = getCurrentValue();
            Double now = current instanceof OrderParamValueHolder && ((OrderParamValueHolder) current).getValue() != null
                    ? ((PriceValue) ((OrderParamValueHolder) current).getValue()).getPrice() : null;
            if (typed != null && !typed.equals(now)) {
                updateValue(new OrderParamValueHolder(new PriceValue(typed)));
            }
        }
    }

    @Override
    public void applyOrder(OrderPreview preview) {
        Object value = preview != null ? valueOf(preview) : null;
        Double number = value == null ? null : value instanceof Number ? ((Number) value).doubleValue() : parseAmount(value.toString(), getRulesResponse());
        if (number != null) {
            applyValue(new OrderParamValueHolder(new PriceValue(number)));
        }
    }
}
