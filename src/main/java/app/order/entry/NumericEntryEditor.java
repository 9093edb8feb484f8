/*
 * Base for price-like order fields whose value is a PriceValue inside an OrderParamValueHolder. It
 * steps the price up or down by tick, starting from the current value or, when that is unusable,
 * from a reference price for the record and side, and writes the result back through
 * setHolderValue, which stores it and refreshes the editor text. Text is formatted with the price
 * rules and shows a currency symbol only while the field has no focus. Subclasses decide whether
 * negatives and decimals are allowed, and new rules can switch the input to signed numbers.
 */
package app.order.entry;

import android.widget.EditText;

import app.orders.editor.OrderEditorState;
import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.activity.orders.EditorRow;
import zenralio.shared.activity.orders.OrderParamValueHolder;
import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.activity.orders.ParamEditor;
import zenralio.shared.ui.component.MoneyMath;

import control.AppLocale;
import control.PriceValue;
import control.Record;

import orders.OrderRulesResponse;

import utils.Logger;

public abstract class NumericEntryEditor extends OrderEntryEditor {
    public NumericEntryEditor(OrderEditorState state, EditorRow alertHost) {
        super(state, alertHost);
    }


    /**
     * Starts from the base price, or 0.0 when there is none; only NaN or the max-value marker
     * switch to the reference price, so a price of 0.0 is stepped from as it is. The price is
     * rounded to the tick grid, and MoneyMath steps from that rounded price using the price rules.
     */
    public static PriceValue createDisplayHolder(OrderParamValueHolder current, OrderEditorState context, OrderRulesResponse rules, boolean isUp) {
        PriceValue currentPrice = current != null ? (PriceValue) current.getValue() : null;
        Double price = currentPrice != null ? currentPrice.getBasePrice() : 0.0;
        if (AppLocale.isNaN(price) || AppLocale.isMaxValue(price)) {
            price = OrderUtils.getReferencePrice(context.getRecordOrSnapshot(), context.side(), rules);
        }
        double tickedPrice = OrderUtils.roundPriceToTick(price, rules);
        return isUp ? MoneyMath.stepUp(price.doubleValue(), rules.getPriceRules(), tickedPrice, null) : MoneyMath.stepDown(price.doubleValue(), rules.getPriceRules(), tickedPrice, null);
    }

    public static Double calcDisplayValue(OrderParamValueHolder current, Record record, char side, OrderRulesResponse rules) {
        PriceValue price = current != null ? (PriceValue) current.getValue() : null;
        Double result = price != null ? price.getPrice() : null;
        // Worked: a null holder leaves result null, which valueOrDefault turns into 0.0, so the
        // reference price for the record and side is returned; the same happens for 0.0, NaN and
        // the max-value marker.
        if (Logger.valueOrDefault(result, 0.0) == 0.0 || AppLocale.isMaxValue(result) || AppLocale.isNaN(result)) {
            result = OrderUtils.getReferencePrice(record, side, rules);
        }

        return result;
    }

    @Override
    public void applyIncrement(boolean isUp) {
        this.setHolderValue(new OrderParamValueHolder(createDisplayHolder((OrderParamValueHolder) this.getCurrentValue(), this.getContext(), this.getRulesResponse(), isUp)));
        // The announcement comes after the holder is set, so it reads out the stepped value
        // together with the field label.
        this.getEditor().getEditView().announceForAccessibility(AndroidResources.getFormattedString(R.string.ACCESSIBILITY_VALUE_UPDATED, this.getEditor().getEditorInfo().getLabel(), this.getCurrentValue()));
    }

    public abstract boolean supportsNegative();

    public abstract boolean hasDecimals();

    public boolean isValueEmpty(OrderParamValueHolder hld) {
        PriceValue value = hld != null ? (PriceValue) hld.getValue() : null;
        // A holder with no PriceValue is treated as Double.MAX_VALUE; the result is true for any
        // valid price, and for an unset price when the field does not support negatives.
        Double price = value != null ? value.getPrice() : Double.MAX_VALUE;
        return Logger.isUnset(price) && !this.supportsNegative() || OrderUtils.isValidPrice(price);
    }

    @Override
    public String valueToText(Object value) {
        return this.formatValue((OrderParamValueHolder) value);
    }

    // the currency symbol is shown only while the field has no focus
    public final String formatWithFocus(OrderParamValueHolder hld, boolean isFocused) {
        PriceValue value = (PriceValue) hld.getValue();
        Double price = value != null ? value.getPrice() : null;
        String currencyId = this.getRulesResponse().getRuleGroup();
        String currencySymbol = !isFocused ? OrderUtils.getCurrencySymbol(currencyId) : null;
        // An invalid price shows as empty text; otherwise the price is formatted with the price
        // rules and, when the field is unfocused, with the symbol for the rule group's currency.
        return !OrderUtils.isValidPrice(price) ? "" : OrderUtils.formatPriceWithPrefix(price, this.getRulesResponse().getPriceRules(), currencySymbol);
    }

    public String formatValue(OrderParamValueHolder hld) {
        PriceValue value = (PriceValue) hld.getValue();
        Double price = value != null ? value.getPrice() : null;
        return !OrderUtils.isValidPrice(price) ? "" : OrderUtils.formatPrice(price, this.getRulesResponse().getPriceRules());
    }

    public void setHolderValue(OrderParamValueHolder update) {
        // Stores the value through OrderEntryEditor.applyValue (value and validity) before
        // rewriting the text, and passes the current focus state so a focused field shows no
        // currency symbol.
        super.applyValue(update);
        OrderEditorBase editor = this.getEditor();
        if (editor != null) {
            editor.setText(this.formatWithFocus(update, editor.getEditView().hasFocus()));
        }
    }

    @Override
    public boolean isValid(Object value) {
        // Validity is decided by isValueEmpty, so an unset price can still count as valid.
        return this.isValueEmpty((OrderParamValueHolder) value);
    }

    @Override
    public void onStateChanged() {
        boolean hasDecimals = this.hasDecimals();
        // The decimals flag goes to both the context's keyboard setup and the editor, so the two
        // stay in step.
        this.getContext().updateDecimalInput(hasDecimals, this.getEditor().getKeyboardConfig());
        this.getEditor().setDecimalsAllowed(hasDecimals);
    }

    @Override
    public void setRulesResponse(OrderRulesResponse rulesResponse) {
        super.setRulesResponse(rulesResponse);
        // The signed flag is added to the existing input type only when the rules allow negatives
        // and an editor exists.
        if (rulesResponse.getPriceRules().isNegativeAllowed()) {
            ParamEditor editor = this.getEditor();
            if (editor != null) {
                EditText view = (EditText) editor.getEditView();
                // accept signed numbers
                view.setInputType(view.getInputType() | 0x1000);
            }

        }
    }

    @Override
    public void applyValue(Object value) {
        // Every applied value goes through setHolderValue, so the text follows the value.
        this.setHolderValue((OrderParamValueHolder) value);
    }
}
