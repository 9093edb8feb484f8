/*
 * Shows the position section of a contract details screen: either one row for the whole position,
 * or one expandable row for each portfolio partition. Each row has P&L cells, a tooltip and a
 * strip of action buttons. PositionSubscription listens to the Record and posts each change to
 * updateFromRecordUi on the UI thread. That method rebuilds the rows when their layout must
 * change, pushes values into each PositionWrapper, and publishes summary data to a header view
 * model shared with the parent fragment. onCreateGuarded must parse the arguments before the
 * subscription is created, because createSubscription needs contractDetailsData. Button clicks
 * lead to PositionActions, navigators and bottom sheets, and the close-side sheet answers through
 * fragment results.
 */
package zenralio.activity.contractdetails

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import zenralio.activity.base.BaseFragment
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.contractdetails2.ContractDetailsActivity2
import zenralio.activity.contractdetails2.GuardedClickListener
import zenralio.activity.contractdetails2.PnLComputationBottomSheetFragment
import zenralio.activity.futuredelivery.DeliveryIntentActivity
import zenralio.app.R
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.ExchangeConfirmDialog
import zenralio.shared.activity.orders.OrderUtils
import zenralio.shared.control.AEventSide
import zenralio.shared.orders.swap.SwapBottomSheetDialogFragment
import zenralio.shared.persistent.PersistentSettings
import zenralio.shared.ui.TwsBottomSheetDialogFragment
import zenralio.shared.ui.component.PrivacyDisplayMode
import zenralio.shared.ui.tooltip.TooltipType
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.FaqLinkUtils
import zenralio.shared.util.RollUtils
import zenralio.shared.util.ViewUtil

import cells.PnlCell
import colors.CellColors
import marketdata.ColumnIds
import marketdata.IntFlags
import app.contracts2.ConidEx
import app.contracts2.SecurityType
import contract.ContractDetailsBuilder
import control.AppConfig
import control.FeatureFlags
import control.FeatureFlagsListener
import control.MktDataChangesSet
import control.Record
import marketdata.RecordRequest
import portfolio.PartitionAllocationData
import portfolio.PartitionAllocationFlags
import portfolio.PartitionTotals
import portfolio.PortfolioUtil
import app.contracts.select.ContractSelectedParcelable
import app.android.ServiceLocator
import app.bridge.SessionManager
import strings.StringUtils

import kotlin.Pair

import org.json.JSONException
import org.json.JSONObject

import utils.FeaturesHelper

/**
 * Subclasses supply the layouts, the header view model class, the button decoration and the
 * wrapper factories. SubsT is the subscription type built by createSubscriptionImpl, and HVM is
 * the view model fetched from the parent fragment.
 */
abstract class ContractDetailsBasePositionFragment<SubsT : ContractDetailsBasePositionFragment.PositionSubscription, HVM : BottomSheetToHeaderViewModel> : BaseFragment<SubsT>(), ContractDetailsListener {

    lateinit var contentView: View
    /**
     * Parent of the row views, set once onCreateViewGuarded finds R.id.position_container. While
     * it is null, addDetailedPositions attaches no rows.
     */
    private var positionContainer: ViewGroup? = null
    /**
     * Taken from the parent fragment's ViewModelProvider, so it is the same instance the header
     * reads. While it is null, updateFromRecordUi publishes nothing through it.
     */
    var headerViewModel: HVM? = null
    var contractSelectedParcelable: ContractSelectedParcelable? = null
    /**
     * Starts as the record from the arguments and is replaced on every updateFromRecordUi call.
     * closeComboSide, requestCombo, showMfundAd and the close-position label read it.
     */
    var record: Record? = null
    var contractDetailsData: ContractDetailsData? = null

    /**
     * Row wrappers keyed by partition id, or by NO_PARTITION_ID for the single unpartitioned row.
     * The two kinds never coexist, because addDetailedPositions clears the map before filling it
     * one way or the other.
     */
    var positionWrappers = HashMap<String, PositionWrapper>()

    /**
     * P&L counts as present when either the unrealized or the realized value is non-zero. Together
     * with FeatureFlags.isPnlHidden, this decides whether a flat position still gets a row.
     */
    private fun pnlIsNotZero(record: Record): Boolean {
        return PortfolioUtil.isNotZero(record.unrealizedPnl()) || PortfolioUtil.isNotZero(record.realizedPnl())
    }

    /**
     * The same test applied to one partition's totals, used by partitionsToShow.
     */
    private fun pnlIsNotZero(partition: PartitionTotals): Boolean {
        return PortfolioUtil.isNotZero(partition.unrealizedPnl()) || PortfolioUtil.isNotZero(partition.realizedPnl())
    }

    abstract fun headerViewModelClass(): Class<HVM>

    open fun layoutId(): Int {
        return R.layout.contract_details_4_position_section
    }

    /**
     * The cast is unchecked at runtime because SubsT is erased. It is correct only when SubsT is
     * PositionSubscription itself, or when this method is overridden to build the subtype.
     */
    @Suppress("UNCHECKED_CAST")
    open fun createSubscriptionImpl(key: BaseSubscription.SubscriptionKey, contractDetailsData: ContractDetailsData): SubsT =
        PositionSubscription(key, contractDetailsData) as SubsT

    /**
     * Reached through getOrCreateSubscription from onCreateGuarded. It throws if
     * onCreateGuardedImpl has not yet stored contractDetailsData, which is why that method runs
     * first.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): SubsT {
        val contractDetailsData = this.contractDetailsData ?: throw IllegalStateException("Fragment was not properly initialized. CD data is null")
        return createSubscriptionImpl(key, contractDetailsData)
    }

    /**
     * Parses the arguments once and keeps the selected contract and its record. requireArguments
     * throws if the fragment has no arguments.
     */
    open fun onCreateGuardedImpl(icicle: Bundle?) {
        val cdDataTmp = ContractDetailsData(requireArguments())
        contractSelectedParcelable = cdDataTmp.contractSelectedParcelable()
        record = cdDataTmp.contractSelectedParcelable().record()
        contractDetailsData = cdDataTmp
    }

    /**
     * Called with null changes when the view is created or the subscription binds, and with a
     * change set for each later record update. It rebuilds rows if needed, updates each wrapper,
     * then feeds the header view model.
     */
    open fun updateFromRecordUi(record: Record, changes: MktDataChangesSet?) {
        this.record = record
        val partitionData = record.partitionAllocationData
        val partCodes = partitionsToShow(partitionData)
        val useAllocations = ContractDetailsActivity2.supportPartitionedPortfolio(record) && PartitionAllocationData.hasPartitions(partCodes)
        val changedFields = changes?.changedFields()
        // the position field changed and the position is now zero
        val positionClosed = changedFields != null && changedFields.contains(ColumnIds.POSITION) && !PortfolioUtil.isNotZero(record.position())
        // Rebuild on the first call (changes null), after the position closes, or when the layout
        // mode flips. For example, if a NO_PARTITION_ID row exists and two partitions now qualify,
        // useAllocations is true and the key is present. While nothing qualifies for a row, the
        // map stays empty and the layout is rebuilt on every update.
        val needRebuild = changes == null || positionClosed
                || useAllocations && positionWrappers.containsKey(NO_PARTITION_ID) || !useAllocations && !positionWrappers.containsKey(NO_PARTITION_ID) //No portfolio -> partition or vice versa rearrangement
        if (positionWrappers.isEmpty() || needRebuild) {
            addDetailedPositions(record)
        }
        // Wrappers are looked up by the same ids addDetailedPositions used. Ids with no wrapper
        // are passed over by the safe call.
        if (useAllocations) {
            for (partition in partCodes) {
                val pw = positionWrappers[partition.id()]
                pw?.update(record, BaseUIUtil.positionType(record, record.orderState(), false))
            }
        } else {
            val pw = positionWrappers[NO_PARTITION_ID]
            pw?.update(record, BaseUIUtil.positionType(record, record.orderState(), false))
        }
        // The header summary is published even when no row was built.
        val vm = positionLiveData()
        vm?.value = BottomSheetToHeaderViewModel.PositionData(
            Disclosure.positionValue(record),
            useAllocations,
            record.positionSide(),
            record.unrealizedPnl(),
            record.realizedPnl()
        )

        val marketLiveData = positionMktLiveData()
        if (marketLiveData != null) {
            // Market data is built only while daily P&L is enabled; otherwise null is posted. The
            // account name becomes empty when the hide-account setting is on.
            val marketData = if (SessionManager.instance().isDailyPnlEnabled()) BottomSheetToHeaderViewModel.PositionMarketData(
                record.marketValue(),
                record.realizedPnl(),
                record.averagePrice(),
                record.pnlPercent(),
                record.unrealizedPnl(),
                record.costBasis(),
                record.dailyPnl(),
                BaseUIUtil.positionType(record, record.orderState(), false),
                if (PersistentSettings.instance.hideAccountInHeader()) "" else record.accountName(),
                record.isPnlEstimated(),
                record.marketDataSource()
            ) else null
            marketLiveData.value = marketData
        }

        // Copied to a local so one null check covers both writes.
        val headerViewModel = this.headerViewModel
        if (headerViewModel != null) {
            headerViewModel.exchangePositionAvailable().value = PortfolioUtil.canExchangePosition(record)
            headerViewModel.tooltipText().value = record.tooltipText()
        }
    }

    /**
     * Open hooks that let a subclass publish elsewhere. Both return null before headerViewModel is
     * set.
     */
    open fun positionLiveData(): MutableLiveData<BottomSheetToHeaderViewModel.PositionData>? = headerViewModel?.position()
    open fun positionMktLiveData(): MutableLiveData<BottomSheetToHeaderViewModel.PositionMarketData>? = headerViewModel?.positionMarketData()

    abstract fun positionHolderLayoutId(): Int

    abstract fun partitionHeaderLayoutId(): Int

    /**
     * Called only from addDetailedPositions, with a view already inflated from
     * positionHolderLayoutId or partitionHolderLayoutId.
     */
    abstract fun createPositionWrapper(v: View, inflater: LayoutInflater): PositionWrapper

    abstract fun createPartitionWrapper(v: View, inflater: LayoutInflater, allocationId: String): PositionWrapper

    abstract fun partitionHolderLayoutId(): Int

    /**
     * Keeps partitions that are not excluded and either have a non-zero position or, when P&L is
     * not hidden, non-zero realized or unrealized P&L. For example, a closed partition with only
     * realized P&L stays listed unless P&L is hidden.
     */
    fun partitionsToShow(data: PartitionAllocationData): List<PartitionTotals> {
        return data.getPartitionsForCriteria { partition ->
            !partition.isExcluded() && (PortfolioUtil.isNotZero(partition.position())
                    || !FeatureFlags.isPnlHidden() && pnlIsNotZero(partition))
        }
    }

    abstract fun buttonsDecoration(): RecyclerView.ItemDecoration?

    private fun addDetailedPositions(record: Record) {
        // Starts from scratch: old wrappers and their views are dropped. Row state that must
        // outlive a rebuild, such as the expansion flags, lives in PositionSubscription.
        positionWrappers.clear()
        positionContainer?.removeAllViews()
        val partitionData = record.partitionAllocationData
        val partCodes = partitionsToShow(partitionData)
        if (ContractDetailsActivity2.supportPartitionedPortfolio(record) && PartitionAllocationData.hasPartitions(partCodes)) {
            // Partition mode: a header view is attached directly, then one row is added for each
            // qualifying partition, keyed by its id.
            layoutInflater.inflate(partitionHeaderLayoutId(), positionContainer)
            for (partition in partCodes) {
                val v = layoutInflater.inflate(partitionHolderLayoutId(), positionContainer, false)
                positionWrappers[partition.id()] = createPartitionWrapper(v, layoutInflater, partition.id())
                positionContainer?.addView(v)
            }
        } else if (PortfolioUtil.isNotZero(Disclosure.positionValue(record)) || !FeatureFlags.isPnlHidden() && pnlIsNotZero(record)) {
            val v = layoutInflater.inflate(positionHolderLayoutId(), positionContainer, false)
            positionWrappers[NO_PARTITION_ID] = createPositionWrapper(v, layoutInflater)
            positionContainer?.addView(v)
        }
    }

    /**
     * Inflates the section and binds the header view model from the parent fragment;
     * requireParentFragment throws if this fragment is not nested. It renders any record already
     * known, and with no record the section is set to GONE.
     */
    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(layoutId(), container, false)
        positionContainer = contentView.findViewById(R.id.position_container)

        val containerFragment = requireParentFragment()
        headerViewModel = ViewModelProvider(containerFragment).get(headerViewModelClass())

        val record = this.record
        if (record != null) {
            updateFromRecordUi(record, null)
        } else {
            contentView.visibility = View.GONE
        }

        // The close-side sheet reports a boolean that tells closeComboSide whether to use puts or
        // calls.
        childFragmentManager.setFragmentResultListener("CloseSideBottomSheet.PLACE_ORDER_REQUEST_ID", this) { requestKey: String, bundle: Bundle ->
            closeComboSide(bundle.getBoolean("CloseSideBottomSheet.IS_PUTS"))
        }
        // Clearing the reference lets closeSideImpl show the sheet again after a dismissal.
        childFragmentManager.setFragmentResultListener("CloseSideBottomSheet.DISMISS_REQUEST_ID", this) { requestKey: String, bundle: Bundle ->
            closeSideBottomSheet = null
        }
        return contentView
    }

    /**
     * Order matters: the arguments are parsed before getOrCreateSubscription, because
     * createSubscription needs contractDetailsData.
     */
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        onCreateGuardedImpl(savedInstanceState)
        getOrCreateSubscription()
    }

    /**
     * One displayed position row with its cells, tooltip and buttons. Every button is created in
     * init and kept in buttonsByKey, and onRecordChanged decides which ones reach the adapter.
     */
    open inner class PositionWrapper(val container: View, val layoutInflater: LayoutInflater) : ContractDetailsHolder(container) {
        var tooltipView: View? = null
        var tooltipTextView: TextView? = null
        /**
         * Keys 1 to 9 name the actions and are shared by initButtons, onRecordChanged and
         * updateExchangeButton.
         */
        val buttonsByKey = HashMap<Int, Button>()
        val buttonsRecyclerView: RecyclerView?
        val secondaryTextColor: Int
        val accentColor: Int
        val buyColor: Int
        val sellColor: Int
        val pnlPercCell: PnlCell?
        val buttonAdapter: ButtonAdapter

        /**
         * Tapping the tooltip switches between one line and unlimited lines, but only when the
         * current record has tooltip text.
         */
        open fun bindTooltip() {
            tooltipView?.setOnClickListener {
                if (StringUtils.isNotEmpty(currentRecord?.tooltipText())) {
                    val isEllipsized = tooltipTextView?.maxLines == 1
                    tooltipTextView?.maxLines = if (isEllipsized) Int.MAX_VALUE else 1
                }
            }
        }

        /**
         * The zigzag tooltip is optional in the row layout; when it is absent, no listener is
         * bound.
         */
        fun initTooltip() {
            tooltipView = container.findViewById(R.id.zigzagTooltip)
            if (tooltipView != null) {
                tooltipTextView = tooltipView?.findViewById(R.id.tooltip)
                bindTooltip()
            }
        }

        open fun getButtonLayoutId(): Int {
            return R.layout.contract_details_section_position_button
        }

        /**
         * Builds the total-return cell on R.id.pnl_perc. init calls this only when that view
         * exists.
         */
        open fun createPnlCell(container: View): PnlCell {
            return PnlCell(this.container, R.id.pnl_perc, R.string.TOTAL_RETURN, PrivacyDisplayMode.HIDE)
        }

        /**
         * The null third argument is the allocation code; PartitionPositionWrapper passes its own.
         */
        open fun createPnlDialog(fieldId: String, serverId: String?): PnLComputationBottomSheetFragment {
            return PnLComputationBottomSheetFragment.newInstance(fieldId, serverId, null)
        }

        /**
         * Each spec pairs a button layout with its label string, so a subclass can change either
         * one per action.
         */
        open fun exitStrategyButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.EXIT_STRATEGY)
        }

        open fun deliveryButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.DELIVERY)
        }

        open fun exchangePositionButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.EXCHANGE_POSITION)
        }

        open fun exerciseRollButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.EXERCISE_ROLL)
        }

        open fun rollButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.ROLL_POSITION)
        }

        open fun taxLotsButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.TAX_LOTS)
        }

        open fun viewLotsButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.VIEW_LOTS)
        }

        /**
         * The label depends on whether the position is external. It reads the fragment's record,
         * not this row's currentRecord.
         */
        open fun closePositionButtonSpec(): Pair<Int, Int> {
            val cpResId = if (OrderUtils.isExternalPosition(this@ContractDetailsBasePositionFragment.record)) R.string.CLOSE_POSITION_ARROW else R.string.CLOSE_POSITION
            return Pair(getButtonLayoutId(), cpResId)
        }

        open fun closeSideButtonSpec(): Pair<Int, Int> {
            return Pair(getButtonLayoutId(), R.string.CLOSE_SIDE)
        }

        /**
         * Inflated without a parent, so the root's layout attributes are not turned into
         * LayoutParams here.
         */
        fun createButton(spec: Pair<Int, Int>, listener: View.OnClickListener): Button {
            return (layoutInflater.inflate(spec.first, null) as Button).apply {
                setText(spec.second)
                setOnClickListener(listener)
            }
        }

        /**
         * Keys map to actions as follows: 5 exit strategy, 4 close position via closeSide, 1
         * close-side sheet via onExerciseClick, 2 roll via placeOrder, 3 exercise/roll screen via
         * openRoll, 6 delivery via openRollSwitch, 7 tax lots via onCloseClick, 8 lots via
         * onDeliveryClick, 9 exchange via onViewLotsClick. Only key 5 uses GuardedClickListener.
         */
        fun initButtons() {
            buttonsByKey[5] = createButton(exitStrategyButtonSpec(), GuardedClickListener { v -> onMarkerClick(v) })
            buttonsByKey[4] = createButton(closePositionButtonSpec(), { v -> closeSide(v) })
            buttonsByKey[1] = createButton(closeSideButtonSpec(), { v -> onExerciseClick(v) })
            buttonsByKey[2] = createButton(rollButtonSpec(), { v -> placeOrder(v) })
            buttonsByKey[3] = createButton(exerciseRollButtonSpec(), { v -> openRoll(v) })
            buttonsByKey[6] = createButton(deliveryButtonSpec(), { v -> openRollSwitch(v) })
            buttonsByKey[7] = createButton(taxLotsButtonSpec(), { v -> onCloseClick(v) })
            buttonsByKey[8] = createButton(viewLotsButtonSpec(), { v -> onDeliveryClick(v) })
            buttonsByKey[9] = createButton(exchangePositionButtonSpec(), { v -> onViewLotsClick(v) })
        }

        /**
         * Null stands for the whole, unpartitioned position; PartitionPositionWrapper returns its
         * own partition.
         */
        open fun getPartition(): PartitionTotals? = null

        /**
         * The fields are set before initButtons and initTooltip run. shouldShowPnlPercent decides
         * whether the three cells get click listeners, and setCellClickable later turns each one
         * on or off.
         */
        init {
            buttonsRecyclerView = container.findViewById(R.id.button_holder)
            secondaryTextColor = BaseUIUtil.colorFromAttr(container.context, R.attr.secondary_text)
            accentColor = BaseUIUtil.colorFromAttr(container.context, R.attr.colorAccent)
            buyColor = BaseUIUtil.colorFromAttr(container.context, R.attr.buy_blue_100)
            sellColor = BaseUIUtil.colorFromAttr(container.context, R.attr.common_red_100)
            // The percent cell is optional, so applyRecordUpdate reaches it only through safe
            // calls.
            pnlPercCell = if (container.findViewById<View>(R.id.pnl_perc) != null) createPnlCell(container) else null

            buttonAdapter = ButtonAdapter()
            buttonsRecyclerView?.apply {
                layoutManager = LinearLayoutManager(
                    container.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                adapter = buttonAdapter
                // The fragment subclass chooses the decoration; a null decoration adds nothing.
                val decoration: RecyclerView.ItemDecoration? = buttonsDecoration()
                decoration?.let {
                    addItemDecoration(it)
                }
                // Keeps the horizontal strip out of nested scrolling with the enclosing scroll
                // view.
                isNestedScrollingEnabled = false
            }

            FaqLinkUtils.attach(container.findViewById(R.id.position_faq), "mobile_pnl", R.string.PNL_FAQ_WEB_VIEW_CAPTION)

            initButtons()
            initTooltip()

            if (shouldShowPnlPercent()) {
                val showPnlPercentOnClickListener = View.OnClickListener { onPnlCellClick(it) }
                avgPriceCell()?.container()?.setOnClickListener(showPnlPercentOnClickListener)
                unrealizedPnlCell()?.container()?.setOnClickListener(showPnlPercentOnClickListener)
                dailyPnlCell()?.container()?.setOnClickListener(showPnlPercentOnClickListener)
            }
        }

        override fun viewType(): Int = Int.MIN_VALUE

        /**
         * Recomputes which buttons appear. Close buttons 4 and 1 use textTint: with a position and
         * event-side colors on, the inverse of the position side's color, falling back to
         * sellColor; with no position, secondaryTextColor. The roll button, key 2, uses bgTint.
         * For example, with no position, key 4 is tinted secondaryTextColor and withheld from the
         * adapter.
         */
        override fun onRecordChanged(accountId: String, fundsGranularity: Boolean) {
            super.onRecordChanged(accountId, fundsGranularity)
            val hasPosition = hasPosition()
            val textTint = if (hasPosition)
                if (FeaturesHelper.instance().isEventSideColors()) {
                    AEventSide.fromCode(currentRecord?.positionSide())?.inverse()?.color(requireContext()) ?: sellColor
                } else sellColor else secondaryTextColor
            val bgTint = if (!hasPosition) secondaryTextColor else accentColor

            val config = AppConfig.instance().allowedFeatures()

            setButtonColorAndState(4, hasPosition, textTint)

            // Close side needs both a position and non-empty closeSideData, the JSON that
            // closeComboSide parses later.
            setButtonColorAndState(1, hasPosition && StringUtils.isNotEmpty(currentRecord?.closeSideData()), textTint)

            setButtonColorAndState(2, currentRecord?.let { RollUtils.canRoll(it) } ?: false, bgTint)
            updateButtonState(3, PortfolioUtil.canExerciseRoll(currentRecord))
            // Delivery needs a future, the futuresDelivery feature and a session without delivery
            // restriction.
            updateButtonState(6, currentRecord?.isFuture() == true && AppConfig.instance().allowedFeatures().futuresDelivery() && !SessionManager.instance().isDeliveryRestricted())

            // While an account change is pending, key 5 keeps its previous state and a warning is
            // logged.
            if (!AppConfig.instance().isAccountChangePending()) {
                val canSetExitStrategy = currentRecord?.let { PortfolioUtil.canSetExitStrategy(it) } ?: false
                updateButtonState(5, hasPosition && canSetExitStrategy)
            } else this@ContractDetailsBasePositionFragment.logger().warning("onRecordChanged ignored - AccountChangePending")

            // allocation is null for the unpartitioned row, and the elvis counts that as active. A
            // partition row needs an active partition for keys 7 and 8.
            val allocation = getPartition()
            val hasTaxLots = currentRecord?.hasTaxLots() ?: false
            updateButtonState(7, config.taxLots() && hasTaxLots && (allocation?.isActive() ?: true))
            updateButtonState(8, config.taxLots() && hasTaxLots && FeaturesHelper.instance().isViewLotsEnabled() && (allocation?.isActive() ?: true))

            updateExchangeButton()
        }

        open fun hasPosition(): Boolean = OrderUtils.hasPosition(currentRecord)

        /**
         * A disabled key hands null to the adapter; an enabled key hands over the instance built
         * in initButtons.
         */
        fun updateButtonState(buttonId: Int, enabled: Boolean) {
            val button = if (enabled) buttonsByKey[buttonId] else null
            buttonAdapter.setButton(buttonId, button)
        }

        /**
         * Under monochrome buttons the text color is left alone, but the state is still updated.
         */
        fun setButtonColorAndState(buttonId: Int, enabled: Boolean, color: Int) {
            if (!FeatureFlags.isMonochromeButtons()) {
                buttonsByKey[buttonId]?.setTextColor(color)
            }
            updateButtonState(buttonId, enabled)
        }

        /**
         * Acts only when key 9 has a button, enabling it when PortfolioUtil.canExchangePosition
         * accepts the current record.
         */
        fun updateExchangeButton() {
            if (buttonsByKey[9] != null) {
                updateButtonState(9, currentRecord?.let { PortfolioUtil.canExchangePosition(it) } ?: false)
            }
        }

        /**
         * Cell clicks need P&L not hidden and the pnlComputationAvailable feature.
         */
        fun shouldShowPnlPercent(): Boolean = !FeatureFlags.isPnlHidden() && AppConfig.instance().allowedFeatures().pnlComputationAvailable()

        /**
         * Forwards to applyRecordUpdate with the record's own pnlPercent, so the unpartitioned row
         * shows the whole-position percent.
         */
        override fun updateCells(
            record: Record,
            type: Int,
            position: String?,
            avgPrice: String?,
            marketValue: String?,
            dailyPnl: String?,
            unrealizedPnl: String?,
            costBasis: String?,
            realizedPnl: String?
        ) {
            applyRecordUpdate(record, type, position, avgPrice, marketValue, dailyPnl, unrealizedPnl, record.pnlPercent(), costBasis, realizedPnl)
        }

        /**
         * The update path shared by both row kinds; partition rows pass partition values.
         * bindRecord runs first so currentRecord is current for the tooltip and click handlers.
         */
        fun applyRecordUpdate(
            record: Record,
            type: Int,
            position: String?,
            avgPrice: String?,
            marketValue: String?,
            dailyPnl: String?,
            unrealizedPnl: String?,
            pnlPercent: String?,
            costBasis: String?,
            realizedPnl: String?
        ) {
            bindRecord(record)
            super.updateCells(record, type, position, avgPrice, marketValue, dailyPnl, unrealizedPnl, costBasis, realizedPnl)
            // An empty percent leaves the cell untouched. Privacy mode applies only when the
            // record is privacy-hidden and values may not be shown in privacy mode. Type 6 selects
            // the complex-strategy color and type 1 the adding-to-position background.
            if (StringUtils.isNotEmpty(pnlPercent)) {
                val isPrivacyModeEnabledForPortfolio = record.isPrivacyHidden() && !AppConfig.instance().allowedFeatures().showValuesInPrivacyMode()
                val isComplexStrategyOrder = type == 6
                val isAddingToPosition = type == 1
                // The background is NO_COLOR when P&L backgrounds are off; otherwise it is the
                // privacy, adding-to-position or regular P&L color, in that order of priority.
                val bgColor = if (isPnlBackgroundEnabled()) if (isPrivacyModeEnabledForPortfolio) privacyBackgroundColor else if (isAddingToPosition) addingToPositionBackgroundColor else pnlBackgroundColor else CellColors.NO_COLOR
                pnlPercCell?.setValue(pnlPercent)
                val textColor = if (isPrivacyModeEnabledForPortfolio) privacyTextColor else pnlColor(isComplexStrategyOrder, pnlPercent)
                pnlPercCell?.setColors(textColor, bgColor)
            }
            // A cell links only when its value is non-empty. For example, an empty daily P&L
            // leaves dailyPnlCell unlinked and unclickable.
            if (shouldShowPnlPercent()) {
                avgPriceCell()?.let { setCellClickable(it, avgPrice) }
                unrealizedPnlCell()?.let { setCellClickable(it, unrealizedPnl) }
                dailyPnlCell()?.let { setCellClickable(it, dailyPnl) }
            }

            // Estimated P&L is drawn in italics across the position, value and P&L cells.
            if (record.isPnlEstimated()) {
                positionCell().setTypefaceStyle(Typeface.ITALIC)
                unrealizedPnlCell().setTypefaceStyle(Typeface.ITALIC)
                marketValueCell().setTypefaceStyle(Typeface.ITALIC)
                realizedPnlCell()?.setTypefaceStyle(Typeface.ITALIC)
                dailyPnlCell()?.setTypefaceStyle(Typeface.ITALIC)
            }

            updateTooltipText()
        }

        fun setCellClickable(cell: PnlCell, change: String?) {
            if (StringUtils.isNotEmpty(change)) {
                cell.enableLink()
                cell.container().isClickable = true
            } else {
                cell.disableLink()
                cell.container().isClickable = false
            }
        }

        /**
         * The tooltip view is shown, and its text set, only when the record's tooltip text is
         * non-empty.
         */
        fun updateTooltipText() {
            val rec = currentRecord ?: return
            val tooltipTxt = rec.tooltipText()
            if (ViewUtil.showIfNotEmpty(tooltipView, tooltipTxt)) tooltipTextView?.text = tooltipTxt
        }

        /**
         * Each of these handlers disables the clicked view around a synchronous call and
         * re-enables it afterwards.
         */
        fun placeOrder(view: View) {
            view.isEnabled = false
            startRoll()
            view.isEnabled = true
        }

        fun openRoll(view: View) {
            view.isEnabled = false
            openDetails()
            view.isEnabled = true
        }

        fun openRollSwitch(view: View) {
            view.isEnabled = false
            openDelivery()
            view.isEnabled = true
        }

        fun onCloseClick(view: View) {
            view.isEnabled = false
            openRollScreen()
            view.isEnabled = true
        }

        fun onDeliveryClick(view: View) {
            view.isEnabled = false
            openTradeScreen()
            view.isEnabled = true
        }

        fun onExerciseClick(view: View) {
            view.isEnabled = false
            closeSideImpl()
            view.isEnabled = true
        }

        fun onViewLotsClick(view: View) {
            view.isEnabled = false
            showMfundAd()
            view.isEnabled = true
        }

        /**
         * Opens exit strategy for this row's partition, or for the whole position when
         * getPartition is null.
         */
        fun onMarkerClick(view: View) {
            view.isEnabled = false
            openExitStrategy(getPartition())
        }

        fun closeSide(view: View) {
            view.isEnabled = false
            closePosition(getPartition())
            view.isEnabled = true
        }

        /**
         * Maps the clicked cell to a field code: average price "A", daily P&L "D", unrealized "U".
         * Any other view throws, so init attaches this only to those three cells. serverId is the
         * numeric conid when the record has one, otherwise conidExch.
         */
        private fun onPnlCellClick(v: View) {
            val fieldId = when (v.id) {
                R.id.avg_px -> "A"
                R.id.daily_pnl -> "D"
                R.id.unrl_pnl -> "U"
                else -> throw IllegalArgumentException("No field id exist to this view.")
            }

            currentRecord?.let {
                val record = if (it.hasConid()) it else null
                val serverId = record?.conidEx()?.conid()?.toString() ?: it.conidExch()
                // Shown on the activity's fragment manager with an empty tag.
                createPnlDialog(fieldId, serverId).show(this@ContractDetailsBasePositionFragment.requireActivity().supportFragmentManager, "")
            }
        }

        /**
         * There are three routes. Combo positions go to closeCombo with a parcelable built from
         * the record. External positions go to closeExternal, with conid 0 when none is known. All
         * others go to closePosition with side 'B' and this row's partition.
         */
        open fun closePosition(partition: PartitionTotals?) {
            val fragment = this@ContractDetailsBasePositionFragment
            if (OrderUtils.isComboPosition(currentRecord)) {
                val rec = currentRecord
                PositionActions.closeCombo(fragment, rec, ContractSelectedParcelable.fromRecord(rec), true)
            } else if (OrderUtils.isExternalPosition(currentRecord)) {
                val conid = currentRecord?.conidEx()?.conid() ?: 0
                PositionActions.closeExternal(fragment.context, conid, true)
            } else {
                PositionActions.closePosition(fragment, currentRecord, partition, fragment.contractSelectedParcelable, 'B', true)
            }
        }

        fun openExitStrategy(partition: PartitionTotals?) {
            val fragment = this@ContractDetailsBasePositionFragment
            PositionActions.openExitStrategy(fragment, currentRecord, fragment.contractSelectedParcelable, partition?.id())
        }

        open fun startRoll() {
            PositionActions.rollPosition(this@ContractDetailsBasePositionFragment, currentRecord, true)
        }

        /**
         * Skips navigation when the fragment has no activity.
         */
        fun openDetails() {
            activity?.let { ServiceLocator.exerciseRollNavigator().start(it, currentRecord?.conidExch()) }
        }

        /**
         * Returns without navigating when the record or its conid is missing.
         */
        fun openTradeScreen() {
            val conId = currentRecord?.conidEx()?.conid() ?: return
            val intent = ServiceLocator.lotsNavigator().createIntent(requireActivity(), conId)
            startActivity(intent)
        }

        /**
         * Builds the tax lots intent from the record's conid, underlying symbol and listing
         * exchange, then launches it through roRwSwitchLogic.
         */
        fun openRollScreen() {
            val rec = currentRecord ?: return
            val intent = ServiceLocator.taxLotsNavigator().createIntent(requireActivity(), rec.conidEx().conid(), rec.underlyingSymbol(), rec.listingExchange(), null, null)
            roRwSwitchLogic().launch(intent)
        }

        fun openDelivery() {
            val fragment = this@ContractDetailsBasePositionFragment
            PositionActions.openDelivery(fragment, currentRecord, fragment.contractSelectedParcelable, DeliveryIntentActivity::class.java, null)
        }

        /**
         * The tooltip is marked as shown before the confirm dialog appears. The swap sheet uses
         * the fragment's record, not currentRecord, and opens only from the dialog's callback.
         */
        fun showMfundAd() {
            TooltipType.saveAsShown(TooltipType.MFUND_EXCHANGE_AD)
            val record = this@ContractDetailsBasePositionFragment.record
            if (record != null) {
                val fragment = this@ContractDetailsBasePositionFragment
                ExchangeConfirmDialog.show(fragment.requireContext(), null, { context -> showSwapSheet(record, context as Context) }, null, null)
            }
        }

        /**
         * Uses parentFragmentManager while attached, otherwise the callback context when it is a
         * FragmentActivity, and does nothing if neither holds.
         */
        private fun showSwapSheet(rec: Record, context: Context) {
            //check if current fragment is added to Activity or context is FragmentActivity
            if (isAdded) {
                SwapBottomSheetDialogFragment.showContractDialog(rec, parentFragmentManager)
            } else if (context is FragmentActivity) {
                SwapBottomSheetDialogFragment.showContractDialog(rec, context.supportFragmentManager)
            }
        }

        /**
         * Delegates to the fragment so that one sheet reference guards every row.
         */
        fun closeSideImpl() {
            this@ContractDetailsBasePositionFragment.closeSideImpl()
        }
    }

    /**
     * Holds the record subscription, the fragment it is bound to, and each partition's expansion
     * flag, so this state outlives rebuilt rows.
     */
    open class PositionSubscription(
        key: BaseSubscription.SubscriptionKey,
        cdData: ContractDetailsData
    ) : ActivityBaseHolder(key, true) {

        /**
         * Set in bind and cleared in unbind. Callbacks read it again at run time, so updates that
         * arrive after unbind are dropped.
         */
        var fragment: ContractDetailsBasePositionFragment<*, *>? = null
        var cdData: ContractDetailsData = cdData
        /**
         * Expansion flags by allocation id. PartitionPositionWrapper reads them when it is built,
         * so rebuilt rows keep their state.
         */
        val expandedMap: MutableMap<String, Boolean> = HashMap()
        val record: Record = this.cdData.record()
        val recordListener = object : FeatureFlagsListener {
            override fun partitionFields(): PartitionAllocationFlags {
                return this@PositionSubscription.partitionFields()
            }

            override fun fields(): IntFlags {
                return buildSubscriptionFlags()
            }

            // Drops the change when unbound or when getActivityIfSafe gives null. Otherwise it
            // posts to the UI thread and reads fragment again there, since unbind can happen in
            // between.
            override fun onRecordChanged(record: Record, changes: MktDataChangesSet?) {
                val fr = fragment ?: return
                val act = fr.getActivityIfSafe() ?: return
                act.runOnUiThread(Runnable { this@PositionSubscription.fragment?.updateFromRecordUi(record, changes) })
            }
        }

        /**
         * Casts to the fragment type, so binding other callbacks throws ClassCastException. It
         * posts a full update with null changes, which forces a rebuild.
         */
        override fun bind(v: BaseActivityCallbacks) {
            super.bind(v)
            val fragment = v as ContractDetailsBasePositionFragment<*, *>
            this.fragment = fragment
            fragment.getActivityIfSafe()?.runOnUiThread(Runnable { this@PositionSubscription.fragment?.updateFromRecordUi(record, null) })
        }

        override fun unbind(v: BaseActivityCallbacks) {
            this.fragment = null
            super.unbind(v)
        }

        override fun unsubscribe() {
            record.unsubscribeKeepState(recordListener, true)
        }

        /**
         * requestRecord runs only when subscribeInternal returns true.
         */
        override fun subscribe() {
            if (record.subscribeInternal(recordListener, true)) {
                AppConfig.instance().requestRecord(record)
            }
        }

        /**
         * Requests the base columns plus POSITION_VALUE for types using the alternate position, or
         * POSITION otherwise. Daily P&L, details, extras and delivery are added only when their
         * feature is on.
         */
        open fun buildSubscriptionFlags(): IntFlags {
            val flags = IntFlags(
                ColumnIds.SYMBOL, ColumnIds.COMPANY_NAME,
                ColumnIds.AVG_PRICE,
                ColumnIds.MARKET_VALUE,
                ColumnIds.UNREALIZED_PNL, ColumnIds.REALIZED_PNL,
                ColumnIds.PNL_PERCENT, ColumnIds.COST_BASIS,
                ColumnIds.POSITION_SIDE, ColumnIds.COMBO_CLOSE_DATA,
                ColumnIds.PARTITIONS,
                ColumnIds.TOOLTIP,
                ColumnIds.COST_BASIS,
            )

            if (SecurityType.usesAlternatePosition(cdData.secType())) {
                flags.add(ColumnIds.POSITION_VALUE)
            } else {
                flags.add(ColumnIds.POSITION)
            }

            if (SessionManager.instance().isDailyPnlEnabled()) {
                flags.add(ColumnIds.DAILY_PNL)
            }
            if (AppConfig.instance().allowedFeatures().showPositionDetails()) {
                flags.add(ColumnIds.POSITION_DETAILS)
            }

            if (AppConfig.instance().allowedFeatures().showPositionExtras()) {
                flags.add(ColumnIds.POSITION_EXTRAS)
            }

            if (AppConfig.instance().allowedFeatures().futuresDelivery()) {
                flags.add(ColumnIds.DELIVERY)
            }

            return flags
        }

        /**
         * Per-partition field codes. "dpl" is added only with daily P&L enabled, matching the
         * partition row's daily P&L display.
         */
        open fun partitionFields(): PartitionAllocationFlags {
            val flags = PartitionAllocationFlags("c", "cs", "fp", "p", "ap", "fupl", "uplp", "rpl", "mv", "a", "cb")
            if (SessionManager.instance().isDailyPnlEnabled()) {
                flags.add("dpl")
            }
            return flags
        }

        fun isExpanded(allocationId: String): Boolean {
            return expandedMap[allocationId] ?: false
        }

        /**
         * Returns the previous flag, or null for an id seen for the first time.
         */
        fun setExpanded(allocationId: String, expanded: Boolean): Boolean? {
            return expandedMap.put(allocationId, expanded)
        }

        override fun loggerName(): String = "PositionFragmentSubscription"
    }

    /**
     * Non-null while the close-side sheet is shown; the dismiss result listener resets it.
     */
    private var closeSideBottomSheet: TwsBottomSheetDialogFragment? = null

    private fun closeSideBottomSheetNewInstance(): TwsBottomSheetDialogFragment {
        return CloseSideBottomSheet()
    }

    /**
     * A second click while the sheet is shown is logged and skipped, so no second sheet is
     * stacked.
     */
    private fun closeSideImpl() {
        if (closeSideBottomSheet == null) {
            closeSideBottomSheet = closeSideBottomSheetNewInstance()
            closeSideBottomSheet?.show(childFragmentManager, "close_side")
        } else {
            logger().warning("CloseSideBottomSheet show is skipped because it is already shown. Possible FastClicks.")
        }
    }

    /**
     * Fetches the sec type and description for the combo conidEx, then opens the order editor to
     * close it. The side is 'S' for a long position and 'B' otherwise, and the size is the parsed
     * position. With no record nothing happens, and a null combo record falls back to
     * SecurityType.DEFAULT.
     */
    private fun requestCombo(conidEx: String) {
        record?.let { record ->
            val side = if (record.isLong()) 'S' else 'B'
            val fragment = this
            RecordRequest(IntFlags(ColumnIds.SEC_TYPE, ColumnIds.CONTRACT_DESCRIPTION)).request(conidEx) { comboRecord ->
                val secType = comboRecord?.secType() ?: SecurityType.DEFAULT
                val data = ContractSelectedParcelable(ContractDetailsBuilder.ContractDetailsRequest(ConidEx(conidEx)).exchange(record.contractDescription().exchange()).secType(secType.code()).build())
                val intent = Intent(fragment.context, ServiceLocator.orderActivities().orderEditActivityClass())

                intent.putExtra("zenralio.contractdetails.data", data)
                intent.putExtra("zenralio.act.contractdetails.orderSize", BaseUIUtil.parsePosition(record.position()).toDouble())
                intent.putExtra("zenralio.act.contractdetails.orderSide", side)
                intent.putExtra("zenralio.activity.orders.sameRecord", true)
                intent.putExtra("zenralio.activity.order.open.combo.conid", record.conidExch())
                intent.putExtra("zenralio.act.contractdetails.orderCloseSide", true)

                // childNavigation does nothing in this class and runs just before the order screen
                // starts.
                fragment.childNavigation(true)
                fragment.startActivity(intent)
            }
        }
    }

    override fun childNavigation(open: Boolean) {
    }

    /**
     * Reads "CLSC" and "CLSP" from the closeSideData JSON, and isPuts picks CLSP. optString
     * returns an empty string for a missing key, and a parse error leaves both values null; either
     * way no request is made. For example, with isPuts true and only CLSC present,
     * contractDetailsGroup is empty and nothing opens.
     */
    open fun closeComboSide(isPuts: Boolean) {
        val stringJSON = record?.closeSideData()
        var clscCombo: String? = null
        var clspCombo: String? = null
        if (StringUtils.isNotEmpty(stringJSON)) {
            try {
                val jsonObject = JSONObject(stringJSON!!)
                clscCombo = jsonObject.optString("CLSC")
                clspCombo = jsonObject.optString("CLSP")
            } catch (e: JSONException) {
                logger().err(".closeComboSide: cannot parse conidEx $e")
            }
        }
        val contractDetailsGroup = if (isPuts) clspCombo else clscCombo

        if (StringUtils.isNotEmpty(contractDetailsGroup)) {
            requestCombo(contractDetailsGroup!!)
        }
    }

    companion object {
        /**
         * Map key for the single unpartitioned row; partition ids are used in every other case.
         */
        const val NO_PARTITION_ID = "no_partition"
    }

    /**
     * An expandable partition row. Collapsed, it shows the name, position and daily P&L; the full
     * cells are filled only while it is expanded.
     */
    open inner class PartitionPositionWrapper(container: View, layoutInflater: LayoutInflater, val allocationId: String) : PositionWrapper(container, layoutInflater) {

        var titleView: TextView? = null
        var positionView: TextView? = null
        var dailyPnlView: TextView? = null

        var expansionContainer: View? = null
        var expansionIndicator: ImageView? = null
        /**
         * The starting state comes from the subscription, so it survives rebuilds in
         * addDetailedPositions. It is false when there is no flag or no subscription.
         */
        var expanded: Boolean = (this@ContractDetailsBasePositionFragment.subscription as PositionSubscription?)?.isExpanded(allocationId) ?: false

        init {
            titleView = this.container.findViewById(R.id.title)
            positionView = this.container.findViewById(R.id.position)
            dailyPnlView = this.container.findViewById(R.id.dailyPnl)
            expansionContainer = this.container.findViewById(R.id.expansion_container)
            expansionIndicator = this.container.findViewById(R.id.expansion_indicator)

            // A tap anywhere on the row toggles expansion.
            this.container.setOnClickListener { v: View? -> onRowClick() }
            BaseUIUtil.setVisible(expansionContainer, expanded)
            updateExpandIcon()
        }

        /**
         * Read from the live record, so it is null once the partition is gone.
         */
        override fun getPartition(): PartitionTotals? = currentRecord?.partitionAllocationData?.partition(allocationId)

        override fun hasPosition(): Boolean = getPartition()?.hasPosition() ?: false

        /**
         * bindRecord runs before the null check, so currentRecord follows even a null record. The
         * method returns early when the partition is missing.
         */
        override fun update(record: Record?, type: Int) {
            bindRecord(record)
            if (record == null) return

            val partition = record.partitionAllocationData?.partition(allocationId) ?: return

            // Alternate-position types show the raw partition position; others show the formatted
            // one.
            val positionStr =
                    if (SecurityType.usesAlternatePosition(SecurityType.fromCode(record.secTypeCode())))
                        partition.position() else partition.formattedPosition()
            val dpl = if (SessionManager.instance().isDailyPnlEnabled()) partition.dailyPnl() else ""

            titleView?.text = partition.name()
            positionView?.text = positionStr
            if (StringUtils.isNotEmpty(dpl)) {
                dailyPnlView?.let { pnlView ->
                    val isPrivacyModeEnabledForPortfolio = record.isPrivacyHidden() && !AppConfig.instance().allowedFeatures().showValuesInPrivacyMode()
                    val isComplexStrategyOrder = type == 6
                    val isAddingToPosition = type == 1
                    val bgColor = if (isPnlBackgroundEnabled()) if (isPrivacyModeEnabledForPortfolio) privacyBackgroundColor else if (isAddingToPosition) addingToPositionBackgroundColor else pnlBackgroundColor else CellColors.NO_COLOR
                    // Prefixes a plus when the value starts with a digit: 12.50 becomes +12.50,
                    // while -3.10 stays as is. dpl is non-empty here, so index 0 exists.
                    val dplDisplay = if (dpl[0].isDigit()) "+$dpl" else dpl
                    // The background is applied as a span over the whole text rather than on the
                    // view.
                    val dplStr = SpannableString(dplDisplay).apply { setSpan(BackgroundColorSpan(bgColor), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) }
                    pnlView.text = dplStr
                    pnlView.setTextColor(if (isPrivacyModeEnabledForPortfolio) privacyTextColor else pnlColor(isComplexStrategyOrder, dpl))

                    if (record.isPnlEstimated()) {
                        pnlView.setTypeface(null, Typeface.ITALIC)
                    }
                }
            }
            // Collapsed rows skip the full cell update; toggleExpanded calls update again when the
            // row opens.
            if (expanded) {
                applyRecordUpdate(record, type, positionStr, partition.avgPrice(), partition.marketValue(), dpl,
                        partition.unrealizedPnl(), partition.pnlPercent(), partition.costBasis(), partition.realizedPnl())
            }
        }

        override fun createPnlDialog(fieldId: String, serverId: String?): PnLComputationBottomSheetFragment {
            return PnLComputationBottomSheetFragment.newInstance(fieldId, serverId, getPartition()?.allocationCode())
        }

        fun onRowClick() {
            toggleExpanded()
        }

        /**
         * Saves the new flag in the subscription and animates bounds in the enclosing
         * NestedScrollView if there is one. It then shows or hides the expansion container and
         * reruns update so newly shown cells get current values.
         */
        fun toggleExpanded() {
            val open = !expanded
            expanded = open
            (this@ContractDetailsBasePositionFragment.subscription as PositionSubscription?)?.setExpanded(allocationId, open)
            if (!expanded) {
                val nestedScrollView = BaseUIUtil.findParent(contentView, NestedScrollView::class.java)
                if (nestedScrollView != null) {
                    TransitionManager.beginDelayedTransition(nestedScrollView as ViewGroup, ChangeBounds())
                }

                expansionContainer?.visibility = View.GONE
            } else {
                val nestedScrollView = BaseUIUtil.findParent(contentView, NestedScrollView::class.java)
                if (nestedScrollView != null) {
                    TransitionManager.beginDelayedTransition(nestedScrollView as ViewGroup, ChangeBounds())
                }

                expansionContainer?.visibility = View.VISIBLE
            }
            updateExpandIcon()
            val rec = currentRecord
            update(rec, BaseUIUtil.positionType(rec, rec?.orderState(), false))
        }

        open fun getExpandIconRes(): Int {
            return R.drawable.circle_outlined_plus
        }

        /**
         * Shows the collapse icon while expanded and the expand icon while collapsed.
         */
        fun updateExpandIcon() {
            val expandIconId = if (expanded) getCollapseIconRes() else getExpandIconRes()
            expansionIndicator?.setImageResource(expandIconId)
        }

        open fun getCollapseIconRes(): Int {
            return R.drawable.circle_outlined_minus
        }

    }
}
