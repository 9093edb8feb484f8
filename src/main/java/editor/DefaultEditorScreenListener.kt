package editor

/** The view of an editor screen, told by its DefaultEditorScreenLogic what changed in the list. */
interface DefaultEditorScreenListener {
    fun clearLogic()
    fun showUndoSnackbar(itemName: String)
    fun onItemInserted(position: Int)
    fun notifyDataSetChanged()
    fun onItemMoved(fromPosition: Int, toPosition: Int)
    fun onItemRemoved(position: Int)
}
