/*
 * Provides a news web-app subscription that makes its searchable counterpart a
 * SearchableNewsSubscription over its own search parameters, and logs under its own logger name.
 */
package app.news2

import app.news.NewsWebAppSubscription
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

class NewsSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppParams) :
    NewsWebAppSubscription(key, initData) {

    override fun createSearchableSubscription(): SearchableNewsSubscription {
        return SearchableNewsSubscription(this, searchParams());
    }

    override fun loggerName(): String {
        return "ImpactNewsSubscription"
    }
}
