/*
 * Shows the carbon offsets web app inside a RestWebAppActivity. The activity creates the fragment
 * and hands it the launching intent's extras. The fragment declares an SSO-token REST web app and
 * builds its subscription for the current account.
 */
package melneno.carbonoffsets

import control.AppConfig
import melneno.WebAppType
import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

/** The carbon offsets web app of the navigation menu, for the account the app works with. */
class CarbonOffsetsActivity : RestWebAppActivity<CarbonOffsetsActivity.CarbonOffsetsFragment>() {

    override fun createFragment(): CarbonOffsetsFragment {
        val fragment = CarbonOffsetsFragment()
        // The launching intent's extras become the fragment's arguments unchanged.
        fragment.arguments = intent.extras
        return fragment
    }

    class CarbonOffsetsFragment : RestWebAppFragment<CarbonOffsetsWebApp>() {
        /**
         * RestApi_SSO needs an SSO token, with no JavaScript interface and no account support.
         */
        override fun webappType() = WebAppType.RestApi_SSO

        /**
         * The account is read each time a subscription is created; params may be null.
         */
        override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, params: WebAppParams?) =
            CarbonOffsetsWebApp(key, params, AppConfig.instance().currentAccount())

        override fun loggerName() = "CarbonOffsetsFragment"
    }
}
