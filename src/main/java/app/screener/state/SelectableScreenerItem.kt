package app.screener.state

/**
 * Data model for a selectable screener item in the screener list view
 */
data class SelectableScreenerItem(
    val id: String,
    val name: String,
    val showThreeDotIcon: Boolean,
    val isSelected: Boolean
)
