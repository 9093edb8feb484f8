/*
 * Supplies the disclosures web screen as a REST web-app subscription: it names its logger and
 * builds URL logic bound to RestWebAppName.DISCLOSURES and the given init data.
 */
package app.disclosures

import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import melneno.RestWebAppName

class DisclosuresSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppParams): RestWebAppSubscription(key, initData) {

    override fun loggerName(): String = "DisclosuresSubscription"

    /**
     * The anonymous subclass captures this subscription and initData, and every override returns
     * false, so there is no title, close button, rotation, progress, external links, dark theme,
     * reload on resume or cache.
     */
    override fun createUrlLogic(): RestWebAppUrlLogic = object: RestWebAppInitDataLogic(this@DisclosuresSubscription, RestWebAppName.DISCLOSURES, initData) {
        override fun logTag(): String = "DisclosuresSubscription.CombinatorLinkRequesterURLLogic"
        override fun showsTitle(): Boolean = false
        override fun showsCloseButton(): Boolean = false
        override fun supportsRotation(): Boolean = false
        override fun showsProgress(): Boolean = false
        override fun allowsExternalLinks(): Boolean = false
        override fun usesDarkTheme(): Boolean = false
        override fun reloadsOnResume(): Boolean = false
        override fun keepsCache(): Boolean = false
    }

}
