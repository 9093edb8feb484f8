package zenralio.impact.welcome.signup

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.web.WebAppParams
import app.promotion.SignUpSubscription

import melneno.WebAppType

/** The sign-up web app of SignUpActivity. */
class SignUpWebAppFragment : RestWebAppFragment<SignUpSubscription>() {
    override fun newSubscriptionInstance(key: SubscriptionKey, params: WebAppParams?): SignUpSubscription {
        return SignUpSubscription(key, params)
    }

    override fun loggerName(): String {
        return "SignUpWebAppFragment"
    }

    override fun webappType(): WebAppType {
        return WebAppType.RestApi_READYMSG
    }
}
