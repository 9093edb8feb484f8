/*
 * Bottom sheet with the legal disclosures text. showDisclosures creates it with a fund flag in its
 * arguments, and view creation reads that flag back to pick the fund text or the swap text.
 */
package zenralio.shared.orders.swap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import zenralio.app.R
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/** The legal disclosures of a swap, or of a mutual fund exchange. */
class SwapLegalDisclosuresBottomSheetFragment : TwsBottomSheetDialogFragment() {

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.swap_legal_disclosures, container, false)
        // requireArguments throws for a sheet created without arguments; showDisclosures always
        // sets them, so create the sheet through it.
        val fund = requireArguments().getBoolean(EXTRA_FUND)
        view.findViewById<TextView>(R.id.swap_disclosures_text)
            .setText(if (fund) R.string.swap_disclosures_fund else R.string.swap_disclosures)
        return view
    }

    companion object {
        private const val EXTRA_FUND = "zenralio.mfund.exchange.disclosure.isexchange"
        const val TAG = "SwapLegalDisclosuresBottomSheetFragment"

        @JvmStatic
        fun showDisclosures(manager: FragmentManager, isFund: Boolean) {
            SwapLegalDisclosuresBottomSheetFragment().apply {
                arguments = Bundle().apply { putBoolean(EXTRA_FUND, isFund) }
            }.show(manager, TAG)
        }
    }
}
