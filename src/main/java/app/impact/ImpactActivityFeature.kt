/*
 * Supplies the Impact-specific activity behaviour. On completion it shows the complete-application
 * bottom sheet or falls back to the feature intro. It builds the Impact navigation drawer. Its
 * companion places chooser panels into a host toolbar. Both chooser entry points share one helper
 * that installs a panel only when its tag is absent, clearing the toolbar's tool views before
 * adding.
 */
package app.impact

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.resources.AndroidResources
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseActivityLogic
import zenralio.activity.base.ToolbarHost
import zenralio.activity.navmenu.NavigationDrawer
import zenralio.app.R
import zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog
import featureintro.FeatureIntro.FeatureIntroHost
import impactnav.ImpactNavigationDrawer

open class ImpactActivityFeature(activityInterface: BaseActivityLogic.ActivityHost) :
    BaseActivityLogic(activityInterface) {

    /**
     * The else branch runs only when shouldShow() is false. If shouldShow() is true but the
     * activity is not a FragmentActivity, no sheet is shown and the feature intro is not checked
     * either.
     */
    override fun showCompletionSheet(activity: Activity) {
        with(ImpactCompleteApplicationBottomSheetDialog.Companion) {
            if (shouldShow()) (activity as? FragmentActivity)?.apply {
                supportFragmentManager.apply {
                    showSheet(this, R.string.IMPACT_COMPLETEAPP_HEADLINE_1)
                }
            }
            else
                (activity as? FeatureIntroHost)?.apply {
                    checkFeatureIntro()
                }
        }
    }

    override fun createPanelController(view: View?, activity: BaseActivity): NavigationDrawer {
        return ImpactNavigationDrawer(view, activity)
    }

    companion object ToolbarPanels {
        /**
         * A null host is ignored. The account chooser uses no margins. The exchange chooser below
         * has the same width but adds an end margin from impact_s.
         */
        fun addAccountChooser(toolbarHost: ToolbarHost?) {
            toolbarHost?.apply {
                addToolbarPanel(this, "acc_chooser",
                    R.layout.impact_account_chooser_panel,
                    AndroidResources.getDimensionPixels(R.dimen.impact_account_chooser_width),
                    0,
                    0
                )
            }
        }

        fun addExchangeChooser(toolbarHost: ToolbarHost?) {
            toolbarHost?.apply {
                addToolbarPanel(this, "exchange_chooser",
                    R.layout.impact_exchange_chooser_panel,
                    AndroidResources.getDimensionPixels(R.dimen.impact_account_chooser_width),
                    0,
                    AndroidResources.getDimensionPixels(R.dimen.impact_s)
                )
            }
        }

        // Adds the panel only when the toolbar does not already contain a view with this tag.
        private fun addToolbarPanel(
            toolbarHost: ToolbarHost, tag: String, layoutResID: Int, width: Int, marginStart: Int, marginEnd: Int
        ) {
            if (toolbarHost.findViewInToolbar(tag).isEmpty()) {
                // Clearing first means adding the exchange chooser after the account chooser
                // replaces the tool views instead of stacking them. Calling the same adder twice
                // leaves the first panel as it was, because the tag check above stops the second
                // call.
                toolbarHost.clearToolbarToolViews()
                toolbarHost.addToolbarCustomToolView(layoutResID,
                    width, ViewGroup.LayoutParams.WRAP_CONTENT,
                    marginStart, marginEnd, Gravity.END, tag)
                toolbarHost.refreshToolbar()
            }
        }
    }
}
