/*
 * Order subscription logic for the impact order ticket: it adds performance-detail columns to the
 * requested market data when the record allows it, and reports snapshot mode from the record's
 * data availability. Accounts are limited to the restricted set derived from the rules, and
 * pauseUpdates detaches the order listener from the record.
 */
package app.order.entry;

import app.contracts2.SecurityType;

import zenralio.impact.options.details.ImpactOptPerfDetailFragment;
import zenralio.shared.activity.orders.OrderEntryPage;
import zenralio.shared.activity.orders.OrderScreenInfo;
import zenralio.shared.activity.orders.OrderSubscriptionLogic2;

import control.MktDataAvailability;
import control.Record;

import java.util.Arrays;
import java.util.List;

import marketdata.ColumnIds;

import orders.OrderRulesResponse;

import utils.Logger;

public class ImpactOrderTypeEditor extends OrderSubscriptionLogic2 {
    public ImpactOrderTypeEditor(OrderScreenInfo info, OrderEntryPage host) {
        super(info, host);
    }

    @Override
    public List getSelectedIds() {
        List ids = super.getSelectedIds();
        Record record = getRecord();
        // Three conditions must all hold: a record exists, its margin flag parses as true (a
        // missing or unparseable flag counts as false), and its security type passes the
        // performance-detail check; then the three column ids are appended in place to the list
        // that super returned.
        if (record != null && Logger.parseBoolean(record.getMarginFlag(), false) && ImpactOptPerfDetailFragment.allowForSecType(SecurityType.fromCode(record.getSecTypeCode()))) {
            ids.addAll(Arrays.asList(new Integer[]{ColumnIds.PERF_DETAIL_PRIMARY, ColumnIds.PERF_DETAIL_SECONDARY, ColumnIds.PERF_DETAIL_TERTIARY}));
        }
        return ids;
    }

    @Override
    public boolean isSnapshotData() {
        Record record = this.getRecord();
        // Snapshot data only while there is a record whose market data availability says so.
        return record != null && MktDataAvailability.isSnapshot(record.mktDataAvailability());
    }

    @Override
    public List getAllowedAccounts(OrderRulesResponse rules) {
        return OrderSubscriptionLogic2.restrictedAccounts(rules);
    }

    /** The ticket went over to snapshots: the record's live updates stop reaching it (the subscription is kept). */
    public void pauseUpdates() {
        Record record = getRecord();
        if (record != null && orderListener != null) {
            record.unsubscribeListener(orderListener, true, true);
        }
    }
}
