/*
 * Binds a RecyclerView to the editor logic. It builds an EditorItemAdapter over the view,
 * registers itself as the logic's listener, and turns each list-change callback into the matching
 * adapter notification. When the logic reports removal of a named item, it shows a three-second
 * snackbar. The snackbar's undo action calls back into the logic to restore the item, which then
 * returns as an insert notification. clearLogic() unregisters the view from the logic.
 */
package editor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.AndroidResources
import app.resources.ids.StringIds
import zenralio.shared.ui.defaulteditorscreen.EditorItemAdapter
import com.google.android.material.snackbar.Snackbar

class DefaultEditorScreenView(
    private val defaultEditorScreenViewModelLogic: DefaultEditorScreenLogic,
    private val undoProviders: UndoSnackbarProviders?,
    recyclerView: RecyclerView
) :
    DefaultEditorScreenListener {

    private var adapter: EditorItemAdapter = EditorItemAdapter(recyclerView, defaultEditorScreenViewModelLogic)

    init {
        recyclerView.adapter = adapter
        defaultEditorScreenViewModelLogic.setListener(this)
    }

    override fun clearLogic() {
        defaultEditorScreenViewModelLogic.clearListener()
    }

    override fun showUndoSnackbar(itemName: String) {
        // Without providers no snackbar is shown, though the removal stays pending in the logic.
        undoProviders?.also { providers ->
            Snackbar.make(
                providers.snackbarContextViewProvider(),
                providers.undoDescriptionProvider(itemName),
                3000
            )
                .setAction(AndroidResources.getString(StringIds.UNDO)) {
                    // Restoring makes the logic call onItemInserted on this view, which updates
                    // the adapter.
                    defaultEditorScreenViewModelLogic.restoreRemovedItem()
                }
                .show()
        }
    }

    override fun onItemInserted(position: Int) {
        adapter.notifyItemInserted(position)
    }

    override fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        adapter.notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemRemoved(position: Int) {
        adapter.notifyItemRemoved(position)
    }

    /**
     * The view provider is called each time a snackbar is built. The description defaults to the
     * UNDO_DESCRIPTION string formatted with the item name.
     */
    class UndoSnackbarProviders(
        val snackbarContextViewProvider: () -> View,
        val undoDescriptionProvider: (itemDescription: String) -> String = {
            AndroidResources.getFormattedString(StringIds.UNDO_DESCRIPTION, it)
        }
    )
}
