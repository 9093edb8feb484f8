/*
 * Binds rows of the recent-company list in the trade launchpad, built on RecentListAdapter. Each
 * row shows the contract's underlying symbol (with superscript text on some records), a
 * market-data status icon and a company logo. The logo is requested from CompanyLogoLoader with a
 * callback that sets the bitmap. When there is no display name or no bitmap, the view shows the
 * empty-company placeholder, so a reused row never keeps the previous record's logo.
 */
package app.launchpad

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import zenralio.activity.portfolio.BaseTradeLaunchpadFragment
import zenralio.activity.portfolio.RecentListAdapter
import zenralio.activity.portfolio.RecurringPortfolioSubscription
import zenralio.app.R
import zenralio.shared.logos.CompanyLogoLoader
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.DeviceInfo
import zenralio.shared.util.ViewUtils
import control.Record
import strings.StringUtils
import utils.inflateView

class RecentCompanyAdapter(sub: RecurringPortfolioSubscription, context: Context) :
    RecentListAdapter(sub, context) {
    // Methods
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecentItemViewHolder {
        val view: View = parent.inflateView(R.layout.impact_trade_launchpad_recent_item)
        // Each holder keeps a reference to this adapter through the base ViewHolder.
        return RecentItemViewHolder(view, this)
    }

    // Inner Classes
    class RecentItemViewHolder(itemView: View, adapter: RecentCompanyAdapter) :
        RecentListAdapter.ViewHolder(itemView, adapter) {
        init {
            // Init blocks and property initializers run in declaration order, so prepareView runs
            // before companyLogo and m_mktDataIndicator are looked up below.
            ViewUtils.prepareView(itemView)
        }

        @JvmField
        val companyLogo = itemView.findViewById<ImageView>(R.id.company_logo)

        @JvmField
        val m_mktDataIndicator = itemView.findViewById<ImageView>(R.id.mkt_data_indicator)

        private fun bindCompanyLogo(rec: Record) {
            // A record with no display name gets the placeholder straight away, and no logo
            // request is made.
            if (StringUtils.isPresent(rec.displayName)) {
                val logoLoader: CompanyLogoLoader = CompanyLogoLoader.getInstance()
                // Uses the image view's hash code as the request key; the lambda passes the loaded
                // bitmap, or null, to onCompanyLogoLoaded.
                logoLoader.loadLogoForContract(rec,
                    BaseTradeLaunchpadFragment.RECENT_COMPANY_LOGO_TYPE,
                    companyLogo.hashCode()
                ) { bmp -> onCompanyLogoLoaded(bmp) }
            } else {
                companyLogo.setImageResource(R.drawable.logo_empty_company)
            }
        }

        fun onCompanyLogoLoaded(bitmap: Bitmap?) {
            // A null bitmap falls back to the placeholder instead of leaving an earlier image in
            // place.
            if (bitmap != null) {
                companyLogo.setImageBitmap(bitmap)
            } else {
                companyLogo.setImageResource(R.drawable.logo_empty_company)
            }
        }

        override fun bindMarketDataIndicator(record: Record) {
            val status = record.marketDataStatus()
            // The status code is worked out from the record and its market-data status, then
            // mapped to an icon resource; the same resource also gives the accessibility
            // description.
            val sc = BaseUIUtil.getRecordStatusCode(record, status, false)
            val iconRes: Int = BaseUIUtil.getOrderIconRes(sc)
            // A resource id of 0 means there is no icon for this status, so the view is removed
            // from layout.
            if (iconRes == 0) {
                m_mktDataIndicator.visibility = View.GONE
            } else {
                m_mktDataIndicator.visibility = View.VISIBLE
                m_mktDataIndicator.setImageResource(iconRes)
                m_mktDataIndicator.contentDescription = BaseUIUtil.getStatusString(iconRes, false)
            }
        }

        override fun bindRecord(record: Record) {
            super.bindRecord(record)
            val pd = record.getContractDetails()
            // Details that are null, or an underlying that is null, both give an empty symbol.
            var displaySymbol: String? = if (pd != null) pd.underlying else null
            if (displaySymbol == null) displaySymbol = ""
            // In the superscript case, the symbol is combined with the record's display text;
            // otherwise only the symbol is shown.
            if (DeviceInfo.usesSuperscript(record)) {
                label.text = DeviceInfo.formatWithSuperscript(
                    label.context,
                    displaySymbol,
                    BaseUIUtil.getRecordDisplayText(label.context, record)
                )
            } else {
                label.text = displaySymbol
            }
            // The logo is bound after the label, once the base class has bound the record.
            bindCompanyLogo(record)
        }
    }
}
