/*
 * Ties a contract-details chart section to a chart activity state and a market-data binder. The
 * constructor registers this controller with the section's subscription manager, or logs an error
 * when there is none. It then builds a RecordFragmentBinder from the record and the descriptor's
 * market-data flags, and initialises the chart state with the record's contract key. Subscribe and
 * unsubscribe run the base step first and then forward to the binder. Bind hands the orders
 * section's live orders table to the chart and attaches the binder to the fragment; unbind
 * detaches it.
 */
package zenralio.activity.contractdetails4.section.chart;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails.ContractDetailsSubscriptionManager;
import zenralio.activity.contractdetails4.ContractDetailsSubscriber;
import zenralio.activity.contractdetails4.RecordFragmentBinder;
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscribableActivityState;
import zenralio.shared.activity.base.SubscriptionAwareController;
import zenralio.shared.chart.ChartView;

import control.Record;

import liveorders.LiveOrdersTable;

import ordersection.OrdersSectionSubscription;

public class ChartSectionSubscription extends SubscriptionAwareController {
    public final RecordFragmentBinder marketData;

    public ChartSectionSubscription(BaseSubscription.SubscriptionKey subscriptionKey, ContractDetails4SectionFragLogic fragmentLogic, ContractDetails4SectionDescriptor sectionDescriptor,
                                    ContractDetailsData data) {
        super(subscriptionKey);

        ContractDetailsSubscriptionManager subscriptionManager = fragmentLogic.subscriptionManager();
        if (subscriptionManager != null) {
            // Registered under the section key from the fragment logic, which lets other sections
            // find this controller through locateSubscription.
            subscriptionManager.registerSubscription(this, fragmentLogic.sectionKey());
        } else {
            logger().err(".constructor can't register subscription. CD subscription manager was not found");
        }

        final Record record = data.record();

        this.marketData = new RecordFragmentBinder(record, sectionDescriptor.sectionMktDataFlags(data));

        // getChartSubscription casts whatever getSubscription returns, so the state must be the
        // ChartActivity built in createSubscriptionForKey.
        getChartSubscription().init(record.contractKey(), record);
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        marketData.subscribe();
    }

    @Override
    public void onUnsubscribe() {
        super.onUnsubscribe();
        marketData.unsubscribe();
    }

    @Override
    public SubscribableActivityState createSubscription() {
        // No keyless state is built; only the keyed variant below returns one.
        return null;
    }

    @Override
    public SubscribableActivityState createSubscriptionForKey(BaseSubscription.SubscriptionKey subscriptionKey) {
        return new ChartActivity(this, false, ChartView.Mode.contractDetails4, true);
    }

    @Override
    public String loggerName() {
        return "ContractDetails4ChartSectionSubscription";
    }

    public ChartActivity getChartSubscription() {
        return (ChartActivity) getSubscription();
    }

    @Override
    public void onUnbind(BaseActivityCallbacks baseActivityCallbacks) {
        super.onUnbind(baseActivityCallbacks);
        if (baseActivityCallbacks instanceof ContractDetailsSubscriber) {
            marketData.detachFragment();
        }
    }

    @Override
    public void onBind(BaseActivityCallbacks baseActivityCallbacks) {
        ContractDetailsSubscriber contractDetailsSubscriber = (ContractDetailsSubscriber) baseActivityCallbacks;
        ContractDetailsSubscriptionManager subscriptionManager = contractDetailsSubscriber.subscriptionManager();
        if (subscriptionManager != null) {
            // The chart gets live orders only when the ORDERS section holds an
            // OrdersSectionSubscription; otherwise the chart keeps whatever it had.
            BaseSubscription orders = subscriptionManager.locateSubscription(ContractDetails4SectionDescriptor.ORDERS);
            if (orders instanceof OrdersSectionSubscription) {
                LiveOrdersTable ordersTable = ((OrdersSectionSubscription) orders).ordersTable();
                ChartActivity chartSubscription = getChartSubscription();
                if (chartSubscription != null) {
                    chartSubscription.setLiveOrders(ordersTable);
                }
            }
        }
        // Live orders are handed over before the base bind runs, and the binder attaches after it.
        super.onBind(baseActivityCallbacks);
        if (baseActivityCallbacks instanceof ContractDetailsSubscriber) {
            marketData.attachFragment(contractDetailsSubscriber);
        }
    }
}
