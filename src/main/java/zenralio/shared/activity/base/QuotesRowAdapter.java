package zenralio.shared.activity.base;

import android.app.Activity;

/**
 * Subscription state of one quote row shown on its own (the row's market data); its value is the
 * row's RowData. Subscribed only while started.
 */
public abstract class QuotesRowAdapter extends SubscribableActivityState {

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public String getSubscriptionName() {
        return "QuotesRow";
    }
}
