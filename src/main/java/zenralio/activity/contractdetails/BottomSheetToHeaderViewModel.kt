package zenralio.activity.contractdetails

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * What the contract details' bottom sheet hands to its header: what the header shows (title
 * mode), the P&L of the position, and how P&L shows (amount or percent).
 */
class BottomSheetToHeaderViewModel : ViewModel() {

    /** What the header shows: the position (with its market data), related positions or orders. */
    enum class TitleMode {
        POSITION,
        RELATED_POSITIONS,
        OPPOSITE_POSITION,
        ORDERS;

        fun showMarketData(): Boolean = this == POSITION
    }

    /** The orders of the contract: all, filled and still open. */
    class OrderCounts(val ordersCount: Int, val filledCount: Int, val openCount: Int)

    /** The P&L of the position at one moment, with what it is computed from. */
    class PnLSnapshot(
        val totalTradedSize: Double?,
        val closedPnL: Double?,
        val closedPnLPercent: Double?,
        val unrealizedPnL: Double?,
        val lastPrice: Double?,
        val avgPrice: Double?,
        val defaultPips: Int?,
        val marketValue: Double?,
        val pnlCurrencySymbol: String?,
        val pnlBaseCurrCode: String?
    )

    /** The account's position in the contract, for the header. */
    class PositionData(
        val positionValue: String?,
        val useAllocations: Boolean,
        val positionSide: String?,
        val unrealizedPnl: String?,
        val realizedPnl: String?
    )

    /** The position's values (shown while daily P&L is on). */
    class PositionMarketData(
        val marketValue: String?,
        val realizedPnl: String?,
        val avgPrice: String?,
        val pnlPercent: String?,
        val unrealizedPnl: String?,
        val costBasis: String?,
        val dailyPnl: String?,
        val positionType: Int,
        val accountName: String?,
        val pnlEstimated: Boolean,
        val marketDataSource: Any?
    )

    private val positionData = MutableLiveData<PositionData>()
    private val positionMarketData = MutableLiveData<PositionMarketData>()
    private val exchangePositionAvailable = MutableLiveData<Boolean>()
    private val tooltipText = MutableLiveData<String?>()

    fun position(): MutableLiveData<PositionData> = positionData
    fun positionMarketData(): MutableLiveData<PositionMarketData> = positionMarketData
    fun exchangePositionAvailable(): MutableLiveData<Boolean> = exchangePositionAvailable
    fun tooltipText(): MutableLiveData<String?> = tooltipText

    val titleMode = MutableLiveData<TitleMode>()
    val pnlSnapshot = MutableLiveData<PnLSnapshot>()
    private val pnlModeData = MutableLiveData(ContractDetailsPnLMode.ABSOLUTE)

    fun getPnlMode(): MutableLiveData<ContractDetailsPnLMode> = pnlModeData
}
