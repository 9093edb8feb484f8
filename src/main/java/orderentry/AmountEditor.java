/*
 * Turns the quantity row into an amount row: the stepping, parsing and checks come from
 * QuantityEditor, and only the editor type, control type, fraction rule, currency and the preview
 * field it reads change.
 */
package orderentry;

import app.orders.editor.OrderEditorState;

import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.activity.orders.oe2.Oe2EditorType;

import orderform.OrderEntryDataSource;

import orders.OrderPreview;

/** The impact ticket's amount row: the order's value in money, the other side of the quantity. */
public class AmountEditor extends QuantityEditor {

    public AmountEditor(OrderEditorState state, EditorRow row) {
        super(state, row);
    }

    @Override
    public Oe2EditorType editorType() {
        return Oe2EditorType.AMOUNT;
    }

    @Override
    public OrderEntryDataSource.ControlType getControlType() {
        return OrderEntryDataSource.ControlType.AMOUNT;
    }

    /** An amount is money: fractions always. */
    @Override
    public boolean allowsFractions() {
        return true;
    }

    @Override
    public String getCurrencyText() {
        // Always uses the rule group's symbol, where QuantityEditor gives one only in cash
        // quantity mode; it is "" when no symbol is found.
        String symbol = OrderUtils.getCurrencySymbol(getRulesResponse().getRuleGroup());
        return symbol != null ? symbol : "";
    }

    @Override
    public void applyOrder(OrderPreview preview) {
        // A null preview or amount text that does not parse keeps the current value; the value is
        // stored as a Double, not a PriceValue.
        Object amount = preview != null ? preview.getAmountText() : null;
        Double number = amount != null ? OrderUtils.parseDoubleOrNull(amount.toString()) : null;
        if (number != null) {
            applyValue(new OrderParamValueHolder(number));
        }
    }
}
