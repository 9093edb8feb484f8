package zenralio.shared.activity.orders;

/**
 * What an order ticket puts into the order request it builds: the whole order (false: only what a
 * validation preview needs), its profit-taker and stop-loss orders, and its one-cancels-another
 * group.
 */
public class OrderRequestFlags {

    public final boolean fullOrder;
    public final boolean withProfitTaker;
    public final boolean withStopLoss;
    public final boolean withOcaGroup;

    public OrderRequestFlags(boolean fullOrder, boolean withProfitTaker, boolean withStopLoss, boolean withOcaGroup) {
        this.fullOrder = fullOrder;
        this.withProfitTaker = withProfitTaker;
        this.withStopLoss = withStopLoss;
        this.withOcaGroup = withOcaGroup;
    }
}
