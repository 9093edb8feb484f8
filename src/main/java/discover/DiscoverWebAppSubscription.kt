/*
 * Subscription for the discover web app. Its createUrlLogic supplies a loader that adds the
 * container id, the A/B feature string and a font size to the init data's query parameters. The
 * loader also reports itself as loaded on startup and cacheable.
 */
package discover

import app.resources.AndroidResources

import zenralio.activity.melneno.WebDrivenHost
import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic

import zenralio.app.R

import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

import utils.FeaturesHelper

import melneno.RestWebAppName

class DiscoverWebAppSubscription(key: BaseSubscription.SubscriptionKey, params: WebAppParams?, val containerId: String)
    : RestWebAppSubscription(key, params) {

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return DiscoverUrlLogic(this, containerId)
    }

    class DiscoverUrlLogic(webappSubscription: WebDrivenHost, val containerId: String)
        : RestWebAppLoader(webappSubscription, RestWebAppName.DISCOVER) {

        override fun prepareInitData(initData: WebAppParams): WebAppParams {
            // Base preparation runs first, and the extra parameters are added to its result.
            val res = super.prepareInitData(initData)

            // If the params already have a query map, it is reused so earlier parameters stay.
            // Otherwise a new map is made. Keys with the same names are overwritten.
            val queryParams = res.getUriQueryParams() ?: HashMap<String, String>(2)
            queryParams.put("container_id", containerId)
            queryParams.put("abfeatures", FeaturesHelper.getInstance().getAbFeatures())
            // The window title text size in pixels, sent as a decimal string, for example "42" for
            // 42 px.
            queryParams.put("font_size",
                AndroidResources.getDimensionPixels(R.dimen.window_title_text_size).toString())

            res.setUriQueryParams(queryParams)
            return res
        }

        override fun isLoadedOnStartup(): Boolean {
            return true
        }

        override fun isCacheable(): Boolean {
            return true
        }

    }
}
