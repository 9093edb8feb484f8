/*
 * A cash-amount quantity field whose "no amount" state is held as the AppLocale unset sentinel
 * rather than a number. Parsing, formatting and reading the value all map unset text to that
 * sentinel before deferring to QuantityField, so callers see either a real Double or UNSET_VALUE.
 * Stepping down from zero or from one step above zero clears the amount instead of going negative.
 * Editing only goes through a dialog, and the field is enabled only while the holder allows cash
 * quantity and is not read-only.
 */
package zenralio.shared.activity.orders;

import android.view.View;

import control.AppLocale;

import app.resources.AndroidResources;

import orders.OrderFieldType;
import orders.OrderPreview;

import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import strings.StringUtils;

/**
 * Entry for an order amount.
 */
public abstract class AbstractAmountEntry extends QuantityField
{
    public final static String HELP_KEY = AndroidResources.getString(StringIds.cash_amount_help);

    public AbstractAmountEntry(OrderEntryActivity activity, ClickIgnoreWhilePendingListener.OrderDetails orderDetails,
        OrderEntryDataHolder holder)
    {
        super(holder, activity,  null, activity.findViewById(ViewIds.amount_panel), ViewIds.amount_label, ViewIds.amount_input,
            orderDetails, ViewIds.amount_button_one, ViewIds.amount_button_two, ViewIds.amount_button_three,
            ViewIds.amount_button_four);
    }

    @Override
    public OrderFieldType getFieldType()
    {
        return BaseOrderEntryDataHolder.AMOUNT_FIELD;
    }

    @Override
    public Object getOrderDetailsAmount(OrderPreview orderDetails)
    {
        return orderDetails.getCashQuantity();
    }

    @Override
    public String getDisplayText(Object value)
    {
        return formatAmount((Double) value);
    }

    @Override
    public boolean clearValue()
    {
        setValue(AppLocale.UNSET_VALUE);
        return true;
    }

    @Override
    public void applyStep(boolean goUp)
    {
        // Increments always go straight to QuantityField; only decrements need the checks below.
        // An unset amount is left as it is on a decrement.
        if (!goUp)
        {
            Double value = (Double) getRawValue();
            if (AppLocale.isUnset(value))
                return;

            // For example, with a value of 5 and a step size of 5 for that value, stepping down
            // clears the amount to unset rather than setting it to 0.
            if (value.doubleValue() == 0.0 || value.doubleValue() == getStepSize(value))
            {
                // Decrementing 0 amount (or the minimum positive amount to 0) clears the value.
                setValueSilently(AppLocale.UNSET_VALUE);
                return;
            }
        }
        super.applyStep(goUp);
    }

    @Override
    public void configureHint()
    {
        getHintLabel().setHelpKey(HELP_KEY);
    }

    @Override
    public int getLayoutId()
    {
        return ViewIds.amount_layout;
    }

    @Override
    public void updateState()
    {
        OrderEntryDataHolder holder = getDataHolder();
        // Both conditions must hold, so a read-only ticket keeps the field disabled even when cash
        // quantity is allowed.
        setEnabledState(holder.isCashQuantityEnabled() && !holder.isReadOnly());
    }

    @Override
    public boolean canEdit()
    {
        return false;
    }

    @Override
    public void onTextEntered(String text)
    {
        // While the raw value is already unset, blank or unset-marker text in dialog mode only
        // clears the input box and refreshes the display. Nothing is parsed or stored in that
        // case.
        if (isDialogOnly() && (StringUtils.isEmpty(text) || AppLocale.isUnsetText(text))
            && AppLocale.isUnset((Double) getRawValue()))
        {
            getInputView().setText("");
            updateDisplay(true);
        } else
        {
            super.onTextEntered(text);
        }
    }

    @Override
    public Double parseValue(String inputText)
    {
        // Text is normalized first so the unset marker is recognized in the same way here as in
        // getValue.
        String trimmed = ClickIgnoreWhilePendingListener.normalizeAmountText(inputText);

        if (AppLocale.isUnsetText(trimmed))
            return AppLocale.UNSET_VALUE;

        return super.parseValue(trimmed);
    }

    @Override
    public String formatAmount(Double value)
    {
        // The unset sentinel must not reach the numeric formatter; it is shown as the unset text
        // instead.
        if (AppLocale.isUnset(value))
            return AppLocale.UNSET_TEXT;

        return super.formatAmount(value);
    }

    @Override
    public Double getValue()
    {
        View inputView = getInputView();

        String inputText = getInputText();
        inputText = ClickIgnoreWhilePendingListener.normalizeAmountText(inputText);

        // Unset text wins over any stored raw value, and in that case the raw value is not
        // changed.
        if (AppLocale.isUnsetText(inputText))
        {
            return AppLocale.UNSET_VALUE;
        }

        // Typed text is written back to the raw value only while the input has focus. Otherwise
        // the last stored raw value is returned unchanged.
        if (inputView.hasFocus())
        {
            Double spinnerValue = (Double) getRawValue();
            if (StringUtils.isEmpty(inputText))
            {
                // An empty input clears the amount to the unset sentinel.
                setRawValue(AppLocale.UNSET_VALUE);
            }
            else
            {
                setRawValue(parseValue(inputText));
            }
        }
        return (Double) getRawValue();
    }

    @Override
    public boolean isDialogOnly()
    {
        return true;
    }

    @Override
    public boolean isRequired()
    {
        return true;
    }
}
