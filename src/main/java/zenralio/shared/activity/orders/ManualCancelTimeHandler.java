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
    private Account m_account;

    public ManualCancelTimeHandler(Listener listener) {
        m_listener = listener;
    }

    /**
     * Sends the cancel; does nothing when the screen does not allow a cancel or has no order. An
     * account that requires a manual cancel time is first asked for it (ManualCancelTimeDialog),
     * and the cancel goes out on its OK.
     */
    public void start(Account account) {
        final Long orderId = m_listener.orderId();
        if (orderId == null || !m_listener.cancelIsAllowed()) {
            Logger.log("ManualCancelTimeHandler.start: no cancel for order " + orderId, true);
            return;
        }
        final FragmentActivity activity = m_listener.activity();
        if (Account.requiresManualCancelTime(account) && activity != null) {
            m_account = account;
            final ManualCancelTimeDialog dialog = new ManualCancelTimeDialog();
            dialog.setInitialArguments();
            attach(dialog);
            dialog.show(activity.getSupportFragmentManager(), BaseOrderEditFragment.MANUAL_CANCEL_TIME_TAG);
            return;
        }
        send(account, null);
    }

    /**
     * Hooks a manual cancel time dialog (also one restored after recreation) to the screen: OK
     * sends the cancel with the picked time, Cancel runs the screen's negative callback.
     */
    public void attach(final ManualCancelTimeDialog dialog) {
        dialog.setOnAlertDialogFragmentListener(ManualCancelTimeDialog.createOnAlertDialogFragmentListener(
                () -> send(m_account != null ? m_account : AppConfig.instance().getAccount(), dialog.getValuesInMilliSeconds()),
                m_listener.negativeCalBack(), m_listener.dialogDismissListener()));
    }

    private void send(Account account, Long manualTime) {
        final Long orderId = m_listener.orderId();
        m_listener.cancelStarted();
        final OrderCancelCallback callback = m_listener.cancelOrderProcessor();
        final OrderRequest request = OrderRequest.cancel(account != null ? account.accountId() : null, String.valueOf(orderId));
        if (manualTime != null) {
            request.put(FieldTags.REQUEST_TIME, manualTime);
        }
        AppConfig.instance().submitOrder(request,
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
