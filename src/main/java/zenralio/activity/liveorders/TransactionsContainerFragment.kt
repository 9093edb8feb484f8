package zenralio.activity.liveorders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.orders.ui2.TransactionsSubscription
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription

/**
 * The transactions page of the orders and trades screen: the portal's transactions web app,
 * signed in by its [TransactionsSubscription] and shown in an inner gen2 web view.
 */
class TransactionsContainerFragment : Gen2WebViewFragmentContainer<TransactionsSubscription>() {

    override val fragmentContainerId: Int = R.id.transactions_webapp_container

    override val fragmentTag: String = "TRANSACTIONS_WEBAPP"

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, vararg extraArguments: Any?) =
        TransactionsSubscription(subscriptionKey)

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.transactions_container_fragment, container, false)

    /** The login that the sign-in waited for was canceled: the page (not signed in) is dropped. */
    fun onLoginCanceled() {
        val page = childFragmentManager.findFragmentByTag(fragmentTag) ?: return
        childFragmentManager.beginTransaction().remove(page).commitAllowingStateLoss()
    }

    override fun loggerName(): String = "TransactionsContainerFragment"
}
