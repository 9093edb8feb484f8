package editor

import zenralio.shared.ui.defaulteditorscreen.IDefaultEditorScreenItem

/**
 * The list behind an editor screen (reorder and remove rows, undo the last removal); it tells its
 * listener (the screen's view) what changed.
 */
interface DefaultEditorScreenLogic {
    fun getItems(): List<IDefaultEditorScreenItem>
    fun setItems(editorItemList: List<IDefaultEditorScreenItem>)
    fun setListener(fragmentLogic: DefaultEditorScreenListener)
    fun clearListener()
    fun isMovable(position: Int): Boolean
    fun isRemovable(position: Int): Boolean
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean
    fun remove(position: Int)
    fun restoreRemovedItem()

    /** Whether the row may be dragged: the same as isMovable. */
    fun canDrag(position: Int): Boolean = isMovable(position)

    /** Whether the row may be swiped away: the same as isRemovable. */
    fun canSwipe(position: Int): Boolean = isRemovable(position)

    /** Moves a row: the same as moveItem. */
    fun move(fromPosition: Int, toPosition: Int): Boolean = moveItem(fromPosition, toPosition)
}
