package app.pritato

import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.pritato.PritaToFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import org.json.JSONException
import org.json.JSONObject
import melneno.RestWebAppName

/**
 * Web app subscription whose URL logic is a RestWebAppLoader tied to
 * RestWebAppName.TRADE_WORLDWIDE, and which runs its own checks before deferring finishing and raw
 * messages to the base class.
 */
class PritaToWebApp(
    key: BaseSubscription.SubscriptionKey,
    params: WebAppParams?,
): RestWebAppSubscription(key, params) {
    /**
     * Declared inner so that this@PritaToWebApp can pass the enclosing subscription to the loader.
     */
    inner class PritaToRestHandler: RestWebAppLoader(
        this@PritaToWebApp,
        RestWebAppName.TRADE_WORLDWIDE
    )

    override fun createUrlLogic(): PritaToRestHandler =
        PritaToRestHandler()

    // Hands finishing over to the fragment when it is the navigation root.
    override fun finishWebApp(activity: BaseActivity) {
        val callbacks: BaseActivityCallbacks? = activityCallbacks()
        /**
         * If the callbacks are not a PritaToFragment, including when they are null, nothing
         * happens and the base finish is never called.
         */
        if (callbacks is PritaToFragment) {
            if (!callbacks.isNavigationRoot()) {
                super.finishWebApp(activity)
            } else {
                callbacks.onFinishWebApp()
            }
        }
    }

    @Throws(JSONException::class)
    override fun handleRawMessage(rawMessage: JSONObject, behaviorName: String?): String? {
        // A behavior name that tryHandleUrl accepts is handled here and returns null without
        // reaching the base handler.
        if (tryHandleUrl(behaviorName)) return null
        return super.handleRawMessage(rawMessage, behaviorName)
    }
}
