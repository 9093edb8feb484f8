package app.manage.items

import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import manageable.StorageModel

import utils.TwsLocalBroadcastObserver

/**
 * ViewModel for a manage items screen.
 */
class ManageItemsViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    /**
     * Storage key, read from the saved state handle.
     */
    val storageKey: String = savedStateHandle.get<String>("STORAGE_KEY_ARGUMENT")
        ?: throw IllegalArgumentException("Storage key must be provided.")

    /**
     * StorageModel based on the storage key.
     */
    val model: StorageModel = StorageModelFactory.createModel(storageKey)

    override fun onCleared() {
        super.onCleared()
        // Edits are committed once, when the ViewModel is discarded. The broadcast follows the
        // commit so receivers read the saved state, and carries the key so they can filter.
        model.commit()
        TwsLocalBroadcastObserver
                .sendWithParams("zenralio.MANAGE_ITEMS_SAVED", bundleOf(
                        "zenralio.MANAGE_ITEMS_SAVED_STORAGE_KEY" to storageKey))
    }
}
