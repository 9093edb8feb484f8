/*
 * Subscription behind the FYI settings page. It registers with SubscriptionManager and wraps a
 * FyiSettingsSubscriptionLogic, to which subscribe, unsubscribe, refresh (which saves the config)
 * and config reads are all passed. It counts as available only when the base check passes and the
 * app allows FYI.
 */
package zenralio.activity.fyi;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.AppContext;
import zenralio.shared.fyi.FyiSettingsProvider;
import zenralio.shared.fyi.FyiSettingsSubscriptionLogic;

import app.bridge.SubscriptionManager;

public class FyiSettingsSubscription extends ActivityBaseHolder implements FyiSettingsProvider {

    /**
     * Static factory; the constructor calls it after registering, passing this holder.
     */
    public static FyiSettingsSubscriptionLogic createFyiLogic(ActivityBaseHolder activity) {
        return new FyiSettingsSubscriptionLogic(activity);
    }

    public final FyiSettingsSubscriptionLogic fyiLogic;

    public FyiSettingsSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
        SubscriptionManager.register(this);
        fyiLogic = createFyiLogic(this);
    }

    @Override
    public boolean isSubscriptionAvailable() {
        return super.isSubscriptionAvailable() && AppContext.instance().isFyiAllowed();
    }

    @Override
    public void subscribeFeed() {
        fyiLogic.subscribe();
    }

    @Override
    public void unsubscribeFeed() {
        fyiLogic.unsubscribe();
    }

    @Override
    public void refreshFyi() {
        fyiLogic.saveFyiConfig();
    }

    @Override
    public FyiSettingsSubscriptionLogic.FyiConfigurationData getFyiSettings() {
        return fyiLogic.getFyiConfigData();
    }

    /**
     * Returns false, so this subscription never reports an empty status.
     */
    @Override
    public boolean isEmptyStatusShown() {
        return false;
    }
}
