/*
 * Holds the SSO-backed fragment for the transactions section and narrows the base fragment to a
 * TransactionsContainerFragment. On attach it tells the fragment that login was canceled when an
 * auth task exists, a login is still pending and SSO is on.
 */
package app.orders.ui2

import app.sso.auth.BaseSsoFragment
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.liveorders.TransactionsContainerFragment
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.AppContext
import ssoserver.AppSection

class TransactionsSubscription(a_key : BaseSubscription.SubscriptionKey)
    : BaseSsoFragment(AppSection.TRANSACTIONS, a_key)
{
    override fun onFragmentAttached(a_fragment: BaseActivityCallbacks)
    {
        super.onFragmentAttached(a_fragment)
        // All three must hold: hasNoAuthTask() returns false, a login is pending, and SSO is
        // enabled.
        if(!hasNoAuthTask()
           && AppContext.instance().isLoginPending()
           && AppContext.instance().isSsoEnabled())
        {
            getTransactionsFragment()?.onLoginCanceled()
        }
    }

    override fun fragImpl() : Gen2WebViewFragmentContainer<*>?
    {
        return getTransactionsFragment()
    }

    fun getTransactionsFragment()
            : TransactionsContainerFragment?
    {
        // A null fragment passes through as null, but a non-null fragment of another type makes
        // the cast throw.
        return super.fragImpl() as TransactionsContainerFragment?
    }
}
