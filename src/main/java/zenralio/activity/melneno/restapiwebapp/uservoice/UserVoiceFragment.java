/*
 * Fragment for the UserVoice web app. It builds a UserVoiceSubscription from the init data, turns
 * off feedback, toolbar notifications and global search, and reports the RestApi_SSO web app type.
 * A nav-menu click closes the screen when the base class asks for that or when the current
 * subscription reports a close icon.
 */
package zenralio.activity.melneno.restapiwebapp.uservoice;

import android.annotation.SuppressLint;

import app.uservoice.UserVoiceSubscription;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.web.WebAppParams;

import melneno.WebAppType;

public class UserVoiceFragment extends RestWebAppFragment<UserVoiceSubscription> {

    @Override public UserVoiceSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey subscriptionKey, WebAppParams initData) {
        // Null init data fails at once with IllegalArgumentException, so no subscription is built
        // without parameters.
        if (initData == null) {
            throw new IllegalArgumentException("initData is null");
        }
        return new UserVoiceSubscription(subscriptionKey, initData);
    }

    @Override public boolean closeOnNavMenuClick() {
        if (super.closeOnNavMenuClick()) {
            return true;
        }
        final UserVoiceSubscription subscription = getSubscription();
        // With no subscription yet, the menu click does not close the screen.
        return subscription != null && subscription.isCloseIcon();
    }

    @SuppressLint("MissingSuperCall")
    @Override public boolean allowFeedback() {
        return false;
    }

    @Override public boolean allowNotificationsOnToolbar() {
        return false;
    }

    @Override public boolean allowGlobalSearch() {
        return false;
    }

    @Override public boolean configItemsPresent() {
        // The result comes from the stored settings, so it can change between calls.
        return  PersistentSettings.instance.isConfigPresent();
    }

    @Override public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }
}
