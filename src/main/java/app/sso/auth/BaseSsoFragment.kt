/*
 * Runs single sign-on for a web app fragment, keeping at most one auth task at a time. Requests
 * start a task only when none exists. On a tablet, a section that needs no login asks the fragment
 * for access instead of starting a task. A task gets WebAppParams from SsoAuthLauncher, stores
 * them, and once an activity attaches pushes them into the fragment's data holder. Refresh
 * requests wait for the next fragment attach. resetAuth drops the task and, when no user is logged
 * in, marks a prompt that the next task runs in the background.
 */
package app.sso.auth

import android.app.Activity
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.web.WebAppParams
import control.AppConfig
import ssoauth.SsoAuthLauncher
import ssoserver.AppSection
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseSsoFragment(private val ssoAction: AppSection, key: BaseSubscription.SubscriptionKey) :
    ActivityBaseHolder(key) {

    /**
     * Null means no task; requestSsoAuth starts one only in that state.
     */
    private var authTask: SsoAuthTask? = null
    /**
     * Set by resetAuth when no user is logged in; the next task consumes it with getAndSet.
     */
    private val ssoPromptPending = AtomicBoolean(false)
    /**
     * Set by requestRefresh and consumed on the next attach, which re-delivers the stored params.
     */
    private val refreshPending = AtomicBoolean(false)

    // --- Fragment lifecycle ---

    override fun onFragmentAttached(fragment: BaseActivityCallbacks) {
        super.onFragmentAttached(fragment)
        // This covers both "no task" and "task without data", but requestSsoAuth acts only on the
        // first, so a running task is left alone.
        if (authTask?.hasAuthData() != true) requestSsoAuth()
        if (refreshPending.getAndSet(false)) {
            authTask?.notifyStateChanged()
        }
    }

    override fun onResume() = requestSsoAuth()
    override fun onPause() {}

    // --- SSO auth ---

    fun requestSsoAuth() {
        if (hasNoAuthTask()) {
            // No task is started here, so a later request reaches this branch again.
            if (!ssoAction.loginRequired && AppConfig.getInstance().settings.isTablet) {
                ssoPromptPending.set(false)
                fragImpl()?.onRwAccessRequired()
            } else {
                startAuthTask()
            }
        }
    }

    override fun requestRefresh() { refreshPending.set(true) }
    fun resetAuth() {
        authTask = null
        val hasNoToken = !AppConfig.getInstance().isLoggedIn
        // When a user is logged in, nothing starts here; the next requestSsoAuth, for example from
        // onResume, starts a normal task.
        ssoPromptPending.set(hasNoToken)
        if (hasNoToken) requestSsoAuth()
    }

    /**
     * A null fragment stays null, but a fragment of any other type makes this cast throw.
     */
    open fun fragImpl(): Gen2WebViewFragmentContainer<*>? = super.getFragment() as Gen2WebViewFragmentContainer<*>?

    /** Whether signing in is under way (a task that has no auth data yet). */
    fun isSsoInProgress(): Boolean = authTask?.hasAuthData() == false

    /** Signs in again (the session was dropped). */
    fun restartSso() {
        // When no user is logged in, resetAuth has already started a task and the next call does
        // nothing; when one is logged in, that next call starts it.
        resetAuth()
        requestSsoAuth()
    }

    // --- Private ---

    protected fun hasNoAuthTask(): Boolean = authTask == null

    private fun startAuthTask() {
        // The task is stored before it starts, so a failed start can clear it by identity.
        val task = SsoAuthTask()
        authTask = task
        task.startSsoAuth()
    }

    // --- SSO auth task ---

    inner class SsoAuthTask : ActivityBaseHolder.BaseOpenState() {
        private var initData: WebAppParams? = null

        override fun onActivityAttached(activity: Activity) {
            applyWebAppParams(initData)
        }

        fun hasAuthData() = initData != null

        // A pending prompt (set by resetAuth) runs without an activity; otherwise the fragment's activity is needed.
        fun startSsoAuth() {
            val pendingPrompt = ssoPromptPending.getAndSet(false)
            if (pendingPrompt) {
                SsoAuthLauncher.authorizeInBackground(createProgressDialog()) { p -> onAuthData(p) }
                return
            }
            val activity = fragImpl()?.activityIfSafe
            if (activity == null) {
                logger.err(".performSsoAuth can't start auth. Context missed")
                // The task clears the field only if it is still the current task, so a newer task
                // set meanwhile survives; the next request retries.
                if (authTask === this) authTask = null
                return
            }
            SsoAuthLauncher.authorize(activity, createProgressDialog()) { p -> onAuthData(p) }
        }

        fun onAuthData(authData: WebAppParams?) {
            // Null data leave hasAuthData false, and applyWebAppParams ignores them.
            initData = authData
            // Without a fragment, no state change is posted.
            if (fragImpl() != null)
                notifyStateChanged()
        }

        private fun createProgressDialog(): AppSection =
            ssoAction.uiManager.showProgressDialog(false)
    }

    private fun applyWebAppParams(params: WebAppParams?) {
        if (params == null) return
        fragImpl()?.updateDataHolder(params)
    }
}
