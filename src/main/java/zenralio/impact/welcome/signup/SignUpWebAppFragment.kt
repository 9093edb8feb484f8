/*
 * Supplies the sign-up subscription, its logger name and its web-app type to RestWebAppFragment
 * through three overrides.
 */
package zenralio.impact.welcome.signup

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.web.WebAppParams
import app.signup.SignupWebApp

import melneno.WebAppType

/** The sign-up web app (SignupWebApp) of SignUpActivity. */
class SignUpWebAppFragment : RestWebAppFragment<SignupWebApp>() {
    override fun newSubscriptionInstance(key: SubscriptionKey, params: WebAppParams?): SignupWebApp {
        // Null params become empty WebAppParams, so the subscription always gets an object.
        return SignupWebApp(key, params ?: WebAppParams())
    }

    override fun loggerName(): String {
        return "SignUpWebAppFragment"
    }

    override fun webappType(): WebAppType {
        return WebAppType.RestApi_READYMSG
    }
}
