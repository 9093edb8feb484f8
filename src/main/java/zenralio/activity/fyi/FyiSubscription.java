/*
 * Supplies the FYI list: it owns the table model, binds and unbinds list fragments as they attach
 * and detach, and sets the model's empty status. subscribeFeed clears the model, shows LOADING and
 * asks the FYI client for data. When the data loads, the model subscribes only if this
 * subscription is still active and no logout is pending. A service error sets the status to ERROR
 * on the UI thread.
 */
package zenralio.activity.fyi;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.AppContext;
import zenralio.shared.app.AutoLogoutMgr;
import zenralio.shared.fyi.BaseFyiListSubscription;
import zenralio.shared.fyi.FyiListTableModel;
import zenralio.shared.util.BaseUIUtil;
import zenralio.ui.table.TableListFragment;

import app.bridge.SubscriptionManager;

import callbacks.Disclosure;

import fyiclient.FyiApiClient;

import java.util.List;

public abstract class FyiSubscription extends BaseFyiListSubscription {

    public FyiSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
        SubscriptionManager.register(this);
    }

    /**
     * Final, so every fragment bound to it sees the same model for the life of this subscription.
     */
    public final FyiListTableModel tableModel = new FyiListTableModel();

    public static FyiListTableModel tableModelOf(FyiSubscription sub) {
        return sub.tableModel;
    }

    @Override
    public FyiListTableModel getTableModel() {
        return tableModel;
    }

    @Override
    public void onFragmentAttached(BaseActivityCallbacks fragment) {
        if (fragment instanceof TableListFragment) {
            ((TableListFragment) fragment).bindTable();
        }
        // Each attach resets the empty status to NO_NOTIFICATIONS, whether or not a fragment was
        // bound.
        tableModel.setEmptyStatus(FyiListTableModel.EmptyStatus.NO_NOTIFICATIONS);
    }

    @Override
    public void onFragmentDetached(BaseActivityCallbacks fragment) {
        if (fragment instanceof TableListFragment) {
            ((TableListFragment) fragment).unbindTable();
        }
    }

    @Override
    public boolean isSubscriptionAvailable() {
        return super.isSubscriptionAvailable() && AppContext.instance().isFyiAllowed();
    }

    @Override
    public void subscribeFeed() {
        // Registers again on each subscribe, as well as once in the constructor.
        SubscriptionManager.register(this);
        tableModel.setEmptyStatus(FyiListTableModel.EmptyStatus.LOADING);
        tableModel.clear();
        FyiApiClient m_fyi = AppContext.instance().fyiClient();
        // Without a client nothing is requested, and the model stays cleared and on LOADING.
        if (m_fyi != null) {
            m_fyi.requestFyis(new Disclosure() {

                @Override
                public void onError(String error) {
                    logger().err(error);
                }

                @Override
                public void onLoaded(int ok, List invoiceList) {
                    // If the reply arrives after unsubscribing or while a logout is pending, the
                    // model is not subscribed; the list argument is not used here.
                    if (isSubscribed() && ! AutoLogoutMgr.isLogoutPending()) {
                        tableModelOf(FyiSubscription.this).subscribe();
                        logger().log("FyiSubscription subscribed", true);
                    } else {
                        logger().log("FyiSubscription subscribe cancelled", true);
                    }
                }

                @Override
                public void onServiceError(int serviceError) {
                    logger().err("FyiSubscription service error " + serviceError);
                    // Only this callback sets a status, and it does so on the UI thread; onError
                    // only logs.
                    BaseUIUtil.runOnUiThread(() -> tableModel.setEmptyStatus(FyiListTableModel.EmptyStatus.ERROR));
                }
            });
        }
    }

    @Override
    public void unsubscribeFeed() {
        tableModel.unsubscribe();
        logger().log("FyiSubscription unsubscribed", true);
    }

}
