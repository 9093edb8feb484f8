package zenralio.shared.activity.orders;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import account.Account;

import control.AppConfig;

import app.brarovia.FieldTags;

import messages.ApiError;

import orders.BaseLogic;
import orders.OrderCancelCallback;
import orders.OrderRequest;

import utils.Logger;

/**
 * Cancels the order of an order ticket: when the screen allows it, tells the screen the cancel
 * started and sends the cancel of its order for the account to the server; the server's answer
 * goes to the screen's cancel processor.
 */
public class ManualCancelTimeHandler {

    /** The screen whose order is cancelled. */
    public interface Listener {
        FragmentActivity activity();

        Long orderId();

        boolean cancelIsAllowed();

        void cancelStarted();

        OrderCancelCallback cancelOrderProcessor();

        Runnable negativeCalBack();

        DialogInterface.OnDismissListener dialogDismissListener();
    }

    private final Listener m_listener;

    public ManualCancelTimeHandler(Listener listener) {
        m_listener = listener;
    }

    /** Sends the cancel; does nothing when the screen does not allow a cancel or has no order. */
    public void start(Account account) {
        final Long orderId = m_listener.orderId();
        if (orderId == null || !m_listener.cancelIsAllowed()) {
            Logger.log("ManualCancelTimeHandler.start: no cancel for order " + orderId, true);
            return;
        }
        m_listener.cancelStarted();
        final OrderCancelCallback callback = m_listener.cancelOrderProcessor();
        AppConfig.instance().submitOrder(OrderRequest.cancel(account != null ? account.accountId() : null, String.valueOf(orderId)),
                new AppConfig.MessageHandler() {
                    @Override
                    public void onMessage(ApiError reply) {
                        if (callback != null) {
                            callback.onCancelSucceeded(new BaseLogic(reply.getValue(FieldTags.ORDER_ID.getId()),
                                    reply.getValue(FieldTags.ERROR_TEXT.getId()), null));
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        if (callback != null) {
                            callback.onCancelFailed(reason);
                        }
                    }
                });
    }
}
