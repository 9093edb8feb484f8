/*
 * Lists the other orders of a one-cancels-another group as text lines. newInstance packs the group
 * id, the main order id and the refused flag into the arguments. onStart starts the order stream
 * unless the main order was refused, and onStop stops it. Each batch from the stream, minus the
 * main order, is turned into lines that are handed to BaseTwsPlatform.post. show then replaces the
 * rows of the layout made in onCreateView. A stream error replaces the rows with its message.
 */
package app.orders.pendingoca

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import orderstream.Disclosure
import orderstream.OrderStream
import orderstream.StreamRequests
import zenralio.shared.app.BaseTwsPlatform

/**
 * The other open orders of a one-cancels-another group, under the order ticket of one of them:
 * one line per order ("B 10 LMT 150.25 Submitted"), kept up to date from the server's order
 * stream while the fragment is started. A refused main order shows no list.
 */
class PendingOcaOrderListFragment : Fragment(), OrderStream.Listener {

    private val stream = OrderStream("pending_oca_order_list", this)
    private var list: LinearLayout? = null

    /**
     * A missing group argument reads as an empty string.
     */
    private val groupId: String get() = requireArguments().getString(ARG_GROUP) ?: ""
    private val mainOrderId: Long get() = requireArguments().getLong(ARG_MAIN_ORDER)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        list = layout
        return layout
    }

    override fun onStart() {
        super.onStart()
        // For a refused main order the stream is never started, so no lines are added.
        if (!requireArguments().getBoolean(ARG_REJECTED)) {
            stream.start(StreamRequests.pendingOca(groupId, null))
        }
    }

    override fun onStop() {
        // This runs on every onStop, including when onStart did not start the stream because the
        // order was refused.
        stream.stop()
        super.onStop()
    }

    override fun onOrdersUpdated(batch: Map<Long, Disclosure>, appendix: Long?, ordersOfAccount: List<*>?) {
        // Only this batch is shown, because show clears the old rows. For example, a batch of
        // three orders that includes the main order gives two lines.
        val lines = batch.values.filter { it.orderId() != mainOrderId }.map { describe(it) }
        BaseTwsPlatform.post { show(lines) }
    }

    override fun onStreamError(message: String) {
        BaseTwsPlatform.post { show(listOf(message)) }
    }

    private fun show(lines: List<String>) {
        // Lines that arrive before onCreateView has set list are dropped.
        val layout = list ?: return
        layout.removeAllViews()
        for (line in lines) {
            layout.addView(TextView(layout.context).also { it.text = line })
        }
    }

    companion object {
        private const val ARG_GROUP = "oca_group"
        private const val ARG_MAIN_ORDER = "main_order"
        private const val ARG_REJECTED = "rejected"

        /** "side quantity type price status" of an order, the parts it has. */
        @JvmStatic
        fun describe(order: Disclosure): String =
            listOf(order.side(), order.quantity(), order.orderType(), order.limitPrice() ?: order.stopPrice(), order.status())
                .filter { !it.isNullOrEmpty() }.joinToString(" ")

        @JvmStatic
        fun newInstance(params: PendingOcaOrderListParams): PendingOcaOrderListFragment =
            PendingOcaOrderListFragment().also {
                it.arguments = Bundle().apply {
                    putString(ARG_GROUP, params.ocaGroupId)
                    putLong(ARG_MAIN_ORDER, params.mainOrderId)
                    putBoolean(ARG_REJECTED, params.isRejected)
                }
            }
    }
}
