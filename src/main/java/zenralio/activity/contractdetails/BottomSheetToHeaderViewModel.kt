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

    val titleMode = MutableLiveData<TitleMode>()
    val pnlSnapshot = MutableLiveData<PnLSnapshot>()
    private val pnlModeData = MutableLiveData(ContractDetailsPnLMode.ABSOLUTE)

    fun getPnlMode(): MutableLiveData<ContractDetailsPnLMode> = pnlModeData
}
