/*
 * Keeps the shared toolbar state in a MutableStateFlow and exposes it read-only as a Flow. Setters
 * and trigger methods publish a copy with one field changed, while the clear methods null an event
 * field on the current value in place.
 */
package screener.list.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class ToolbarViewModel : ViewModel() {
    private val mutableState = MutableStateFlow(
            ToolbarSharedViewState(
                    titleText = null,
                    isActionIconVisible = false,
                    isActionButtonVisible = false,
                    actionButtonText = "",
                    actionButtonClickedEvent = null,
                    actionIconClickedEvent = null))
    val state: Flow<ToolbarSharedViewState> = mutableState

    fun triggerActionButtonClicked() {
        // Each click copies the state with a fresh event object, leaving the other fields
        // unchanged.
        mutableState.value = mutableState.value.copy(actionButtonClickedEvent = ClickIgnoreWhilePendingListener())
    }

    fun clearActionButtonClickedEvent() {
        // Mutates the current value's var instead of assigning a new one, so nothing new is
        // emitted; later copies start from the cleared field.
        mutableState.value.actionButtonClickedEvent = null
    }

    fun triggerActionIconClicked() {
        mutableState.value = mutableState.value.copy(actionIconClickedEvent = ActionIconClickedEvent())
    }

    fun clearActionIconClickedEvent() {
        // Same in-place clearing as the action button event.
        mutableState.value.actionIconClickedEvent = null
    }

    fun setActionButtonText(newText: String) {
        mutableState.value = mutableState.value.copy(actionButtonText = newText)
    }

    fun setActionButtonVisible(visible: Boolean) {
        mutableState.value = mutableState.value.copy(isActionButtonVisible = visible)
    }

    fun setActionIconVisible(visible: Boolean) {
        mutableState.value = mutableState.value.copy(isActionIconVisible = visible)
    }

    fun setTitleText(title: String?) {
        mutableState.value = mutableState.value.copy(titleText = title)
    }
}
