/*
 * Immutable data for a default-type table cell, holding its display value, optional parsed HTML,
 * display rules and market-data settings.
 */
package zenralio.shared.ui.calraria.celladapter

data class DefaultTableCell (
    override val id: String,
    val changeFlag: Boolean,
    val value: String?,
    val uiDisplayRules: UIDisplayRules,
    val pricePips: Int?,
    val mktDataAvailability: String?,
    val mktDataShowMode: Int,
    val hasBaseValueConversion: Boolean,
    val parsedHtmlContent: CharSequence?
) : ITableCell {
    override val itemType: ITableCell.ItemType
        get() = ITableCell.ItemType.DEFAULT

    fun hasDisplayableContent(): Boolean {
        // A cell counts as displayable if its text has non-blank content or parsed HTML is
        // present, even when the text is empty.
        return !(value.isNullOrBlank()) || parsedHtmlContent != null
    }
}
