package zenralio.activity.liveorders;

import androidx.fragment.app.Fragment;

import app.bridge.PlatformBridge;

import zenralio.activity.base.BaseSingleFragmentActivity;

/**
 * The orders and trades screen: it hosts the orders/trades page (PlatformBridge.ordersTradesPageName())
 * with the intent's extras. While the page searches its lists, the navigation menu does not reuse
 * the screen for a new orders intent.
 */
public class OrdersTradesActivity extends BaseSingleFragmentActivity<Fragment> {
    private boolean m_searchMode;

    @Override
    public Fragment createFragment() {
        final Class<?> page = PlatformBridge.classOf(PlatformBridge.ordersTradesPageName());
        if (page == null) {
            return null;
        }
        try {
            final Fragment f = (Fragment) page.getDeclaredConstructor().newInstance();
            f.setArguments(getIntent().getExtras());
            return f;
        } catch (ReflectiveOperationException e) {
            utils.Logger.error("OrdersTradesActivity: can't create " + page + ": " + e, e);
            return null;
        }
    }

    public boolean isInSearchMode() {
        return m_searchMode;
    }

    public void setInSearchMode(boolean searchMode) {
        m_searchMode = searchMode;
    }
}
