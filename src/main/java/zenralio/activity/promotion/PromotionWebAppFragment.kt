/*
 * Provides the hooks RestWebAppFragment needs for the promotion page: a SignUpSubscription for
 * each key, a logger name and the web app type.
 */
package zenralio.activity.promotion

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.web.WebAppParams
import app.promotion.SignUpSubscription

import melneno.WebAppType

class PromotionWebAppFragment : RestWebAppFragment<SignUpSubscription>() {
    override fun newSubscriptionInstance(key: SubscriptionKey, params: WebAppParams?): SignUpSubscription {
        // params may be null and is passed through unchanged.
        return SignUpSubscription(key, params)
    }

    override fun loggerName(): String {
        return "PromotionWebAppFragment"
    }

    override fun webappType(): WebAppType {
        return WebAppType.RestApi_READYMSG
    }
}
