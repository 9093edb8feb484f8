package zenralio.impact.explore.iainvest

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

import melneno.WebAppType
import melneno.invest.InvestRestWebAppSubscription

/**
 * The invest web app of IAInvestActivity: the page of its start params; the page's "invest" action
 * starts the invest flow.
 */
class IAInvestFragment : RestWebAppFragment<InvestRestWebAppSubscription>() {

    override fun webappType() = WebAppType.RestApi_SSO_JSI

    override fun newSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        params: WebAppParams?
    ) = InvestRestWebAppSubscription(key, params)

    override fun loggerName(): String = "IAInvestFragment"
}
