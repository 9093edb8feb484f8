/*
 * Edits an order's price as a Double, converting to and from text with optional AppLocale price
 * rules and stepping it with MoneyMath by priceStep. Without price rules, parsing and formatting
 * fall back to plain Double parsing and toString; with them, the rules parse and format the value
 * and drive the wheel picker. The field is enabled only while the data holder allows price edits
 * and the order is not yet placed.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import zenralio.shared.ui.component.MoneyMath;
import zenralio.shared.util.BaseUIUtil;

import control.AppLocale;
import control.PriceValue;

import orders.OrderFieldType;
import orders.OrderPreview;

import app.resources.ids.ViewIds;

import strings.StringUtils;

import app.dalvarel.RecordWheelDialog;

/**
 * Field management for Price.
 */
public class PriceOrderField extends OrderField
{
    AppLocale priceRules;
    /**
     * Step used by applyStep and the wheel picker; 1.0 until setStep changes it.
     */
    Double priceStep = 1.0;

    public PriceOrderField(OrderEntryActivity orderEntryActivity, BaseOrderField.FieldDescriptor fieldDescriptor
            , OrderEntryDataHolder aDataHolder)
    {
        super(aDataHolder
                , orderEntryActivity.getActivity(), null
                , orderEntryActivity.findViewById(ViewIds.price_container), ViewIds.price_prompt
                , ViewIds.price_prompt_active, ViewIds.price_row
                , ViewIds.price_text, ViewIds.price_error
                , ViewIds.price_value, fieldDescriptor);
    }

    @Override
    public void setFromObject(Object dataHolderObject)
    {
        OrderPreview aDataHolder = (OrderPreview) dataHolderObject;
        Object aPrice = aDataHolder.getPrice();
        // A Double price is used directly; anything else goes through its string form and
        // parseValue.
        if(aPrice instanceof Double)
            setValue((Double) aPrice);
        else
            setValue(parseValue(StringUtils.asString(aPrice)));
    }

    @Override
    public OrderFieldType getDataHolderType()
    {
        return BaseOrderEntryDataHolder.PRICE;
    }

    @Override
    public String formatValue(Object aValue)
    {
        return formatPrice((Double) aValue);
    }

    @Override
    public void applyStep(boolean increase)
    {
        Double currentPrice = (Double) getValue();
        // A missing price steps from 0.0, and no limit is passed to MoneyMath.
        double currentPriceValue = (currentPrice == null)? 0.0 : currentPrice.doubleValue();

        PriceValue price = increase?
                MoneyMath.addAmount(currentPriceValue, this.priceRules, this.priceStep, null) :
                MoneyMath.subtractAmount(currentPriceValue, this.priceRules, this.priceStep, null);

        applyValue(price.value());
    }

    @Override
    public int getFieldViewId()
    {
        return ViewIds.price_field;
    }

    @Override
    public void setFromText(String textValue)
    {
        applyValue(parseValue(textValue));
    }

    @Override
    public boolean isValidValue(Object aValue)
    {
        return isValidPrice((Double) aValue);
    }

    @Override
    public void refreshEnabled()
    {
        OrderEntryDataHolder contextHolder = getDataHolder();
        boolean enable = contextHolder.isPriceEditable() &&
                                 !contextHolder.isPlaced();
        setFieldEnabled(enable);
    }

    @Override
    public void showPicker(Activity activity, View anchorView)
    {
        // An already open dialog is left alone rather than opening a second one.
        if(getDialog() != null)
            return;

        Double value = (Double)getValue();
        Double price;
        // isValidPrice accepts null, so null is tested separately; a null or invalid value opens
        // the wheel at 0.0.
        if (!isValidPrice(value) || value == null)
            price = 0.0;
        else
            price = value;

        PriceValue priceValue = priceRules.toPrice(price);
        PriceValue priceStepValue = priceRules.toPrice(priceStep);

        RecordWheelDialog wheel = new RecordWheelDialog(activity, priceRules
                , priceValue, priceStepValue, null
                , null, this, null, getDataHolder().getHost()
                .contentView(), anchorView, false, getDataHolder(), true);
        showDialog(wheel);
    }

    @Override
    public Double parseValue(String textValue)
    {
        Double aValue;
        if(StringUtils.isEmpty(textValue))
            aValue = null;
        else
        {
            textValue = textValue.trim();
            try
            {
                // Without rules the text must be a plain double; with rules, text they cannot
                // parse gives 0.0.
                if(priceRules == null)
                    aValue = Double.parseDouble(textValue);
                else if(priceRules.parse(textValue) != null)
                    aValue = priceRules.parse(textValue).value();
                else
                    aValue = 0.0;

            }
            catch(NumberFormatException parseEx)
            {
                // Text that fails to parse yields Double.MAX_VALUE, which differs from the null
                // returned for empty text.
                aValue = Double.MAX_VALUE;
            }
        }
        return aValue;
    }

    public String formatPrice(Double aValue)
    {
        // Without rules a null value prints as empty text; with rules, a value they cannot convert
        // also prints as empty, and the result is wrapped for text direction.
        String formatted = (priceRules == null)?
                ((aValue == null)? "" : aValue.toString()) :
                ((priceRules.toPrice(aValue) == null)? "" :
                         OrderUtils.formatPrice(aValue, priceRules));
        return BaseUIUtil.wrapTextForDirection(formatted).toString();
    }
    
    public void setStep(Double aValue)
    {
        this.priceStep = aValue;
    }

    public boolean isValidPrice(Double aPrice)
    {
        // A null price counts as valid, so an empty field passes validation.
        return (aPrice == null) || OrderUtils.isValidPrice(aPrice);
    }

    public void setPriceRules(AppLocale priceRules)
    {
        this.priceRules = priceRules;
    }

}
