/*
 * An order-type selector that blocks choices while a one-cancels-another group has staged orders
 * and this ticket is not the primary order. In that state the field may reject every type, or only
 * the two OCA-unsupported types. The same checks drive selectability, the field's error message
 * and the alert dialog shown by showWarningIfNeeded. Picking a non-algo type on a new order
 * switches the holder's drop-down mode back to basic.
 */
package zenralio.shared.activity.orders;

import android.view.View;


import zenralio.shared.ui.AlertDialogFragment;

import java.util.ArrayList;

import app.resources.AndroidResources;

import orders.Order;
import orders.OrderTypeToken;

import app.resources.ids.StringIds;

import strings.StringUtils;

public abstract class AbstractOrderTypeEntry extends BaseOrderEntryField
{
    /**
     * Shared data holder; it supplies the OCA state, the new-order flag and the drop-down mode.
     */
    public final OrderEntryDataHolder holder;

    public AbstractOrderTypeEntry(OrderEntryActivity controller, ArrayList values, View inputView,
        BaseOrderField.FieldDescriptor orderDetails, OrderEntryDataHolder holder)
    {
        super(controller, values, inputView, orderDetails);
        this.holder = holder;
    }

    private boolean isIbAlgoBlocking()
    {
        // Blocking needs an OCA controller with staged orders while this holder is not the OCA
        // primary. Without a controller it is never blocking.
        OneCancelsAnotherController one = holder.ocaController();
        return one != null && one.hasStagedOrders() && !holder.isOcaPrimary();
    }

    @Override
    public void onValueSet(Object value)
    {
        super.onValueSet(value);
        Order newOrder = getValue();
        // For a new order, choosing a type whose category is not an algo while the drop-down is in
        // algo mode drops it back to basic mode.
        if (newOrder != null && !newOrder.orderType().category().isIbAlgo()
            && holder.isNewOrder() && holder.getOrderTypeDropDownMode().ibAlgo()
        )
        {
            holder.setOrderTypeDropDownMode(BaseOrderEntryDataHolder.OrderTypeDropDownMode.BasicMode, false, false);
        }
    }

    @Override
    public String getErrorMessage()
    {
        // The general OCA message takes priority over the type-specific one, in the same order as
        // isOrderTypeAllowed.
        if (shouldShowAlgoWarning())
            return AndroidResources.getString(StringIds.oca_order_not_allowed);
        if (isAlgoWarningFor(getValue()))
            return String.format(
                AndroidResources.getString(StringIds.oca_order_type_not_allowed),
                getValue().orderType().displayName()
            );
        return super.getErrorMessage();
    }

    public final boolean shouldShowAlgoWarning()
    {
        // In basic mode this general warning is suppressed, so only the type-specific check can
        // still block.
        return isIbAlgoBlocking() && !isBasicMode();
    }

    public final boolean isAlgoWarningFor(Order order)
    {
        // Only the two OCA-unsupported type tokens trigger this warning, and only while blocking
        // applies.
        return isIbAlgoBlocking()
            && !Order.isEmpty(order)
            && (StringUtils.areEqual(order.orderType(),
            OrderTypeToken.OCA_UNSUPPORTED_TYPE)
            || StringUtils.areEqual(order.orderType(),
            OrderTypeToken.OCA_UNSUPPORTED_ALT_TYPE));
    }

    public boolean isOrderTypeAllowed(Order item)
    {
        if (shouldShowAlgoWarning())
            return false;
        if (isAlgoWarningFor(item))
            return false;

        // Once the OCA checks pass, basic mode always allows the basic and forced-TIF types,
        // whatever the parent's rule says. Other types fall through to the parent.
        if (isBasicMode() && item != null &&
            (StringUtils.areEqual(item.orderType(),
                    OrderTypeToken.BASIC_TYPE)
                || StringUtils.areEqual(item.orderType(),
                OrderTypeToken.FORCED_TIF_TYPE)))
            return true;
        return super.isSelectable(item);
    }

    @Override
    public boolean isSelectable(Object value)
    {
        return isOrderTypeAllowed((Order) value);
    }

    public final void showAlert(String messageText)
    {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // The dialog has a single button with the alert_button_text label and is shown through the
        // hosting activity's support fragment manager.
        fragment.setArguments(AlertDialogFragment.createFragmentBundle(0, null,
            messageText,
            AndroidResources.getString(StringIds.alert_button_text), null));
        fragment.show(getFragment().getActivity()
            .getSupportFragmentManager(), null);
    }

    public void showWarningIfNeeded()
    {
        if (shouldShowAlgoWarning())
            showAlert(AndroidResources
                .getString(StringIds.oca_order_not_allowed));
        else
        {
            // The type-specific check here uses the holder's current order rather than this
            // field's own value.
            Order order = holder.getOrder();
            if (order != null && isAlgoWarningFor(order))
                showAlert(String.format(
                    AndroidResources.getString(StringIds.oca_order_type_not_allowed),
                    order.orderType().displayName()));
        }
    }
}
