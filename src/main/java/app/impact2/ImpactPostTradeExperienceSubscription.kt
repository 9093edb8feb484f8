/*
 * Order-cancel activity subscription for the post-trade impact screen that has no activity, no
 * views and no subscribable state of its own. On attach it registers itself with orderWatcher as
 * an OrderCancelRecordListener, and on detach it unregisters. Rule responses and request failures
 * are turned into calls on the attached fragment, made on the UI thread. That fragment is cast to
 * ImpactPostTradeExperienceFragment, so this subscription must only be attached to that fragment
 * type.
 */
package app.impact2

import android.app.Activity
import android.os.Bundle
import android.view.View
import zenralio.activity.base.BaseActivityCallbacks
import zenralio.impact.orders.posttrade.ImpactPostTradeExperienceFragment
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.activity.base.SubscribableActivityState
import zenralio.shared.activity.orders.OrderCancelActivity
import zenralio.shared.activity.orders.OrderCancelRecordListener
import zenralio.shared.app.BaseTwsPlatform
import marketdata.ColumnIds
import marketdata.IntFlags
import orders.OrderPreview
import orders.OrderRulesResponse

class ImpactPostTradeExperienceSubscription(
    key: BaseSubscription.SubscriptionKey,
    arguments: Bundle
) : OrderCancelActivity(key, arguments), OrderCancelRecordListener {

    override fun loggerName(): String = "ImpactPostTradeExperienceSubscription"

    override fun createSubscription(): SubscribableActivityState? {
        return null
    }

    override fun onAttachBase(fragment: BaseActivityCallbacks) {
        super.onAttachBase(fragment)
        // Registration happens after the base attach has run; onDetach undoes the steps in the
        // reverse order.
        orderWatcher.attachListener(this)
    }

    override fun onDetach(fragment: BaseActivityCallbacks) {
        orderWatcher.unregister()
        super.onDetach(fragment)
    }

    /**
     * The response itself is not read; any rules response just triggers a refresh of the order
     * data shown by the fragment.
     */
    override fun applyRules(response: OrderRulesResponse) {
        updateMainOrderFromOrderData()
    }

    override fun getOrderEntryData(): OrderPreview {
        // The preview request is built by the watcher from the current orderRules.
        return orderWatcher.createRequest(orderRules)
    }

    /**
     * The error text is dropped; the fragment is only told that the request failed.
     */
    override fun orderRequestFailed(error: String?) {
        postOnUi { notifyOrderRequestFailed(this) }
    }

    override fun updateMainOrderFromOrderData() {
        BaseTwsPlatform.runOnUiThread { notifyOrderDataUpdated(this) }
    }

    override fun getContext(): IntFlags {
        // The three post-trade column ids are the fields this subscription works with.
        return IntFlags(ColumnIds.POST_TRADE_PRIMARY, ColumnIds.POST_TRADE_SECONDARY, ColumnIds.POST_TRADE_TERTIARY)
    }

    override fun getActivity(): Activity? {
        return null
    }

    override fun findViewById(viewId: Int): View? {
        return null
    }

    companion object {

        /**
         * A null fragment means nothing is attached, and the call is skipped; a fragment of
         * another type would make the cast throw ClassCastException.
         */
        private fun notifyOrderRequestFailed(subscription: ImpactPostTradeExperienceSubscription) {
            val fragment = subscription.fragment
            if (fragment != null) {
                (fragment as ImpactPostTradeExperienceFragment).orderRequestFailed()
            }
        }

        private fun notifyOrderDataUpdated(subscription: ImpactPostTradeExperienceSubscription) {
            val fragment = subscription.fragment
            if (fragment != null) {
                (fragment as ImpactPostTradeExperienceFragment).updateOrderData()
            }
        }
    }
}
