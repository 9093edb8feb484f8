/*
 * Keeps the trade launchpad bottom sheet in step with account and record changes. The observer is
 * registered in onResume and unregistered in onPause, so account updates only arrive between those
 * calls. Matching account updates and record changes are passed to the widget only when it is an
 * ImpactTradeLaunchpadBottomSheet. The record filter adds the launchpad column to the parent's
 * columns, and openCdAccount opens a record's contract screen.
 */
package app.launchpad

import account.AccountUpdates
import account.ComplianceAnnotationInfo
import androidx.fragment.app.FragmentActivity
import zenralio.activity.portfolio.BaseTradeLaunchpadFragment
import zenralio.activity.portfolio.RecurringPortfolioSubscription
import zenralio.impact.dialogs.tradelaunchpad.ImpactTradeLaunchpadBottomSheet
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import app.contracts2.ConidEx
import app.contracts2.ContractOpener
import control.Record
import marketdata.ColumnIds
import marketdata.IntFlags
import utils.NumberUtils

class LaunchpadSubscription(key: BaseSubscription.SubscriptionKey) : RecurringPortfolioSubscription(key),
    AccountUpdates.AccountUpdateListener {
    /**
     * Watches the single ACCOUNT_UPDATE_FIELD and sends every callback to onAccountUpdate;
     * registration is tied to onResume and onPause below.
     */
    @JvmField
    val accountUpdates: AccountUpdates.AccountUpdateObserver =
        AccountUpdates.AccountUpdateObserver(
            arrayOf<ConidEx?>(AccountUpdates.ACCOUNT_UPDATE_FIELD),
            this::onAccountUpdate
        )

    override fun onAccountUpdate(
        field: ConidEx?,
        value: String?,
        displayValue: String?,
        rawValue: String?,
        info: ComplianceAnnotationInfo?
    ) {
        // Acts only on the account-update field, and only when its display value passes
        // NumberUtils.isTinyValue; other fields and values are ignored.
        if (AccountUpdates.ACCOUNT_UPDATE_FIELD == field && NumberUtils.isTinyValue(displayValue)) {
            val launchpad =
                widgetAspect() as? ImpactTradeLaunchpadBottomSheet
            if (launchpad != null) {
                launchpad.updateOnFundAccount()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registers after the superclass has resumed; onPause undoes this in the reverse order.
        accountUpdates.register()
    }

    override fun onPause() {
        // Unregisters before the superclass pauses, which mirrors the order used in onResume.
        accountUpdates.unregister()
        super.onPause()
    }

    override fun createRecordFilter(): IntFlags? {
        // Extends the parent's filter rather than replacing it, so the parent's columns are still
        // requested along with the launchpad column.
        val filter: IntFlags = super.createRecordFilter()
        filter.add(ColumnIds.LAUNCHPAD_COLUMN)
        return filter
    }

    override fun onRecordsChanged() {
        val tradeLaunchpadFragment: BaseTradeLaunchpadFragment? =
            widgetAspect() as? ImpactTradeLaunchpadBottomSheet
        tradeLaunchpadFragment?.updateAdapter()
    }

    /**
     * Does nothing without an activity; the cast throws if the activity is not a FragmentActivity.
     * The callback is passed on to showContractThen.
     */
    fun openCdAccount(record: Record, openCDCallback: Runnable) {
        val activity = activity()
        if (activity != null) {
            val opener: ContractOpener = ContractOpener()
            opener.showContractThen(
                ActivityBaseHolder.MdRequestHourglassState(),
                activity as FragmentActivity,
                record.conid,
                record.getSecType(),
                openCDCallback
            )
        }
    }
}
