/*
 * Provides the ads manager web app: a subscription whose URL logic is an inner loader that
 * auto-starts, is cacheable and secure, and builds on the parent loader's URL. When it prepares
 * init data it appends '#' to the base URL. When it composes the URL it adds an encoded capability
 * value and an ad size chosen from the screen density.
 */
package app.ads

import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.web.WebAppParams
import java.net.URLEncoder
import app.android.ServiceLocator
import ssoserver.RestWebAppSsoParamsMgr
import utils.Base64Codec
import utils.Logger
import utils.UrlParamUtil
import melneno.RestWebAppName

class AdsManagerWebApp (key: SubscriptionKey, params: WebAppParams?) : RestWebAppSubscription(key, params) {

    companion object {}

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return AdsUrlLogic()
    }

    inner class AdsUrlLogic : RestWebAppLoader(this@AdsManagerWebApp, RestWebAppName.ADS_MANAGER) {

        override fun isAutoStart(): Boolean {
            return true
        }

        override fun prepareInitData2(initData: WebAppParams): WebAppParams {
            val webAppParams = super.prepareInitData2(initData)
            // Appends '#' to the base URL of the params the parent prepared; the change is made on
            // the object that is returned.
            webAppParams.baseUrl = webAppParams.baseUrl + "#"
            return webAppParams
        }

        override fun isCacheable(): Boolean {
            return true
        }

        override fun isSecure(): Boolean {
            return true
        }

        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun composeUrl(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val addr = super.composeUrl(holder)

            // build capabilities
            var bitCaps = Base64Codec.encode(byteArrayOf(-127))
            // The one-byte capability value is Base64-encoded and then URL-encoded, because Base64
            // output can contain '+', '/' and '='.
            UrlParamUtil.appendParam(addr, "capability", URLEncoder.encode(bitCaps, "utf-8"))
            val densityDpi = ServiceLocator.getPlatform().context.resources.displayMetrics.densityDpi

            // high-density screens get the larger ad size
            val size = if (densityDpi > 320) "960x300" else "640x200"
            Logger.log("Device density dpi: $densityDpi, requesting ad with size $size")
            UrlParamUtil.appendParam(addr, "size", size)

            return addr
        }
    }
}
