package zenralio.impact.dividends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dividends.DividendDeclarationDateColumn
import app.dividends.DividendRow
import app.dividends.DividendsSubscription
import zenralio.activity.base.BaseFragment
import zenralio.app.R
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.util.BaseUIUtil

/**
 * The dividends of one contract (its conidEx in the arguments, [CONID_EX]): a row per dividend the
 * server announces (declaration date, exchange, record and payment dates), a loading text until
 * the first answer.
 */
class DividendsFragment : BaseFragment<DividendsSubscription>() {
    companion object {
        // a section of the details' fundamentals tab: the contract the section's arguments name
        const val CONID_EX = zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor.CONID_EX_KEY
    }

    private val dateColumn = DividendDeclarationDateColumn()
    private var list: LinearLayout? = null
    private var loading: View? = null
    // the subscription hands over all its rows on each attach: a row is added once
    private val shown = HashSet<DividendRow>()

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraArguments: Any?): DividendsSubscription =
        DividendsSubscription(requireArguments().getString(CONID_EX)!!, key)

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.impact_dividends_fragment, container, false)
        list = view.findViewById(R.id.dividends_list)
        loading = view.findViewById(R.id.loading)
        dateColumn.bindText(view.findViewById(R.id.header))
        shown.clear()
        return view
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        if (savedInstanceState == null) {
            // a new screen asks afresh; a recreated one keeps what its subscription holds
            val subscription = getOrCreateSubscription()
            subscription.clearDividends()
            subscription.subscribeDividends()
        }
    }

    fun displayLoading() {
        BaseUIUtil.setVisibleOrGone(loading, true)
    }

    fun displayDividends(rows: List<DividendRow>) {
        val list = list ?: return
        BaseUIUtil.setVisibleOrGone(loading, false)
        for (row in rows) {
            if (!shown.add(row)) continue
            val rowView = layoutInflater.inflate(R.layout.impact_dividend_row, list, false) as LinearLayout
            val cell = layoutInflater.inflate(dateColumn.cellLayout(), rowView, false)
            dateColumn.createViewHolder(cell).bind(row)
            rowView.addView(cell, 0)
            rowView.findViewById<TextView>(R.id.exchange).text = row.getExchange()
            rowView.findViewById<TextView>(R.id.record_date).text = row.getRecordDate()
            rowView.findViewById<TextView>(R.id.payment_date).text = row.getPaymentDate()
            list.addView(rowView)
        }
    }
}
