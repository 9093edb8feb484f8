/*
 * The time-in-force field of the order ticket, with items of type OrderForm, each pairing a TIF
 * with its allowed options and order types. A TIF is valid only if the parent accepts it and it
 * lists the current order type, though existing orders keep any non-empty TIF. New orders may have
 * a TIF forced by the current rule or switched by the overnight lookup in resolveTifValue. Changes
 * into or out of an overnight TIF go to the data holder's onOvernightTifChanged instead of the
 * normal item-set handling.
 */
package zenralio.shared.activity.orders;

import android.view.View;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.resources.AndroidResources;

import orders.CostReportInfo;
import orders.OrderConstants;
import orders.OrderFieldType;
import orders.OrderForm;
import orders.OrderPreview;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import app.resources.ids.StringIds;

import strings.StringUtils;

import utils.Logger;

/**
 * Manager for a standard Time-In-Force entry in the order ticket.
 * <p>
 * Handles selecting valid TIF combinations, enforcing "Forced" TIF rules, and managing
 * the transition of TIF options in Overnight trading sessions or when order types change.
 * </p>
 */
public class RegularTifEntry extends BaseEntryField
{
    /**
     * Sorts TIF forms with compareTifs.
     */
    public static final Comparator<OrderForm> ORDER_COMPARATOR = (a, b) -> compareTifs(a, b);

    public static boolean containsToken(List tokens, OrderTypeToken token)
    {
        // An empty token list or an empty token counts as a match. For example, a TIF with no
        // order types listed accepts every type.
        return Logger.isEmpty(tokens) || OrderTypeToken.isEmpty(token) || tokens.contains(token);
    }

    // todo simplify
    public static OrderForm getForceSelectedTif(OrderRulesResponse rulesResponse,
        List tifs, boolean newOrder, OrderTypeToken orderType)
    {
        // Only a new order whose type is the forced-TIF token gets a forced TIF. Any other case
        // returns null, and so does a blank forced TIF in the current rule.
        if (newOrder && OrderTypeToken.FORCED_TIF_TYPE == orderType)
        {
            CostReportInfo costReportInfo = rulesResponse != null ? rulesResponse.getCurrentRule() : null;

            String forcedTif = costReportInfo != null ? costReportInfo.getForcedTif() : null;

            if (StringUtils.isNotEmpty(forcedTif))
            {
                Logger.log("MainOrderTif.getForceSelectedTif:" + forcedTif);
                OrderForm tif = (OrderForm) OrderUtils.findOrderValueHolder(tifs, forcedTif).value();
                // If the offered list has no form for the forced key, the rules' own TIF list is
                // searched next.
                if (OrderForm.isEmpty(tif))
                {
                    List rulesTifs = rulesResponse != null ? rulesResponse.getTifs() : null;
                    tif = (OrderForm) OrderUtils.findOrderValueHolder(rulesTifs, forcedTif).value();
                }
                return tif;
            }
        }
        return null;
    }

    public static int compareTifs(OrderForm tif1, OrderForm tif2)
    {
        // A null first argument sorts before anything, and a null second argument sorts after.
        if (tif1 == null)
            return -1;
        if (tif2 == null)
            return 1;
        // Keys are compared first, then option counts, then order-type counts.
        int maxResult = Integer.compare(tif1.options().size(), tif2.options().size());
        int maxExResult = Integer.compare(tif1.orderTypes().size(), tif2.orderTypes().size());
        // For example, two forms with the same key and with 2 and 3 options return -1; if those
        // counts are equal as well, the order-type counts decide.
        int tifResult = tif1.tif().key().compareTo(tif2.tif().key());
        if (tifResult != 0)
            return tifResult;
        if (maxResult != 0)
            return maxResult;
        return maxExResult;
    }

    public RegularTifEntry(OrderEntryDataHolder dataHolder, OrderEntryActivity controller,
        ArrayList values, View inputView, BaseOrderField.FieldDescriptor orderDetails)
    {
        super(dataHolder, controller, values, inputView, orderDetails, "OE regular TIF");
    }

    @Override
    public boolean isValueInvalid()
    {
        return super.isValueInvalid() || hasCustomTif();
    }

    @Override
    public String getErrorMessage()
    {
        String error = super.getErrorMessage();
        if (StringUtils.isNotEmpty(error))
            return error;
        OrderForm selectedTif = (OrderForm) getValue();
        OrderConstants ocr = selectedTif != null ? selectedTif.tif() : null;
        List types = selectedTif != null ? selectedTif.orderTypes() : null;
        OrderTypeToken orderType = getHolder().getOrderType();
        // No message is produced when nothing is selected, or when the selected TIF's order types
        // are empty or include the current order type.
        if (ocr == null || containsToken(types, orderType))
            return null;

        return AndroidResources.format(StringIds.tif_not_supported_for_order_type, ocr.displayName(), ocr.key(),
            orderType.displayName(), orderType.key());
    }

    @Override
    public boolean isEnabled()
    {
        return getHolder().isTifEnabled();
    }

    @Override
    public OrderFieldType getFieldType()
    {
        return BaseOrderEntryDataHolder.TIF_FIELD;
    }

    @Override
    public boolean isOrderAllowed()
    {
        return getHolder().isTifValidForOrder(getHolder().getOrderParameters(), (OrderForm) getValue());
    }

    @Override
    public Object getTifValue(OrderPreview orderDetails)
    {
        return orderDetails.getTimeInForce();
    }

    @Override
    public Object resolveTifValue(OrderPreview orderDetails)
    {
        Object result = super.resolveTifValue(orderDetails);
        OrderEntryDataHolder dataHolder = getHolder();
        OrderRulesResponse rulesResponse = getRulesResponse();

        // The overnight switch applies only to new orders whose rules do not fix the TIF. For
        // example, if the preview's key differs from the key of the form findTif returns for it,
        // that form's key is used instead.
        if (dataHolder != null && dataHolder.isNewOrder() && rulesResponse != null)
        {
            if (!rulesResponse.isTifFixed())
            {
                String tif = StringUtils.asString(result);
                OrderForm tifByParameters = OrderUtils.findTif(getRecord(), tif, getItems());
                if (tifByParameters != null && !Logger.textEquals(tif, tifByParameters.tif().key()))
                {
                    result = tifByParameters.tif().key();
                    logger.log("Overnight detected, changed Time-In-Force=" + tifByParameters, true);
                }
            }
        }
        return result;
    }

    @Override
    public boolean isTifAllowed()
    {
        return getHolder().isTifSelectableForOrder(getHolder().getOrderParameters(), (OrderForm) getValue());
    }

    @Override
    public Object getRawTifValue(OrderPreview orderDetails)
    {
        return orderDetails.getTifKey();
    }

    @Override
    public boolean isOptionLocked()
    {
        // Options are locked whenever the field is disabled or the holder's entry mode is anything
        // other than 1.
        return isDisabled() || getHolder().getEntryMode() != 1;
    }

    @Override
    public boolean isLocked()
    {
        return isDisabled();
    }

    @Override
    public boolean isSelectable(Object value)
    {
        return isItemValid((OrderForm) value);
    }

    @Override
    public void updateState()
    {
        super.updateState();

        // This runs after super.updateState(), so the field is disabled for OCA orders and for
        // read-only tickets that need a TIF.
        final boolean required = getHolder().isOneCancelsAnother() || (getHolder().isReadOnly() && isRequiredTif());
        setEnabledState(!required);
    }

    @Override
    public boolean canChange()
    {
        return isTifAllowed();
    }

    @Override
    public void onItemChanged(Object oldItem, Object newItem)
    {
        // onItemChanged acts only on a real change, while onItemSet always applies.
        applyIfChanged((OrderForm) oldItem, (OrderForm) newItem);
    }

    @Override
    public void onItemSet(Object oldItem, Object newItem)
    {
        applyChange((OrderForm) oldItem, (OrderForm) newItem);
    }

    @Override
    public boolean isItemValid(OrderForm item)
    {
        // The parent check must pass first.
        if (!super.isItemValid(item))
            return false;
        List types = item != null ? item.orderTypes() : null;

        // Even when the order type is not listed, a non-empty TIF stays valid on an existing
        // order, so that its current TIF remains selectable.
        return (super.isItemValid(item) && containsToken(types, getHolder().getOrderType()))
            || (!OrderForm.isEmpty(item) && !getHolder().isNewOrder());
    }

    @Override
    public Comparator<OrderForm> getComparator()
    {
        return ORDER_COMPARATOR;
    }

    @Override
    public boolean supportsCustomValue()
    {
        return false;
    }

    /**
     * Checks if a specific TIF should be automatically selected based on the selected
     * order type and applies it.
     */
    public void applyForcedTif()
    {
        // Existing orders keep their TIF; only new orders are forced.
        if (!getHolder().isNewOrder())
            return;
        OrderForm tifO = getForceSelectedTif(
            getRulesResponse(),
            getItems(),
            getHolder().isNewOrder(),
            getHolder().getOrderType()
        );

        if (tifO != null)
        {
            OrderForm oldValue = (OrderForm) getValue();
            setValue(tifO);
            refreshView();
            // The edited flag is saved before the change is applied and restored afterwards, so a
            // forced TIF is never counted as a user edit.
            boolean edited = wasEdited();
            applyChange(oldValue, (OrderForm) getValue());
            restoreEdited(edited);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void injectCurrentValue(List values)
    {
        OrderForm currentTif = (OrderForm) getValue();
        OrderEntryDataHolder dataHolder = getHolder();
        OrderRulesResponse rulesResponse = dataHolder != null ? dataHolder.getOrderRules() : null;
        List forcedTifs = rulesResponse != null ? rulesResponse.getTifs() : new ArrayList<>();

        // The current TIF is added to the offered values when the rules list TIFs that do not
        // include it, so that it is still shown. This happens only for a non-empty value the user
        // has not edited, and only when both lists are non-empty.
        if (isInjectable() && !Logger.isEmpty(values) && !Logger.isEmpty(forcedTifs)
            && !forcedTifs.contains(currentTif) && !OrderForm.isEmpty(currentTif)
            && !wasEdited())
        {
            values.add(currentTif);
            logger.warning(String.format("Current %s is out of range, injected", currentTif.tif()));
        }

        super.injectCurrentValue(values);
    }

    /**
     * Applies the change only if the TIF actually changed.
     */
    public void applyIfChanged(OrderForm oldItem, OrderForm newItem)
    {
        if (!StringUtils.areEqual(oldItem, newItem))
        {
            applyChange(oldItem, newItem);
        }
    }

    /**
     * Standard TIF selection handler; changes involving an overnight TIF go to the data holder.
     */
    public void applyChange(OrderForm oldItem, OrderForm newItem)
    {
        OrderEntryDataHolder dataHolder = getHolder();
        if (dataHolder != null)
        {
            boolean oldValueIsOvernight = oldItem != null && OrderConstants.isOvernight(oldItem.tif());
            boolean currentValueIsOvernight = newItem != null && OrderConstants.isOvernight(newItem.tif());
            // Any move into or out of an overnight TIF goes to the holder with the new overnight
            // state and the old form.
            if (oldValueIsOvernight || currentValueIsOvernight)
            {
                dataHolder.onOvernightTifChanged(currentValueIsOvernight, oldItem);
            } else
            {
                // This calls the parent's onItemSet directly, because this class's own override
                // would loop back into applyChange.
                super.onItemSet(oldItem, newItem);
            }
        } else
        {
            super.onItemSet(oldItem, newItem);
        }
    }

}
