package zenralio.shared.activity.base;

import marketdata.ColumnIds;
import marketdata.IntFlags;

/**
 * The state of a table's expanded row: the row is the subscribed key, and getRecordFlags are the
 * record fields the expanded row shows. The owner is the screen's controller.
 */
public abstract class ExpandedRowSubscription extends StateSubscription {

    public final SubscriptionAwareController owner;

    public ExpandedRowSubscription(SubscriptionAwareController owner) {
        this.owner = owner;
    }

    /** The fields of an expanded position row: position, average price, value and P&L. */
    public IntFlags getRecordFlags() {
        return new IntFlags(ColumnIds.POSITION, ColumnIds.AVG_PRICE, ColumnIds.MARKET_VALUE, ColumnIds.UNREALIZED_PNL,
                ColumnIds.DAILY_PNL);
    }

    @Override
    public void onSubscribe() {
        getSubscriptionKey().log(".onSubscribe row=" + getKey() + " fields=" + getRecordFlags());
    }

    @Override
    public void onUnsubscribe(Object key) {
        getSubscriptionKey().log(".onUnsubscribe row=" + key);
    }
}
