/*
 * Loads saved screeners through the SelvetroManager singleton and publishes them, with request
 * state, error and open status, as a ScreenerState flow. loadSelvetro clears the cache and tags a
 * list request with a fresh id, and only the callback whose id still matches fills selvetroByID
 * and marks the state Finished. Rows bound by the adapter request details per screener, and a
 * details reply refines that entry's type. Callbacks touch shared state only on the main thread,
 * and the manager listener registered at creation reloads the list when a screener is created.
 */
package zenralio.activity.screenersv2.savedscreeners

import androidx.lifecycle.ViewModel

import zenralio.shared.util.BaseUIUtil

import screenerlist.ListRefresh
import screenerlist.ScreenerState
import screenerlist.ScreenerTableData

import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

import qc.CreatedScreener
import qc.SavedScreener
import qc.ScreenerDetails
import qc.ScreenerDetailsRequest
import qc.SelvetroListRequest

import selvetro.ScreenerType
import selvetro.SelvetroManager

import utils.RequestState
import utils.StringCallback

class SavedSelvetroViewModel : ViewModel(),
    SavedScreenerAdapter.Listener,
    SelvetroManager.ScreenerCreatedListener {

    /*
      Properties
    * */
    companion object {
        /**
         * Shared by all instances. When set, the next loadSelvetro fails without sending a
         * request and resets the flag, so it affects one call only.
         */
        var failNextRequest = false
    }

    /**
     * Starts Queued with an empty list and no error or status; changes are published by assigning
     * a copy so the flow emits a new value.
     */
    private val _uiState = MutableStateFlow(ScreenerState(RequestState.Queued, listOf(), null, null))
    val uiState: Flow<ScreenerState> = _uiState
    /**
     * Insertion order is kept, so the list follows the reversed server order and an updated entry
     * keeps its position.
     */
    private val selvetroByID = LinkedHashMap<String, UISavedScreener>()
    /**
     * Keys are ids with a details request in flight; the Boolean is only a marker.
     */
    private val screenerDetailsRequests = LinkedHashMap<String, Boolean>()
    /**
     * Assigned by loadSelvetro before any list callback compares against it.
     */
    private lateinit var currentRequestId: String

    /*
      Methods
    * */

    private val selvetro: List<UISavedScreener>
        get() {
            return selvetroByID.values.toList()
        }
    init {
        SelvetroManager.getInstance().addListener(this)
    }

    override fun onCleared() {
        super.onCleared()
        SelvetroManager.getInstance().removeListener(this)
    }

    override fun onScreenerOpen(id: String, name: String) {
        _uiState.value = _uiState.value.copy(status = ScreenerTableData(id, name))
    }

    override fun onScreenerCreated(response: CreatedScreener, newScreenerName: String) {
        loadSelvetro(false)
    }

    override fun onScreenerDetailsRequested(id: String) {
        // a details request for this screener is already in flight
        if (screenerDetailsRequests.containsKey(id)) {
            return
        }
        screenerDetailsRequests[id] = true
        SelvetroManager.getInstance().requestSavedScreenerDetails(
            ScreenerDetailsRequest(id),
            object : StringCallback<ScreenerDetails> {
                override fun onSuccess(result: ScreenerDetails) {
                    BaseUIUtil.runOnMainThread {
                        screenerDetailsRequests.remove(id)
                        applyScreenerUpdate(id, result)
                    }
                }

                // This path clears only the in-flight mark and leaves the row unchanged, so a
                // later bind can request details again.
                override fun onResult(result: String?) {
                    BaseUIUtil.runOnMainThread {
                        screenerDetailsRequests.remove(id)
                    }
                }
            })
    }

    fun loadSelvetro(isSilentRefresh: Boolean) {
        val requestId = UUID.randomUUID().toString()
        currentRequestId = requestId
        // Cleared right away, so entries of the previous list are gone while this request is
        // pending.
        selvetroByID.clear()
        _uiState.value = _uiState.value.copy(state = RequestState.Ongoing)

        if (failNextRequest) {
            failNextRequest = false
            _uiState.value = _uiState.value.copy(state = RequestState.Failed)
            return
        }

        val manager: SelvetroManager = SelvetroManager.getInstance()
        manager.requestSavedSelvetroList(
            SelvetroListRequest(),
            object : StringCallback<List<SavedScreener>> {
                override fun onSuccess(result: List<SavedScreener>) {
                    // The first server entry ends up last, e.g. [a, b, c] is shown as c, b, a.
                    val resultToUse = result.reversed()
                    BaseUIUtil.runOnMainThread {
                        // responses of superseded requests are ignored
                        if (requestId != currentRequestId) {
                            return@runOnMainThread
                        }
                        for (entry in resultToUse) {
                            // Uses details the manager already holds; without them the type stays
                            // UNKNOWN until a details reply reaches applyScreenerUpdate.
                            val details = manager.getScreenerDetails(entry.id())
                            var screenerType = ScreenerType.UNKNOWN
                            if (details != null) {
                                screenerType = ScreenerType.fromDetails(details)
                            }
                            selvetroByID[entry.id()] = UISavedScreener(entry.id(), entry.name(), screenerType)
                        }
                        _uiState.value = _uiState.value.copy(state = RequestState.Finished,
                            selvetro = selvetro, error = ListRefresh())
                    }
                }

                override fun onResult(result: String?) {
                    BaseUIUtil.runOnMainThread {
                        // A superseded request's failure must not mark the newer load Failed.
                        if (requestId != currentRequestId) return@runOnMainThread
                        _uiState.value = _uiState.value.copy(state = RequestState.Failed)
                    }
                }
            }, !isSilentRefresh
        )
    }

    fun clearError() {
        // Mutates the current state object in place without assigning a new value, so the flow
        // emits nothing for this change.
        _uiState.value.error = null
    }

    fun clearStatus() {
        _uiState.value.status = null
    }

    fun applyScreenerUpdate(screenerId: String, details: ScreenerDetails) {
        // Updates apply only once the list is Finished, since loadSelvetro empties the map while
        // Ongoing or Failed; an id missing from the list is ignored.
        if (_uiState.value.state != RequestState.Finished) return
        val existing = selvetroByID[screenerId]
        if (existing != null) {
            val updated = existing.copy(screenerType = ScreenerType.fromDetails(details))
            selvetroByID[screenerId] = updated
            _uiState.value = _uiState.value.copy(selvetro = selvetro)
        }
    }
}
