/*
 * Shows a bottom sheet with one title and one body text. The view is inflated from a shared
 * learn-more layout, and once it is created its two text views are filled from the string
 * resources that titleRes and bodyRes name.
 */
package zenralio.activity.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/** The order ticket's help on fractional shares: a title and a text. */
open class FracSharesHelpBottomSheet : TwsBottomSheetDialogFragment() {

    /**
     * These are read in onViewCreated, after construction, so a subclass's overriding getter is
     * the one used.
     */
    open val titleRes: Int get() = R.string.FRAC_SHARES_HELP_TITLE
    open val bodyRes: Int get() = R.string.FRAC_SHARES_HELP_TEXT

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.screener_learn_more_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).setText(titleRes)
        view.findViewById<TextView>(R.id.tvContent).setText(bodyRes)
    }
}
