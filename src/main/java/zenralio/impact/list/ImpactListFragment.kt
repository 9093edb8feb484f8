/*
 * Shows one list screen: a header bound from the list's data model, a loading view, an error view
 * and a frame that receives a quotes fragment for the list's companies. The ImpactListSubscription
 * is created in onCreate, before any view exists. The list's data comes in through updateTitle,
 * companiesError and companiesReceived. Each of these copes with a missing view, either through
 * the nullable fields or, for the companies, through an early return.
 */
package zenralio.impact.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.contracts.select.ContractSelectedParcelable
import app.impact3.ImpactListDataModel
import app.impact3.ImpactListHeaderViewHolder
import app.impact3.ImpactListSubscription
import contract.ContractDetailsBuilder
import control.Record
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.impact.quotes.ImpactQuotesPredefinedFragment
import zenralio.shared.activity.base.BaseSubscription

/**
 * A popular list of the impact UI, named by its relative URL (argument
 * "zenralio.impact.web.relativeurl", e.g. "lists/Tech"): the list's header, then its companies as
 * impact quotes (a tap opens the contract). A failed load shows an error instead.
 */
class ImpactListFragment : BaseFragment<ImpactListSubscription>() {
    private var m_header: ImpactListHeaderViewHolder? = null
    private var m_loading: View? = null
    private var m_error: View? = null

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, vararg extraArguments: Any?) =
        ImpactListSubscription(subscriptionKey)

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        // Called only to create (or get) the subscription when the fragment is created, so it
        // exists before the view does.
        getOrCreateSubscription()
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.impact_list, container, false)
        // The header's navigation button acts like the back key.
        m_header = ImpactListHeaderViewHolder(view).apply { setNavigationClickListener { activity?.onBackPressed() } }
        m_loading = view.findViewById(R.id.list_loading)
        m_error = view.findViewById(R.id.list_error)
        return view
    }

    fun updateTitle(model: ImpactListDataModel) {
        m_header?.bind(model)
    }

    /**
     * Before the view exists both fields are null, so these lines change nothing.
     */
    fun companiesError() {
        m_loading?.visibility = View.GONE
        m_error?.visibility = View.VISIBLE
    }

    fun companiesReceived(records: ArrayList<Record>) {
        // Without a view there is no frame to hold the quotes fragment, so the records are
        // dropped.
        if (view == null) {
            return
        }
        m_loading?.visibility = View.GONE
        m_error?.visibility = View.GONE
        val args = Bundle()
        // Each record becomes one parcelable contract, built from its conidEx with the record
        // attached; for example, three records give an array of three in the same order.
        args.putParcelableArray("zenralio.quotes.contracts", Array(records.size) {
            ContractSelectedParcelable(ContractDetailsBuilder(records[it].conidEx()).apply { setRecord(records[it]) })
        })
        args.putString("zenralio.quotes.pageName", "")
        args.putBoolean("zenralio.selectcontract.redirect", false)
        args.putBoolean("zenralio.show_logos", true)
        // The list stays open when a company's details open.
        args.putBoolean("zenralio.quotes.KEEP_ACTIVITY", true)
        val quotes = ImpactQuotesPredefinedFragment()
        quotes.arguments = args
        // replace rather than add means a second delivery of companies swaps out the earlier
        // quotes fragment instead of stacking another one on top.
        childFragmentManager.beginTransaction().replace(R.id.contract_list_fragment_frame, quotes).commit()
    }
}
