/*
 * Immutable entry for the default editor list that holds an id, a label, and two flags for whether
 * its row shows a drag handle and a remove icon; its item type is always
 * DEFAULT_EDITOR_SCREEN_ITEM.
 */
package zenralio.shared.ui.defaulteditorscreen

class DefaultEditorScreenItem(private val id: String, private val label: String, private val showDragIcon: Boolean, private val showRemoveIcon: Boolean) : IDefaultEditorScreenItem {
    override val itemType: IDefaultEditorScreenItem.ItemType
        get() = IDefaultEditorScreenItem.ItemType.DEFAULT_EDITOR_SCREEN_ITEM

    override fun getDisplayLabel() : String {
        return label
    }
    override fun getId() : String {
        return id
    }
    fun getLabel() : String {
        return label
    }
    fun isShowDragIcon() : Boolean {
        return showDragIcon
    }
    fun isShowRemoveIcon() : Boolean {
        return showRemoveIcon
    }


    /**
     * Two items are equal only when the id, label and both flags all match, so an item with the
     * same id but a different label or flag counts as a different item.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultEditorScreenItem) return false
        if (id != other.id) return false
        if (label != other.label) return false
        if (showDragIcon != other.showDragIcon) return false
        if (showRemoveIcon != other.showRemoveIcon) return false
        return true
    }

    /**
     * Mixes the same four fields as equals with the multiplier 31, so equal items always share a
     * hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (if (showDragIcon) 1 else 0)
        result = 31 * result + (if (showRemoveIcon) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DefaultEditorScreenScreenItem(id=$id, label=$label, showDragIcon=$showDragIcon, showRemoveIcon=$showRemoveIcon)"
    }
}
