package zenralio.activity.melneno.restapiwebapp.am

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import melneno.WebAppType
import ssoserver.BrowserType

/**
 * The page of the gen2 web view: the web app of its arguments' params, signed in, run by a
 * [Gen2WebViewSubscription].
 */
open class Gen2WebViewFragment : RestWebAppFragment<Gen2WebViewSubscription>() {

    override fun webappType() = WebAppType.RestApi_SSO

    override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, params: WebAppParams?) =
        Gen2WebViewSubscription(key, params)

    fun webAppInitData(): WebAppParams? = webappInitData()

    /**
     * Whether closing this page may end the email-verification startup mode: not after the page
     * sent the user on to the email-verification login (the subscription is then inactive).
     */
    fun resetEmailVerificationMode(): Boolean = subscription()?.active != false

    /** Where the page's links are opened; null for the app's default handling. */
    open fun browserTypeForURLOpen(): BrowserType? = null

    override fun loggerName(): String = "Gen2WebViewFragment"
}
