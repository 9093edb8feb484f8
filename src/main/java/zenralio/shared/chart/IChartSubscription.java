package zenralio.shared.chart;

import android.app.Activity;

import androidx.annotation.NonNull;

import q7.ExitStrategyController;

import zenralio.shared.activity.base.ChartActivity;
import zenralio.shared.activity.base.SubscriptionAwareController;

/**
 * The subscription of a chart screen: its chart state (getChartLogic) and the record subscription
 * that feeds the chart (getChartData).
 */
public interface IChartSubscription {

    ChartActivity getChartLogic();

    void onAttachActivity(Activity activity);

    void onDetachActivity(Activity activity);

    /** Another record subscription feeds the chart. */
    void updateChartState(ExitStrategyController chartData);

    SubscriptionAwareController asBaseSubscription();

    @NonNull
    ExitStrategyController getChartData();
}
