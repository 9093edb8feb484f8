/*
 * Keeps an option detail bottom sheet fed with live data from the main record, each of its leg
 * records and an optional underlying record. subscribe() registers a distinct RecordFieldSource on
 * each of these, and unsubscribe() removes the same listeners from the same records. Each listener
 * drops updates while no fragment is attached. Otherwise it forwards the changed record to the
 * matching fragment update method through runOnUi. The underlying record is looked up lazily from
 * the main record's price string, and the record setters toggle the subscription off and on around
 * a swap.
 */
package impact.details

import zenralio.activity.base.BaseActivityCallbacks
import zenralio.impact.options.details.ImpactOptionDetailBottomSheetFragment
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription.SubscriptionKey
import zenralio.shared.ui.ImpactOptionGreekView
import control.AppConfig
import control.Record
import control.RecordFieldSource
import marketdata.ColumnIds
import marketdata.IntFlags

class ImpactOptionDetailSubscription(key: SubscriptionKey, record: Record) :
    ActivityBaseHolder(key) {

    // Swaps the record while the subscription is temporarily switched off
    var record: Record = record
        set(value) {
            if (isSubscribed()) {
                setSubscribed(false)
                field = value
                setSubscribed(true)
            } else {
                // When not subscribed there is nothing to toggle, and the next subscribe() reads
                // the new value.
                field = value
            }
        }

    // Swaps the record while the subscription is temporarily switched off
    var underlyingRecord: Record? = null
        set(value) {
            if (isSubscribed()) {
                setSubscribed(false)
                field = value
                setSubscribed(true)
            } else {
                field = value
            }
        }

    /**
     * This is set on attach and cleared on detach, and every listener checks it before scheduling
     * UI work.
     */
    var detailFragment: ImpactOptionDetailBottomSheetFragment? = null


    val recordListener: RecordFieldSource = object : RecordFieldSource {
        override fun getFields(): IntFlags {
            // The main record asks for the fifteen leg-style columns plus the greek fields.
            return createLegFields()
        }

        override fun onRecordChanged(sourceRecord: Record) {
            if (detailFragment == null) {
                return
            }

            // Inside the block the fragment is read again with ?. because it can be detached
            // before the block runs.
            runOnUi {
                val underlyingSymbol = sourceRecord.getPriceStringOrDefault()
                // The lookup happens only while underlyingRecord is null, so it runs at most once
                // per value. Assigning goes through the setter above, so an active subscription is
                // toggled around it.
                if (!underlyingSymbol.isNullOrEmpty() && underlyingRecord == null) {
                    underlyingRecord = AppConfig.getInstance().getRecord(sourceRecord.getPriceStringOrDefault())
                }

                detailFragment?.updateFromRecordUi(sourceRecord)
            }
        }
    }

    /**
     * Gets notifications about updates of the legs
     */
    val legRecordListener: RecordFieldSource = object : RecordFieldSource {
        override fun getFields(): IntFlags {
            // Legs ask only for the five quote and exchange columns of createRecordFields().
            return createRecordFields()
        }

        override fun onRecordChanged(sourceRecord: Record) {
            if (detailFragment == null) {
                return
            }
            runOnUi {
                // On each leg update, an existing underlying record gets underlyingRecordListener
                // subscribed again. It is released through AppConfig when subscribeInternal
                // returns true.
                if (underlyingRecord != null) {
                    if (underlyingRecord!!.subscribeInternal(underlyingRecordListener, true)) {
                        AppConfig.getInstance().releaseRecord(underlyingRecord!!)
                    }
                }
                detailFragment?.updateLegsFromRecordUi(sourceRecord)
            }
        }

    }

    /**
     * Gets notifications about updates of the underlying record
     */
    val underlyingRecordListener: RecordFieldSource = object : RecordFieldSource {
        override fun getFields(): IntFlags {
            return IntFlags(
                ColumnIds.UNDERLYING_LAST,
                ColumnIds.UNDERLYING_BID,
                ColumnIds.UNDERLYING_ASK,
                ColumnIds.UNDERLYING_CLOSE,
            )
        }

        override fun onRecordChanged(sourceRecord: Record) {
            if (detailFragment == null) {
                return
            }
            runOnUi {
                detailFragment?.updateUiFromUnderlyingRecord(sourceRecord)
            }
        }
    }


    override fun onFragmentDetached(frag: BaseActivityCallbacks) {
        super.onFragmentDetached(frag)
        // Clearing this turns pending and later callbacks into no-ops until a new sheet attaches.
        detailFragment = null
    }

    override fun onFragmentAttached(frag: BaseActivityCallbacks) {
        super.onFragmentAttached(frag)
        // The cast throws if any other fragment type attaches. The current record is pushed at
        // once so the sheet shows data before the next change.
        detailFragment = frag as ImpactOptionDetailBottomSheetFragment
        detailFragment?.updateFromRecordUi(record)
    }


    override fun subscribe() {
        // When subscribeInternal returns true, the record is handed to AppConfig.releaseRecord.
        // Legs and the underlying record follow the same pattern.
        if (record.subscribeInternal(recordListener, true)) {
            AppConfig.getInstance().releaseRecord(record)
        }
        // Each leg is handled with legRecordListener, matching the calls in unsubscribe().
        val legs = record.legRecords as List<Record>
        if (legs.isNotEmpty()) {
            for (rec in legs) {
                if (rec.subscribeInternal(legRecordListener, true)) {
                    AppConfig.getInstance().releaseRecord(rec)
                }
            }
        }
        // The underlying record is subscribed only if it has already been looked up. Otherwise
        // recordListener fills it in later through the setter.
        if (underlyingRecord != null) {
            if (underlyingRecord!!.subscribeInternal(underlyingRecordListener, true)) {
                AppConfig.getInstance().releaseRecord(underlyingRecord!!)
            }
        }
    }

    override fun unsubscribe() {
        // This mirrors subscribe(): each listener is removed from the record it was added to,
        // using the keep-state variant.
        record.unsubscribeKeepState(recordListener, true)
        val legs = record.legRecords as List<Record>
        if (legs.isNotEmpty()) {
            for (rec in legs) {
                rec.unsubscribeKeepState(legRecordListener, true)
            }
        }
        underlyingRecord?.unsubscribeKeepState(underlyingRecordListener, true)
    }

    fun createRecordFields(): IntFlags {
        return IntFlags(
            ColumnIds.BASE_ASK_SIZE,
            ColumnIds.BASE_ASK,
            ColumnIds.BASE_BID,
            ColumnIds.BASE_BID_SIZE,
            ColumnIds.PRIMARY_EXCHANGE,
        )
    }

    fun createLegFields(): IntFlags {
        // Fifteen leg columns, with ImpactOptionGreekView.GREEK_FIELDS added on top.
        val flags = IntFlags(
            ColumnIds.DAY,
            ColumnIds.RATIO,
            ColumnIds.BASE_ASK_SIZE,
            ColumnIds.CALL_PUT_NAME,
            ColumnIds.BASE_ASK,
            ColumnIds.STRIKE,
            ColumnIds.BASE_LAST,
            ColumnIds.NET_CHANGE,
            ColumnIds.BASE_ASK_EXCHANGE,
            ColumnIds.BASE_BID,
            ColumnIds.BASE_BID_SIZE,
            ColumnIds.PERCENT_CHANGE,
            ColumnIds.MARKET_OPEN,
            ColumnIds.PRIMARY_EXCHANGE,
            ColumnIds.BID_EXCHANGE
        ).addAll(ImpactOptionGreekView.GREEK_FIELDS)
        return flags
    }

}
