/*
 * Looks up the empty-state views once, and setters attach the caller's click handlers. bind
 * derives the visibility of every view and the message text in one update from the request state,
 * the shown trades, the available count and the statements link, running it on any change of the
 * four.
 */
package zenralio.activity.trades.unlimited

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.resources.AndroidResources
import zenralio.app.R

/**
 * The empty state of the unlimited trades list: after a request without trades ("no trades"; when
 * the filters hid every trade, a button clears them), or after a failed request (retry, go back to
 * the classic list, open the activity statements when their link is known).
 */
class NoResultUIManager(
    root: View,
    emptyStateId: Int,
    emptyImageId: Int,
    emptyTextId: Int,
    retryId: Int,
    activityStatementsId: Int,
    revertToLegacyId: Int,
    clearFiltersId: Int
) {
    private val m_emptyState: View = root.findViewById(emptyStateId)
    private val m_image: ImageView = root.findViewById(emptyImageId)
    private val m_text: TextView = root.findViewById(emptyTextId)
    private val m_retry: View = root.findViewById(retryId)
    private val m_statements: View = root.findViewById(activityStatementsId)
    private val m_revert: View = root.findViewById(revertToLegacyId)
    private val m_clearFilters: View = root.findViewById(clearFiltersId)

    fun setOnRetryClickListener(listener: () -> Unit) = m_retry.setOnClickListener { listener() }
    fun setOnActivityStatementsClickListener(listener: () -> Unit) = m_statements.setOnClickListener { listener() }
    fun setOnRevertToLegacyClickListener(listener: () -> Unit) = m_revert.setOnClickListener { listener() }
    fun setOnClearFiltersClickListener(listener: () -> Unit) = m_clearFilters.setOnClickListener { listener() }

    fun bind(
        owner: LifecycleOwner,
        requestState: LiveData<UnlimitedTradesSubscription.RequestState>,
        availableTradesCount: LiveData<Int>,
        trades: LiveData<List<IUnlimitedTradeItem>>,
        activityStatementsLink: LiveData<UnlimitedTradesSubscription.LinkInfo?>
    ) {
        // A null or any other state, such as one still loading, hides the whole empty state.
        // Failed covers both FAILED_BACKEND and FAILED_SSO; empty needs SUCCEEDED and a null or
        // empty trade list.
        val update = {
            val state = requestState.value
            val failed = state == UnlimitedTradesSubscription.RequestState.FAILED_BACKEND
                || state == UnlimitedTradesSubscription.RequestState.FAILED_SSO
            val empty = state == UnlimitedTradesSubscription.RequestState.SUCCEEDED && trades.value.isNullOrEmpty()
            m_emptyState.visibility = if (failed || empty) View.VISIBLE else View.GONE
            m_image.visibility = m_emptyState.visibility
            m_text.text = AndroidResources.getString(if (failed) R.string.TRADES_LOADING_FAILED else R.string.NO_TRADES)
            m_retry.visibility = if (failed) View.VISIBLE else View.GONE
            m_revert.visibility = if (failed) View.VISIBLE else View.GONE
            m_statements.visibility = if ((failed || empty) && activityStatementsLink.value != null) View.VISIBLE else View.GONE
            m_clearFilters.visibility = if (empty && (availableTradesCount.value ?: 0) > 0) View.VISIBLE else View.GONE
        }
        requestState.observe(owner) { update() }
        availableTradesCount.observe(owner) { update() }
        trades.observe(owner) { update() }
        activityStatementsLink.observe(owner) { update() }
    }
}
