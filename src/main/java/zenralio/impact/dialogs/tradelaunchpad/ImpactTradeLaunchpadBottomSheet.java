package zenralio.impact.dialogs.tradelaunchpad;

import zenralio.activity.portfolio.BaseTradeLaunchpadFragment;

/**
 * The trade launchpad sheet of the impact app, kept up to date by its LaunchpadSubscription.
 */
public abstract class ImpactTradeLaunchpadBottomSheet extends BaseTradeLaunchpadFragment {

    /** The account's available funds fell to (almost) nothing: the sheet offers to fund the account. */
    public abstract void updateOnFundAccount();
}
