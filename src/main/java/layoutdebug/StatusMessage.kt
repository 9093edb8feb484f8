package layoutdebug

/**
 * A one-time message of the layout-manager test screen, shown as a toast.
 */
data class StatusMessage(val text: String)
