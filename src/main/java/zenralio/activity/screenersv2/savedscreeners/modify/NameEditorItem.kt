package zenralio.activity.screenersv2.savedscreeners.modify

/**
 * Editable name row. name and isBlankInputError are vars, so they can change after the item is
 * built.
 */
internal data class NameEditorItem(
    val itemId: String,
    var name: String,
    /**
     * Maximum name length, used both for the character counter and for the input filter.
     */
    val maxLength: Int,
    var isBlankInputError: Boolean,
): IModifyScreenerItem {
    override fun getId(): String {
        return itemId
    }

    override fun getItemType(): IModifyScreenerItem.ItemType {
        return IModifyScreenerItem.ItemType.SCREENER_NAME_EDITOR
    }

    override fun toString(): String {
        return "ScreenerNameEditorItem(id=$itemId, name=$name, maxLength=$maxLength, isBlankInputError=$isBlankInputError)"
    }

}
