/*
 * Base order-entry subscription that leaves most lifecycle hooks empty and adds two pieces of
 * shared behavior. The first is a price check that treats zero as invalid. The second is a close
 * path that releases the transmit lock. On close, notifyClosed posts releaseTransmitLock to the UI
 * thread, which clears the lock on the attached activity. Confirmations are forwarded to the
 * public orderHelper.
 */
package app.alrafen.orderentry;

import zenralio.activity.alrafen.BaseAlraFenActivity;
import zenralio.app.R;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.orders.OrderSubscriptionLogic;

import app.resources.AndroidResources;

public abstract class BaseOrderEntry extends OrderSubscriptionLogic {

    public BaseOrderEntry(BaseSubscription.Key key) {
        super(key);
    }

    public ActivityBaseHolder.OrderHelper orderHelper = new ActivityBaseHolder.OrderHelper();

    @Override
    public void onStopSubscriptions() {}

    public boolean isPriceValid(double price) {
        // Only an exact 0.0 is rejected, and negative prices pass. On rejection the INVALID_PRICE
        // message is set before notifyClosed, so the message is already in place when the transmit
        // lock is released.
        if (price == 0.0) {
            setMessageState(AndroidResources.getString(R.string.INVALID_PRICE));
            notifyClosed();
            return false;
        }
        return true;
    }

    @Override
    public void clearFailedOrderState() {}

    @Override
    public control.Record getRecordForOrder() {
        return getRecord();
    }

    @Override
    public void onOrderSubmit(Long startTimeNano, Long startNanoTime, boolean refreshTraderWhenConfirmed) {}

    @Override
    public void onStartSubscriptions() {}

    @Override
    public void onOrderConfirmed(Long startTimeNano, Long startNanoTime, String orderID) {
        orderHelper.onOrderConfirmed();
    }

    /**
     * Assumes the attached activity is a BaseAlraFenActivity. When no activity is attached,
     * nothing is released.
     */
    public final void releaseTransmitLock() {
        BaseAlraFenActivity act = (BaseAlraFenActivity)activity();
        if (act != null) {
            act.clearTransmitLock();
        }
    }

    @Override
    public void notifyClosed() {
        final BaseOrderEntry self = this;
        // The lock is cleared through the activity's views, so the release is posted to the UI
        // thread rather than run on the calling thread.
        runInUiThread(() -> self.releaseTransmitLock());
    }
}
