/*
 * Turns the verification results reported through the StateRouter callbacks into bottom-sheet
 * dialogs on the given fragment manager, and sends the logged-out case to
 * onEligibilityCheckFailed.
 */
package accountdialog

import androidx.fragment.app.FragmentManager

import app.resources.ids.StringIds

import zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog
import zenralio.shared.ui.AlertBottomSheetDialog

import control.AppConfig

import utils.StateRouter

abstract class AccountDialogActions(val fragmentManager: FragmentManager) : StateRouter() {

    override fun onVerified() {
        // The pending flag is cleared before the sheet is shown, so the flag is already off while
        // the completion prompt is up.
        AppConfig.getInstance().setCompleteApplicationPending(false)
        ImpactCompleteApplicationBottomSheetDialog.show(fragmentManager, StringIds.COMPLETE_APPLICATION)
    }

    override fun onLoggedOut() {
        onEligibilityCheckFailed()
    }

    override fun onNotVerified() {
        AlertBottomSheetDialog.newInstance(StringIds.NOT_PROD_ACCOUNT).show(fragmentManager, "Alert-NotProdAccount")
    }

}
