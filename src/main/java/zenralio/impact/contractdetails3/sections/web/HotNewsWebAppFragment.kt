/*
 * Embeds the hot-news web app as a contract-details section. Its URL logic marks the request as
 * embedded with source CD. When the web content becomes visible, the subscription asks the
 * fragment's container to show this section by its tag.
 */
package zenralio.impact.contractdetails3.sections.web

import zenralio.activity.contractdetails.ContractDetailsUrlLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

class HotNewsWebAppFragment : ContractDetailsWebappFragment<HotNewsWebAppFragment.HotNewsWebAppSubscription>() {

    override fun newSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        webAppParams: WebAppParams?
    ): HotNewsWebAppSubscription {
        return HotNewsWebAppSubscription(key, webAppParams)
    }

    override fun loggerName(): String = "HotNewsWebAppFragment"

    class HotNewsWebAppSubscription(
        key: BaseSubscription.SubscriptionKey,
        webAppParams: WebAppParams?
    ) : ContractDetailsWebappSubscription(key, webAppParams) {

        override fun createUrlLogic(): RestWebAppUrlLogic = HotNewsUrlLogic(initData)

        override fun onVisibilityChanged(visible: Boolean) {
            // Only a change to visible acts, and only while a fragment is attached; the fragment
            // tag must be set, since a null tag throws here.
            val f = fragment() as HotNewsWebAppFragment?
            if (f != null && visible) {
                f.container()?.showSection(f.tag!!)
            }
        }

        inner class HotNewsUrlLogic(params: WebAppParams?) :
            ContractDetailsUrlLogic<HotNewsWebAppSubscription>(params, this@HotNewsWebAppSubscription) {
            /**
             * Overrides only the source and embedded flag; the rest of the URL comes from the
             * parent logic.
             */
            override fun source(): String = "CD"
            override fun isEmbedded(): Boolean = true
        }
    }
}
