package zenralio.activity.orders.posttrade

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.impact2.ImpactPostTradeExperienceSubscription
import zenralio.activity.base.BaseSingleFragmentActivity
import zenralio.impact.orders.posttrade.ImpactPostTradeExperienceFragment
import zenralio.impact.orders.posttrade.PostTradeProvider
import zenralio.shared.activity.base.BaseSubscription

/**
 * The order-done screen (the router's orderDoneActivity), opened once a ticket's order went out:
 * the order's status page ([ImpactPostTradeExperienceFragment]) with the intent's extras (order id,
 * side, contract) as its arguments. Its Done button closes the screen.
 */
class PostTradeActivity : BaseSingleFragmentActivity<ImpactPostTradeExperienceFragment>(), PostTradeProvider {

    override fun createFragment(): ImpactPostTradeExperienceFragment =
        ImpactPostTradeExperienceFragment().apply { arguments = intent.extras }

    /** The page, also a restored one, takes this screen as its provider before it makes its subscription. */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is ImpactPostTradeExperienceFragment) fragment.m_provider = this
    }

    /** The order's subscription, kept under this screen's key: the page shares it, the screen ends it when it finishes. */
    override fun getSubscription(): BaseSubscription =
        locateSubscription<BaseSubscription>()
            ?: ImpactPostTradeExperienceSubscription(createSubscriptionKey(), intent.extras ?: Bundle())

    override fun onDismiss() = finish()
}
