/*
 * Defines a three-step quick tour over the bottom navigation settings item, the action button and
 * the account avatar. Each step's onNext and onDismiss are bound references to this window's
 * nextIntro and dismiss. It uses id 0 both to save its state and to recognise that state again
 * through isShown.
 */
package zenralio.shared.ui

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View

import app.resources.ids.StringIds
import app.resources.ids.ViewIds

import app.resources.AndroidResources

class QuickTourTooltipWindow(
    activity: Activity,
    contentView: View
) : BaseTooltipWindow(activity, contentView) {

    /**
     * These are declared above intros because Kotlin initialises properties in declaration order,
     * so both references already exist when the list is built.
     */
    val onNext = ::nextIntro
    val onDismiss = ::dismiss

    /**
     * Only the last step uses a circular highlight, the last-step footer and skipEnabled true; the
     * first two use a rectangular snapshot.
     */
    override val intros: List<TooltipData> = listOf(
        TooltipData(
            ViewIds.navBottomSettingsItem,
            AndroidResources.getString(StringIds.quickTourBottomNavigationTitle),
            AndroidResources.getString(StringIds.quickTourDescription),
            AndroidResources.getString(StringIds.quickTourFooter),
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            false,
            onNext,
            onDismiss,
            "Bottom Navigation",
            false),
        TooltipData(
            ViewIds.actionButton,
            AndroidResources.getString(StringIds.quickTourTradeLaunchpadTitle),
            AndroidResources.getString(StringIds.quickTourDescription),
            AndroidResources.getString(StringIds.quickTourFooter),
            Gravity.BOTTOM or Gravity.RIGHT,
            false,
            onNext,
            onDismiss,
            "Trade Launchpad Fab",
            false),
        TooltipData(
            ViewIds.menuAccountAvatar,
            AndroidResources.getString(StringIds.quickTourAccountTitle),
            AndroidResources.getString(StringIds.quickTourDescription),
            AndroidResources.getString(StringIds.quickTourLastFooter),
            Gravity.TOP,
            true,
            onNext,
            onDismiss,
            "Account icon",
            true
        )
    )
    /**
     * This must stay equal to the literal 0 that isShown passes to isShownForId.
     */
    override val id: Int = 0

    companion object {
        @JvmStatic
        fun isShown(savedInstanceState: Bundle): Boolean {
            return BaseTooltipWindow.isShownForId(savedInstanceState, 0)
        }
    }
}
