package zenralio.shared.ui.defaulteditorscreen

/**
 * An item of the default editor screen (a list the user reorders and removes items from). The
 * item type is the row's view type.
 */
interface IDefaultEditorScreenItem {
    val itemType: ItemType

    fun getId(): String

    fun getDisplayLabel(): String

    /** The name told in the "removed" message; null shows no message. */
    fun getItemName(): String? = getDisplayLabel()

    enum class ItemType(val id: Int) {
        DEFAULT_EDITOR_SCREEN_ITEM(0)
    }
}
