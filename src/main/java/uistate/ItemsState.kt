package uistate

/** The rows a list screen shows, in order. */
data class ItemsState(val items: List<Any?>)
