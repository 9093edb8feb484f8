/*
 * Holds the trade page counter strings as a state flow for the UI: order, trade, ITM option and
 * recurring investment counts. Construction registers it with the counter registry and the
 * recurring investment manager, and onCleared removes all three registrations. Every state write
 * runs inside a UI-thread block, so updates from either source do not interleave. A null string is
 * used for the ITM count when its key is missing or onboarding is off, and for the recurring count
 * when that feature is disabled.
 */
package zenralio.activity.tradelaunchpad

import account.RecInvestmentListener
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import zenralio.shared.app.BaseTwsPlatform
import zenralio.shared.recurringinvestment.RecurringInvestmentManager
import zenralio.shared.recurringinvestment.RecurringInvestmentObserver
import zenralio.shared.util.BaseUIUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import app.android.DialogHelper
import portfolio.CounterListener
import portfolio.CounterRegistry
import portfolio.CounterRepository
import utils.Logger

class TradeLaunchpadViewModel(savedStateHandle: SavedStateHandle) : ViewModel(), CounterListener,
    RecurringInvestmentObserver, RecInvestmentListener {

    /**
     * Order and trade start as empty strings until the first counter values arrive; the recurring
     * count starts empty only when the feature is enabled.
     */
    private val _state = MutableStateFlow(
        TradePageCounterViewState(
            orderCountStr = "",
            tradeCountStr = "",
            itmOptionCountStr = null,
            recurringInvestmentCountStr = if (isRecurringInvestmentEnabled()) "" else null
        )
    )

    val state: Flow<TradePageCounterViewState> get() = _state

    init {
        CounterRegistry.getInstance().register(this)
        // If the manager is already loaded, the current recurringCount is published right away.
        if (RecurringInvestmentManager.getInstance()
                .isLoaded() && isRecurringInvestmentEnabled()
        ) {
            // Publishes the current count before the listener is added, so a manager that is
            // already loaded does not wait for its next change.
            onRecurringCountChanged()
        }
        RecurringInvestmentManager.getInstance().addListener(this)
        // Posted to the UI thread; if DialogHelper has no activity, no dialog is shown.
        BaseTwsPlatform.runOnUiThread { launchRecurringInvestmentDialog() }
        RecurringInvestmentManager.getInstance().addObserver(this)
    }

    private fun isRecurringInvestmentEnabled(): Boolean {
        return RecurringInvestmentManager.getInstance().isEnabled
    }

    override fun onError(reason: String?) {
        BaseTwsPlatform.runOnUiThread {
            Logger.error("Failed to get counter values. Reason: $reason")
        }
    }

    override fun onCounterValues(counterValues: CounterRepository.CounterValues?) {
        BaseTwsPlatform.runOnUiThread {
            // A null payload leaves the state unchanged.
            if (counterValues != null) {
                // With a key present and onboarding on, a missing ITM count becomes "0"; without a
                // key the field is null.
                val elevenCounts = if (counterValues.itmOptionKey != null
                    && BaseUIUtil.shouldShowOnboarding()
                ) {
                    counterValues.itmOptionCount ?: "0"
                } else {
                    null
                }
                // Missing order or trade counts are shown as "0".
                val orderCount = counterValues.orderCount ?: "0"
                val tradeCount = counterValues.tradeCount ?: "0"
                // copy keeps recurringInvestmentCountStr, which only the recurring callbacks set.
                _state.value = _state.value.copy(
                    orderCountStr = orderCount,
                    tradeCountStr = tradeCount,
                    itmOptionCountStr = elevenCounts,
                )
            }
        }
    }

    private fun showRecurringInvestmentDialog() {
        DialogHelper.getActivity()?.let {
            RecurringInvestmentManager.getInstance().showDialog(it)
        }
    }

    private fun launchRecurringInvestmentDialog() {
        DialogHelper.getActivity()?.let {
            RecurringInvestmentManager.getInstance().showDialog(it)
        }
    }


    private fun updateRecurringCount() {
        val count = RecurringInvestmentManager.getInstance().recurringCount
        // For example, a recurringCount of 3 becomes "3", leaving the other fields untouched.
        _state.value = _state.value.copy(recurringInvestmentCountStr = count.toString())
    }

    override fun onRecurringDialogRequested() {
        BaseTwsPlatform.runOnUiThread {
            showRecurringInvestmentDialog()
        }
    }

    override fun onRecurringCountChanged() {
        BaseTwsPlatform.runOnUiThread {
            updateRecurringCount()
        }
    }

    override fun onCleared() {
        super.onCleared()
        CounterRegistry.getInstance().unregister(this)
        RecurringInvestmentManager.getInstance().removeObserver(this)
        RecurringInvestmentManager.getInstance().removeListener(this)
    }
}
