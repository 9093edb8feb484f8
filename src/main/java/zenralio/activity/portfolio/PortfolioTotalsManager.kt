package zenralio.activity.portfolio

import control.AppConfig
import marketdata.IntFlags
import portfolio.Partition
import utils.PrefixedLogger
import zalbevio.PortfolioListenerAdapter
import zalbevio.ZalbeVio
import zalbevio.ZalbeVioType

/**
 * Keeps the portfolio totals (the account's partition) for the screens that show them. Listeners
 * register with the record fields they need; the totals subscription runs while there are
 * listeners, and the last totals received are kept for screens that attach later.
 */
object PortfolioTotalsManager {

    interface Listener {
        fun onTotalsUpdated(partition: Partition)
    }

    private val logger = PrefixedLogger("PortfolioTotalsManager")
    private val listeners = LinkedHashMap<Listener, IntFlags>()
    private var started = false
    private var portfolio: ZalbeVio? = null

    // The totals arrive as the account's partition of the totals-only portfolio.
    private val portfolioListener = object : PortfolioListenerAdapter() {
        override fun onPartitionChanged(portfolio: ZalbeVio, partition: Partition) {
            onTotals(partition)
        }
    }

    @JvmStatic
    @Volatile
    var lastPartition: Partition? = null
        private set

    @JvmStatic
    fun addListener(listener: Listener, flags: IntFlags) {
        synchronized(listeners) {
            listeners[listener] = flags
        }
        // A running subscription is restarted so that it requests the new listener's fields too.
        stop()
        init()
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        val empty = synchronized(listeners) {
            listeners.remove(listener)
            listeners.isEmpty()
        }
        // The subscription stops with the last listener; the last totals stay for the next one.
        if (empty) {
            stop()
        }
    }

    /** Starts the totals subscription when listeners are registered and it is not running. */
    fun init() {
        val flags = synchronized(listeners) {
            if (listeners.isEmpty() || started) {
                return
            }
            started = true
            IntFlags(*listeners.values.toTypedArray())
        }
        logger.log(".init flags=$flags", true)
        val totals = AppConfig.instance().portfolio(ZalbeVioType.TOTALS_ONLY)
        portfolio = totals
        totals.addListener(portfolioListener)
        totals.initialize(flags, -1, -1, null, null, null, null, -1, -1, null, null,
            totals.account?.familyCode, null, null, null)
    }

    /** Stops the totals subscription; with removeListeners the registered listeners go too. */
    fun cleanup(removeListeners: Boolean) {
        stop()
        if (removeListeners) {
            synchronized(listeners) {
                listeners.clear()
            }
            lastPartition = null
        }
    }

    private fun stop() {
        val wasStarted = synchronized(listeners) {
            val s = started
            started = false
            s
        }
        if (wasStarted) {
            logger.log(".stop", true)
            portfolio?.removeListener(portfolioListener)
            portfolio = null
        }
    }

    /** New totals from the server: kept, and passed to every listener. */
    @JvmStatic
    fun onTotals(partition: Partition) {
        lastPartition = partition
        val current = synchronized(listeners) { ArrayList(listeners.keys) }
        for (listener in current) {
            listener.onTotalsUpdated(partition)
        }
    }
}
