package zenralio.activity.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import zenralio.shared.activity.orders.OrderSizeListener;

/**
 * The classic order ticket (PlatformBridge.ORDER_EDIT): one OrderEditFragment, whose subscription
 * (OrderSubscription) holds the order state; the fragment opens with the launch intent's extras
 * (BaseOrderEditFragment.getStartIntent).
 */
public class OrderEditActivity extends BaseOrderEditActivity<OrderSubscription, OrderEditFragment>
        implements OrderSizeListener {

    @Override
    public void onCreateGuarded(Bundle saved) {
        super.onCreateGuarded(saved);
        // The keyboard stays hidden on entry, and the window resizes when it does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onNewIntentGuarded(Intent incomingIntent) {
        super.onNewIntentGuarded(incomingIntent);
        final OrderEditFragment frag = fragment();
        if (frag != null) {
            // A repeated launch reuses the fragment with the new extras.
            frag.setArguments(incomingIntent.getExtras());
        }
    }

    /** The ticket with the chart trader pane over its end (OrderEditFragment.setupChartTrader). */
    @Override
    public int layout() {
        return zenralio.app.R.layout.order_edit_chart_trader;
    }

    @Override
    public OrderEditFragment createFragment() {
        final OrderEditFragment frag = new OrderEditFragment();
        frag.setArguments(getIntent().getExtras());
        return frag;
    }

    @Override
    public OrderSubscription getSubscription() {
        final OrderEditFragment frag = fragment();
        return frag != null ? frag.getSubscription() : null;
    }

    @Override
    public void invokeFullSearch(String query) {
        final OrderEditFragment frag = fragment();
        if (frag != null) {
            frag.invokeFullSearch(query);
        }
    }

    @Override
    public void setOrderSize(double size) {
        final OrderEditFragment frag = fragment();
        if (frag != null) {
            frag.setOrderSize(size);
        }
    }

    @Override
    public int listId() {
        return -1;
    }

    @Override
    public void childNavigation(boolean includedRoot) {
    }

    /** The title bar: the order's side and contract (OrderTitleViewManager). */
    @Override
    public int customTitleLayoutId() {
        return zenralio.app.R.layout.window_title_order_edit;
    }

    @Override
    public boolean allowShowNavMenu() {
        return false;
    }
}
