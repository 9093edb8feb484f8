/*
 * Runs the sign-up web app with anonymous access allowed, and intercepts its open_signup command
 * to start the native SignUpActivity.
 */
package app.promotion

import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.impact.welcome.signup.SignUpActivity
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import org.json.JSONException
import org.json.JSONObject

class SignUpSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppParams?): RestWebAppSubscription(key, initData) {

    @Throws(JSONException::class)
    override fun processCommand(rawMessage: JSONObject, action: String?): String? {
        // Comparing from the literal side tolerates a null action. For open_signup, the activity
        // starts only when the fragment is a WebDrivenFragment with an activity available, and the
        // method returns null either way; all other actions go to the superclass.
        return if ("open_signup" == action) {
            (fragment() as? zenralio.activity.melneno.WebDrivenFragment<*>)?.getActivityIfSafe()?.run {
                SignUpActivity.start(this)
            }
            null
        } else {
            super.processCommand(rawMessage, action)
        }
    }

    fun isStandalone(): Boolean = true

    override fun createUrlLogic() = object: RestWebAppUrlLogic(initData, this@SignUpSubscription) {
        override fun allowsAnonymousAccess(): Boolean = true
    }

}
