/*
 * Shows a contract-details section whose rows are built from the record's ASX data. The view is
 * inflated hidden. On the first record update that carries that data, rows are inflated into the
 * container and the view is shown. The atomic flag limits this to one pass per view and is cleared
 * when the view is destroyed, so a recreated view gets its rows again.
 */
package zenralio.activity.contractdetails4.section

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import zenralio.activity.contractdetails.ContractDetailsData
import zenralio.activity.contractdetails2.DataRowInflater
import zenralio.activity.contractdetails4.ContractDetails4BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil

import control.MktDataChangesSet
import control.Record

import java.util.concurrent.atomic.AtomicBoolean

import app.contractdetails.ContractDetails4SectionSubscription

class ContractDetails4AsxFragment :
    ContractDetails4BaseFragment<ContractDetails4SectionSubscription>() {
    var contentView: View? = null
    val uiInitialized = AtomicBoolean()

    override fun createSubscriptionImpl(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        contractDetailsData: ContractDetailsData,
        vararg extraData: Any
    ): ContractDetails4SectionSubscription {
        // The section descriptor comes from the same fragment logic that is passed in; extraData
        // is not used.
        return ContractDetails4SectionSubscription(key, fragLogic, contractDetailsData, fragLogic.sectionDescriptor())
    }

    override fun loggerName(): String {
        return "ContractDetails4AsxFragment"
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.contract_details_4_asx_section, container, false)
        // Hidden until updateFromRecordUi has rows to show, so a section without data takes no
        // space.
        BaseUIUtil.setVisibleOrGone(view, false)
        contentView = view
        return view
    }

    override fun onDestroyViewGuarded() {
        contentView = null
        // Reset together with contentView so that the next view is filled again rather than
        // staying hidden.
        uiInitialized.set(false)
        super.onDestroyViewGuarded()
    }

    override fun updateFromRecordUi(record: Record, changes: MktDataChangesSet?) {
        val view = contentView
        // rows are inflated once, when the record first carries its data
        if (view != null && record.asxData() != null && !uiInitialized.getAndSet(true)) {
            // getAndSet flips the flag before the rows are inflated, so a second update cannot
            // inflate them twice. A null view or missing data leaves the flag unset, so a later
            // update can still try.
            val container = view.findViewById<ViewGroup>(R.id.container)
            DataRowInflater.inflateRows(layoutInflater, container, R.layout.contract_details_4_asx_data_row, record)
            BaseUIUtil.setVisibleOrGone(view, true)
        }
    }
}
