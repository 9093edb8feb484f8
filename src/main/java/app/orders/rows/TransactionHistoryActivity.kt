/*
 * Subscription holder whose subscribe and unsubscribe do nothing; it only carries a
 * transactionHistory value that stays null until set.
 */
package app.orders.rows

import zenralio.impact.transactionhistory.TransactionHistory
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription

class TransactionHistoryActivity(subscriptionKey: BaseSubscription.SubscriptionKey) : ActivityBaseHolder(subscriptionKey) {

    var transactionHistory: TransactionHistory? = null

    public override fun onUnsubscribe() {
    }

    public override fun onSubscribe() {
    }
}
