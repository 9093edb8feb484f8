/*
 * Keeps market-data subscriptions matched to a scrolling list: subscribe gives every record the
 * leading field source and starts updateTask on the main looper, and updateTask polls the viewport
 * holder, moves records entering a window around the visible range to the trailing source and
 * records leaving it back to the leading one, then reposts itself. unsubscribe stops the polling
 * and detaches both sources; every change goes through AppConfig.updateSubscriptions.
 */
package viewport

import android.os.Handler
import android.os.Looper
import control.AppConfig
import control.MktDataChangesSet
import control.Record
import control.RecordFieldSource
import kotlin.math.max
import kotlin.math.min
import marketdata.IntFlags
import utils.PrefixedLogger

class ViewPortAwareMktDataManager(
        private val viewPortDataHolder: ViewPortDataHolder,
        private val dataProvider: DataProvider,
        private val listener: ViewPortListener
) {
    /**
     * Checked first in updateTask, so a run reached after unsubscribe neither changes
     * subscriptions nor reposts.
     */
    private var isActive = false
    private val logger = PrefixedLogger("Screener.ViewPortAwareMktDataManager")
    /**
     * Bound to the main looper, so updateTask and its subscription swaps run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both ends at -1 mean no window yet, so the first updateTask run recalculates once the last
     * visible position is 0 or more.
     */
    private var firstSubscribedItemPosition = -1
    private var lastSubscribedItemPosition = -1
    /** Map of subscribed records */
    private var subscribedRecords: Map<Record, Boolean> = mapOf()

    /**
     * Positions are read from the keys of getRecordsByPosition, while its size minus one is taken
     * as the last position.
     */
    interface DataProvider {
        /** Map of all records keyed by position in the list */
        fun getRecordsByPosition(): Map<Int, Record>

        /** flags of fields that need to be subscribed for "leading" records */
        fun getLeadingRecords(): IntFlags

        /** flags of fields that need to be subscribed for "trailing" records */
        fun getTrailingRecords(): IntFlags
    }

    interface ViewPortListener {
        /** callback for update of fields in a record, invoked for both leading and trailing subscriptions */
        fun onRecordUpdated(record: Record, changes: MktDataChangesSet?)
    }

    /** [RecordFieldSource] for leading records */
    private val ascendingListener = object : RecordFieldSource {
        override fun getFields(): IntFlags {
            return dataProvider.getLeadingRecords()
        }

        override fun onRecordUpdated(record: Record, changes: MktDataChangesSet?) {
            listener.onRecordUpdated(record, changes)
        }
    }

    /** [RecordFieldSource] for trailing records */
    private val descendingListener = object : RecordFieldSource {
        override fun getFields(): IntFlags {
            return dataProvider.getTrailingRecords()
        }

        override fun onRecordUpdated(record: Record, changes: MktDataChangesSet?) {
            // Both sources forward to the same listener, so it cannot tell which subscription
            // delivered an update.
            listener.onRecordUpdated(record, changes)
        }
    }

    private val updateTask = object : Runnable {
        override fun run() {
            if (!isActive) return
            val newFirstVisiblePosition = viewPortDataHolder.getFirstVisiblePosition()
            val newLastVisiblePosition = viewPortDataHolder.getLastVisiblePosition()
            if (logger.logAll()) logger.log("updateTask: newFirstVisiblePosition=$newFirstVisiblePosition " +
                    "newLastVisiblePosition=$newLastVisiblePosition firstSubscribedItemPosition=$firstSubscribedItemPosition " +
                    "lastSubscribedItemPosition=$lastSubscribedItemPosition")
            // Recalculation happens only when the visible range sticks out of the window;
            // scrolling inside it leaves subscriptions untouched.
            if (newFirstVisiblePosition < firstSubscribedItemPosition
                || lastSubscribedItemPosition < newLastVisiblePosition
            ) {
                val visiblePositionsNum = newLastVisiblePosition - newFirstVisiblePosition + 1
                // Example: visible 10..19 gives 10 positions and cushion 5, so with 100 records
                // the window is 5..24, and with 20 records its end is clamped to 19; with no
                // records the end is -1 and the loop below does not run.
                val cushion = visiblePositionsNum / 2
                val allRecordsNum = dataProvider.getRecordsByPosition().size
                firstSubscribedItemPosition = max(0, newFirstVisiblePosition - cushion)
                lastSubscribedItemPosition = min(newLastVisiblePosition + cushion, allRecordsNum - 1)
                if (logger.logAll()) logger.log("updateTask: recalculate viewport.  visiblePositionsNum=$visiblePositionsNum " +
                        "cushion=$cushion allRecordsNum=$allRecordsNum firstSubscribedItemPosition=$firstSubscribedItemPosition " +
                        "lastSubscribedItemPosition=$lastSubscribedItemPosition")

                val newRecords = mutableListOf<Record>()
                // Starts as all previously subscribed records; those still in the window are
                // removed, leaving those that left it.
                val recordsToUnsubscribeLong = subscribedRecords.toMutableMap()
                val nowSubscribedRecords = mutableMapOf<Record, Boolean>() /* insertion-ordered */
                val allItems = dataProvider.getRecordsByPosition()
                for (pos in firstSubscribedItemPosition..lastSubscribedItemPosition) {
                    val item = allItems[pos]
                    if (item != null) {
                        nowSubscribedRecords[item] = true
                        if (subscribedRecords.containsKey(item)) {
                            recordsToUnsubscribeLong.remove(item) // still in range, keep its subscription
                        } else {
                            newRecords += item
                        }
                    }
                }
                for (record in newRecords) {
                    recordsToUnsubscribeLong.remove(record) // ensure there's no overlap between set of new records and recordsToUnsubscribeLong
                }
                // All values are true; the map serves as an ordered set of records now on the
                // trailing source.
                subscribedRecords = nowSubscribedRecords
                // "Long" unsubscribe
                val longUnsubscribeRecords = recordsToUnsubscribeLong.keys.toList()
                // Leaving records drop the trailing source and return to the leading one, the
                // state subscribe gives every record.
                for (record in longUnsubscribeRecords) {
                    record.unsubscribeKeepState(descendingListener, true)
                    // also re-subscribe leading subscription
                    record.subscribeInternal(ascendingListener, true)
                }
                // Short-term subscriptions of records that entered the viewport
                for (record in newRecords) {
                    record.unsubscribeKeepState(ascendingListener, true)
                    record.subscribeInternal(descendingListener, true)
                }
                // Only records whose source changed are passed on.
                val trailingRecords = (longUnsubscribeRecords + newRecords)
                if (trailingRecords.isNotEmpty()) {
                    // Apply the subscription changes
                    AppConfig.instance().updateSubscriptions(trailingRecords)
                }
            }
            // Reposts whether or not the window moved, so polling ends only through isActive or
            // removeCallbacks.
            handler.postDelayed(this, 750) // poll every 750 ms
        }
    }

    fun subscribe() {
        isActive = true
        // All records, not only visible ones, start on the leading source; the window is built on
        // the first updateTask run.
        val records = dataProvider.getRecordsByPosition().values.toList()
        for (record in records) {
            record.subscribeInternal(ascendingListener, true)
        }
        AppConfig.instance().updateSubscriptions(records)
        handler.post(updateTask)
    }

    fun unsubscribe() {
        isActive = false
        // Clearing the window and map afterwards lets the next subscribe rebuild the window from
        // scratch.
        handler.removeCallbacks(updateTask)
        firstSubscribedItemPosition = -1
        lastSubscribedItemPosition = -1
        subscribedRecords = mapOf()
        val records = dataProvider.getRecordsByPosition().values.toList()
        for (record in records) {
            record.unsubscribeKeepState(ascendingListener, true)
            record.unsubscribeKeepState(descendingListener, true)
        }
        AppConfig.instance().updateSubscriptions(records)
    }
}
