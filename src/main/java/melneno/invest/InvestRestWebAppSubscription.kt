/*
 * A web-app subscription that watches for "invest" action messages. It stores the message's model
 * and starts the invest flow before passing every message on to the base handler. Its URL logic is
 * the SSO-skip variant.
 */
package melneno.invest

import androidx.fragment.app.FragmentActivity
import zenralio.activity.portfolio.InvestFlowLauncher
import zenralio.activity.melneno.restapiwebapp.RestWebAppSsoSkipLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.web.WebAppParams
import org.json.JSONObject
import ssoserver.AppSection

class InvestRestWebAppSubscription(key: SubscriptionKey, params: WebAppParams?) : RestWebAppSubscription(key, params) {

    @JvmField
    var model: String? = null

    override fun handleMessage(rawMessage: JSONObject, requestId: String?): String? {
        // getString and getJSONObject throw JSONException when "action" or "data" is missing.
        // optString returns "" when "model" is missing.
        if (rawMessage.getString("action") == "invest") {
            model = rawMessage.getJSONObject("data").optString("model")
            val activityCallbacks = getActivityCallbacks()
            val activity = activityCallbacks?.activity
            // The flow starts only for a FragmentActivity, but model is stored either way.
            if (activity is FragmentActivity) {
                val section = AppSection.Companion.create().extraParams(mapOf("model" to model.orEmpty()))
                InvestFlowLauncher.start(activity, section)
            }
        }
        // Invest messages also reach the base handler, and its result is returned.
        return super.handleMessage(rawMessage, requestId)
    }

    /**
     * The SSO-skip URL logic is built from initData and this subscription.
     */
    override fun createUrlLogic(): RestWebAppUrlLogic =
        RestWebAppSsoSkipLogic(initData, this)
}
