/*
 * Keeps a live orders table for one contract on the contract details screen. The constructor
 * builds the table from the activity's record with the column ids in SUPPORTED_STATES, puts a
 * specific order status filter on its row and registers the holder with SubscriptionManager.
 * onSubscribe and onUnsubscribe start and stop the table's feed and attach or detach
 * orderListener, which redraws the table when recurring investments change. bindFragment and
 * unbindFragment connect the table to a contract details orders fragment, and onDetach destroys
 * it.
 */
package zenralio.impact.contractdetails3.sections;

import androidx.fragment.app.Fragment;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails.OrderTextFormatter;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.orders.ContractOrdersFragment;
import zenralio.shared.recurringinvestment.RecurringInvestmentListener;
import zenralio.shared.recurringinvestment.RecurringInvestmentManager;

import control.Record;

import g.ITableRow;

import liveorders.LiveOrdersTable;

import app.resources.AndroidResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bridge.SubscriptionManager;

import orders.OrdersStatusFilter;

import app.contracts2.ConidEx;

import marketdata.ColumnIds;

public class ContractDetailsOrderSubscription extends ActivityBaseHolder {

    /**
     * Created once in the constructor and shared by the bound fragment, orderListener and
     * getTable; destroyed in onDetach and never rebuilt, since the field is final.
     */
    public final LiveOrdersTable table;

    /**
     * Column ids the table is built with. Arrays.asList gives a fixed-size list, and the
     * constructor hands createTable an ArrayList copy, so the table never receives this shared
     * list.
     */
    public static final List SUPPORTED_STATES = Arrays.asList( new Integer[] {
            ColumnIds.ORDER_SIDE, ColumnIds.ORDER_SIZE, ColumnIds.ORDER_TYPE,
            ColumnIds.ORDER_PRICE, ColumnIds.ORDER_STATUS, ColumnIds.FILLED_SIZE,
            ColumnIds.ORDER_TIME, ColumnIds.ORDER_DESCRIPTION
    });

    public ContractDetailsOrderSubscription(BaseSubscription.SubscriptionKey key,
                                            Record activityRecord,
                                            ContractDetailsData contractDetailsData) {
        super(key);
        // The table and its row filter are fully set up before register, so SubscriptionManager
        // only ever sees a complete holder.
        table = createTable(activityRecord, new ArrayList<>(SUPPORTED_STATES), contractDetailsData);
        ((ITableRow)table.tableRow()).setFilter(OrdersStatusFilter.buildSpecificFilter());
        SubscriptionManager.register(this);
    }

    @Override
    public void unbindFragment(BaseActivityCallbacks callbacks) {
        // Only a contract details orders fragment whose adapter exists holds the table. Unbinding
        // happens before the base unbind, the reverse of bindFragment, which binds after the base
        // bind.
        Fragment fragment = callbacks.getFragment();
        if (fragment instanceof BaseContractDetailsOrdersFragment) {
            ContractOrdersFragment ordersFragment = (BaseContractDetailsOrdersFragment)fragment;
            if (ordersFragment.adapter() != null) {
                ordersFragment.unbindTable();
            }
        }
        super.unbindFragment(callbacks);
    }

    @Override
    public void bindFragment(BaseActivityCallbacks callbacks) {
        super.bindFragment(callbacks);
        Fragment fragment = callbacks.getFragment();
        if (fragment instanceof BaseContractDetailsOrdersFragment) {
            ContractOrdersFragment ordersFragment = (BaseContractDetailsOrdersFragment)fragment;
            if (ordersFragment.adapter() != null) {
                ordersFragment.bindTable();
            }
        }
    }

    @Override
    public void onSubscribe() {
        // The check lets a repeated onSubscribe pass without subscribing the table twice. The
        // listener is added on every call.
        if (!table.isSubscribed())
            table.subscribe();
        RecurringInvestmentManager.instance().addListener(orderListener);
    }

    @Override
    public void onUnsubscribe() {
        if (table.isSubscribed())
            table.unsubscribe();
        RecurringInvestmentManager.instance().removeListener(orderListener);
    }

    @Override
    public void onDetach(BaseActivityCallbacks callbacks) {
        // The table is destroyed before the base detach. After this the holder has no usable
        // table, because the final field cannot be replaced.
        table.destroy();
        super.onDetach(callbacks);
    }

    /**
     * Returns an anonymous LiveOrdersTable for the record's contract. contractDetailsData is
     * captured so every row formatter the table creates receives it.
     */
    public LiveOrdersTable createTable(Record activityRecord, List liveOrderTypes, final ContractDetailsData contractDetailsData) {
        return new LiveOrdersTable(activityRecord.conidEx(), liveOrderTypes) {

            @Override public String getModelName() { return "ContractDetailsOrderSubscription.ContractLiveOrdersTableModel"; }
            @Override public String emptyMessage() { return AndroidResources.getString(R.string.NO_ORDERS); }

            // Default columns plus the table's additional ones.
            @Override
            public List getColumns() {
                // Copied so the additional columns are not appended to the list that
                // super.getColumns() returns.
                List list = new ArrayList(super.getColumns());
                list.addAll(LiveOrdersTable.EXTRA_COLUMNS);
                return list;
            }

            @Override
            public String source() { return "cd"; }
            
            @Override
            public ITableRow createRow(ConidEx conid, List flags, int txSize) {
                // Each row is an OrderTextFormatter over a fresh copy of the full column list
                // (defaults plus extras), using this table's display mode and source.
                return new OrderTextFormatter(this, this, conid, getColumns(), flags, txSize,
                        displayMode(), source(), contractDetailsData);
            }
        };

    }

    /**
     * A field initializer, so it runs before the constructor body and exists before onSubscribe
     * can add it. It reads table only when a refresh runs.
     */
    public final RecurringInvestmentListener orderListener = new RecurringInvestmentListener() {

        public final void refreshTable() {
            ((ITableRow)table.tableRow()).update(table.rows());
            table.notifyChanged();
        }

        @Override
        public void onRecurringInvestmentChanged() {
            // The refresh is handed to table.post rather than run inside the listener callback.
            table.post(this::refreshTable);
        }
    };

    @Override
    public String loggerName() {
        return "ContractDetailsOrderSubscription";
    }

    public LiveOrdersTable getTable() {
        return table;
    }
}
