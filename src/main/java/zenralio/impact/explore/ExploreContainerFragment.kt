package zenralio.impact.explore

import android.os.Bundle

import app.resources.AndroidResources
import app.explore.subscription.ExploreIndustrySubscription
import app.syridor.ImpactLens

import melneno.WebAppType

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.app.R
import zenralio.impact.lens.ImpactContainerForWebAppWithAccountSelector
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.WebHtmlUtil
import zenralio.shared.web.WebAppParams

/**
 * The explore page of the impact UI (ExploreWebAppActivity): the impact lens web app under the
 * account chooser row.
 */
class ExploreContainerFragment : ImpactContainerForWebAppWithAccountSelector<ExploreContainerFragment.ExploreWebAppFragment>() {

    override fun createChildWebAppFragment(): ExploreWebAppFragment {
        val fragment = ExploreWebAppFragment()
        fragment.arguments = arguments
        return fragment
    }

    /** The explore web app itself. */
    class ExploreWebAppFragment : RestWebAppFragment<ImpactLens>() {

        override fun webappType() = WebAppType.RestApi_SSO

        override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, params: WebAppParams?): ImpactLens =
            ExploreIndustrySubscription(key, params)

        override fun getTitle(): String = screenName(arguments)

        override fun loggerName(): String = "ExploreWebAppFragment"
    }

    companion object {
        /** Extra: the explore page is shown inside another screen rather than as its own impact screen. */
        const val EXTRA_EMBEDDED_MODE = "zenralio.impact.explore.embedded"

        fun isEmbeddedMode(extras: Bundle?): Boolean = extras?.getBoolean(EXTRA_EMBEDDED_MODE, false) ?: false

        /** The title of the web app's start params, else "Explore". */
        fun screenName(extras: Bundle?): String =
            WebHtmlUtil.getWebAppUrlData(extras)?.title ?: AndroidResources.getString(R.string.EXPLORE)
    }
}
