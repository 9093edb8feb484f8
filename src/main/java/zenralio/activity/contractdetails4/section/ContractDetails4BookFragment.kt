/*
 * Shows an order book as a contract-details section, using BookLogic over the alrafen levels
 * layout. The fragment creates BookLogic in onCreateViewGuarded with its subscription. The nested
 * BookSubscription starts that logic on fragment attach and stops it on detach. On attach, if data
 * is ready, the book is reset unless the default trade account resolves to the order rules'
 * current account. The book is released when the fragment is destroyed.
 */
package zenralio.activity.contractdetails4.section

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import zenralio.activity.base.BaseActivityCallbacks
import zenralio.activity.contractdetails.ContractDetailsData
import zenralio.activity.contractdetails4.ContractDetails4BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.app.DefaultTradeAccountManager

import alrafen.BookLogic
import alrafen.TradeActivityHost
import app.alrafen.orderentry.AlraFenBase
import orders.OrderRulesResponse
import strings.StringUtils
import utils.OptionalValue

class ContractDetails4BookFragment :
    ContractDetails4BaseFragment<ContractDetails4BookFragment.BookSubscription?>(), TradeActivityHost {
    private var m_logic: BookLogic? = null

    override fun createSubscriptionImpl(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        contractDetailsData: ContractDetailsData,
        vararg extraData: Any
    ): BookSubscription {
        val ticket = contractDetailsData.record()
        val conidExch = ticket.conidExch()
        // Only the record's conid and exchange string reach the subscription; extraData is unused.
        return BookSubscription(key, fragLogic, conidExch)
    }

    override fun closeScreenWhenError(): Boolean {
        return false
    }

    /**
     * Returns the hosting activity's intent, or null while the fragment has no activity.
     */
    override fun getIntent(): Intent? {
        val activity = getActivity()
        if (activity != null) {
            return activity.getIntent()
        } else {
            return null
        }
    }

    override fun startActivityRWMode(intent: Intent) {
        // Started through the read-only/read-write switch logic rather than directly.
        roRwSwitchLogic().startActivityAsync(intent)
    }

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.alrafen_levels_new, container, false)

        // Recreated with each view and bound to the subscription that getOrCreateSubscription
        // returns, so the subscription exists before the logic.
        m_logic = BookLogic(
            this@ContractDetails4BookFragment,
            view,
            inflater,
            getOrCreateSubscription()
        )
        return view
    }

    override fun recenterTable(side: Int) {
        // Does nothing before a view, and with it the logic, has been created.
        if (m_logic != null) {
            m_logic!!.recenter(side)
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // hide the contract and watermark panels
        val contractPanel = view.findViewById<View?>(R.id.contract_panel)
        if (contractPanel != null) {
            contractPanel.visibility = View.GONE
        }
        val watermarkPanel = view.findViewById<View?>(R.id.watermark_sub_panel_id)
        if (watermarkPanel != null) {
            watermarkPanel.visibility = View.GONE
        }
    }

    /**
     * Left empty, so this section does not open live orders.
     */
    override fun openLiveOrders() {
    }

    class BookSubscription(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        conidExch: String
    ) : AlraFenBase(key, conidExch) {
        init {
            // A missing manager is only logged, and construction still completes unregistered.
            val manager = fragLogic.subscriptionManager()
            if (manager != null) {
                manager.registerSubscription(this, fragLogic.registrationKey())
            } else {
                logger().err(".constructor can't register subscription. CD subscription manager was not found")
            }
        }

        override fun getBookView(): TradeActivityHost {
            // The attached fragment serves as the book view. The unchecked cast fails if it is
            // anything other than a TradeActivityHost.
            return fragment() as TradeActivityHost
        }

        override fun loggerName(): String {
            return "ContractDetails4BookSubscription"
        }

        override fun onFragmentDetached(fragment: BaseActivityCallbacks) {
            // Stops BookLogic after the parent's detach handling. The logic object stays on the
            // fragment for a later attach.
            super.onFragmentDetached(fragment)
            if (fragment is ContractDetails4BookFragment) {
                if (fragment.m_logic != null) {
                    fragment.m_logic!!.stop()
                }
            }
        }

        override fun onFragmentAttached(fragment: BaseActivityCallbacks) {
            super.onFragmentAttached(fragment)
            // the book is reset unless the default account still matches the order rules account
            DefaultTradeAccountManager.getManagerResult().ifPresent {
                if (isDataReady()) {
                    val rules = getOrderRules()
                    val resolvedAccount = it.resolveAccount(OptionalValue.ofNullable<OrderRulesResponse?>(rules))
                    // A resolved account equal to the current rule's account returns from the
                    // lambda and skips resetBook. noAccount, a different account or a missing rule
                    // resets the book. For example, a resolved account X with rule X keeps the
                    // book, while X with Y resets it.
                    if (resolvedAccount != DefaultTradeAccountManager.noAccount) {
                        if (StringUtils.areEqual(
                                resolvedAccount.getAccount(),
                                rules?.currentRule?.getAccount()
                            )
                        ) {
                            return@ifPresent
                        }
                    }
                    resetBook()
                }
            }
            // BookLogic starts whether or not the book was reset and whether or not data was
            // ready.
            if (fragment is ContractDetails4BookFragment) {
                if (fragment.m_logic != null) {
                    fragment.m_logic!!.start()
                }
            }
        }

        override fun onFragmentDestroyed(fragment: BaseActivityCallbacks?) {
            super.onFragmentDestroyed(fragment)
            // The book is released only after the parent's destroy handling.
            releaseBook()
        }
    }
}
