package app.zalrito

import androidx.lifecycle.ViewModel
import zenralio.shared.ui.defaulteditorscreen.DefaultEditorScreenItem
import zenralio.shared.ui.defaulteditorscreen.IDefaultEditorScreenItem
import zenralio.shared.util.BaseUIUtil
import control.FeatureFlags
import editor.DefaultEditorScreenLogic
import editor.DefaultEditorScreenLogicImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import screener.list.viewmodel.LoadingState
import qc.DeleteResult
import qc.DeleteScreenerRequest
import qc.SavedScreener
import qc.SelvetroListRequest
import selvetro.SelvetroManager
import utils.RequestState
import utils.StringCallback

/**
 * Lists saved selvetro for editing; any screener dropped from the edited list is deleted when
 * changes are saved.
 */
class SavedZalriToViewModel: ViewModel() {
    /**
     * listRequestState tracks loading of the list, while requestStateChangedEvent carries a
     * one-shot save progress event that the UI clears through consumeEvent.
     */
    private val mutableState: MutableStateFlow<SavedZalriToViewState> = MutableStateFlow(
        SavedZalriToViewState(RequestState.Queued, null)
    )
    val state: StateFlow<SavedZalriToViewState> = mutableState

    /**
     * Editable list shown to the user. On save, the ids of its items are compared with
     * unModifiedSavedScreenerList.
     */
    val screenerItems: DefaultEditorScreenLogic = DefaultEditorScreenLogicImpl(listOf(), true, false)

    private var saving = false

    /**
     * Assigned only in publishResult, which is the only place listRequestState becomes Finished.
     */
    private lateinit var unModifiedSavedScreenerList: List<SavedScreener>


    init {
        loadSelvetro()
    }

    fun saveChanges() {
        // Ignoring saves until the list has loaded also guarantees that
        // unModifiedSavedScreenerList is initialized before it is read below.
        if (mutableState.value.listRequestState != RequestState.Finished) return
        if (saving) return
        saving = true
        mutableState.value = mutableState.value.copy(
            requestStateChangedEvent = LoadingState(RequestState.Ongoing)
        )

        // Used as a set of the ids still present in the edited list.
        val keysMap = mutableMapOf<String, Boolean>()
        screenerItems.getItems().forEach { keysMap[it.getId()] = true }

        // Saved selvetro that are no longer in the edited list get deleted.
        val selvetroToDelete = mutableListOf<SavedScreener>()
        unModifiedSavedScreenerList.forEach {
            if (!keysMap.containsKey(it.id())) {
                selvetroToDelete.add(it)
            }
        }

        val screenerCount = selvetroToDelete.size
        // A single-element array shared by every delete callback, so they all count into one
        // total. For example, with 3 deletions the save finishes when the third answer arrives.
        val counter = intArrayOf(0)

        // With nothing to delete, the save finishes at once and no request is sent.
        if (selvetroToDelete.isEmpty()) {
            mutableState.value = mutableState.value.copy(
                requestStateChangedEvent = LoadingState(RequestState.Finished)
            )
            saving = false
        } else {
            selvetroToDelete.forEach {
                val callback = ScreenerCountCallback(counter, screenerCount)
                val request = DeleteScreenerRequest(it.id())
                SelvetroManager.getInstance().deleteScreener(request, callback)
            }
        }
    }

    /**
     * Mutates the event on the current state object without emitting a new value, so collectors
     * are not notified of the clearing.
     */
    fun consumeEvent() {
        mutableState.value.requestStateChangedEvent = null
    }

    fun loadSelvetro() {
        // A load that is already running is not started again.
        if (mutableState.value.listRequestState == RequestState.Ongoing) return
        mutableState.value = mutableState.value.copy(
            listRequestState = RequestState.Ongoing
        )
        val callback = object: StringCallback<List<SavedScreener>> {
            override fun onResult(error: String?) {
                // The error text is discarded; only the Failed state is published.
                BaseUIUtil.runWhenReady { publishError() }
            }

            override fun onSuccess(result: List<SavedScreener>) {
                // Selvetro are shown in the reverse of the order received.
                val selvetroList: List<SavedScreener> = result.reversed()
                BaseUIUtil.runWhenReady { publishResult(selvetroList) }
            }

            private fun publishResult(result: List<SavedScreener>) {
                unModifiedSavedScreenerList = result
                val items: List<IDefaultEditorScreenItem> = result.map {
                    DefaultEditorScreenItem(it.id(), it.name(), false, true)
                }
                screenerItems.setItems(items)
                mutableState.value = mutableState.value.copy(
                    listRequestState = RequestState.Finished
                )
            }

            private fun publishError() {
                mutableState.value = mutableState.value.copy(
                    listRequestState = RequestState.Failed
                )
            }
        }
        // The simulated error goes through the same callback, so the state ends as Failed without
        // any request being made.
        if (FeatureFlags.SIMULATE_ERRORS.isEnabled(true)) {
            callback.onResult("Simulate error")
            return
        }
        val request = SelvetroListRequest()
        SelvetroManager.getInstance().requestSavedSelvetroList(request, callback, true)
    }

    // Counts answered delete requests; the save finishes once all of them have answered.
    private inner class ScreenerCountCallback(
        private val counter: IntArray,
        private val total: Int
    ): StringCallback<DeleteResult?> {
        /**
         * A failed delete counts the same as a successful one, so the save still finishes and no
         * error is reported.
         */
        override fun onResult(error: String?) {
            BaseUIUtil.runWhenReady {
                onRequestFailure()
            }
        }

        override fun onSuccess(result: DeleteResult?) {
            BaseUIUtil.runWhenReady {
                onRequestSuccess()
            }
        }

        private fun onRequestSuccess() {
            countCompletion()
        }

        private fun onRequestFailure() {
            countCompletion()
        }

        private fun countCompletion() {
            counter[0] += 1
            // Finished is published only when the last outstanding delete answers, and then saving
            // is cleared so a new save can start.
            if (counter[0] == total) {
                mutableState.value = mutableState.value.copy(
                    requestStateChangedEvent = LoadingState(RequestState.Finished)
                )
                saving = false
            }
        }
    }
}
