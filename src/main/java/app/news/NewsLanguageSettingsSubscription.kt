/*
 * News web-app subscription for the language settings page: when no relative URL is set yet, the
 * search URL logic is created with it defaulted to "languages".
 */
package app.news

import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

class NewsLanguageSettingsSubscription(
    key: BaseSubscription.SubscriptionKey,
    initData: WebAppParams
) : NewsWebAppSubscription(key, initData) {

    override fun loggerName(): String = "NewsLanguageSettingsSubscription"

    override fun createUrlLogic(): SearchableNewsSubscription {
        val initData = webAppInitData()
        initData.relUrl = initData.relUrl ?: "languages"
        return SearchableNewsSubscription(this, initData)
    }
}
