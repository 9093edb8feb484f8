package zenralio.activity.contractdetails.quoteinfopermission

/**
 * One row of the quote-info and permission sheet: an icon (a URL, or a drawable when iconRes is
 * set), an optional status icon URL, a title in the colour of the theme attribute titleColorAttr,
 * a subtitle, and the FAQ link/disclaimer its info icon opens. An action row (isAction) is tapped
 * as a whole.
 */
data class ListItemModel(
    val id: String,
    val iconUrl: String?,
    val statusIconUrl: String?,
    val iconRes: Int?,
    val title: CharSequence?,
    val titleColorAttr: Int,
    val subtitle: CharSequence?,
    val faqLink: String?,
    val isAction: Boolean,
    val disclaimer: String? = null
)

/** The row that opens the trading dialog (shown while the contract can be traded). */
data class RequestItem(val id: String)

/** A clarification text of the contract, as the server answered it. */
data class ClarificationItem(val id: String, val text: String)
