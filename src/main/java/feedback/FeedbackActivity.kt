/*
 * Opens the feedback web app in a fragment whose init data names what the feedback is about.
 * createFragment builds that data from the launching intent's extras. FeedbackFragment chooses the
 * SSO REST web-app type and creates a FeedbackSubscription for it.
 */
package feedback

import android.os.Bundle
import melneno.WebAppType
import zenralio.activity.melneno.WebDrivenFragment
import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

/**
 * The in-app feedback form (BaseActivity.FEEDBACK_SCREEN): the feedback web app, told the screen
 * ("screen") or the category ("category") the user gives feedback about.
 */
class FeedbackActivity : RestWebAppActivity<FeedbackActivity.FeedbackFragment>() {

    override fun createFragment(): FeedbackFragment {
        val extras = intent.extras
        val params = WebAppParams()
        // "screen" takes precedence over "category". With neither key, or with no extras at all,
        // the source process is set to null.
        params.setSrcProcess(extras?.getString("screen") ?: extras?.getString("category"))
        val args = Bundle()
        args.putParcelable(WebDrivenFragment.WEBAPP_INIT_DATA, params)
        val fragment = FeedbackFragment()
        fragment.arguments = args
        return fragment
    }

    class FeedbackFragment : RestWebAppFragment<FeedbackSubscription>() {
        override fun webappType() = WebAppType.RestApi_SSO

        override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, params: WebAppParams?) =
            FeedbackSubscription(key, params ?: WebAppParams())

        override fun loggerName() = "FeedbackFragment"
    }
}
