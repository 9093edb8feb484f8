/*
 * Builds a price-select chart for one contract and, when the record supports live orders, a live
 * orders table that the chart displays. The table's account subscription follows this controller's
 * own subscribe and unsubscribe cycle, and setAccount swaps one account's subscription for
 * another's. Attaching or detaching an activity clears the table's rows. The chart itself is
 * created in createSubscriptionForKey, which can copy saved state from an existing chart for the
 * same contract.
 */
package zenralio.activity.orders;

import android.app.Activity;
import android.os.Bundle;

import account.Account;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails2.ContractDetailsSubscription2;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.base.SubscriptionAwareController;
import zenralio.shared.chart.ChartUtils;
import zenralio.shared.chart.ChartView;

import control.AppConfig;
import control.Record;

import liveorders.LiveOrdersTable;

import portfolio.PortfolioState;

import java.util.ArrayList;
import java.util.List;

import strings.StringUtils;

public class ChartPriceSelectSubscription extends SubscriptionAwareController {

    public static final List liveOrders = new ArrayList();
    public final LiveOrdersTable liveOrdersSubscription;
    public Account account;
    public boolean refreshing;

    /**
     * Subscription key that also carries a contract id. createSubscriptionForKey reads it, and -1
     * there means no existing chart is searched for.
     */
    public static final class ChartPriceSelectArgs extends BaseSubscription.SubscriptionKey {
        public final int contractId;

        public ChartPriceSelectArgs(BaseSubscription.SubscriptionKey base, int contractId) {
            super(base);
            this.contractId = contractId;
        }

        public static int getContractId(ChartPriceSelectArgs priceSelectArgs) {
            return priceSelectArgs.contractId;
        }
    }

    @SuppressWarnings("ExtractMethodRecommender")
    public ChartPriceSelectSubscription(Record rec, BaseSubscription.SubscriptionKey key) {
        super(key);
        ChartActivity chartSubscription = getChartSubscription();
        chartSubscription.setContract(rec.contractKey(), rec);

        if(ChartUtils.supportsLiveOrders(rec)) {
            // The table gets its own ArrayList copy of the shared static list.
            liveOrdersSubscription = new LiveOrdersTable(rec.contractKey(), new ArrayList(liveOrders)) {

                @Override
                public List getColumns() {
                    // The base columns are copied before EXTRA_COLUMNS is appended, so the
                    // superclass's list is not modified.
                    List tempList = new ArrayList(super.getColumns());

                    tempList.addAll(EXTRA_COLUMNS);

                    return tempList;
                }

                @Override
                public String getPrefix() {
                    return "ps";
                }

                @Override
                public String getModelName() {
                    return "ChartPriceSelectSubscription.ContractLiveOrdersTableModel";
                }
            };

            ((PortfolioState) liveOrdersSubscription.getState()).setEnabled(false);

            chartSubscription.setLiveOrdersTable(liveOrdersSubscription);
        }else {
            // The field is final, so both branches must assign it. Null marks a contract without
            // live orders, and every helper below checks for it.
            liveOrdersSubscription = null;
        }
    }

    private void stopLiveOrders(){
        if (liveOrdersSubscription != null) {
            liveOrdersSubscription.clear();
        }
    }

    /**
     * Subscribes only when a table exists and is not yet subscribed, so repeated calls do nothing
     * extra. With no account set, the app-wide account from AppConfig is filled in and kept.
     */
    private void bindAccount() {
        if (liveOrdersSubscription != null && !liveOrdersSubscription.isSubscribed()) {
            if(account == null) {
                account = AppConfig.instance().getAccount();
            }

            liveOrdersSubscription.subscribe(account);
        }
    }

    private void unbindAccount() {
        if (liveOrdersSubscription != null && liveOrdersSubscription.isSubscribed()) {
            liveOrdersSubscription.unsubscribe();
        }
    }

    public ChartActivity getChartSubscription() {
        return (ChartActivity) getSubscription();
    }

    @Override
    public void onSubscribe() {
        // The table is subscribed before the base subscribe. onUnsubscribe reverses the order and
        // drops the table after the base unsubscribe.
        bindAccount();

        super.onSubscribe();
    }

    @Override
    public void onUnsubscribe() {
        super.onUnsubscribe();

        unbindAccount();
    }

    @Override
    public SubscribableActivityState createSubscription() {
        return null;
    }

    @Override
    public SubscribableActivityState createSubscriptionForKey(BaseSubscription.SubscriptionKey reuseKey) {
        // The key must be a ChartPriceSelectArgs. Any other key type makes this cast throw
        // ClassCastException.
        int contractId = ChartPriceSelectArgs.getContractId((ChartPriceSelectArgs) reuseKey);
        Bundle args = null;
        if (contractId != -1) {
            // If a chart already exists for the same contract, its saved Bundle is restored into
            // the new chart. With no match, or an id of -1, the chart starts from its defaults.
            ChartActivity subscriptionForKey = ContractDetailsSubscription2.findSubscription(contractId);
            if (subscriptionForKey != null) {
                args = subscriptionForKey.saveState();
            }
        }

        ChartActivity chartActivity = new ChartActivity(this, true, ChartView.Mode.priceSelect);
        if (args != null) chartActivity.restoreState(args);

        return chartActivity;
    }

    /**
     * bindActivity routes here after casting, so every attach binds through the base class and
     * then clears the table.
     */
    public void onActivityAttached(BaseActivity activity) {
        super.bindActivity(activity);

        stopLiveOrders();
    }

    public boolean getRefreshing() {
        return this.refreshing;
    }

    public void setRefreshing(boolean value) {
        this.refreshing = value;
    }

    @Override
    public void bindActivity(Activity newActivity) {
        onActivityAttached((BaseActivity) newActivity);
    }

    @Override
    public void unbindActivity(Activity oldActivity) {
        super.unbindActivity(oldActivity);

        stopLiveOrders();
    }

    /**
     * An equal account returns early, so the table is not resubscribed. Otherwise the old
     * subscription is dropped before the new account is stored and bound.
     */
    public void setAccount(Account account) {
        // if account is same, then ignore the change
        if (StringUtils.areEqual(this.account, account)) {
            return;
        }

        unbindAccount();
        this.account = account;
        bindAccount();
    }
}
