/*
 * Forces any non-null web-app params to skip SSO authentication when constructed, then builds the
 * URL from the base URL alone, adding nothing from the SSO holder.
 */
package zenralio.activity.melneno.restapiwebapp

import zenralio.activity.melneno.WebDrivenHost
import zenralio.shared.web.WebAppParams
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder

/** sso skip　logic */
class RestWebAppSsoSkipLogic(
    webAppParams: WebAppParams?,
    webappSubscription: WebDrivenHost
) : RestWebAppUrlLogic(webAppParams, webappSubscription) {

    init {
        if (webAppParams != null && !webAppParams.isSkipSsoAuthentication) {
            logger.warning( " init data has no instructions about SSO skip")
            webAppParams.isSkipSsoAuthentication = true
        }
    }

    override fun createUrlBuilder(holder: SsoParamsHolder): StringBuilder {
        // If the params or their base URL are null, the builder starts empty.
        return StringBuilder( webAppParams?.baseUrl ?: "")
    }

}
