package zenralio.shared.ui.manageitems

/**
 * Last row of a manage-items list: restores the default order and visibility.
 */
data class ResetToDefaultItem(val title: String)
