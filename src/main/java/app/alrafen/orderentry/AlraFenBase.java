/*
 * Abstract activity holder that hands most of its platform-registry queries (holder, callback,
 * controller, subscription id, dialog host) to one ClickIgnoreWhilePendingListener built in the
 * constructor. Subscribing activates that listener's controller and registers the holder with
 * SubscriptionManager, and unsubscribing deactivates the controller. Both attach paths, the
 * activity one and the host one, compare the current wide state with the last one seen and call
 * refreshLayout only when it is new or different. Timer ticks, reloads and book resets go to the
 * delegate or its controller.
 */
package app.alrafen.orderentry;

import android.app.Activity;
import android.content.Context;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.alrafen.AlraFenController;
import zenralio.shared.activity.alrafen.ClickIgnoreWhilePendingListener;
import zenralio.shared.activity.alrafen.PlatformRegistry;
import zenralio.shared.util.AppContextUtil;

import app.bridge.SubscriptionManager;

import orders.OrderRulesResponse;

/**
 * Abstract base for the AlraFen / order-entry activity holder.
 */
public abstract class AlraFenBase extends ActivityBaseHolder implements PlatformRegistry {

    /**
     * The single delegate behind every registry getter here; it is final, so it is created only
     * once, during construction.
     */
    public final ClickIgnoreWhilePendingListener alraFen;
    /**
     * Null means no wide state has been measured yet, so the first successful attach always
     * triggers refreshLayout.
     */
    public Boolean wideLayout = null;

    // ── Construction -----------------------------------------------------------------------------
    public AlraFenBase(BaseSubscription.SubscriptionKey key, String logTag) {
        super(key);
        // This holder fills both of the first two constructor arguments, and the log tag is passed
        // through unchanged.
        alraFen = new ClickIgnoreWhilePendingListener(this, this, logTag);
    }

    @Override
    public Holder getHolder() {
        return alraFen.getHolder();
    }

    @Override
    public ClickIgnoreWhilePendingListener.PendingCallback getCallback() {
        return alraFen.getCallback();
    }

    @Override
    public Runnable getRefreshTask() {
        return refreshTask;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the activity is not a BaseActivity.
        attachActivity((BaseActivity) activity);
    }

    @Override
    public void onHostAttached(BaseActivityCallbacks cb) {
        super.onHostAttached(cb);
        Context ctx = cb.getFragment().getContext();
        // If the fragment has no context, wide-layout tracking is skipped and wideLayout keeps its
        // previous value.
        if (ctx != null) {
            boolean isWide = AppContextUtil.isWide(ctx);
            // refresh the layout when the wide-layout state is new or has changed
            if ((wideLayout == null) || (isWide != wideLayout)) {
                refreshLayout();
                // The new value is stored after refreshLayout runs. For example, null then true
                // refreshes and stores true, a second true does nothing, and a later false
                // refreshes again.
                wideLayout = isWide;
            }
        }
    }

    @Override
    public void onSubscribe() {
        getLogger().log(".onSubscribe", true);
        alraFen.getController().activate();
        // Registration happens after the controller is activated.
        SubscriptionManager.register(this);
    }

    @Override
    public void onUnsubscribe() {
        getLogger().log(".onUnsubscribe", true);
        alraFen.getController().deactivate();
    }

    @Override
    public long getSubscriptionId() {
        return alraFen.getSubscriptionId();
    }

    @Override
    public MessageDialogHost getDialogHost() {
        return alraFen.getDialogHost();
    }

    public void reloadData() {
        alraFen.getController()
              .refresh();
    }

    /**
     * Attach this holder to a {@link BaseActivity} and update wide-layout tracking.
     */
    public void attachActivity(BaseActivity arg) {
        // The superclass is notified even for a null activity, but the wide check below needs a
        // non-null one.
        super.onAttach(arg);
        if (arg != null) {
            boolean isWide = AppContextUtil.isWide(arg);
            if ((wideLayout == null) || (isWide != wideLayout)) {
                refreshLayout();
                wideLayout = isWide;
            }
        }
    }

    public void resetBook() {
        alraFen.getController()
              .reset();
    }

    @Override
    public AlraFenController getController() {
        return alraFen.getController();
    }

    @Override
    public ActivityBaseHolder asActivityBase() {
        return this;
    }

    public OrderRulesResponse getOrderRules() {
        return alraFen.getController()
              .getRulesSource()
              .getRules();
    }

    @Override
    public void onTimerTick(long now) {
        alraFen.handleTimerTick(now);
    }

}
