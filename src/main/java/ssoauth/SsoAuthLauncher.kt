package ssoauth

import android.app.Activity
import ssoserver.AppSection
import ssoserver.RestWebAppSsoParamsMgr
import zenralio.shared.web.WebAppParams

/**
 * Signs a web-app section in: once the session gives SSO parameters, the callback gets the
 * section's web-app params (the page then asks for its SSO link itself); null when the session
 * can't sign in.
 */
object SsoAuthLauncher {

    @JvmStatic
    fun authorize(activity: Activity, section: AppSection, callback: (WebAppParams?) -> Unit) =
        request(activity, section, callback)

    /** The same without a screen (e.g. right after a login). */
    @JvmStatic
    fun authorizeInBackground(section: AppSection, callback: (WebAppParams?) -> Unit) =
        request(null, section, callback)

    private fun request(activity: Activity?, section: AppSection, callback: (WebAppParams?) -> Unit) {
        RestWebAppSsoParamsMgr.requestParams(activity, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2,
            object : RestWebAppSsoParamsMgr.ISsoParametersListener {
                override fun onParamsReceived(ssoParams: RestWebAppSsoParamsMgr.SsoParams) {
                    callback(WebAppParams().setSsoAction(section).setTitle(section.details))
                }

                override fun onError(message: String, code: RestWebAppSsoParamsMgr.ISsoParametersListener.ErrorCode) {
                    callback(null)
                }
            })
    }
}
