package zenralio.impact.orders.posttrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.impact2.ImpactPostTradeExperienceSubscription
import orders.OrderCancelCallback
import zenralio.activity.orders.BasePostTradeExperienceFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.orders.OrderStatus
import zenralio.shared.activity.orders.ManualCancelTimeHandler
import control.AppConfig

/**
 * The status of an order just placed, inside the order status sheet: the status icon and line,
 * following the order as the server reports it, Modify (the ticket on the order), Cancel (while
 * the order can be cancelled) and a Done button that closes the sheet. The sheet
 * ([PostTradeProvider]) gives it its subscription.
 */
class ImpactPostTradeExperienceFragment :
    BasePostTradeExperienceFragment<ImpactPostTradeExperienceSubscription>() {

    @JvmField
    var m_provider: PostTradeProvider? = null

    private var m_statusText: TextView? = null
    private var m_cancelButton: View? = null

    override fun createSubscription(
        subscriptionKey: BaseSubscription.SubscriptionKey?,
        vararg extraArguments: Any?
    ): ImpactPostTradeExperienceSubscription =
        m_provider!!.getSubscription() as ImpactPostTradeExperienceSubscription

    /** The page shares the sheet's subscription, taken before the base's onCreate reads it. */
    override fun preOnCreateGuarded(savedInstanceState: Bundle?) {
        getOrCreateSubscription()
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.impact_post_trade_experience, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        m_statusText = view.findViewById(R.id.post_trade_status_text)
        view.findViewById<View>(R.id.post_trade_done_button).setOnClickListener { m_provider?.onDismiss() }
        // the base's hooks: modify reopens the ticket on the order, cancel goes through the
        // screen's cancel handler (this page is its listener)
        view.findViewById<View>(R.id.post_trade_modify_button).setOnClickListener {
            startActivity(createModifyOrderIntent())
            m_provider?.onDismiss()
        }
        m_cancelButton = view.findViewById(R.id.post_trade_cancel_button)
        m_cancelButton?.setOnClickListener { ManualCancelTimeHandler(this).start(AppConfig.instance().account) }
        updateOrderData()
    }

    /** The order's data changed: its status is shown with the matching icon. */
    fun updateOrderData() {
        val status = getSubscription()?.orderEntryData?.getStatus() ?: return
        m_statusText?.text = OrderStatus.fromId(status)?.getId() ?: status
        m_cancelButton?.visibility = if (cancelIsAllowed()) View.VISIBLE else View.GONE
        updateOrderStatusIcon(
            when {
                OrderStatus.orderFilled(status) -> OrderIconStatus.FILLED
                OrderStatus.isFailed(status) -> OrderIconStatus.FAILED
                OrderStatus.doneOrCancelled(status) -> OrderIconStatus.CANCELLED
                else -> OrderIconStatus.SUBMITTED
            }
        )
    }

    /** The order's status could not be had. */
    fun orderRequestFailed() {
        m_statusText?.setText(R.string.post_trade_status_failed)
        updateOrderStatusIcon(OrderIconStatus.FAILED)
    }

    override fun activity(): FragmentActivity = requireActivity()

    override fun cancelStarted() = updateOrderStatusIcon(OrderIconStatus.LOADING)

    override fun cancelIsAllowed(): Boolean = getSubscription()?.isCancellable() == true

    override fun cancelOrderProcessor(): OrderCancelCallback = getSubscription()!!

    override fun displayCESIfNeeded() {
        getSubscription()?.record?.let { updateFromRecord(it) }
    }
}
