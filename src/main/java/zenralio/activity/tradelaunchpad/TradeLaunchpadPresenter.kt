/*
 * Drives the trade launchpad screen on top of the recurring portfolio subscription. While started,
 * it listens for portfolio totals and trade links and forwards them to a bound
 * TwsTradeLaunchpadFragment. When the inherited records are empty, it loads a short list of
 * popular instruments from a volatility query, subscribes them with the record filter, and serves
 * them as the recent list instead. onStart registers the listeners and starts loading. onStop
 * removes the totals listener and unsubscribes the popular records while keeping their state.
 * Fragment calls go through safe casts, so nothing is pushed when another fragment type is bound.
 */
package zenralio.activity.tradelaunchpad

import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.portfolio.PortfolioTotalsManager
import zenralio.activity.portfolio.RecurringPortfolioSubscription
import zenralio.impact.search.ContractRecord
import zenralio.impact.search.ContractsResponseHandler
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.BaseTwsPlatform
import control.AppConfig
import control.FeatureFlags
import control.Record
import pb.LinkCallback
import pb.LinkTypes
import portfolio.Partition
import portfolio.PartitionAllocationDataAdapter
import app.contracts2.ConidEx
import app.contracts2.ContractOpener
import app.contracts2.VolatilityQuery
import marketdata.ColumnIds
import marketdata.IntFlags
import linkdata.LinksProvider as LinksManager
import strings.StringUtils

class TradeLaunchpadPresenter(key: BaseSubscription.SubscriptionKey) :
    RecurringPortfolioSubscription(key) {

    /**
     * Each totals update is posted to the UI thread before the bound fragment is touched.
     */
    private val totalsListener: PortfolioTotalsManager.Listener = object : PortfolioTotalsManager.Listener {
        override fun onTotalsUpdated(partition: Partition) {
            BaseTwsPlatform.runOnUiThread {
                (getBoundFragment() as? TwsTradeLaunchpadFragment)?.onPortfolioTotals(partition)
            }
        }
    }

    /**
     * When trade links load, the fragment rebuilds its toolbox; a failure is only logged.
     */
    private val linksListener = object : LinkCallback {
        override fun onLinksLoaded(m: Map<*, *>) {
            (getBoundFragment() as? TwsTradeLaunchpadFragment)?.initToolbox()
        }

        override fun onError(s: String?) {
            logger().err(
                ".onSubscribe Failed to get links for ${LinkTypes.TRADE}." +
                        " Reason: ${StringUtils.notNull(s)}"
            )
        }
    }

    // Popular instruments shown while there are no recent records
    private val recordList: MutableList<Record> = ArrayList()

    /**
     * Subscribes every popular record with recordListener as the mask and hands only those whose
     * subscribeInternal returned true to processRecords.
     */
    private fun filterRecords() {
        val mask = recordListener
        processRecords(
            recordList.filter { record: Record ->
                record.subscribeInternal(mask, true)
            }
        )
    }

    /**
     * Counterpart of filterRecords for stopping: records are unsubscribed but keep their state,
     * and those that returned true are processed.
     */
    private fun filterRecordsOnPause() {
        val mask = recordListener
        processRecords(
            recordList.filter { record: Record ->
                record.unsubscribeKeepState(mask, true)
            }
        )
    }

    override fun bind(fragment: BaseActivityCallbacks) {
        super.bind(fragment)
        if (fragment is TwsTradeLaunchpadFragment) {
            // Replays the last known partition so a newly bound fragment shows totals without
            // waiting for the next update; if none has arrived yet, nothing is sent.
            PortfolioTotalsManager.lastPartition?.let { partition ->
                fragment.onPortfolioTotals(partition)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        PortfolioTotalsManager.addListener(
            totalsListener,
            PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS
        )
        val recurringPortfolioFragment = getBoundFragment()
        if (recurringPortfolioFragment is TwsTradeLaunchpadFragment) {
            // Popular instruments are only needed when the inherited records are empty.
            if (records.isEmpty()) {
                loadPopularInstruments()
            }
        }
        LinksManager.requestLinks(
            LinkTypes.TRADE, linksListener
        )
    }

    override fun onStop() {
        PortfolioTotalsManager.removeListener(totalsListener)
        // State is kept, so the next onStart can resubscribe the cached popular records through
        // filterRecords without querying again.
        filterRecordsOnPause()
        super.onStop()
    }

    /**
     * Extends the inherited filter with the launchpad field and the contract opener's fields; the
     * flagged field is added only when the feature flag is on.
     */
    override fun createRecordFilter(): IntFlags {
        val mask = super.createRecordFilter()
        mask.add(ColumnIds.LAUNCHPAD_FIELD)
        mask.merge(ContractOpener.buildFilter())
        if (FeatureFlags.isFeatureEnabled()) {
            mask.add(ColumnIds.FLAGGED_FIELD)
        }
        return mask
    }

    override fun recentList(): List<Record> {
        val list = super.recentList()
        // With no recent records this returns the popular list, for example the five loaded
        // instruments; otherwise the real recent list wins.
        return if (list.isEmpty()) {
            recordList
        } else {
            list
        }
    }

    override fun onRecordsChanged() {
        val recurringPortfolioFragment = getBoundFragment()
        if (recurringPortfolioFragment is TwsTradeLaunchpadFragment) {
            // Asks super rather than the override, since the override falls back to the popular
            // list and so cannot tell the two cases apart.
            if (super.recentList().isNotEmpty()) {
                recurringPortfolioFragment.onRecentListUpdated()
            } else {
                recurringPortfolioFragment.onPopularListUpdated()
            }
        }
    }

    private fun loadPopularInstruments() {
        // Only the first load queries the store; later calls just resubscribe the cached records.
        if (recordList.isEmpty()) {
            AppConfig.getRecordStore().loadContracts(
                VolatilityQuery.create(),
                ContractsResponseHandler(object :
                    ContractsResponseHandler.ProcessorListener {
                    override fun onInstrumentsReceived(instruments: ArrayList<ContractRecord.ContractInfo>) {
                        runOnUi {
                            for (info in instruments) {
                                // Caps the list at POPULAR_PAGE_SIZE: if eight instruments arrive
                                // into an empty list, the first five are added and the rest are
                                // skipped.
                                if (recordList.size < POPULAR_PAGE_SIZE) {
                                    val record =
                                        AppConfig.getRecordStore().getRecord(ConidEx(info.getConid()))
                                    recordList.add(record)
                                }
                            }
                            filterRecords()
                            val recurringPortfolioFragment = getBoundFragment()
                            if (recurringPortfolioFragment is TwsTradeLaunchpadFragment) {
                                recurringPortfolioFragment.onPopularListUpdated()
                            }
                        }
                    }

                    // Errors are ignored, so recordList stays empty and the next onStart with no
                    // records tries the query again.
                    override fun onError(s: String?) {
                    }
                })
            )
        } else {
            filterRecords()
        }
    }

    companion object {
        private const val POPULAR_PAGE_SIZE = 5
    }
}
