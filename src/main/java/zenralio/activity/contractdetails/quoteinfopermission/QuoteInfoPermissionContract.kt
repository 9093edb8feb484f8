package zenralio.activity.contractdetails.quoteinfopermission

/** What the quote-info and permission sheet asks of its subscription when the user acts on a row. */
interface QuoteInfoPermissionContract {

    interface Listener {
        /** The permission row's trading action: the trading-permission dialog of the contract. */
        fun openTradingDialog()

        /** An action row was tapped (the upgrade row has the id UPGRADE_MARKET_DATA_ITEM_ID). */
        fun onUpgradeClick(id: String)

        /** A row's info icon: its FAQ page, or its disclaimer when it has no FAQ link. */
        fun showTooltip(faqLink: String?, disclaimer: String?)
    }
}
