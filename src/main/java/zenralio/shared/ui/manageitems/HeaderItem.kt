package zenralio.shared.ui.manageitems

/**
 * Section header of a manage-items list ("visible" or "hidden" items).
 */
data class HeaderItem(val title: String)
