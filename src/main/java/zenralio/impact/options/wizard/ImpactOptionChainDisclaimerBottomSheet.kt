/*
 * A bottom sheet that shows the option chain disclaimer with its own layout. It has a fixed dialog
 * id, 192, and that id is also used to check whether showing is suppressed.
 */
package zenralio.impact.options.wizard

import androidx.fragment.app.FragmentManager
import zenralio.activity.combo.BaseOptionChainDisclaimerBottomSheet
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import dialogs.ClipboardUtil

class ImpactOptionChainDisclaimerBottomSheet : BaseOptionChainDisclaimerBottomSheet() {
    override fun dialogId(): Int {
        return 192
    }

    override fun layoutId(): Int {
        return R.layout.impact_option_chain_disclaimer_bottom_sheet
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // While id 192 is suppressed, show returns without adding anything to the FragmentManager.
        // Callers get no signal that the sheet was skipped.
        if (!ClipboardUtil.isSuppressed(dialogId())) {
            super.show(manager, tag)
        }
    }

    companion object {
        val tag: String
            get() = TAG

        /**
         * The exposed tag is the class's simple name, so it matches the name of the fragment this
         * companion creates.
         */
        private val TAG = ImpactOptionChainDisclaimerBottomSheet::class.java.simpleName

        fun create(): TwsBottomSheetDialogFragment {
            return ImpactOptionChainDisclaimerBottomSheet()
        }
    }
}
