/*
 * Requests a push token once the app reports an upgrade and no token has yet been sent. It logs an
 * analytics event on success and the error text on failure.
 */
package app.promotion

import zenralio.shared.app.Analytics
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.persistent.PersistentSettings
import push.Disclosure
import utils.Logger

abstract class PromotionPushManager {

    companion object {

        // Requests a push token after an upgrade, unless one was already registered
        @JvmStatic
        fun registerForPushIfNeeded() {
            if (BaseTwsPlatform.upgradeState() == BaseTwsPlatform.UpgradeState.UPGRADE
                && !PersistentSettings.instance.isPushTokenSent()) {
                // Both callbacks only report the outcome; the token object itself is not used
                // here.
                Disclosure.instance().requestToken(object: Disclosure.TokenCallback {
                    override fun onTokenSuccess(token: Disclosure.Token?) {
                        Analytics.logEvent(Analytics.Event.FIREBASE_NEW_TOKEN)
                    }

                    override fun onTokenError(error: String?) {
                        Logger.log("PromotionPushManager.registerForPushIfNeeded() error = $error")
                    }
                })
            }
        }
    }

}
