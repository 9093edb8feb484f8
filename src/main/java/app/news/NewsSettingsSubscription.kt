/*
 * News web-app subscription for the news settings page: the URL logic defaults the relative URL to
 * "news" when none is set, and URL data saved in a bundle can be merged back into the init data.
 */
package app.news

import android.os.Bundle
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.WebHtmlUtil
import zenralio.shared.web.WebAppParams

class NewsSettingsSubscription(
    key: BaseSubscription.SubscriptionKey,
    initData: WebAppParams
) : NewsWebAppSubscription(key, initData) {

    override fun createUrlLogic(): SearchableNewsSubscription {
        val initData = webAppInitData()
        initData.relUrl = initData.relUrl ?: "news"
        return SearchableNewsSubscription(this, initData)
    }

    /**
     * Returns true only when the bundle yields web-app URL data, which is then merged into the
     * init data through copyFromMerge; otherwise it returns false and the init data is left as it
     * was.
     */
    fun restoreFromBundle(savedData: Bundle?): Boolean {
        val urlData: WebAppParams? = WebHtmlUtil.getWebAppUrlData(savedData)
        return if (urlData != null) {
            webAppInitData().copyFromMerge(urlData, true)
            true
        } else {
            false
        }
    }
}
