/*
 * Shows the position held in an opposite contract inside the contract details screen and lets the
 * caller switch which contract that is. OppositePositionSubscription rebinds itself to a new conid
 * through a RecordFragmentBinder, stopping any running subscription first. The fragment reads
 * title mode and P&L mode from the shared header view model. Those two values decide whether the
 * header shows and how P&L text is formatted. Record updates are applied only while the
 * subscription is subscribed. With a changes set, only the fields whose columns changed are
 * reformatted; a null set means a full redraw.
 */
package zenralio.activity.contractdetails4.section

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import zenralio.activity.contractdetails.BottomSheetToHeaderViewModel
import zenralio.activity.contractdetails.ContractDetailsData
import zenralio.activity.contractdetails.ContractDetailsPnLMode
import zenralio.activity.contractdetails.PnLFormatter
import zenralio.activity.contractdetails.PositionFormatter
import zenralio.activity.contractdetails4.ContractDetails4Fragment
import zenralio.activity.contractdetails4.RecordFragmentBinder
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.persistent.UserPersistentStorage
import zenralio.shared.ui.table.AdjustableTextView
import zenralio.shared.ui.table.CellValueFormatter
import zenralio.shared.util.BaseUIUtil
import app.contracts2.ConidEx
import control.MktDataChangesSet
import control.Record
import marketdata.ColumnIds
import app.resources.AndroidResources
import strings.StringUtils
import utils.CurrencyFormatter

class ContractDetails4OppositePositionSectionFragment :
    ContractDetails4PositionSectionFragment<ContractDetails4OppositePositionSectionFragment.OppositePositionSubscription>() {

    class OppositePositionSubscription(
        key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic,
        cdData: ContractDetailsData, sectionDescriptor: ContractDetails4SectionDescriptor
    ) : ContractDetails4PositionSectionFragment.PositionSectionSubscription(key, fragLogic, cdData, sectionDescriptor) {

        override fun loggerName(): String {
            return "ContractDetails4OppositePositionSectionSubscription"
        }

        /**
         * Blocked only when the parent class blocks it and the opposite contract differs from the
         * current record; when both conids match, this section is never blocked.
         */
        override fun isBlockedByRecord(): Boolean {
            // Ignore when opposite contract is the same as at ContractCard's bottom sheet
            val res = currentRecord.conidEx().conid != oppositeData.details.record.conid
                    && super.isBlockedByRecord()
            logger().debug(".isReadyToSubscribe condition: $res")
            return res
        }

        fun bindOppositeContract(conidEx: ConidEx) {
            // Binding the conid already shown does nothing, so repeated calls with the same
            // contract do not restart the subscription.
            if (conidEx.conid == oppositeData.details.record.conid) {
                return
            }

            // Stops the running subscription before the binder is replaced, so market data for the
            // old contract is not left subscribed.
            if (isSubscribed) {
                onFragmentStopped()
            }

            // The binder requests the market data flags of this section descriptor; it is attached
            // to the fragment only when the fragment is a ContractDetails4Fragment, otherwise it
            // is applied unattached.
            val binder = RecordFragmentBinder(
                conidEx, sectionDescriptor.sectionMktDataFlags(detailsData), null
            )
            val frag = attachedFragment
            logger().debug(".oppositeContractConidEx preBind. Frag: $frag")
            if (frag is ContractDetails4Fragment) {
                binder.attachFragment(frag)
            }
            applyBinder(binder)
            markBound(true)
        }
    }

    private var positionFragmentHeaderContainer: View? = null

    private var avgPriceTV: AdjustableTextView? = null
    private var pnlTV: TextView? = null
    private var unrealPnLTV: TextView? = null

    private var pnlMode = ContractDetailsPnLMode.ABSOLUTE
    private var eventContractBadge: TextView? = null
    private var mktValueTV: TextView? = null
    private var positionTV: TextView? = null

    override fun createSubscriptionImpl(
        key: BaseSubscription.SubscriptionKey,
        contractDetailsData: ContractDetailsData
    ): OppositePositionSubscription {
        val logic = fragmentLogic()
        return OppositePositionSubscription(
            key, logic, contractDetailsData,
            logic.sectionDescriptor
        )
    }

    override fun loggerName(): String {
        return "ContractDetails4OppositePositionSectionFragment"
    }

    override fun layoutId(): Int {
        return R.layout.contract_details_4_opposite_position_section
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        view.requireViewById<TextView>(R.id.title).text =
            AndroidResources.getString(R.string.POSITION) + ": "

        // Main contract block
        positionTV = view.requireViewById(R.id.position)
        eventContractBadge = view.requireViewById(R.id.event_contract_badge)
        mktValueTV = view.requireViewById(R.id.mkt_value)
        avgPriceTV = view.requireViewById(R.id.avg_price)
        pnlTV = view.requireViewById(R.id.pnl)
        unrealPnLTV = view.requireViewById(R.id.upnl)

        positionFragmentHeaderContainer = view.requireViewById(R.id.position_fragment_header_container)
        // All header, P&L mode and click handling depends on the shared header view model; without
        // it the P&L panel has no click action and the mode stays ABSOLUTE.
        val sharedDataViewModel = headerViewModel
        if (sharedDataViewModel != null) {
            sharedDataViewModel.titleMode.observe(viewLifecycleOwner) { mode ->
                BaseUIUtil.setVisibleOrGone(positionFragmentHeaderContainer, showHeaderCondition(mode))
            }

            // P&L mode
            sharedDataViewModel.getPnlMode().observe(viewLifecycleOwner) { mode ->
                pnlMode = mode!!
                // A new P&L mode redraws with null changes, so every column check in
                // updateFromRecordUi passes and all fields are reformatted in the new mode.
                record?.let {
                    updateFromRecordUi(it, null)
                }
            }

            // Tapping the panel flips the mode and writes it into the shared live data, which
            // triggers the observer above to redraw. The new mode is also saved in the app
            // settings when they exist.
            view.requireViewById<View>(R.id.pnl_panel).setOnClickListener {
                val newMode = pnlMode.inverse()
                sharedDataViewModel.getPnlMode().value = newMode
                val appSettings = UserPersistentStorage.getAppSettings()
                appSettings?.savePnlMode(newMode.persistValue())
            }
        }
    }

    private fun showHeaderCondition(mode: BottomSheetToHeaderViewModel.TitleMode?): Boolean {
        // The header shows only when the title mode is not OPPOSITE_POSITION and the subscription
        // is subscribed; a null mode counts as not OPPOSITE_POSITION.
        return mode != BottomSheetToHeaderViewModel.TitleMode.OPPOSITE_POSITION // Title mode is different than for Opposite Position
                && getOrCreateSubscription().isSubscribed
    }

    override fun positionLiveData(): MutableLiveData<BottomSheetToHeaderViewModel.PositionData>? {
        return headerViewModel?.position()
    }

    override fun positionMktLiveData(): MutableLiveData<BottomSheetToHeaderViewModel.PositionMarketData>? {
        return headerViewModel?.positionMarketData()
    }

    override fun updateFromRecordUi(record: Record, changes: MktDataChangesSet?) {
        // Ignores record updates until the subscription is subscribed; getOrCreateSubscription may
        // create the subscription on this call.
        if (!getOrCreateSubscription().isSubscribed) {
            return
        }

        BaseUIUtil.setVisibleOrGone(
            positionFragmentHeaderContainer,
            showHeaderCondition(headerViewModel?.titleMode?.value)
        )

        super.updateFromRecordUi(record, changes)

        // The content view is shown exactly when the parent update left at least one position
        // wrapper. Visibility is touched only when it differs from the current state.
        val isVisible = positionWrappers.isNotEmpty()
        if ((contentView.visibility == View.VISIBLE) != isVisible) {
            BaseUIUtil.setVisibleOrGone(contentView, isVisible)
        }

        val side = record.side
        // The badge is shown whenever the record has a side; without a position it is still bound
        // but given no side.
        val showEventContractBadge = side != null
        // Hide position panel if there is no position
        if (isVisible) {
            BaseUIUtil.bindSideLabel(eventContractBadge, showEventContractBadge, side)

            // Each block below runs when changes is null (full redraw) or when one of its own
            // columns changed; other fields keep their previous text.
            if (changes == null || changes.hasChange(ColumnIds.POSITION)) {
                positionTV?.text = PositionFormatter.format(record)
            }

            if (changes == null
                || changes.hasChange(ColumnIds.CURRENCY)
                || changes.hasChange(ColumnIds.MARKET_VALUE)
            ) {
                // Market value is taken from nextStepKey, formatted with cryptoBase and wrapped in
                // parentheses; a null value leaves the old text in place.
                record.nextStepKey?.let { str ->
                    val currencyText = CurrencyFormatter.formatText(
                        record.cryptoBase,
                        str
                    )
                    mktValueTV?.text = "($currencyText)"
                }
            }

            if (changes == null || changes.hasChange(ColumnIds.AVERAGE_PRICE)) {
                // The pips are set from the formatted price and baseCount, while the visible text
                // is the localized label followed by the cleaned price string.
                record.snapshotTimeString?.let { priceStr ->
                    avgPriceTV?.let { priceView ->
                        priceView.pips(CellValueFormatter.format(priceStr, record.baseCount))
                        priceView.text = AndroidResources.getString(R.string.AVG_PRICE) + ": " + StringUtils.clean(
                            priceStr
                        )
                    }
                }
            }

            if (changes == null || changes.hasChange(ColumnIds.FORMATTED_UNREALIZED_PNL)
                || changes.hasChange(ColumnIds.UNREALIZED_PNL_PERC)
            ) {
                // Both P&L texts need a context and use the current pnlMode; after the fragment is
                // detached they are simply not updated.
                context?.let { unrealPnLTV?.text = PnLFormatter.formatUnrealizedPnl(
                    it,
                    record.cryptoBase,
                    record.marketDataKeyField,
                    record.keyLabel,
                    pnlMode,
                    BaseUIUtil.getRecordStatusCode(record, record.companyName, false),
                    record.rootPrefix
                )
                }
            }

            if (changes == null || changes.hasChange(ColumnIds.DAILY_PNL)
                || changes.hasChange(ColumnIds.DAILY_PNL_PCT)
            ) {
                context?.let {
                    pnlTV?.text = PnLFormatter.formatDailyPnl(
                        it,
                        record.cryptoBase,
                        record.eventCode,
                        record.expiry(),
                        pnlMode,
                        BaseUIUtil.getRecordStatusCode(record, record.companyName, false),
                        record.rootPrefix
                    )
                }
            }
        } else {
            // Binding EventContractBadge without a side
            BaseUIUtil.bindSideLabel(eventContractBadge, showEventContractBadge, null)
        }
    }

    /**
     * Delegates to the subscription, which ignores a conid that is already bound.
     */
    fun changeContract(conidEx: ConidEx) {
        getOrCreateSubscription().bindOppositeContract(conidEx)
    }
}
