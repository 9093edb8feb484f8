/*
 * Builds the contract's sheet from the conidEx argument: it maps the record's snapshot keys to
 * registry sections, makes a subscription for them, and redraws the rows each time the
 * subscription's flow emits a state. Views are created before onStart, so onStart finds the
 * subscription and binds it to the activity, and onStop unsubscribes and unbinds it. The flow is
 * collected only while the view is started, so rows are rebuilt only while the sheet is visible,
 * in step with the binding.
 */
package zenralio.activity.contractdetails.quoteinfopermission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import control.AppConfig
import kotlinx.coroutines.launch
import permissioninfo.ClarificationRegistry
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.TwsBottomSheetDialogFragment

/**
 * The quote-info and permission sheet of a contract: the rows its subscription
 * (QuoteInfoPermissionBottomSheet) publishes, one text row each. A row's tap goes to the
 * subscription as the sheet's QuoteInfoPermissionContract.Listener: an action row (upgrade) by its
 * id, the trading row to the trading dialog, a row with a FAQ link or disclaimer to its tooltip.
 */
class QuoteInfoPermissionBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    private var subscription: QuoteInfoPermissionBottomSheet? = null

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.quote_info_permission_bottom_sheet, container, false)
        // newInstance puts the id in the arguments; a fragment made without them fails here, in
        // requireArguments or at the !!, so the sheet must be made through newInstance.
        val conidEx = requireArguments().getString(ARG_CONIDEX)!!
        // the sections of the sheet: those the descriptor gives the contract's quote-info keys
        val sections = ClarificationRegistry.instance()?.let { registry ->
            AppConfig.instance().findRecordByConIdEx(conidEx)?.snapshotKeys?.mapNotNull { registry.section(it) }
        }.orEmpty().distinct().toTypedArray()
        val sub = QuoteInfoPermissionBottomSheet(BaseSubscription.SubscriptionKey(javaClass.name), conidEx, "", true, sections)
        // A new subscription is made on each view creation; the field lets onStart and onStop
        // reach the current one.
        subscription = sub
        val rows = view.findViewById<LinearLayout>(R.id.quote_info_permission_rows)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts at STARTED and is cancelled when the view stops, then starts again
            // on the next start, so rows are never touched while the sheet is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                sub.getFlow().collect { state -> showRows(rows, state.items, sub) }
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        subscription?.bind(requireActivity())
    }

    override fun onStop() {
        // Undoes onStart before the fragment's own stop runs; the subscription stays in the field,
        // so the next onStart binds it again.
        subscription?.unsubscribe()
        subscription?.unbind()
        super.onStop()
    }

    private fun showRows(rows: LinearLayout, items: List<Any?>, listener: QuoteInfoPermissionContract.Listener) {
        // Each state replaces every row, so a row never keeps a listener or text from an earlier
        // state.
        rows.removeAllViews()
        for (item in items) {
            val row = TextView(rows.context)
            // The padding values are raw pixels, not dp.
            row.setPadding(0, 16, 0, 16)
            when (item) {
                is ListItemModel -> {
                    // A title "Delayed" with subtitle "" shows "Delayed"; with subtitle "15 min"
                    // it shows both on two lines; with both null the row is empty.
                    row.text = listOfNotNull(item.title, item.subtitle).filter { it.isNotEmpty() }.joinToString("\n")
                    // An action row goes to onUpgradeClick even if it also has a FAQ link; a row
                    // that is neither an action nor has a link or disclaimer gets no click
                    // listener.
                    if (item.isAction) {
                        row.setOnClickListener { listener.onUpgradeClick(item.id) }
                    } else if (item.faqLink != null || item.disclaimer != null) {
                        row.setOnClickListener { listener.showTooltip(item.faqLink, item.disclaimer) }
                    }
                }
                is RequestItem -> {
                    row.setText(R.string.QUOTE_INFO_TRADING_PERMISSIONS)
                    row.setOnClickListener { listener.openTradingDialog() }
                }
                is ClarificationItem -> row.text = item.text
                else -> continue
            }
            // Only rows of the three known types reach here; null and any other item go to
            // continue and add no row.
            rows.addView(row)
        }
    }

    companion object {
        const val TAG = "QuoteInfoPermissionBottomSheetDialogFragment"
        private const val ARG_CONIDEX = "zenralio.quote_info_sheet.conidex"

        /**
         * Lets Java callers such as the bar logic call newInstance on the class itself.
         */
        @JvmStatic
        fun newInstance(conidEx: String): QuoteInfoPermissionBottomSheetDialogFragment =
            QuoteInfoPermissionBottomSheetDialogFragment().apply { arguments = bundleOf(ARG_CONIDEX to conidEx) }
    }
}
