/*
 * Shows a bottom sheet that asks the user to finish an account application. The sheet hides the
 * title and shows a message taken from a string resource id in the arguments. Its one button
 * launches the account portal section and then dismisses the sheet. Callers use the companion
 * object: shouldShow reports whether the application is pending, and show, showDialog and
 * showSheet all build the sheet with the headline id and add it under TAG.
 */
package zenralio.impact.dialogs.openaccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import accountdialog.ActivityLauncher
import control.AppConfig
import ssoserver.AppSection
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/**
 * Asks a user whose account application is not finished to complete it: a headline and a button
 * that opens the application in the account portal.
 */
class ImpactCompleteApplicationBottomSheetDialog : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.shell_alert_bottom_sheet, container, false)
        // A missing argument and a headline id of 0 both give 0, which leaves the message blank
        // instead of looking up a resource.
        val headline = arguments?.getInt(ARG_HEADLINE, 0) ?: 0
        view.findViewById<TextView>(R.id.shell_alert_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.shell_alert_message).text = if (headline != 0) getString(headline) else ""
        view.findViewById<Button>(R.id.shell_alert_ok).apply {
            setText(R.string.login_complete_application)
            setOnClickListener {
                ActivityLauncher.launch(requireContext(), AppSection.create())
                dismiss()
            }
        }
        return view
    }

    companion object {
        const val TAG = "ImpactCompleteApplicationBottomSheetDialog"
        private const val ARG_HEADLINE = "zenralio.complete_application.headline"

        /** True while the server says the user's application is still to be completed. */
        @JvmStatic
        fun shouldShow(): Boolean = AppConfig.getInstance().isCompleteApplicationPending()

        /**
         * show and showDialog both forward straight to showSheet, so the three entry points behave
         * the same.
         */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, headlineId: Int) = showSheet(fragmentManager, headlineId)

        @JvmStatic
        fun showDialog(fragmentManager: FragmentManager, headlineId: Int) = showSheet(fragmentManager, headlineId)

        @JvmStatic
        fun showSheet(fragmentManager: FragmentManager, headlineId: Int) {
            // Adding a dialog after the manager has saved its state would throw, so the call
            // returns instead. A sheet already present under TAG also stops it, so repeated calls
            // leave at most one sheet showing.
            if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(TAG) != null) return
            ImpactCompleteApplicationBottomSheetDialog().apply {
                arguments = bundleOf(ARG_HEADLINE to headlineId)
            }.show(fragmentManager, TAG)
        }
    }
}
