/*
 * Hosts the sign-up web app full screen. It passes every raw message from the page to the shared
 * message router together with the current activity, then answers with null. signUp only sends a
 * telemetry event.
 */
package app.signup

import zenralio.activity.melneno.restapiwebapp.RestWebAppSsoSkipLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.web.WebAppParams
import control.Telemetry
import app.messaging.MessageRouter
import org.json.JSONObject
import utils.AppSessionFacade

class SignupWebApp (key: SubscriptionKey, params: WebAppParams) : RestWebAppSubscription(key, params) {

    fun signUp() {
        trackSignupEvent()
    }

    fun trackSignupEvent() {
        AppSessionFacade.getConfig().sendTelemetry(Telemetry.buildInterruptMessage("ImpactPaperSignup"), "Sign up WebApp")
    }

    override fun handleRawMessage(rawMessage: JSONObject, type: String?): String? {
        MessageRouter.handleMessage(rawMessage, type, activity())
        return null
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun createUrlLogic(): RestWebAppUrlLogic {
        // The URL logic is built from this subscription's init data and from the subscription
        // itself.
        return RestWebAppSsoSkipLogic(initData, this)
    }
}
