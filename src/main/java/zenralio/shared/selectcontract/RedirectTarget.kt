package zenralio.shared.selectcontract

/**
 * Where the contract search sends the picked contract: back to the caller (DEFAULT), the
 * contract's details, its option chain, an order ticket, the book trader or the tax optimizer.
 * Intents carry it by name.
 */
enum class RedirectTarget {
    DEFAULT,
    CONTRACT_DETAILS,
    OPTIONS,
    ORDER_EDIT,
    BOOK_TRADER,
    TAX_OPTIMIZER;

    /** The screen the picked contract opens: the option chain, an order ticket, the book trader's ladder, else its details. */
    fun getRedirectClass(): Class<*> = when (this) {
        OPTIONS -> zenralio.activity.combo.OptionChainActivity::class.java
        BOOK_TRADER -> zenralio.activity.alrafen.AlraFenActivity::class.java
        ORDER_EDIT -> app.android.ServiceLocator.getActivityRouter().getOrdersActivity()
        else -> app.android.ServiceLocator.getActivityRouter().getContractDetailsActivity(false)
    }

    /**
     * Extras of the search screen's own intent that the target screen gets too: an order ticket
     * takes the one-cancels-another group it joins, its account and its subscription counter.
     */
    fun intentExtrasKeys(): List<String>? = if (this == ORDER_EDIT) listOf(
        "zenralio.act.order.oca_group_id", "zenralio.act.order.account.data", "zenralio.intent.counter") else null

    /** The search screen's title while it picks for this target; null keeps the default title. */
    fun title(): String? = when (this) {
        DEFAULT -> null
        CONTRACT_DETAILS -> app.resources.AndroidResources.getString(zenralio.app.R.string.quotes2_redirect_contract_details)
        OPTIONS -> app.resources.AndroidResources.getString(zenralio.app.R.string.quotes2_redirect_options)
        ORDER_EDIT -> app.resources.AndroidResources.getString(zenralio.app.R.string.quotes2_redirect_order)
        BOOK_TRADER -> app.resources.AndroidResources.getString(zenralio.app.R.string.quotes2_redirect_book_trader)
        TAX_OPTIMIZER -> app.resources.AndroidResources.getString(zenralio.app.R.string.quotes2_redirect_tax_optimizer)
    }

    companion object {
        /** No redirect asked for: none, or the default. */
        fun isEmpty(target: RedirectTarget?): Boolean = target == null || target == DEFAULT

        /** The target of the name an intent carries; null for none or an unknown name. */
        fun fromString(name: String?): RedirectTarget? = entries.firstOrNull { it.name == name }

        /** The targets the impact search opens itself (the option chain). */
        fun canHandle(target: RedirectTarget?): Boolean = target == OPTIONS
    }
}
