package zenralio.shared.orders.swap

import account.Account
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.contracts2.SecurityType
import orders.OrderRulesResponse
import zenralio.app.R

/**
 * One side of the swap sheet (the contract sold or the one bought): its contract's name and a
 * line under it, or the state of its load (select, loading, failed).
 */
class SwapOrderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val detail = TextView(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(detail)
    }

    private fun show(titleText: CharSequence?, detailText: CharSequence?) {
        title.text = titleText
        detail.text = detailText
    }

    fun setSelectState(kind: SecurityType?) = show(context.getString(R.string.swap_select_contract), null)

    fun setLoadingState(kind: SecurityType?) = show(context.getString(R.string.swap_loading), null)

    fun setErrorState(text: String?) = show(text, null)

    /** The contract sold: its name and the account's position in it. */
    fun showSwappedContract(activity: Activity, info: SwapContractController.SwapContractInfo, rules: OrderRulesResponse?) =
        show(info.displayName(), info.positionSize()?.let { context.getString(R.string.swap_position, it) })

    /** The bought side names the contract whose proceeds buy it. */
    fun updateForSwappedContract(info: SwapContractController.SwapContractInfo, rules: OrderRulesResponse?, account: Account?) {
        detail.text = context.getString(R.string.swap_with_proceeds, info.displayName())
    }

    fun showTargetContract(activity: Activity, account: Account?, info: SwapContractController.SwapContractInfo, rules: OrderRulesResponse?,
                           swappedInfo: SwapContractController.SwapContractInfo?, swappedRules: OrderRulesResponse?, swappedLoaded: Boolean) =
        show(info.displayName(), if (swappedLoaded && swappedInfo != null) context.getString(R.string.swap_with_proceeds, swappedInfo.displayName()) else null)
}
