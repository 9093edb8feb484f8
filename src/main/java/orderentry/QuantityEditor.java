package orderentry;

import android.view.View;
import android.widget.TextView;

import account.Account;

import app.resources.AndroidResources;

import zenralio.app.R;

import app.order.entry.OrderEntryEditor;
import app.order.entry.SimpleOrderEditor;
import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.EntryEditorBuilder;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.activity.orders.ParamEditor;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;
import zenralio.shared.ui.component.PriceScale;

import java.math.BigDecimal;

import orderform.OrderEntryDataSource;

import orders.OrderPreview;

/**
 * The impact ticket's quantity row: a number of shares (a Double in an OrderParamValueHolder),
 * typed or stepped by the rules' size increment. In cash quantity mode it is an amount of money.
 */
public class QuantityEditor extends OrderEntryEditor {
    private boolean m_amountMode;
    private boolean m_cashQuantityMode;
    private String m_incrementText = "";
    private String m_stepText = "";

    public QuantityEditor(OrderEditorState state, EditorRow row) {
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

    public Oe2EditorType editorType() {
        return Oe2EditorType.QUANTITY;
    }

    public OrderEntryDataSource.ControlType getControlType() {
        return OrderEntryDataSource.ControlType.QUANTITY;
    }

    @Override
    public ParamEditor createEditor(EditorRow row) {
        return new app.order.entry.QtyModeEditor(editorType(), this, row);
    }

    /** The ticket's state changed: the row shows whether it takes input (and the mode toggle). */
    @Override
    public void onStateChanged() {
        getEditor().updateViews(!isReadOnly(), true);
    }

    public Double quantity() {
        Object current = getCurrentValue();
        return current instanceof OrderParamValueHolder ? (Double) ((OrderParamValueHolder) current).getValue() : null;
    }

    public double stepSize() {
        Integer increment = getRulesResponse().getSizeIncrement();
        return increment != null && increment > 0 ? increment : 1;
    }

    /** One size increment up or down (not below zero), as the user's change. */
    public void step(boolean up) {
        if (!isReadOnly()) {
            double now = quantity() != null ? quantity() : 0;
            updateValue(new OrderParamValueHolder(Math.max(0, now + (up ? stepSize() : -stepSize()))));
        }
    }

    @Override
    public void applyValue(Object value) {
        super.applyValue(value);
        invalidate(true);
    }

    /** The quantity typed into the row ("" is none: 0). */
    @Override
    public Object valueFromString(String text) {
        return new OrderParamValueHolder(parseAmount(text, getRulesResponse()));
    }

    @Override
    public String valueToText(Object value) {
        Object number = value instanceof OrderParamValueHolder ? ((OrderParamValueHolder) value).getValue() : null;
        return formatValue((Double) number, false);
    }

    /** The quantity as shown; with the unit when withUnit. An unset quantity shows as "". */
    public String formatValue(Double value, boolean withUnit) {
        if (value == null || value.isNaN() || value.isInfinite()) {
            return "";
        }
        String text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        String unit = withUnit ? getUnitText() : "";
        return unit == null || unit.isEmpty() ? text : text + " " + unit;
    }

    @Override
    public boolean isValid(Object value) {
        return getValidationError(value) == null;
    }

    /** Why the quantity can't be sent, or null. */
    public String getValidationError() {
        return getValidationError(getCurrentValue());
    }

    private String getValidationError(Object value) {
        Double number = value instanceof OrderParamValueHolder ? (Double) ((OrderParamValueHolder) value).getValue() : null;
        // No quantity, none above zero, or a fraction where fractions aren't allowed (a quantity
        // derived from an amount, or given in cash, may be fractional).
        boolean invalid = number == null || number <= 0 || PriceScale.isFractional(number) && !allowsFractions() && !m_cashQuantityMode && !m_amountMode;
        return invalid ? AndroidResources.getString(R.string.invalid_quantity) : null;
    }

    private String getLabel() {
        EditorRow row = getItemHolder();
        return row != null ? row.getLabel().toString() : "";
    }

    public boolean allowsFractions() {
        Account account = getContext().getAccount();
        return account != null && account.allowsFractions();
    }

    /** The currency the row is given in (cash quantity), or "". */
    public String getCurrencyText() {
        String symbol = m_cashQuantityMode ? OrderUtils.getCurrencySymbol(getRulesResponse().getRuleGroup()) : null;
        return symbol != null ? symbol : "";
    }

    /** The row's unit: its currency in cash quantity mode, else its label. */
    public String getUnitText() {
        String currency = getCurrencyText();
        return !currency.isEmpty() ? currency : getLabel();
    }

    /** The scale the row's wheel steps on: from the current quantity by the size increment. */
    public PriceScale getPriceScale() {
        return new PriceScale(quantity() != null ? quantity() : 0.0, stepSize());
    }

    /** Shows the value again (in the editor when refreshText) and checks it again. */
    public void invalidate(boolean refreshText) {
        if (refreshText && getEditor() != null) {
            getEditor().setText(valueToText(getCurrentValue()));
        }
        updateValidity();
    }

    public boolean isCashQuantityAvailable() {
        return m_cashQuantityMode;
    }

    public void setCashQuantityMode(boolean cashQuantityMode) {
        m_cashQuantityMode = cashQuantityMode;
    }

    public void setAmountMode(boolean amountMode) {
        m_amountMode = amountMode;
    }

    /** Quantity and amount may be switched where both are in use (cash quantity). */
    public boolean isQtyModeSwitchable() {
        return m_cashQuantityMode && !isReadOnly();
    }

    public void setIncrementText(String text) {
        m_incrementText = text != null ? text : "";
    }

    public void setStepText(String text) {
        m_stepText = text != null ? text : "";
    }

    /** The row's value text: its unit, with the increment and step the rules give. */
    public void refreshLabel() {
        View text = getItemHolder() instanceof EntryEditorBuilder ? ((EntryEditorBuilder) getItemHolder()).getValueTextView() : null;
        if (text instanceof TextView) {
            StringBuilder label = new StringBuilder(getUnitText());
            for (String part : new String[]{m_incrementText, m_stepText}) {
                if (!part.isEmpty()) {
                    label.append(label.length() > 0 ? " " : "").append(part);
                }
            }
            ((TextView) text).setText(label);
        }
    }

    @Override
    public void applyOrder(OrderPreview preview) {
        Object size = preview != null ? preview.getValueObject() : null;
        Double number = size != null ? OrderUtils.parseDoubleOrNull(size.toString()) : null;
        if (number != null) {
            applyValue(new OrderParamValueHolder(number));
        }
    }
}
