package zenralio.activity.quotes;

import zenralio.shared.activity.base.BaseSubscription;

/**
 * Screen state of a watchlist page: the layout its columns come from and whether its rows are
 * subscribed to market data. It outlives the Activity that shows it.
 */
public class QuotesSubscription extends BaseSubscription {

    private final String m_layoutType;
    private boolean m_subscribed;
    private boolean m_dataLoaded;

    public QuotesSubscription(SubscriptionKey key, String layoutType) {
        super(key);
        m_layoutType = layoutType;
    }

    public String layoutType() { return m_layoutType; }

    public boolean wasSubscribed() { return m_subscribed; }
    public void setSubscribed(boolean subscribed) { m_subscribed = subscribed; }

    public boolean isDataLoaded() { return m_dataLoaded; }
    public void setDataLoaded(boolean loaded) { m_dataLoaded = loaded; }
}
