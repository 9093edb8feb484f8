package zenralio.activity.melneno.restapiwebapp.am

import android.content.Intent
import android.os.Bundle
import zenralio.activity.base.BaseFragment
import zenralio.shared.web.WebAppParams
import app.sso.auth.BaseSsoFragment
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base class to embed a [Gen2WebViewFragment] into a host fragment's
 * child fragment manager. Subclasses provide the container view id and
 * the fragment tag.
 */
abstract class Gen2WebViewFragmentContainer<T : BaseSsoFragment> : BaseFragment<T>() {

    private var fragment: Gen2WebViewFragment? = null

    // Set when the SSO session was dropped. The flag is consumed by
    // [onResumeGuarded], which restarts SSO for the resumed container.
    companion object {
        /**
         * Shared by every container instance, so one resumed container that restarts SSO clears it
         * for all of them.
         */
        private val sessionDropped = AtomicBoolean(false)

        fun markSessionDropped() {
            sessionDropped.set(true)
        }

        /** A new gen2 web view screen signs in afresh: a drop before it needs no restart. */
        fun onActivityCreated() {
            sessionDropped.set(false)
        }
    }

    /**
     * Container view id for the inner Gen2WebViewFragment.
     */
    abstract val fragmentContainerId: Int

    /**
     * Tag under which the inner [Gen2WebViewFragment] is added.
     */
    abstract val fragmentTag: String

    fun updateDataHolder(dataHolder: WebAppParams) {
        runOnUiThread {
            onWebAppLoaded()
            // Reuses the container's own arguments when present and adds the web app params under
            // the url key before handing the bundle to the inner fragment.
            val args = (arguments ?: Bundle()).apply {
                putParcelable("zenralio.activity.webapp.url.data", dataHolder)
            }
            fragment = createFragment(args)
            // replace removes any inner fragment already in the container, so each call shows only
            // the newest one.
            childFragmentManager.beginTransaction()
                .replace(
                    fragmentContainerId,
                    fragment!!,
                    fragmentTag
                )
                .commit()
        }
    }

    /** Construct the inner fragment. Override to use a [Gen2WebViewFragment] subclass. */
    open fun createFragment(args: Bundle) = Gen2WebViewFragment().also {
        it.arguments = args
    }

    /** Called before the inner fragment is created. */
    open fun onWebAppLoaded() {}

    open fun onRwAccessRequired() {}

    override fun onActivityResultGuarded(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results reach only the most recently created inner fragment and are dropped before
        // updateDataHolder has run.
        fragment?.onActivityResultGuarded(requestCode, resultCode, data)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        retainInstance = true
        getOrCreateSubscription()
    }

    override fun onDestroyGuarded() {
        super.onDestroyGuarded()
        subscription?.onHostDestroyed(this)
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        if (sessionDropped.get()) {
            val current = subscription
            if (current != null && !current.isSsoInProgress()) {
                restartSso()
                // Cleared only after a restart. With no subscription, or SSO already running, the
                // flag stays set and a later resume retries.
                sessionDropped.set(false)
            }
        }
    }

    fun restartSso() {
        subscription?.restartSso()
    }
}
