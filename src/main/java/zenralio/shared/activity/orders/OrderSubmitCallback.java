/*
 * Receives order-submit results and passes them on to the OrderSubscriptionLogic target. Failures
 * and timeouts set or show a message and then close the target. A success finds the warning entry
 * that belongs to this ticket and reports it as an order update if warnings are present, or as a
 * confirmation otherwise. It then stores the account id when EU cost reports are on and records
 * the submission in telemetry.
 */
package zenralio.shared.activity.orders;

import java.util.Collection;
import java.util.Map;

import account.Account;

import zenralio.shared.persistent.AppSettings;
import zenralio.shared.persistent.UserPersistentStorage;

import control.OrderEntryTelemetryManager;

import app.resources.AndroidResources;

import orders.OrderMessage;
import orders.OrderPreview;
import zenralio.shared.activity.orders.OrderServiceSpec;
import orders.OrderSubmitListener;
import orders.OrderWarning;

import app.resources.ids.StringIds;

import strings.StringUtils;

import utils.DefaultHolder;
import utils.Logger;
import utils.MessageBuilder;
import utils.NetworkStatus;

public class OrderSubmitCallback implements OrderSubmitListener, OrderSubmitContext
{
    public final OrderSubscriptionLogic target;

    public OrderSubmitCallback(OrderSubscriptionLogic target)
    {
        this.target = target;
    }

    public static boolean matchesOrder(boolean multi, String orderId, OrderPreview newOrder,
        OrderWarning.WarningItem item)
    {
        // Evaluated as (multi and local ids equal) or server order ids equal, so single orders
        // match only by order id.
        return multi && StringUtils.stringsEqual(item.localOrderId(), orderId)
            || StringUtils.areEqual(item.orderId(), newOrder.orderId());
    }

    @Override
    public void onSubmitFail(String message, OrderServiceSpec serviceSpec)
    {
        // The pending message is cleared before the failure message is requested, and a blank
        // message falls back to the generic submit-failed text.
        target.setPendingMessage(null);
        Logger.logError("Order submit fail:" + message);
        message = StringUtils.isNotEmpty(message) ? message :
            AndroidResources.getString(StringIds.order_submit_failed);

        target.requestCqeMessage(message, serviceSpec);
        target.notifyClosed();
    }

    @Override
    public void onSubmitTimeout()
    {
        Logger.logError("Order submit fail on timeout");

        NetworkStatus statusProvider = DefaultHolder.networkStatus;
        // While the connection is up and not reconnecting, the timeout is shown as state on the
        // ticket. Otherwise the message is shown and the ticket exits.
        if (statusProvider.isConnected() && !statusProvider.isReconnecting())
            target.setMessageState(AndroidResources
                .getString(StringIds.order_submit_timed_out));
        else
            target.showMessageAndExit(AndroidResources.getString(StringIds.order_submit_timed_out));
        target.notifyClosed();
    }

    @Override
    public void onSubmitSuccess(OrderWarning warning)
    {
        Map<String, String> warnings = warning.getWarnings();
        String permId = warning.getPermId();

        String orderId = target.localOrderId();
        OrderPreview orderRequest = target.getOrderPreview();
        Collection<OrderWarning.WarningItem> items = warning.getItems();

        Long orderId2;
        Long childOrder;
        String displayId;
        // With a local order id and a preview, the ids come from the first matching warning item.
        // Otherwise they come from the warning's top-level fields.
        if (orderId != null && orderRequest != null)
        {
            boolean multi = !(orderRequest instanceof OrderPreview.SingleOrder);
            OrderWarning.WarningItem item = items.stream()
                .filter(entry -> matchesOrder(multi, orderId, orderRequest, entry))
                .findFirst().orElse(null);

            // If no item matches, the method returns without closing the target, persisting the
            // account or recording telemetry.
            if (item == null)
            {
                return;
            }
            orderId2 = item.orderId();
            childOrder = item.childOrderId();
            displayId = item.displayId();
        } else
        {
            orderId2 = warning.getOrderId();
            childOrder = warning.getChildOrderId();
            displayId = warning.getDisplayId();
        }
        // A non-null warnings map sends the result down the update path with a display id. Without
        // warnings the order is reported as confirmed.
        if (warnings != null)
        {
            if (Logger.isDebug())
                Logger.debug(MessageBuilder.build(" warnings: ", warnings));

            target.onOrderUpdate(warnings, orderId2, childOrder, permId, displayId);
        } else
        {
            target.onOrderConfirmed(orderId2, childOrder, permId);
        }
        target.notifyClosed();
        // The account id is saved only after a matched success, so unmatched responses leave
        // settings untouched.
        persistAccountId();

        // The perm id is set before onOrderSubmitted so that the telemetry event carries it.
        OrderEntryTelemetryManager e = OrderEntryTelemetryManager.INSTANCE;
        e.setPermId(permId);
        e.onOrderSubmitted();
    }

    @Override
    public void onOrderUpdate(OrderMessage message)
    {
        target.showOrderMessage(message);
        persistAccountId();
    }

    public void reportSubmitFail(String message)
    {
        // Reports the failure with no service spec.
        onSubmitFail(message, null);
    }

    public final void persistAccountId()
    {
        // The account id is written only when EU cost reports are enabled and both the settings
        // and the target's account exist.
        if (target.isEuCostReportEnabled())
        {
            AppSettings settings = UserPersistentStorage.getAppSettings();
            if (settings != null)
            {
                Account account = target.getAccount();
                if (account != null)
                    settings.setAccountId(account.getAccountId());
            }
        }
    }

    public void showOrderResult(Map<String, String> warnings, Long childBoxId, Long conditionRowId, String permId,
        String displayOrderId)
    {
        // Sends an order result to the target's update handler without closing it or recording
        // telemetry.
        target.onOrderUpdate(warnings, childBoxId, conditionRowId, permId, displayOrderId);
    }
}
