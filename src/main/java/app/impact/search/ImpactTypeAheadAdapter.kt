/*
 * Builds the rows for an impact search type-ahead list and binds them to views. The list is one
 * header row followed by one SecurityRow per ContractSection. Each rebuild swaps in a new list
 * through setItems, and the whole list is then redrawn. Contract rows show a logo, a name, a
 * symbol and an exchange tag. A highlighted row with quote pages available also gets a watchlist
 * add or remove button. Row taps and button clicks pass the row's section, its first contract and
 * an ADD, REMOVE or NONE action back to the activity through notifyDerivativeClick.
 */
package app.impact.search

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import zenralio.activity.selectcontract.BaseQueryContractActivity
import zenralio.activity.selectcontract.ContractSearchAdapter2
import zenralio.app.R
import zenralio.shared.logos.CompanyLogoLoader
import zenralio.shared.ui.BindableSelectionAdapter
import zenralio.shared.ui.BindableSelectionAdapter.BindableViewHolder
import zenralio.shared.util.AppContextUtil
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.DeviceInfo

import contract.Contract
import contract.BriteZa.QuickAddToWatchlist
import contract.OptionsWizardMode

import app.android.ServiceLocator
import app.contracts2.ConidEx
import app.contracts2.ContractSection
import app.resources.AndroidResources
import app.strings.LocalizedText

import contract.ContractDetailsBuilder
import quotes.QuoteManager
import typeahead.ContractRow
import typeahead.RowItem
import typeahead.SecurityRow

import java.util.regex.Pattern

import utils.Logger

/**
 * Adapter for impact search type ahead items.
 */
class ImpactTypeAheadAdapter(
    val activity: BaseQueryContractActivity,
    val listener: ContractSearchAdapter2.EmptyListListener
) : BindableSelectionAdapter() {

    /**
     * Stays null until setItems is first called. getItemCount and isEmpty treat null as empty, but
     * getItemForPosition and indexOfItem use !! and throw if they are called before then.
     */
    var items: List<RowItem>? = null

    val inflater: LayoutInflater = LayoutInflater.from(activity)

    // region Public API for precise RowItem structure
    override fun getPositionForItem(item: Any?): Int {
        // A non-RowItem argument throws ClassCastException. An item that is not in the list gives
        // -1, following List.indexOf.
        return indexOfItem(item as RowItem?)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Each row supplies its own view type, so every row must report 0 or 5, or
        // onCreateViewHolder throws.
        return getItemForPosition(position).viewType
    }

    override fun getItemForPosition(position: Int): RowItem {
        return items!![position]
    }

    fun indexOfItem(item: RowItem?): Int {
        return items!!.indexOf(item)
    }

    fun isEmpty(): Boolean {
        return items?.isEmpty() ?: true
    }
    // endregion

    // region Adapter interface
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BindableViewHolder {

        // Only view types 0 and 5 get a holder, and any other value fails fast with
        // IllegalArgumentException.
        return when (viewType) {

            // contract row
            0 -> ContractRowHolder(viewGroup, inflater, this)

            // header row
            5 -> HeaderViewHolder(viewGroup, inflater, this)

            else ->
                throw IllegalArgumentException(
                    "onCreateViewHolder() called with unknown viewType = $viewType"
                )
        }
    }
    // endregion

    fun buildItems(typeGroupObjects: List<ContractSection?>, pattern: Pattern?, showHiddenSymbols: Boolean) {

        // The list is built in full locally and only then handed to setItems, so the adapter never
        // holds a half-built list.
        val items = ArrayList<RowItem>()

        // add header row
        items.add(HeaderItem(showHiddenSymbols))

        // A null section still becomes a SecurityRow and only skips the logo prefetch. For
        // example, three sections give four rows, with the header at position 0 and the sections
        // at positions 1 to 3.
        for (ord in typeGroupObjects) {
            items.add(SecurityRow(ord, pattern, showHiddenSymbols, true, OptionsWizardMode.DO_NOT_ADD))
            if (ord != null && ord.hasCompanyLogo()) {
                // Starts loading the small mark logo early for sections that report one, using a
                // variant picked from the current platform instance.
                CompanyLogoLoader.getInstance()
                    .prefetchLogoForConid(
                        ord.logoConid,
                        CompanyLogoLoader.CompanyLogoType.MARK_SMALL,
                        AppContextUtil.logoVariant(ServiceLocator.getPlatform().getPlatformInstance())
                    )
            }
        }

        setItems(items)
    }

    fun updateItems(
            orders: List<ContractSection>?,
            pattern: Pattern?,
            showHiddenSymbols: Boolean,
            collapsedSecurityIds: IntArray?,
            allowOptionsWizard: Boolean,
            optionsMode: Boolean
    ) {

        // A null orders list leaves the current rows and display unchanged.
        if (orders != null) {
            buildItems(orders, pattern, showHiddenSymbols)
        }
    }

    fun setItems(items: ArrayList<RowItem>?) {
        this.items = items
        // Signals a full data change, so every visible row is rebound rather than animated.
        notifyDataSetChanged()
    }


    // ----------------------------------------------------------------
    // region VH: Top Level
    // ----------------------------------------------------------------
    class ContractRowHolder(parent: ViewGroup,
                            layoutInflater: LayoutInflater,
                            adapter: ImpactTypeAheadAdapter?) :

        BindableViewHolder(
            layoutInflater
                .inflate(
                    R.layout.impact_search_type_ahead_contract,
                    parent,
                    false
                ),
            adapter
        ) {

        val iconView: ImageView = itemView.findViewById(R.id.icon)
        var extPositionView: TextView = itemView.findViewById(R.id.ext_pos_holder)
        val symbolView: TextView = itemView.findViewById(R.id.SYMBOL)
        val descriptionView: TextView = itemView.findViewById(R.id.DESCRIPTION)
        val watchlistButton: ImageView = itemView.findViewById(R.id.add_watchlist_button)
        /**
         * Set during bindItem only when the row is highlighted and the button is shown, and read
         * later by onWatchlistClick to pick the action and the spoken message.
         */
        var watchlistState: QuickAddToWatchlist = QuickAddToWatchlist.NONE

        override fun bind(item: Any?) {
            this.bindItem(item as RowItem?)
        }

        fun impactAdapter(): ImpactTypeAheadAdapter {
            return owner as ImpactTypeAheadAdapter
        }

        fun bindItem(item: RowItem?) {

            // Casts the item without a check, which is safe here only because header rows are
            // bound by HeaderViewHolder.
            val securityRow = item as SecurityRow
            val symbol = securityRow.symbol
            val tradingName = securityRow.tradingName
            val uConid = securityRow.underlyingConid

            loadLogo(uConid)

            // Falls back to the underlying conid as a string when the row has no first contract
            // key, and that key then feeds ConidEx and the watchlist lookup.
            val firstContractKey = securityRow.firstContractKey ?: uConid.toString()
            val conidEx = ConidEx(firstContractKey)

            // The result decides whether the main text shows the trading name alone or the trading
            // name combined with the company name.
            val longDesc = DeviceInfo.showsCompanyName(
                true,
                securityRow.companyName,
                securityRow.conid,
                null,
                securityRow.exchange,
                securityRow.firstContractName,
                conidEx.exchange
            )

            if (longDesc) {
                symbolView.text = BaseUIUtil.wrapTextForDirection(
                        DeviceInfo.symbolWithCompanyName(
                            symbolView.context,
                        tradingName,
                        securityRow.companyName))
            } else {
                symbolView.text = BaseUIUtil.wrapTextForDirection(tradingName)
            }

            // The symbol goes in the secondary text view, while symbolView carries the trading
            // name.
            descriptionView.text = symbol

            BaseUIUtil.bindTagLabel(extPositionView, securityRow.exchange)

            // Assumes the first child node is a ContractRow. A row with no children throws here.
            val conidRow = item.childNodes[0] as ContractRow
            val highlighted = conidRow.isHighlighted
            if (highlighted) {
                val quotePages = QuoteManager.instance().quotePages()!!
                // The button appears only when the row is highlighted, at least one quote page
                // exists and the security is not watchlist-restricted; in every other case it is
                // GONE.
                if (quotePages.isNotEmpty() && !securityRow.getSecurity().isWatchlistRestricted()) {
                    watchlistButton.visibility = View.VISIBLE

                    // Membership is checked against the first quote page only.
                    val quoteData = quotePages.first().quotes()
                    watchlistButton.setOnClickListener { onWatchlistClick(it) }

                    val builder = ContractDetailsBuilder(ConidEx(firstContractKey))
                    builder.setCompanyName(securityRow.companyName)

                    // A contract already on that page shows the checked icon and arms REMOVE;
                    // otherwise the add icon is shown and ADD is armed.
                    if (QuoteManager.containsContract(builder, quoteData)) {
                        watchlistButton.setImageResource(R.drawable.ic_select_checked)
                        watchlistState = QuickAddToWatchlist.REMOVE
                        watchlistButton.contentDescription =
                            AndroidResources.getString(R.string.REMOVE_FROM_WATCHLIST)
                    } else {
                        watchlistButton.setImageResource(R.drawable.ic_select_add)
                        watchlistState = QuickAddToWatchlist.ADD
                        watchlistButton.contentDescription =
                            AndroidResources.getString(R.string.IMPACT_ADD_TO_WATCHLIST)
                    }
                } else {
                    watchlistButton.visibility = View.GONE
                }
            } else {
                watchlistButton.visibility = View.GONE
            }
        }

        private fun onWatchlistClick(view: View?) {
            // Ignores clicks while the holder has no adapter position, such as during removal.
            if (this.adapterPosition != RecyclerView.NO_POSITION) {
                // Reads the row again from the adapter by its current position instead of keeping
                // the bound item.
                val securityRow = impactAdapter().getItemForPosition(this.adapterPosition) as SecurityRow?
                impactAdapter().notifyDerivativeClick(securityRow!!.security, (securityRow.childNodes[0] as ContractRow).contract, watchlistState)

                // Picks the announcement from the state armed at bind time, so ADD announces added
                // and anything else announces removed.
                val formattedMessageResourceId = if (watchlistState == QuickAddToWatchlist.ADD) {
                    R.string.X_ADDED_TO_WATCHLIST
                } else {
                    R.string.X_REMOVED_FROM_WATCHLIST
                }
                view?.announceForAccessibility(AndroidResources.getFormattedString(
                        formattedMessageResourceId,
                        securityRow.tradingName)
                )
            }
        }

        fun loadLogo(underlyingConid: Int?) {
            if (!Logger.isMissing(underlyingConid)) {
                // Uses the icon view's hash code as the request key, and the loaded bitmap, or
                // null, comes back through applyLogo.
                CompanyLogoLoader.getInstance()
                    .loadLogoForConid(
                        underlyingConid,
                        CompanyLogoLoader.CompanyLogoType.MARK_SMALL,
                        iconView.hashCode()
                    ) { bitmap -> applyLogo(bitmap) }
            } else {
                // Shows the empty-company placeholder when Logger.isMissing reports the conid as
                // missing.
                iconView.setImageResource(R.drawable.logo_empty_company)
            }
        }

        private fun applyLogo(bitmap: Bitmap?) {
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap)
            } else {
                // A null bitmap from the loader falls back to the same placeholder.
                iconView.setImageResource(R.drawable.logo_empty_company)
            }
        }

        override fun onItemTapped() {
            if (this.adapterPosition != RecyclerView.NO_POSITION) {
                val securityRow = impactAdapter().getItemForPosition(this.adapterPosition) as SecurityRow?
                impactAdapter().notifyDerivativeClick(securityRow!!.security, (securityRow.childNodes[0] as ContractRow).contract, QuickAddToWatchlist.NONE)
            }
        }
    }

    /**
     * Private, but still reachable from the nested holders because they are declared inside this
     * class.
     */
    private fun notifyDerivativeClick(
            section: ContractSection,
            contract: Contract,
            quickAddToWatchlist: QuickAddToWatchlist) {

        activity.onDerivativeClicked(section, contract, quickAddToWatchlist)
    }

    // ----------------------------------------------------------------
    // region VH: Header
    // ----------------------------------------------------------------
    class HeaderViewHolder(
            group: ViewGroup?,
            layoutInflater: LayoutInflater,
            adapter: ImpactTypeAheadAdapter?
    ) : BindableViewHolder(
            layoutInflater
                .inflate(
                    R.layout.impact_search_header,
                    group,
                    false
                ),
            adapter
    ) {
        val stockView: TextView = itemView.findViewById(R.id.stock)
        val watchView: View = itemView.findViewById(R.id.watch)

        override fun bind(item: Any?) {
            this.bindHeader(item as RowItem?)
        }

        fun bindHeader(item: RowItem?) {
            stockView.text = LocalizedText.getText()
            // A null item or a hidden watch flag uses INVISIBLE rather than GONE, so the header
            // keeps its layout space.
            watchView.visibility =
                    if (item != null && (item as HeaderItem).isWatchVisible()) View.VISIBLE else View.INVISIBLE
        }
    }

}
