package orders

import control.AppConfig
import messages.ApiError

/** Passes the replies of an account-values subscription on to its callback (none: replies are dropped). */
class SubscriptionCallbackWrapper(private val callback: OrderCallback?) : AppConfig.MessageHandler {
    override fun onMessage(reply: ApiError) {
        callback?.onOrderResult(AccountRelatedData.fromReply(reply))
    }

    override fun onFailure(reason: String?) {
        callback?.onRejected(reason ?: "")
    }
}
