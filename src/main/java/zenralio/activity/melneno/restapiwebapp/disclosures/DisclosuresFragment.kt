package zenralio.activity.melneno.restapiwebapp.disclosures

import app.disclosures.DisclosuresSubscription
import melneno.WebAppType
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

/** The disclosures web app of [DisclosuresActivity]: the page of its start params, signed in. */
class DisclosuresFragment : RestWebAppFragment<DisclosuresSubscription>() {

    override fun webappType() = WebAppType.RestApi_SSO

    override fun newSubscriptionInstance(key: BaseSubscription.SubscriptionKey, params: WebAppParams?) =
        DisclosuresSubscription(key, params ?: WebAppParams())

    override fun loggerName(): String = "DisclosuresFragment"
}
