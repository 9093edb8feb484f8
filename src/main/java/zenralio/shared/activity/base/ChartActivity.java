package zenralio.shared.activity.base;

import android.app.Activity;

/**
 * Subscription state of a chart: its key is the chart's contract, its value the contract's
 * Record. Subscribed only while started.
 */
public abstract class ChartActivity extends SubscribableActivityState {

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public String getSubscriptionName() {
        return "Chart";
    }
}
