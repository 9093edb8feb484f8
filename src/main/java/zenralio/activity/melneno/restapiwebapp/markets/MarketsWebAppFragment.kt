/*
 * Hosts the markets web app with account switching, a page tooltip and an in-page configuration
 * mode. The tooltip is created in onResumeGuarded and kept in marketsTooltip. It is hidden before
 * the three-dot menu acts, repositioned on layout changes and dismissed on pause. Configuration
 * mode is tracked by the subscription's configMenuModel. While it is open, the toolbar shows a
 * close icon, the account chooser is hidden, and back or navigation clicks close it instead of
 * leaving the page. The config menu offers the customize entry only while configuration is closed,
 * followed by the account selector's items.
 */
package zenralio.activity.melneno.restapiwebapp.markets

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import zenralio.activity.base.BaseActivity
import zenralio.activity.melneno.ConfigMenuModel
import zenralio.activity.melneno.WebappConfigureMenuState
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment
import zenralio.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector
import zenralio.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.configmenu.PageConfigContext
import zenralio.shared.ui.TwsToolbar
import zenralio.shared.ui.tooltip.Tooltip
import zenralio.shared.ui.tooltip.TooltipFactory
import zenralio.shared.ui.tooltip.TooltipType
import zenralio.shared.web.WebAppParams

import app.resources.AndroidResources

import markets.MarketsWebAppSubscription

import account.AccountSelector

import melneno.WebAppType

import strings.StringUtils

class MarketsWebAppFragment : RestWebAppFragment<MarketsWebAppSubscription>() {
    /**
     * Never reset to null on dismissal, so after a pause it still refers to the dismissed tooltip
     * until tryShowMarketsPageTooltip assigns a new result.
     */
    private var marketsTooltip: Tooltip? = null

    override fun newSubscriptionInstance(
        key: BaseSubscription.SubscriptionKey,
        params: WebAppParams?
    ): MarketsWebAppSubscription {
        return MarketsWebAppSubscription(key, params)
    }

    override fun supportsAccountChange() = true

    /**
     * Looks up the vertical_ellipsis_icon_id view in the hosting activity, or returns null after
     * logging an error when the fragment has no activity.
     */
    private fun tooltipAnchor(): View? {
        val currentActivity = activity
        if (currentActivity == null) {
            logger().err("FragmentActivity was null inside " + loggerName())
            return null
        }
        return currentActivity.findViewById(R.id.vertical_ellipsis_icon_id)
    }

    private fun tryShowMarketsPageTooltip() {
        val tooltipType = TooltipType.MARKETS_PAGE
        // Nothing is shown unless the tooltip type allows it and both activityIfSafe and the
        // anchor are non-null; the tooltip is requested with top-end gravity.
        if (tooltipType.shouldBeShown()) {
            val activity = activityIfSafe ?: return
            val anchor = tooltipAnchor() ?: return
            val builder = TooltipFactory.getInstance()
            // A null result from the factory clears marketsTooltip and skips showing. The activity
            // is cast to BaseActivity to show the tooltip.
            marketsTooltip = builder.createTooltip(activity, tooltipType, Gravity.TOP or Gravity.END)?.also {
                (activity as BaseActivity).showTooltip(it, anchor)
            }
        }
    }

    override fun beforeThreeDotMenuAction() {
        super.beforeThreeDotMenuAction()
        val tooltip = marketsTooltip
        // Hides rather than dismisses, and only while resumed, so the tooltip is left alone when
        // the fragment is not resumed.
        if (tooltip != null && isResumed) {
            tooltip.hide()
        }
    }

    override fun onPauseGuarded() {
        super.onPauseGuarded()
        marketsTooltip?.dismiss()
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        tryShowMarketsPageTooltip()
    }

    override fun scrollToTopInternal() {
        subscription().sendWebAppCommand("scroll_to_top")
    }

    override fun webAppHasConfigPage() = true

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Keeps this fragment instance across configuration changes.
        retainInstance = true
    }

    override fun onConfigureMenu(configMenuModel: ConfigMenuModel) {
        // The parent container's account chooser is visible exactly when configuration is closed;
        // when there is no parent, the call is skipped.
        val configurationOpen = configMenuModel.isConfigurationOpen()
        (parentFragment as ContainerForWebAppWithAccountSelector<*>?
                )?.getOrCreateSubscription(
                )?.setAccountChooserVisible(!configurationOpen)

        twsToolbarAccessor()?.apply {
            setTitle(title, titleView)
            // The icon is close while configuring, back on a non-root page, and otherwise the root
            // navigation drawable.
            setNavigationType(if (configurationOpen) {
                TwsToolbar.NavDefaultDrawable.CLOSE
            } else if (!isNavigationRoot) {
                TwsToolbar.NavDefaultDrawable.BACK
            } else {
                TwsToolbar.rootNavigationDrawable()
            })

            refreshToolbar()
        }

        super.onConfigureMenu(configMenuModel)
    }

    override fun onNavMenuClick(view: View?): Boolean? {
        // Returns null after closing configuration and false on a navigation root; otherwise the
        // base fragment handles the click.
        return if (subscription().configMenuModel().isConfigurationOpen()) {
            subscription().configMenuModel().closeConfiguration()
            null
        } else if (isNavigationRoot) {
            false
        } else {
            super.onNavMenuClick(view)
        }
    }

    override fun onBackPressed(): Boolean {
        // Back closes an open configuration and reports the press as handled; otherwise the base
        // fragment decides.
        return if (subscription().configMenuModel().isConfigurationOpen()) {
            subscription().configMenuModel().closeConfiguration()
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onLayoutChanged(
        contentView: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        super.onLayoutChanged(
            contentView, left, top, right, bottom,
            oldLeft, oldTop, oldRight, oldBottom
        )

        // Repositions the tooltip only while it is showing and the anchor can still be found; the
        // content view is cast to FrameLayout.
        marketsTooltip?.also { tooltip ->
            if (tooltip.getState() == Tooltip.State.SHOWING) {
                val anchor = tooltipAnchor()
                if (anchor != null) {
                    tooltip.updatePosition(contentView as FrameLayout, anchor)
                }
            }
        }
    }

    override fun configItemsList(): List<PageConfigContext> {
        val configItems = ArrayList<PageConfigContext>()

        // The customize entry is offered only while configuration is closed, so it does not appear
        // on the configuration page itself.
        if (!subscription().configMenuModel().isConfigurationOpen()) {
            val marketsSettings =
                PageConfigContext(
                    action = {
                        if (webView() != null && pageLoaded()) {
                            // Configuration opens only when a web view exists and the page has
                            // loaded; the dialog is dismissed in either case.
                            subscription().configMenuModel()
                                .openConfiguration(WebappConfigureMenuState.MARKETS_GENERAL)
                        }
                        dismissPageConfigurationDialog()
                    },
                    titleStringId = R.string.CUSTOMIZE_MARKETS,
                    iconDrawableId = R.drawable.ic_settings,
                    secondaryActionText = null,
                    eventTrackingId = "MarketsSettings",
                    pageConfigType = PageConfigContext.PageConfigType.ACTION
                )

            configItems.add(marketsSettings)
        }

        // Account selector items are appended after the customize entry, whether or not
        // configuration is open.
        AccountSelector.addConfigItems(
            activity as BaseActivity?,
            configItems
        )

        return configItems
    }

    // While the configuration page is open, the webapp-provided title is shown when present
    override fun getTitle(): String {
        // When configuration is closed, the version value is ignored, so the title is always the
        // MARKETS string; when configuration is open, an empty version also falls back to it.
        return (subscription().version?.takeIf { subscription().configMenuModel().isConfigurationOpen() }
            ?.takeIf { StringUtils.isNotEmpty(it) }
            ?: AndroidResources.getString(R.string.MARKETS))
    }

    /**
     * The web app type for this fragment is IServer_AccountSupport_SSO_JSI, unlike the RestApi_SSO
     * type used by the discover fragment.
     */
    override fun webappType() = WebAppType.IServer_AccountSupport_SSO_JSI

    override fun loggerName(): String = "MarketsWebappFragment"
}
