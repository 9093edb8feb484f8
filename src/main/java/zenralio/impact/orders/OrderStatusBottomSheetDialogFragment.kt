/*
 * Bottom sheet that owns one post-trade subscription and registers itself as the provider of any
 * child ImpactPostTradeExperienceFragment, passing its own arguments on. onCreate builds the
 * subscription from a key made of an argument, unless attachAsDelegateToParent later swaps in an
 * existing delegate with the same key. Dialog requests are handed to child fragments in turn.
 * Dismissing while the activity is alive bumps a counter and may open a follow-up sheet.
 */
package zenralio.impact.orders

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import zenralio.activity.base.ActivityHelper
import zenralio.activity.base.BaseActivity
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.app.R
import zenralio.impact.dialogs.openaccount.ImpactCompleteApplicationBottomSheetDialog
import zenralio.impact.orders.posttrade.ImpactPostTradeExperienceFragment
import zenralio.impact.orders.posttrade.PostTradeProvider
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.CounterMgr
import zenralio.shared.ui.TwsBottomSheetDialogFragment

import app.android.AppSession
import app.android.ServiceLocator

import app.impact2.ImpactPostTradeExperienceSubscription

/**
 * Bottom sheet dialog fragment that hosts [ImpactPostTradeExperienceFragment].
 * Its data comes from an [ImpactPostTradeExperienceSubscription].
 */
class OrderStatusBottomSheetDialogFragment :
    TwsBottomSheetDialogFragment(),
    BaseActivityCallbacks, PostTradeProvider {

    companion object {

        const val TAG = "OrderStatusBottomSheetDialogFragment"

        @JvmStatic
        fun newInstance(bundle: Bundle): OrderStatusBottomSheetDialogFragment =
            OrderStatusBottomSheetDialogFragment().apply {
                arguments = bundle
            }
    }

    private var m_openedFromSwapOrder: Boolean = false
    private var m_subscription: ImpactPostTradeExperienceSubscription? = null
    private var m_subscriptionKey: BaseSubscription.SubscriptionKey? = null
    private lateinit var m_content: View

    /**
     * The child gets the same arguments bundle as this sheet, so it reads the same swap and order
     * values.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is ImpactPostTradeExperienceFragment) {
            childFragment.m_provider = this
            childFragment.arguments = arguments
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments inside throws if the sheet was created without a bundle, so newInstance
        // must be used.
        getSubscription()
        arguments?.apply {
            m_openedFromSwapOrder = getBoolean("zenralio.activity.impact.preview.opened_from_swap_order")
        }
    }

    override fun onResultCancel() {}

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        m_content = inflater.inflate(R.layout.impact_order_status_bottom_sheet_dialog, container, false)
        return m_content
    }

    /**
     * Only the references are cleared here; the subscriptions held by child post-trade fragments
     * are destroyed explicitly.
     */
    override fun onDestroy() {
        super.onDestroy()
        m_subscriptionKey = null
        m_subscription = null
        for (fragment in childFragmentManager.fragments) {
            if (fragment is ImpactPostTradeExperienceFragment) {
                fragment.getSubscription()?.destroy()
            }
        }
    }

    /** Dismisses the bottom sheet. */
    override fun onDismiss() {
        dismiss()
    }

    fun show(manager: FragmentManager) {
        super.show(manager, TAG)
    }

    override fun onDismiss(dialog: DialogInterface) {
        val activity = activity()
        // A destroyed or finishing activity skips the counter and the follow-up sheet, but
        // super.onDismiss still runs.
        if (!activity.isDestroyed && !activity.isFinishing) {
            CounterMgr.increment(CounterMgr.CounterType.ORDER_SUBMIT)
            val session: AppSession? =
                if (ServiceLocator.isInitialized()) ServiceLocator.getTradingNavigator() else null
            // The follow-up sheet appears only when a trading session exists and reports that it
            // is reconnecting.
            if (session != null && session.isReconnecting()) {
                ImpactCompleteApplicationBottomSheetDialog.showDialog(
                    activity.supportFragmentManager,
                    R.string.IMPACT_COMPLETEAPP_HEADLINE_1,
                )
            }
        }
        super.onDismiss(dialog)
    }

    override fun getActivityIfSafe(): FragmentActivity? = ActivityHelper.activityIfSafe(this)

    /**
     * m_content is lateinit, so calling this before onCreateViewGuarded throws.
     */
    override fun findViewById(id: Int): View? = m_content.findViewById(id)

    override fun context(): Context = super<PostTradeProvider>.context()

    /**
     * The cast throws if the sheet is detached or hosted by an activity that is not a
     * BaseActivity.
     */
    override fun activity(): BaseActivity = getActivity() as BaseActivity

    override fun getFragment(): Fragment = this

    override fun onPrepareDialog(id: Int, dialog: Dialog?, args: Bundle?): Boolean = false

    override fun onCreateDialog(id: Int, args: Bundle?, current: Activity): Dialog? {
        // The first child that returns a dialog wins; null means no child handled the id.
        for (fragment in childFragmentManager.fragments) {
            if (fragment is BaseActivityCallbacks) {
                val result = fragment.onCreateDialog(id, args, current)
                if (result != null) return result
            }
        }
        return null
    }

    fun subscriptionKey(): BaseSubscription.SubscriptionKey {
        if (m_subscriptionKey == null) {
            // The argument is used twice, so the value "A" yields
            // "OrderStatusBottomSheetDialogFragment:A:A", and a missing value puts the text "null"
            // in both places.
            val key = "OrderStatusBottomSheetDialogFragment:${requireArguments().getString("zenralio.activity.impact.swap.swapped_contracts")}:"
            val portfolioKey = "${requireArguments().getString("zenralio.activity.impact.swap.swapped_contracts")}"
            m_subscriptionKey = BaseSubscription.SubscriptionKey(key + portfolioKey)
        }
        // The key is built once and then reused, so later changes to the arguments do not change
        // it.
        return m_subscriptionKey as BaseSubscription.SubscriptionKey
    }

    override fun getSubscription(): ImpactPostTradeExperienceSubscription {
        if (m_subscription == null) {
            m_subscription = ImpactPostTradeExperienceSubscription(subscriptionKey(), requireArguments())
        }
        return m_subscription as ImpactPostTradeExperienceSubscription
    }

    override fun attachAsDelegateToParent(parentSubscription: BaseSubscription) {
        val key = subscriptionKey()
        var postTradeSubscription: ImpactPostTradeExperienceSubscription? = null
        // If several delegates share the key, the last one found is used.
        for (subscription in parentSubscription.delegates()) {
            if (subscription.key() == key) postTradeSubscription = subscription as ImpactPostTradeExperienceSubscription
        }
        // With no match, this sheet's own subscription becomes a delegate; with a match, that one
        // replaces it so both share one data source.
        if (postTradeSubscription == null) parentSubscription.addDelegate(getSubscription()) else m_subscription = postTradeSubscription
    }

    /**
     * Returns null after onDestroy, unlike getSubscription, which would create a new one.
     */
    fun locateSubscription(): BaseSubscription? = m_subscription
}
