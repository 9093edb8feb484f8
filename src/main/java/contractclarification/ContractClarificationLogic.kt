package contractclarification

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import clarification.ClarificationCache
import crypto.ContractClarificationOrigin
import control.PositionEventType

/**
 * The contract clarification line of a screen (in its container view): shown for a contract
 * (conid) the clarification cache still lets the screen show it for; a tap on it marks the
 * contract clarified and hides the line.
 */
class ContractClarificationLogic(root: View, containerId: Int) {
    private var m_container: ViewGroup? = root.findViewById(containerId)
    private var m_conid: String? = null
    private var m_origin: ContractClarificationOrigin? = null

    private var m_listener: ClarificationListener? = null

    /** Hears the clarification text of the order's contract (the order ticket). */
    interface ClarificationListener {
        fun onClarificationValueChanged(value: String?)
    }

    /** The order ticket's clarification: no line of its own (compact, withTitle unused), the text goes to [listener]. */
    constructor(root: View, containerId: Int, compact: Boolean, withTitle: Boolean, listener: ClarificationListener) : this(root, containerId) {
        m_listener = listener
    }

    /** Asks the clarification of the contract (by its clarification key) for an order of [side]; the text reaches the listener. */
    fun requestClarification(key: String, origin: ContractClarificationOrigin, side: control.OrderSide?, accountId: String?,
                             conidEx: app.contracts2.ConidEx?, size: Double?) {
        ClarificationCache.getInstance().requestClarificationWith(key, origin, PositionEventType.UNKNOWN, null, null, null,
            object : ClarificationCache.Waiter() {
                override fun onClarified(conid: String?, clarification: String?, immediatelyClarified: Boolean) {
                    m_listener?.onClarificationValueChanged(clarification)
                }
            })
    }

    fun show(conid: String, origin: ContractClarificationOrigin) {
        val container = m_container ?: return
        if (!ClarificationCache.getInstance().canRequest(conid, origin)) {
            return
        }
        m_conid = conid
        m_origin = origin
        container.removeAllViews()
        val line = TextView(container.context)
        line.text = conid
        line.setOnClickListener {
            ClarificationCache.getInstance().markClarified(conid, origin, PositionEventType.UNKNOWN, null)
            reset()
        }
        container.addView(line)
        container.visibility = View.VISIBLE
    }

    /** Hides the line. */
    fun reset() {
        m_conid = null
        m_origin = null
        m_container?.removeAllViews()
        m_container?.visibility = View.GONE
    }

    fun destroy() {
        reset()
        m_container = null
    }
}
