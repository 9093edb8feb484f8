/*
 * Looks up the panel's views once and wires the text click at construction. bind recomputes the
 * whole panel from the current values of four LiveData whenever any of them changes, so the order
 * in which they fire does not matter.
 */
package zenralio.activity.trades.unlimited

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.resources.AndroidResources
import zenralio.activity.trades.filtertrades.FilterTradesViewModel
import zenralio.app.R

/**
 * The panel under the unlimited trades list when the range holds more trades than were loaded, or
 * incomplete ones: its text opens the activity statements (when their link is known), its info
 * icon explains.
 */
class HasMoreUIManager(
    root: View,
    panelId: Int,
    textId: Int,
    infoId: Int,
    private val onTextClick: Runnable,
    private val linkOnlyWithStatements: Boolean
) {
    private val m_panel: View = root.findViewById(panelId)
    private val m_text: TextView = root.findViewById(textId)
    private val m_info: View = root.findViewById(infoId)

    init {
        m_text.setOnClickListener { onTextClick.run() }
    }

    fun setOnInfoClickListener(listener: (View) -> Unit) = m_info.setOnClickListener { listener(it) }

    fun bind(
        owner: LifecycleOwner,
        hasMore: LiveData<Boolean>,
        hasIncompleteTrades: LiveData<Boolean>,
        filters: LiveData<Set<FilterTradesViewModel.TradeFilter>>,
        activityStatementsLink: LiveData<UnlimitedTradesSubscription.LinkInfo?>
    ) {
        // Shown when either flag is true; incomplete trades take precedence for the text. When
        // linkOnlyWithStatements is false the text is always enabled; otherwise it waits for a
        // known link.
        val update = {
            val show = hasMore.value == true || hasIncompleteTrades.value == true
            m_panel.visibility = if (show) View.VISIBLE else View.GONE
            m_text.text = AndroidResources.getString(
                if (hasIncompleteTrades.value == true) R.string.INCOMPLETE_TRADES else R.string.MORE_TRADES_IN_STATEMENTS)
            m_text.isEnabled = !linkOnlyWithStatements || activityStatementsLink.value != null
        }
        hasMore.observe(owner) { update() }
        hasIncompleteTrades.observe(owner) { update() }
        // The filter value itself is not read; observing it only runs update again.
        filters.observe(owner) { update() }
        activityStatementsLink.observe(owner) { update() }
    }
}
