/*
 * Hosts the TradingView chart web app through a fragment created without any arguments from the
 * launching intent.
 */
package zenralio.activity.melneno.restapiwebapp.tradingview;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;

public class TradingViewChartWebAppActivity extends RestWebAppActivity<TradingViewChartWebAppFragment> {
    @Override
    public TradingViewChartWebAppFragment createFragment() {
        return new TradingViewChartWebAppFragment();
    }
}
