package zenralio.activity.orders;

import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.chart.ChartView;

/**
 * The exit strategy screen's chart: the contract's price chart with the parent order and the
 * profit-taker/stop-loss lines (chart trader mode).
 */
public class ExitStrategyViewSubscription extends ChartActivity {
    public ExitStrategyViewSubscription(ExitStrategySubscription owner) {
        super(owner, false, ChartView.Mode.chartTrader);
    }
}
