package app.settings;

import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

/**
 * Subscription of a settings web app (the lens settings pages): the page is opened with the init
 * data it is given, and its title is the one the init data carries.
 */
public abstract class SettingsSubscription extends RestWebAppSubscription {

    public SettingsSubscription(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        super(key, params);
    }

    /** The title the settings page was opened with; null when it was opened without one. */
    public String getTitle() {
        return initData != null ? initData.getTitle() : null;
    }
}
