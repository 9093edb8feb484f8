package zenralio.activity.portfolio;

import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.logos.CompanyLogoLoader;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Base of the trade launchpad sheets. The hosting TradeLaunchpadActivity hands the sheet the
 * parent's child subscription under subscriptionKey(), or adds the sheet's own one to the parent.
 */
public abstract class BaseTradeLaunchpadFragment extends TwsBottomSheetDialogFragment {
    /** Logo size of the recently viewed companies. */
    public static final CompanyLogoLoader.CompanyLogoType RECENT_COMPANY_LOGO_TYPE = CompanyLogoLoader.CompanyLogoType.MARK_SMALL;

    private RecurringPortfolioSubscription m_subscription;

    /** The key under which the launchpad subscription is a child of the activity's subscription. */
    public abstract BaseSubscription.SubscriptionKey subscriptionKey();

    /** Redraws the recent list from the subscription's records. */
    public abstract void updateAdapter();

    public RecurringPortfolioSubscription getSubscription() {
        return m_subscription;
    }

    public void setSubscription(RecurringPortfolioSubscription subscription) {
        m_subscription = subscription;
    }
}
