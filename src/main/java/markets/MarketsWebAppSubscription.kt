/*
 * Runs the markets web app as a REST-backed subscription and adds the native-side hooks it needs.
 * subscribe loads the web app and then registers a web-driven command; unsubscribe unregisters
 * that command before stopping the app, so the two are called as a pair. Incoming JSON passes
 * through preProcessReceivedData, which unwraps its "P" object, and then handleRawMessage, which
 * routes "native_header" messages to a private listener. That listener records the page version,
 * collects config-done keys in a shared set, flushes them on reset or commit, and switches the
 * configure menu on the UI thread.
 */
package markets

import account.Account
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.NavigationRootAware
import zenralio.activity.navmenu.NavMenuController
import zenralio.activity.melneno.WebappConfigureMenuState
import zenralio.activity.melneno.restapiwebapp.RestWebAppLoader
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import zenralio.impact.explore.ExploreTopDialects
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.web.WebAppParams
import control.Provider
import org.json.JSONException
import org.json.JSONObject
import subscriptions.SubscriptionListener
import strings.StringUtils
import utils.MessageBuilder
import utils.UrlParamUtil
import melneno.RestWebAppName
import melneno.WebAppVersion
import melneno.WebDrivenCommand
import java.util.concurrent.CopyOnWriteArraySet

class MarketsWebAppSubscription(key: BaseSubscription.SubscriptionKey, webAppParams: WebAppParams?) :
    RestWebAppSubscription(key, webAppParams) {
    /**
     * Set in subscribe and unregistered in unsubscribe; it stays null until the first subscribe.
     */
    private var command: WebDrivenCommand? = null
    /**
     * Copy-on-write, so flushConfigEvents iterates over a snapshot even if a listener callback
     * adds a key meanwhile. Only "COD_CONFIG_DONE" is ever added, so the set holds at most one
     * entry.
     */
    private var configDoneKeys: MutableSet<String> = CopyOnWriteArraySet()
    /**
     * Starts empty and is overwritten by onVersionReceived, which may set it to null.
     */
    // the page's version (shown as the title) is kept apart from the base's getVersion()
    @get:JvmName("pageVersion")
    var version: String? = ""

    override fun createUrlLogic(): RestWebAppUrlLogic = MarketsUrlLogic()

    override fun loggerName(): String = "MarketsWebAppSubscription"

    /**
     * Every override turns account handling off: no selector, no required account, empty query
     * params and no reload when the account changes.
     */
    inner class MarketsUrlLogic : RestWebAppLoader(this@MarketsWebAppSubscription, RestWebAppName.MARKETS) {
        override fun isStandalone(): Boolean = true
        override fun showsAccountSelector(): Boolean = false
        override fun requiresAccount(): Boolean = false
        override fun extraQueryParams(account: Account): String = ""
        override fun accountQueryParams(account: Account): String = ""
        override fun reloadsOnAccountChange(): Boolean = false
    }

    class MarketsWebAppVersion(version: String, credentials: String?) :
        WebAppVersion(version, credentials) {
        /**
         * The payload is ignored, so this version object carries only the version text.
         */
        override fun processPayload(payload: JSONObject) {}
    }

    /**
     * Credentials are always passed as null.
     */
    override fun createWebAppVersion(): WebAppVersion? {
        val webAppVersion = webAppVersion()
        return MarketsWebAppVersion(webAppVersion, null)
    }

    override fun commandType(): WebDrivenCommand.Type = WebDrivenCommand.Type.TWS_WIDGETS

    /**
     * A navigation-root screen exits through NavMenuController with its drawer instead of the base
     * close; every other activity uses the base close.
     */
    public override fun closeWebApp(activity: BaseActivity) {
        if (activity is NavigationRootAware) {
            if ((activity as NavigationRootAware).isNavigationRoot) {
                NavMenuController.handleExit(
                    activity,
                    activity.navigationDrawer()
                )
            } else {
                super.closeWebApp(activity)
            }
        } else {
            super.closeWebApp(activity)
        }
    }

    override fun subscribe() {
        super.subscribe()
        loadWebApp()
        // The command is built after loadWebApp, from this subscription's id and processor plus
        // the TWS_WIDGETS type.
        command = WebDrivenCommand(commandId(), commandProcessor(), commandType().type())
        Provider.foundation().registerCommand(command)
    }

    /**
     * Handles a raw message received from the server.
     */
    @Throws(JSONException::class)
    override fun handleRawMessage(rawMessage: JSONObject, version: String?): String? {
        return when {
            // Checked first, so an ignored action is dropped even when its version is
            // native_header.
            ignoresAction(version) -> null
            StringUtils.areEqual("native_header", version) -> {
                // The message is handed to the listener through post rather than inline, and null
                // is returned in place of the base result.
                post { listener.processMessage(rawMessage) }
                null
            }

            else -> super.handleRawMessage(rawMessage, version)
        }
    }

    override fun actionNames(): MutableList<String> {
        // Changes the list returned by the base and hands it back with the five market actions
        // appended.
        val actions = super.actionNames()
        actions.addAll(marketActionNames)
        return actions
    }

    override fun onPageReady() {
        showContent()
    }

    override fun preProcessReceivedData(jsonObject: JSONObject): String? {
        return try {
            // Throws JSONException when "P" is missing or is not an object; for {"P":{"a":1}} the
            // result is {"a":1}.
            val message = jsonObject.getJSONObject("P")
            // Logs the whole incoming object, cut to the URL log limit, only when extended logging
            // is on.
            if (logger().extLogEnabled()) {
                logger().log(
                    ".preProcessReceivedData: " + MessageBuilder.shorten(
                        jsonObject.toString(),
                        UrlParamUtil.logLimit()
                    )
                )
            }
            message.toString()
        } catch (e: JSONException) {
            // Any JSON failure is logged and turned into null instead of being thrown.
            logger().err(".preProcessReceivedData" + e.message)
            null
        }
    }

    override fun unsubscribe() {
        // Runs in the reverse order of subscribe: the command is dropped before the app stops, and
        // the base unsubscribes last.
        Provider.foundation().unregisterCommand(command)
        stopWebApp()
        super.unsubscribe()
    }

    private val listener: SubscriptionListener = object : SubscriptionListener {
        override fun onVersionReceived(version: String?) {
            // May store null, replacing the initial empty string.
            this@MarketsWebAppSubscription.version = version
        }

        override fun onEvent(key: String?, arg: String?, id: String?) {
            // Only this key is posted and remembered; every other event is ignored.
            if ("COD_CONFIG_DONE" == key) {
                this@MarketsWebAppSubscription.postConfigEvent(arg, key, id)
                configDoneKeys.add(key)
            }
        }

        override fun onConfigureMenu(fullScreenFrame: Boolean?) {
            // Menu changes run on the UI thread; true selects MARKETS_GENERAL, while false or null
            // closes the menu.
            BaseTwsPlatform.runOnUiThread {
                configureMenu().update(
                    if (fullScreenFrame == true) WebappConfigureMenuState.MARKETS_GENERAL else WebappConfigureMenuState.CLOSED
                )
            }
        }

        override fun onConfigReset() {
            // Flushing before clearing delivers the collected keys once; reset and commit do the
            // same thing.
            flushConfigEvents(configDoneKeys)
            configDoneKeys.clear()
        }

        override fun onConfigCommitted() {
            flushConfigEvents(configDoneKeys)
            configDoneKeys.clear()
        }
    }

    companion object {
        /**
         * One literal name plus four names taken from ExploreTopDialects.
         */
        private val marketActionNames: List<String> = listOf(
            "get_crypto_watchlist",
            ExploreTopDialects.TOP_MARKET_MOVERS.actionName(),
            ExploreTopDialects.IPOS.actionName(),
            ExploreTopDialects.MOST_ACTIVE_OPTIONS.actionName(),
            ExploreTopDialects.TOP_TRADE_VOLUME.actionName()
        )
    }
}
