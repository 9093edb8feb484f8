package zenralio.activity.contractdetails4.section

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import control.MktDataChangesSet
import control.Record
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel
import zenralio.activity.contractdetails.ContractDetailsBasePositionFragment
import zenralio.activity.contractdetails.ContractDetailsData
import zenralio.activity.contractdetails4.ContractDetails4Fragment
import zenralio.activity.contractdetails4.RecordFragmentBinder
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription

/**
 * A position section of the contract details' tabs (the base of the opposite-position section):
 * the account's position in the section's contract with its P&L cells and action buttons, one
 * block, or one row per partition. Its header values go to the tab's [BottomSheetToHeaderViewModel].
 */
abstract class ContractDetails4PositionSectionFragment<S : ContractDetails4PositionSectionFragment.PositionSectionSubscription> :
    ContractDetailsBasePositionFragment<S, BottomSheetToHeaderViewModel>(), ContractDetails4Fragment {

    /**
     * The subscription of a position section: the position of the section's contract, or of the
     * contract a binder switched it to ([applyBinder]).
     */
    open class PositionSectionSubscription(
        key: BaseSubscription.SubscriptionKey,
        val fragLogic: ContractDetails4SectionFragLogic,
        cdData: ContractDetailsData,
        val sectionDescriptor: ContractDetails4SectionDescriptor
    ) : PositionSubscription(key, cdData) {

        /** The contract details the section was opened for. */
        class SectionData(val details: ContractDetailsData)

        val detailsData: ContractDetailsData get() = cdData
        val oppositeData = SectionData(cdData)
        var currentRecord: Record = record
        private var binder: RecordFragmentBinder? = null
        private var bound = false

        val attachedFragment: BaseActivityCallbacks? get() = fragment()

        private var listening = false

        /** The record is followed between subscribe and unsubscribe (this holder's own subscribe). */
        override fun subscribe() {
            super.subscribe()
            listening = true
        }

        override fun unsubscribe() {
            super.unsubscribe()
            listening = false
        }

        override fun isSubscribed(): Boolean = listening

        /** The section waits (shows nothing) while its record has no contract id. */
        open fun isBlockedByRecord(): Boolean = !currentRecord.hasConid()

        /** Follows the binder's record instead of the one followed before. */
        fun applyBinder(binder: RecordFragmentBinder) {
            this.binder?.unsubscribe()
            this.binder = binder
            currentRecord = binder.record
            binder.subscribe()
        }

        fun markBound(bound: Boolean) {
            this.bound = bound
        }

        /** The section's screen stopped: the binder's record is no longer followed. */
        open fun onFragmentStopped() {
            binder?.detachFragment()
            binder?.unsubscribe()
            bound = false
        }
    }

    private var fragLogic: ContractDetails4SectionFragLogic? = null

    fun fragmentLogic(): ContractDetails4SectionFragLogic =
        fragLogic ?: throw IllegalStateException("Fragment logic was not initialized")

    override fun onAttach(context: Context) {
        fragLogic = ContractDetails4SectionFragLogic(arguments, this)
        super.onAttach(context)
    }

    override fun headerViewModelClass(): Class<BottomSheetToHeaderViewModel> = BottomSheetToHeaderViewModel::class.java

    override fun positionHolderLayoutId(): Int = R.layout.contract_details_4_position_holder

    override fun partitionHeaderLayoutId(): Int = R.layout.contract_details_4_partition_header

    override fun partitionHolderLayoutId(): Int = R.layout.contract_details_4_partition_holder

    override fun createPositionWrapper(v: View, inflater: LayoutInflater): PositionWrapper = PositionWrapper(v, inflater)

    override fun createPartitionWrapper(v: View, inflater: LayoutInflater, allocationId: String): PositionWrapper =
        PartitionPositionWrapper(v, inflater, allocationId)

    override fun buttonsDecoration(): RecyclerView.ItemDecoration? = null

    override fun updateFromRecordUi(record: Record, changes: MktDataChangesSet?) =
        super<ContractDetailsBasePositionFragment>.updateFromRecordUi(record, changes)
}
