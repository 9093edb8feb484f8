package zenralio.activity.contractdetails4

import app.contracts2.ConidEx
import control.AppConfig
import control.MktDataChangesSet
import control.Record
import control.RecordFlagsListener
import marketdata.IntFlags
import portfolio.PartFlags

/**
 * Binds a [Record] to a [ContractDetails4Fragment]: subscribes the record with the flags
 * supplied by [flagProvider] and forwards record changes to the attached fragment on the UI thread.
 */
open class RecordFragmentBinder(val record: Record, val flagProvider: FlagProvider) {

    /**
     * Supplies the market data flags and the portfolio flags used for the record subscription.
     * The portfolio flags are used only when the portfolio is enabled.
     */
    interface FlagProvider {
        fun getMktFlags(): IntFlags
        fun getPortfolio(): PartFlags
    }

    var fragment: ContractDetails4Fragment? = null
        private set

    val recordListener: RecordFlagsListener = object : RecordFlagsListener {
        // Evaluated on every call, so the portfolio setting is read each time the flags are
        // requested. When it is disabled, empty flags are requested.
        override fun partFlags(): PartFlags = if(AppConfig.current().tradingSettings().isPortfolioEnabled) flagProvider.getPortfolio() else PartFlags()
        override fun intFlags(): IntFlags = flagProvider.getMktFlags()

        override fun onRecordChanged(record: Record, changes: MktDataChangesSet?) {
            val host = fragment
            // The change may arrive off the UI thread. It is dropped when there is no fragment or
            // getActivityIfSafe returns null.
            host?.getActivityIfSafe()?.runOnUiThread {
                // Re-reads the fragment on the UI thread, so a detach between posting and running
                // skips the update.
                fragment?.let { this@RecordFragmentBinder.updateFragment(it, record, changes) }
            }
        }
    }

    open fun subscribe() {
        // The record is refreshed only when subscribeInternal returns true.
        if(record.subscribeInternal(recordListener, true)) {
            AppConfig.current().refresh(record)
        }
    }

    open fun updateFragment(fragment: ContractDetails4Fragment, record: Record, changes: MktDataChangesSet?) {
        fragment.updateFromRecordUi(record, changes)
    }

    fun attachFragment(fragment: ContractDetails4Fragment) {
        this.fragment = fragment
        // Pushes the current record state with null changes, so a newly attached fragment does not
        // wait for the next change.
        updateFragment(fragment, record, null)
    }

    fun detachFragment() {
        // Does not unsubscribe. The listener stays registered until unsubscribe() is called.
        fragment = null
    }

    open fun unsubscribe() {
        if (record.unsubscribeKeepState(recordListener, true)) {
            AppConfig.current().refresh(record)
        }
    }

    constructor(conidEx: ConidEx, mktFlags: IntFlags, portfolio: PartFlags?) : this(AppConfig.current().getRecord(conidEx), mktFlags, portfolio)

    @JvmOverloads
    constructor(record: Record, mktFlags: IntFlags, portfolio: PartFlags? = null) : this(record, object : FlagProvider {
        override fun getMktFlags(): IntFlags = mktFlags
        // A null portfolio yields a new empty PartFlags on each call.
        override fun getPortfolio(): PartFlags = portfolio ?: PartFlags()
    })

}
