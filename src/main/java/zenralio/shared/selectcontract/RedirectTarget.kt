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

    companion object {
        /** No redirect asked for: none, or the default. */
        fun isEmpty(target: RedirectTarget?): Boolean = target == null || target == DEFAULT

        /** The target of the name an intent carries; null for none or an unknown name. */
        fun fromString(name: String?): RedirectTarget? = entries.firstOrNull { it.name == name }

        /** The targets the impact search opens itself (the option chain). */
        fun canHandle(target: RedirectTarget?): Boolean = target == OPTIONS
    }
}
