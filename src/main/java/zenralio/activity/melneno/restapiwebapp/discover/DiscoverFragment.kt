/*
 * Hosts the discover web app with web app type RestApi_SSO. Its subscription is built from a
 * container id that createArguments stores in the fragment's arguments.
 */
package zenralio.activity.melneno.restapiwebapp.discover

import android.os.Bundle

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams

import discover.DiscoverWebAppSubscription

import melneno.WebAppType

class DiscoverFragment : RestWebAppFragment<DiscoverWebAppSubscription>() {
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Keeps this fragment instance across configuration changes instead of recreating it with
        // the activity.
        retainInstance = true
    }

    override fun webappType() = WebAppType.RestApi_SSO

    override fun newSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        params: WebAppParams?
    ): DiscoverWebAppSubscription {
        // requireArguments throws when no arguments were set. A missing or null container id
        // becomes an empty string, so createArguments(null) yields "" here.
        val containerId = requireArguments().getString(ARGS_CONTAINER_ID, "")
        return DiscoverWebAppSubscription(
            key, params,
            containerId
        )
    }

    override fun loggerName(): String {
        return "DiscoverFragment"
    }

    companion object {
        private const val ARGS_CONTAINER_ID = "DiscoverActivity.containerId"

        @JvmStatic
        fun createArguments(containerId: String?) = Bundle().also {
            it.putString(ARGS_CONTAINER_ID, containerId)
        }
    }
}
