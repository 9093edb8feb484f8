/*
 * Base for order amount fields whose parsing, formatting, stepping and picker all follow an
 * OrderRulesResponse given through setOrderRules. Before rules arrive, getPriceRules is null,
 * getStepSize is 0.0 and setFromText rejects input and restores the last value. Subclasses tune
 * behavior through overridable hooks: whether the field is required, dialog-only or allows zero,
 * whether it shows a dialog or passes the record to it, and optional bid and ask rules used when
 * stepping and in the wheel dialog. parseValue represents empty or unparseable text by the
 * AppLocale.EMPTY sentinel.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import zenralio.shared.ui.component.MoneyMath;
import zenralio.shared.util.BaseUIUtil;

import control.AppLocale;
import control.PriceValue;
import control.Record;

import java.util.ArrayList;

import orders.OrderRulesResponse;

import strings.StringUtils;

import utils.Logger;

import app.dalvarel.RecordWheelDialog;

public abstract class RulesOrderEntryField extends OrderField
{
    private final OrderEntryActivity parentField;

    /**
     * Rules from the last setOrderRules call; null until then.
     */
    private OrderRulesResponse orderRules;

    /**
     * Hook defaults are required, not dialog-only, no bid or ask rule and zero not allowed;
     * overriding them changes validation, parsing and stepping.
     */
    public boolean isRequired() { return true; }

    public boolean isDialogOnly() { return false; }

    public PriceValue getBidRule() { return null; }

    public PriceValue getAskRule() { return null; }

    public boolean isZeroAllowed() { return false; }

    public RulesOrderEntryField(OrderEntryDataHolder dataHolder,
                                OrderEntryActivity parentField, ArrayList rates, View fieldContainer,
                                int promptTextId, int promptTextIdActive, BaseOrderField.FieldDescriptor fieldTheme, int rowLayoutId,
                                int fieldTextView, int errorTextView, int realViewId) {
        super(dataHolder, parentField.getActivity(), rates, fieldContainer
                , promptTextId, promptTextIdActive, rowLayoutId, fieldTextView, errorTextView
                , realViewId, fieldTheme);
        this.parentField = parentField;
    }

    public RulesOrderEntryField(OrderEntryDataHolder dataHolder,
                                OrderEntryActivity parentField, ArrayList rates, View fieldContainer,
                                int promptTextId, int promptTextIdActive, BaseOrderField.FieldDescriptor fieldTheme, int rowLayoutId,
                                int fieldTextView, int errorTextView, int realViewId,
                                int hintTextViewId, int hintTextId)
    {
        this(dataHolder, parentField, rates, fieldContainer, promptTextId, promptTextIdActive
                , fieldTheme, rowLayoutId, fieldTextView, errorTextView, realViewId);
        // The hint view is optional: the hint text is set only when the id resolves to a TextView.
        View promptTextView2 = fieldContainer.findViewById(hintTextViewId);

        if(promptTextView2 instanceof TextView)
            ((TextView) promptTextView2).setText(hintTextId);
    }

    public Double parseAmount(String textValue)
    {
        // parseValue turns a NumberFormatException from here into AppLocale.EMPTY.
        return OrderUtils.parsePriceForResponse(textValue, this.orderRules);
    }

    public boolean isValidAmount(Double aValue)
    {
        boolean isValid = false;
        // Zero is valid only for a field that is not required; any other value must pass
        // OrderUtils.isValidPrice.
        if(( Logger.isZero(aValue) && !isRequired())
            || OrderUtils.isValidPrice(aValue))
            isValid = true;
        return isValid;
    }

    public AppLocale getPriceRules()
    {
        OrderRulesResponse localRules = (this.orderRules == null ?
                                                 null :
                                                 this.orderRules);
        return localRules == null? null : localRules.getPriceRules();
    }

    public OrderEntryActivity getParentField()
    {
        return this.parentField;
    }

    public Record getRecordOrSnapshot()
    {
        return this.parentField.getRecordOrSnapshot();
    }

    public void setAmountFromObject(Object dataHolderObject)
    {
        Double aAmount;
        if(dataHolderObject instanceof Double)
            aAmount = (Double) dataHolderObject;
        else
        {
            // A null object becomes empty text, which parseValue maps to AppLocale.EMPTY.
            String amountStr = (dataHolderObject == null)? "" : dataHolderObject.toString();
            aAmount = this.parseValue(amountStr);
        }
        setValue(aAmount);
    }

    public boolean showsDialog()
    {
        return true;
    }

    public boolean usesRecordInDialog()
    {
        return false;
    }

    @Override
    public String formatValue(Object aValue)
    {
        return formatAmount((Double) aValue);
    }

    public String formatAmount(Double aValue)
    {
        return OrderUtils.formatPriceOrEmpty(aValue,
                getPriceRules(), isZeroAllowed());
    }

    @Override
    public boolean clearValue()
    {
        // Clearing stores 0.0 and always reports success.
        this.setValue(0.0);
        return true;
    }

    @Override
    public Double getValue()
    {
        // Bidi marks are stripped and input normalized before the empty test; empty text yields
        // AppLocale.EMPTY only when zero is allowed, otherwise the superclass value is returned.
        String localText = BaseOrderField.normalizeInput(BaseUIUtil.stripBidiMarks(getInputText()));
        return (StringUtils.isEmpty(localText) && isZeroAllowed()) ?
                AppLocale.EMPTY : (Double) super.getValue();
    }

    @Override
    public void applyStep(boolean increase)
    {
        Double currentValue = this.getValue();
        PriceValue askRule = this.getAskRule();

        double priceBaseValue;

        // Choosing the base: no value starts from the ask rule's value or 0.0, an empty or invalid
        // value starts from the reference price, and a valid value starts from itself.
        if(currentValue == null)
            priceBaseValue = (askRule == null)?
                                     0.0 :
                                     askRule.value();
        else if(AppLocale.isEmptyValue(currentValue) ||
                        AppLocale.isInvalidValue(currentValue))
            priceBaseValue = this.getDefaultPrice();
        else if(increase && isAboveBid(currentValue) ||
                        !increase && isBelowAsk(currentValue))
            return;
        else
            priceBaseValue = currentValue;

        // The step size is the rules' price increment at the base value. The ask
        // rule value is passed on as the limit.
        double stepValue = getStepSize(priceBaseValue);
        AppLocale localeRules = getPriceRules();

        PriceValue price = increase?
                MoneyMath.addAmount(priceBaseValue, localeRules, stepValue, askRule == null ? null : askRule.value()) :
                MoneyMath.subtractAmount(priceBaseValue, localeRules, stepValue, askRule == null ? null : askRule.value());

        applyValue(price.value());
    }

    @Override
    public void setFromText(String textValue)
    {
        AppLocale priceRules = getPriceRules();

        // The last applied value is used to restore the text when new input is rejected.
        Double currentValue = (Double)getLastValue();

        String dialogValue = "";
        // Without price rules the input is discarded: the text reverts to the last valid value, or
        // to empty, and an error is logged.
        if(priceRules == null)
        {
            dialogValue = isValidAmount(currentValue) ? formatAmount(currentValue) : dialogValue;
            setInputText(dialogValue);
            Logger.err("Price rules are not defined. Cannot apply value.");
            return;
        }

        textValue = BaseUIUtil.stripBidiMarks(textValue);

        // The parser applies the required, zero-allowed and dialog-only hooks; a null result means
        // the text was rejected and the last valid value is shown again.
        PriceValue price = MoneyMath.parseAmount(textValue, isRequired(), isZeroAllowed(), isDialogOnly(), priceRules);
        if(price == null)
        {
            dialogValue = isValidAmount(currentValue) ? formatAmount(currentValue) : dialogValue;
            setInputText(dialogValue);
        }
        else
            applyValue(price.value());
    }

    @Override
    public String formatDisplay(Object aValue)
    {
        return formatPrice((Double)aValue);
    }

    public String formatPrice(Double aValue)
    {
        // The EMPTY sentinel displays as empty text instead of a formatted number.
        if(AppLocale.isEmptyValue(aValue))
            return "";
        else
            return super.formatDisplay(aValue);
    }

    @Override
    public boolean isValidValue(Object aValue)
    {
        return this.isValidAmount((Double) aValue);
    }

    @Override
    public void setOrderRules(OrderRulesResponse orderRules)
    {
        this.orderRules = orderRules;
        // The numeric input filter depends on the price rules, so it is reapplied whenever rules
        // change, but only when the field shows a dialog and has an input view.
        if(getInputView() != null && showsDialog())
            BaseUIUtil.applyNumericInputFilter(getInputView(), getPriceRules());
    }

    public Double getDefaultPrice()
    {
        // The reference price comes from the parent's record or snapshot, its order side and the
        // current rules.
        return OrderUtils.getReferencePrice(parentField.getRecordOrSnapshot(), parentField.side(), this.orderRules);
    }

    @Override
    public void showPicker(Activity activity, View anchorView)
    {
        Double value = Logger.valueOrDefault(getValue(), 0.0);

        boolean currentValue = true;
        // A zero, invalid or empty value opens the picker at the reference price and tells the
        // dialog there is no current value.
        if(value == 0 || AppLocale.isInvalidValue(value) ||
                AppLocale.isEmptyValue(value))
        {
            currentValue = false;
            value = this.getDefaultPrice();
        }

        AppLocale priceRules = this.getPriceRules();
        // With no price rules the picker is not shown at all.
        if(priceRules != null)
        {
            Dialog dialog = createDialog(activity, anchorView, priceRules
                    , priceRules.toPrice(value),
                    priceRules.toStep(getStepSize(value)), currentValue);
            showDialog(dialog);
        }
    }

    public Dialog createDialog(Activity activity, View anchorView,
                               AppLocale priceRules, PriceValue price,
                               PriceValue priceStep, boolean hasCurrentValue)
    {
        // The record goes to the dialog only when usesRecordInDialog is true; the ask and bid
        // rules are passed along with the price and step.
        return new RecordWheelDialog(activity, priceRules,
                price, priceStep, this.getAskRule(),
                this.getBidRule(), this, usesRecordInDialog() ?
                getRecordOrSnapshot() : null, this.parentField.contentView(),
                anchorView, isDialogOnly(), getDataHolder(), hasCurrentValue);
    }

    @Override
    public Double parseValue(String textValue)
    {
        // Input is normalized first; empty text and text that fails to parse both become
        // AppLocale.EMPTY.
        textValue = BaseOrderField.normalizeInput(textValue);
        if(StringUtils.isEmpty(textValue))
            return AppLocale.EMPTY;
        else
        {
            try
            {
                return parseAmount(textValue);
            }
            catch(NumberFormatException localNumberFormatException)
            {
                return AppLocale.EMPTY;
            }
        }
    }

    public double getStepSize(Double aValue)
    {
        // The increment is looked up for the given value, so the step can differ by price level;
        // without rules it is 0.0.
        return this.orderRules == null ? 0.0 :
                getPriceRules().toValue(this.orderRules.getPriceIncrement(aValue)).value();
    }

    public final boolean isAboveBid(Double aPrice)
    {
        // True when a bid rule exists and its amount is at or below the price; with no bid rule it
        // is false.
        return getBidRule() != null &&
                       StringUtils.lessOrEqual(getBidRule().amount(), aPrice);
    }

    public final boolean isBelowAsk(Double aPrice)
    {
        // True when an ask rule exists and the price is at or below its amount; with no ask rule
        // it is false.
        return getAskRule() != null &&
                       StringUtils.lessOrEqual(aPrice, getAskRule().amount());
    }
}
