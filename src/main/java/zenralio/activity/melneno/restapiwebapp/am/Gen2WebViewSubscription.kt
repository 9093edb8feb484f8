/*
 * Loads the gen2 web view and answers the commands its page sends back. When `initData` carries an
 * SSO action, subscribing first asks `ActivityLauncher` for an SSO link, waiting for a local
 * broadcast if a login is still pending. `applySsoLink` then writes the returned base URL into
 * `initData` and runs the parent's subscribe. Without an SSO action the parent's subscribe runs at
 * once. `processCommand` maps page commands such as "open_login" or "open_paper" to logout, login,
 * navigation and sign-up flows, and `createUrlLogic` picks the URL builder from the SSO type.
 */
package zenralio.activity.melneno.restapiwebapp.am

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.CollapseManager
import zenralio.activity.main.RootContainerActivity
import zenralio.activity.melneno.WebDrivenFragment
import zenralio.activity.melneno.WebDrivenFragmentActivity
import zenralio.activity.melneno.WebDrivenHost
import zenralio.activity.melneno.restapiwebapp.RestWebAppSsoSkipLogic
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.app.TwsApp
import zenralio.impact.welcome.ImpactWelcomeActivity
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.CollapseCallback
import zenralio.shared.app.AppContext
import zenralio.shared.app.AppStartupParamsMgr
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.app.LogoutManager
import zenralio.shared.web.WebAppParams
import control.ControlManager
import control.FeatureFlags
import control.LoginErrorReason
import control.LogoffReason
import accountdialog.ActivityLauncher
import app.android.ServiceLocator
import org.json.JSONException
import org.json.JSONObject
import platform.PlatformRegistry
import ssoserver.AppSection
import ssoserver.RestWebAppSsoParamsMgr
import ssoserver.RestWebAppSsoParamsMgr.SSOTypeForWebApps
import control.AppConfig
import utils.UrlParamUtil

/**
 * The subscription of the gen2 webview.
 */
open class Gen2WebViewSubscription(
    key: BaseSubscription.SubscriptionKey,
    initData: WebAppParams?
) :
    RestWebAppSubscription(key, initData) {

    /**
     * Helpers take the subscription as an explicit argument, so the receiver and request callbacks
     * can reach its members from the companion.
     */
    companion object {

        // ==================== Extracted lambdas ====================

        private fun fetchSsoLinkFor(subscription: Gen2WebViewSubscription, context: Context) {
            subscription.fetchSsoLink(context)
        }

        /**
         * A null `dataHolder` means no link came back; it is only logged and `applySsoLink` is not
         * run. A non-null one is handed to `post` rather than applied inside the callback.
         */
        private fun onSsoLinkReceived(subscription: Gen2WebViewSubscription, dataHolder: WebAppParams?) {
            if (dataHolder != null) {
                subscription.post { subscription.applySsoLink(dataHolder) }
            } else {
                subscription.logger()
                    .err(".getSSOLinkAndLoad error occurred. URL was not got")
            }
        }

        /**
         * Closes the current screen first, using `finishWebAppActivity` for web-driven activities,
         * then opens `RootContainerActivity` with the router's root fragment type and the
         * "open_in_root" flag.
         */
        private fun restartToRoot(activity: Activity) {
            if (activity is WebDrivenFragmentActivity<*>) {
                activity.finishWebAppActivity()
            } else {
                activity.finish()
            }
            val intent = Intent(activity, RootContainerActivity::class.java)
            intent.putExtra(
                "zenralio.root.fragment",
                ServiceLocator.getActivityRouter().rootFragmentType()
            )
            intent.putExtra("open_in_root", true)
            activity.startActivity(intent)
        }

        private fun startPaperTrading() {
            PlatformRegistry.instance().loginPaper(true, true, null)
        }

        /**
         * Does nothing when `activity()` returns null; otherwise it collapses the stack to the
         * router's sign-up activity class.
         */
        private fun launchSignUp(subscription: Gen2WebViewSubscription) {
            val activity = subscription.activity() as BaseActivity? ?: return
            CollapseManager.getInstance().collapseToActivityWithCallback(
                activity,
                ServiceLocator.getActivityRouter().signUpActivityClass(),
                SignUpActivityCallback()
            )
        }

    }

    /**
     * Starts the welcome screen once the collapse has reached the sign-up activity.
     */
    class SignUpActivityCallback : CollapseCallback {
        /**
         * The welcome screen starts only when `collapsedAlready` is true.
         */
        override fun onCollapsed(topActivity: Activity, collapsedAlready: Boolean) {
            if (collapsedAlready) ImpactWelcomeActivity.start(topActivity, true)
        }

        /**
         * Matches the exact class only, so a subclass of the sign-up activity is not treated as
         * the target.
         */
        override fun isTargetActivity(topActivity: Activity): Boolean =
            topActivity::class.java == ServiceLocator.getActivityRouter().signUpActivityClass()
    }

    /**
     * Calls the parent's `onSubscribeImpl` directly, skipping this class's override; going through
     * the override would request the SSO link again. If `initData` is null, the base URL is not
     * stored but the parent's subscribe still runs.
     */
    private fun applySsoLink(dataHolder: WebAppParams) {
        initData?.baseUrl = dataHolder.baseUrl
        super.onSubscribeImpl()
    }

    // ==================== Properties ====================

    var active = true

    /**
     * Read once from `initData` when the object is built. Null selects the non-SSO branch in
     * `onSubscribeImpl`, `canSubscribe` and `usesSeparateConnection`.
     */
    val ssoParams: AppSection? = initData?.ssoAction

    /**
     * Does nothing when `ssoParams` is null; the reply is handled by `onSuccessLinkReceived`'s
     * counterpart `onSsoLinkReceived`.
     */
    fun fetchSsoLink(context: Context) {
        ssoParams?.let {
            ActivityLauncher.requestSsoLink(context, it) { dataHolder ->
                onSsoLinkReceived(this, dataHolder)
            }
        }

    }
    /**
     * In SSO mode a live activity is needed as the context for the link request; without one, the
     * request is skipped and the parent's subscribe is not run either.
     */
    override fun onSubscribeImpl() {
        if (ssoParams != null) {
            val ui = getActivityCallbacks()
            val context = ui?.getActivityIfSafe()
            if (context != null) {
                if (!AppContext.instance().isLoginPending()) {
                    fetchSsoLink(context)
                } else {
                    // Wait for ISERVER_CONNECTION_RESTORED_WEBVIEW_ACTION before requesting the SSO link.
                    val localMgr = LocalBroadcastManager.getInstance(TwsApp.getInstance().applicationContext)
                    // The receiver unregisters itself on the first broadcast, so each registration
                    // leads to at most one link request. It uses the `context` captured when it
                    // was registered.
                    localMgr.registerReceiver(object : BroadcastReceiver() {
                        override fun onReceive(c: Context?, intent: Intent?) {
                            localMgr.unregisterReceiver(this)
                            fetchSsoLinkFor(this@Gen2WebViewSubscription, context)
                        }
                    },
                        IntentFilter("zenralio.ISERVER_CONNECTION_RESTORED_WEBVIEW_ACTION")
                    )
                }

            } else {
                logger().err(".onSubscribeImpl SSO Link mode. No UI present")
            }

        } else {
            super.onSubscribeImpl()
        }

    }

    /**
     * The parent must allow subscribing first. In SSO mode it also needs activity callbacks and
     * `FeatureFlags.isEnabled()`; in non-SSO mode it depends only on the separate web app
     * connection setting.
     */
    override fun canSubscribe(): Boolean {
        if (!super.canSubscribe()) return false
        if (ssoParams != null) {
            return if (getActivityCallbacks() != null && FeatureFlags.isEnabled()) {
                true
            } else {
                false
            }

        } else {
            return AppConfig.instance().separateWebAppConnection()
        }

    }

    /**
     * True only in non-SSO mode with the setting on. For example, a non-null `ssoParams` gives
     * false whatever the config says.
     */
    override fun usesSeparateConnection(): Boolean {
        return ssoParams == null && AppConfig.instance().separateWebAppConnection()
    }

    /**
     * Categories 100 and 200 are logged and rejected; every other category goes to the parent.
     */
    override fun canHandleMessage(category: Int, msg: String?): Boolean {
        when (category) {
            100,
            200 -> {
                logger().warning(".errorHandle. Message is ignored: " + msg)
                return false
            }
            else -> return super.canHandleMessage(category, msg)
        }

    }

    override fun loggerName(): String = "Gen2WebViewSubscription"

    /**
     * The CQE SSO type gets `CqeUrlLogic`. Any other type, including a null `initData`, gets
     * `RestWebAppSsoSkipLogic`.
     */
    override fun createUrlLogic(): RestWebAppUrlLogic {
        return if (initData?.ssoType == SSOTypeForWebApps.CQE) {
            CqeUrlLogic(initData, this)
        } else {
            RestWebAppSsoSkipLogic(initData, this)
        }

    }

    /**
     * URL logic for the CQE SSO type.
     */
    class CqeUrlLogic(initData: WebAppParams,
                      webappSubscription: WebDrivenHost) : RestWebAppUrlLogic(initData, webappSubscription) {

        companion object {}

        /**
         * CQE URLs use SSO, caching and the REST API, and every `adds…` override below returns
         * false.
         */
        override fun usesSso(): Boolean = true
        override fun allowsCaching(): Boolean = true
        override fun usesRestApi(): Boolean = true

        override fun ssoType(): SSOTypeForWebApps = SSOTypeForWebApps.CQE

        override fun addsBuildInfo(): Boolean = false

        override fun addsTheme(): Boolean = false

        override fun addsAccountId(): Boolean = false

        override fun addsTimeZone(): Boolean = false

        override fun addsSessionId(): Boolean = false

        override fun addsLocale(): Boolean = false

        override fun addsDeviceInfo(): Boolean = false

        override fun addsUserName(): Boolean = false

        override fun logTag(): String = "CQEUrlLogic"

        /**
         * Adds SERVICE=CQE.LOGIN after the parent's URL. A `URLComposeException` from the parent
         * passes through unchanged.
         */
        @Throws(RestWebAppUrlLogic.URLComposeException::class)
        override fun composeURL(ssoParams: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val builder = super.composeURL(ssoParams)
            UrlParamUtil.appendParam(builder, "SERVICE", "CQE.LOGIN")
            return builder
        }

    }
    /**
     * Stores false in the backend preferences, then logs out with `WEBAPP_REQUESTED`. It always
     * returns null.
     */
    fun openLiveTradingLogin(): String? {
        AppContext.instance().backend?.preferences?.save(false)
        LogoutManager.logoutWithTarget(LogoffReason.WEBAPP_REQUESTED, true, LoginErrorReason.SILENT)
        return null
    }

    /**
     * Marks the subscription inactive and stores false, whatever the startup mode. Only in email
     * verification mode with a web-driven activity on screen does it close that activity and log
     * out to the mode's logout state.
     */
    fun openLoginEmailVerify(msg: JSONObject?): String? {
        active = false
        AppContext.instance().backend?.preferences?.save(false)
        val mode = AppStartupParamsMgr.currentStartupMode()
        if (mode == AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION) {
            val activity: Activity? = getActivityCallbacks()?.getActivityIfSafe()
            if (activity is WebDrivenFragmentActivity<*>) {
                activity.finishWebAppActivity()
                LogoutManager.logoutWithTarget(mode.logoutState(), true, LoginErrorReason.SILENT)
            }

        } else {
            logger().err(".openLiveTradingLoginScreen failed. Client is not Email verification mode")
        }
        return null
    }

    /**
     * Returns null at once when the callbacks' fragment is not a `WebDrivenFragment`. If the tab
     * consumes the back press, nothing else happens; otherwise the app restarts at the root on the
     * UI thread.
     */
    fun openHome(): String? {
        val tab = getActivityCallbacks()?.getFragment() as? WebDrivenFragment<*> ?: return null
        if (tab.onBackPressed()) {
            // Tab handled back itself. We don't need to close anything
        } else {
            // Navigate to home
            val activity: Activity? = getActivityCallbacks()?.getActivityIfSafe()
            activity?.run { runOnUiThread({ restartToRoot(activity) }) }
        }
        return null
    }

    /**
     * Stores true first. In email verification mode it presses back on the web-driven activity. In
     * live mode it starts the paper login on the UI thread. If the client is already in paper
     * mode, it only logs a warning.
     */
    fun openPaperTrading(): String? {
        AppContext.instance().backend?.preferences?.save(true)
        when {
            AppStartupParamsMgr.isStartupMode(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION) -> {
                (getActivityCallbacks()?.getActivityIfSafe() as? WebDrivenFragmentActivity<*>)?.onBackPressed()
            }
            !ControlManager.instance().tradingMode().isPaper() -> {
                getActivityCallbacks()?.getActivityIfSafe()?.runOnUiThread { startPaperTrading() }
            }
            else -> {
                logger().warning("openPaperTradingLoginScreen client is already in paper trading mode")
            }
        }
        return null
    }

    /**
     * Logs out before the posted `launchSignUp` runs, so the collapse to sign-up happens after the
     * logout has been started.
     */
    fun openSignUp() {
        logger().log("openSignUp", true)
        LogoutManager.logoutWithTarget(
            LogoffReason.EMAIL_VERIFY_STARTUP_MODE,
            false, LoginErrorReason.SILENT
        )
        BaseTwsPlatform.post { launchSignUp(this) }
    }

    /**
     * A message that `tryHandleUrl` accepts returns null without being matched against commands.
     * Unknown commands go to the parent, and every command handled here returns null.
     */
    @Throws(JSONException::class)
    override fun processCommand(rawMessage: JSONObject, msg: String?): String? {
        return if (tryHandleUrl(msg)) {
            null
        } else {
            when (msg) {
                "open_signup" -> {
                    openSignUp()
                    null
                }

                "open_login_email_verify" -> {
                    openLoginEmailVerify(rawMessage)
                }

                "open_login" -> {
                    openLiveTradingLogin()
                }

                "open_paper" -> {
                    openPaperTrading()
                }

                "open_home" -> {
                    openHome()
                }

                else -> super.processCommand(rawMessage, msg)
            }
        }

    }
}
