package zenralio.activity.orders;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.chart.ChartView;

/** The post-trade page's chart of the order's contract, with its live orders table. */
public class PlaceholderSubscriptionState extends ChartActivity {
    public PlaceholderSubscriptionState(BaseSubscription owner) {
        super(owner, false, ChartView.Mode.contractDetails4);
    }

    @Override
    public String getSubscriptionName() {
        return "PostTradeChart";
    }
}
