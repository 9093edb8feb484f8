package m

/**
 * An item of a list whose details can be shown expanded under it.
 */
abstract class ListItemBase {
    open var isExpanded: Boolean = false
}
