/*
 * Adds or removes contracts on the first stored quote page and reports the outcome as local
 * broadcasts. Each broadcast carries one of three actions and a message extra. quickAddToWatchlist
 * first syncs that page through WatchlistToCcpStorageMgr. In the sync callback,
 * handleWatchlistResult edits the page, marks the watchlist modified and picks the broadcast. A
 * changed result is only sent after QuoteManager finishes a refresh. Screens subclass
 * AddToWatchlistResultBroadcastReceiver and register it with LocalBroadcastManager to hear these
 * results.
 */
package zenralio.impact.quotes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import zenralio.app.R
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr
import zenralio.shared.persistent.PersistentQuotePage
import app.bridge.SubscriptionManager
import contract.BriteZa.QuickAddToWatchlist
import contract.ContractDetailsBuilder
import quotes.QuoteManager
import quotemodel.QuotesModel
import app.resources.AndroidResources
import kotlin.jvm.internal.Ref
import utils.Logger

object ImpactQuotesUtils {
    /**
     * Routes all three outcomes to a single onMessage; subclasses can still override one outcome,
     * as the predefined fragment does for onChanged.
     */
    abstract class SimpleAddToWatchlistResultBroadcastReceiver : AddToWatchlistResultBroadcastReceiver()
    {
        abstract fun onMessage(message: String)

        override fun onError(message: String) {
            onMessage(message)
        }

        override fun onChanged(message: String) {
            onMessage(message)
        }

        override fun onUnchanged(message: String) {
            onMessage(message)
        }
    }

    abstract class AddToWatchlistResultBroadcastReceiver : BroadcastReceiver()
    {
        /**
         * The filter matches exactly the three actions this object sends, so register and
         * sendWatchlistBroadcast stay in step.
         */
        fun createIntentFilter(): IntentFilter {
            val filter_ = IntentFilter()
            filter_.addAction(WL_UNCHANGED_ACTION)
            filter_.addAction(WL_CHANGED_ACTION)
            filter_.addAction(ERROR_ACTION)
            return filter_
        }

        abstract fun onError(message: String)

        abstract fun onChanged(message: String)

        abstract fun onUnchanged(message: String)

        fun register(broadcastManager: LocalBroadcastManager)
        {
            broadcastManager.registerReceiver(
                this,
                createIntentFilter()
            )
        }

        fun unregister(broadcastManager: LocalBroadcastManager)
        {
            broadcastManager.unregisterReceiver(this)
        }

        override fun onReceive(ctx_: Context?, intent_: Intent?) {
            // A broadcast without the message extra is dropped even when its action is known.
            val message_ = intent_?.getStringExtra(MESSAGE_EXTRA)

            if (message_ != null) {
                when (intent_?.action) {
                    WL_UNCHANGED_ACTION -> onUnchanged(message_)
                    WL_CHANGED_ACTION -> onChanged(message_)
                    ERROR_ACTION -> onError(message_)
                    else -> Logger.warn("AddToWL broadcast is received, with unknown action = ${intent_?.action}. It should not happen. Broadcast is dropped.")
                }
            } else {
                Logger.warn("AddToWL broadcast is received, but Message or the whole Intent is missing. It should not happen. Broadcast is dropped.")
            }
        }
    }

    const val MESSAGE_EXTRA = "zenralio.impact.quotes.MESSAGE_EXTRA"
    const val ERROR_ACTION = "zenralio.impact.quotes.ERROR_ACTION"
    const val WL_CHANGED_ACTION = "zenralio.impact.quotes.WL_CHANGED_ACTION"
    const val WL_UNCHANGED_ACTION = "zenralio.impact.quotes.WL_UNCHANGED_ACTION"

    @JvmStatic
    fun addAllToWatchlist(contractList: List<ContractDetailsBuilder>, quickAddToWatchlist: QuickAddToWatchlist, manager_: LocalBroadcastManager?) {
        contractList.forEach { contract_ ->
            quickAddToWatchlist(contract_, quickAddToWatchlist, manager_)
        }
    }

    fun quickAddToWatchlist(contract_: ContractDetailsBuilder, action_: QuickAddToWatchlist, manager_: LocalBroadcastManager?) {
        // Holder written inside the sync callback; it starts null, and null later means neither
        // add nor remove produced a result.
        val watchlistsAdded_ = Ref.ObjectRef<Pair<Boolean, String>>()
        val watchlists_ = QuoteManager.instance().quotePages()
        // With no stored pages, nothing is synced, changed or broadcast.
        if (!watchlists_.isEmpty()) {
            WatchlistToCcpStorageMgr.syncWatchlists(listOf(watchlists_.first())
            ) {
                handleWatchlistResult(watchlists_, action_, contract_, watchlistsAdded_, manager_)
            }
        }
    }

    private fun handleWatchlistResult(watchlists: List<PersistentQuotePage>, action_: QuickAddToWatchlist, contract_: ContractDetailsBuilder, watchlistsAdded_: Ref.ObjectRef<Pair<Boolean, String>>, manager_: LocalBroadcastManager?) {
        val page_ = watchlists.first()
        val rows_ = page_.quotes()
        // Removal runs only if the page holds the contract; removing an absent contract leaves the
        // holder null, which is reported as an error.
        if (action_ == QuickAddToWatchlist.REMOVE && QuoteManager.containsContract(contract_, rows_)) {
            watchlistsAdded_.element = removeFromWatchlist(contract_, page_)
        }
        if (action_ == QuickAddToWatchlist.ADD && watchlistsAdded_.element == null)
            watchlistsAdded_.element = addToWatchlist(contract_, page_)
        // The modified flag is set for every outcome, including unchanged and error.
        SubscriptionManager.getQuotesManager()?.setWatchlistModified(true)
        // Outcome mapping: first == true sends changed after refresh, false sends unchanged, and a
        // null result sends the generic error string.
        if (watchlistsAdded_.element?.first == true) {
            notifyWatchlistChanged(watchlistsAdded_.element?.second, manager_)
        }  else if (watchlistsAdded_.element != null) {
            sendWatchlistBroadcast(WL_UNCHANGED_ACTION,
                    watchlistsAdded_.element?.second, manager_)
        } else {
            sendWatchlistBroadcast(ERROR_ACTION,
                    AndroidResources.getString(R.string.IMPACT_ERROR_IN_WATCHLIST_OPERATION), manager_)
        }
    }

    private fun notifyWatchlistChanged(message_: String?, manager_: LocalBroadcastManager?) {
        // Deferring until refresh lets receivers such as the fragment redraw against updated
        // quotes.
        QuoteManager.instance().runAfterRefresh {
            broadcastWatchlistChanged(message_, manager_)
        }
    }

    private fun broadcastWatchlistChanged(message_: String?, manager_: LocalBroadcastManager?) {
        sendWatchlistBroadcast(WL_CHANGED_ACTION,
                message_, manager_)
    }

    private fun sendWatchlistBroadcast(action_: String, message_: String?, manager_: LocalBroadcastManager?) {
        // With a null manager the watchlist is still edited, but no one is told.
        if(manager_ != null) {
            val intent_ = Intent(action_)
            intent_.putExtra(MESSAGE_EXTRA, message_)
            manager_.sendBroadcast(intent_)
        }
    }

    private fun addToWatchlist(contract_: ContractDetailsBuilder, rows_: PersistentQuotePage): Pair<Boolean, String> {
        // Capacity is checked before duplicates: with maxRows 50, a page of 49 accepts a new
        // contract (50 ≤ 50), while a page of 50 reports full even if the contract is already
        // there.
        return if (rows_.quotes().size + 1 <= QuotesModel.maxRows) {
            if (QuoteManager.containsContract(contract_, rows_.quotes())) {
                Pair(false,
                        String.format(AndroidResources.getString(R.string.IMPACT_ADD_WATCHLIST_ALREADY_IN_LIST), contract_.displayName())
                )
            }
            else {
                // Adds directly to the page's own quote list; nothing here saves the page.
                rows_.quotes().add(contract_)
                Pair(true,
                        String.format(AndroidResources.getString(R.string.IMPACT_ADDED_CONTRACT_TO_WATCHLIST), contract_.displayName())
                )
            }
        }
        else {
            Pair(false, AndroidResources.getString(R.string.IMPACT_ADD_WATCHLIST_FULL))
        }
    }

    private fun removeFromWatchlist(contract_: ContractDetailsBuilder, rows_: PersistentQuotePage): Pair<Boolean, String> {
        // Always reports a change, because the caller only gets here after confirming the contract
        // is on the page.
        QuoteManager.removeContract(contract_, rows_)
        return Pair(true,
                String.format(AndroidResources.getString(R.string.IMPACT_CONTRACT_REMOVED_FROM_WATCHLIST), contract_.displayName())
        )
    }
}
