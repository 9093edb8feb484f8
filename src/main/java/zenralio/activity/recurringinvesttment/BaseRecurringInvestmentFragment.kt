/*
 * Supplies what its gen2 web view container base needs: the layout holding the
 * recurring_investment_webapp_container view, the id and tag for the inner fragment, and the SSO
 * fragment itself. The subscription is an anonymous BaseSsoFragment bound to the
 * recurring-investment app section and the given key, so sign-in and the section are tied
 * together. The concrete app types only subclass it.
 */
package zenralio.activity.recurringinvesttment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.sso.auth.BaseSsoFragment
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.recurringinvestment.RecurringInvestmentManager

/**
 * The recurring investments page of the transaction history: the portal's recurring-investment
 * section (RecurringInvestmentManager.getAppSection), signed in and shown in an inner gen2 web view.
 */
abstract class BaseRecurringInvestmentFragment : Gen2WebViewFragmentContainer<BaseSsoFragment>() {

    override val fragmentContainerId: Int = R.id.recurring_investment_webapp_container

    override val fragmentTag: String = "RECURRING_INVESTMENT_WEBAPP"

    /**
     * Each call builds a new SSO fragment for the recurring-investment section and the given key;
     * extraArguments are not used.
     */
    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, vararg extraArguments: Any?): BaseSsoFragment =
        object : BaseSsoFragment(RecurringInvestmentManager.getAppSection(), subscriptionKey) {}

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.recurring_investment_fragment, container, false)

    override fun loggerName(): String = "BaseRecurringInvestmentFragment"
}
