/*
 * Builds the dialog's UI state once from the TwsDialogFragmentParams stored in the
 * SavedStateHandle and exposes it as a read-only StateFlow. Cancel and confirm clicks replace the
 * state with a copy carrying a DialogEvent: 0 for cancel, 1 for confirm. Observers act on the
 * event and then call clearEvent. Confirm may also record the dialog id as suppressed in the
 * persistent store.
 */
package utils.dialog

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.android.ServiceLocator
import bd.DialogEvent
import bd.DialogInputSpec
import bd.DialogState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow as c_2

class TwsDialogFragmentViewModel(
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Construction fails with RuntimeException when nothing is stored under this key.
     */
    private val params =
        savedStateHandle.get<TwsDialogFragmentParams>("TWS_DIALOG_FRAGMENT_PARAMS")
            ?: throw RuntimeException("TwsDialogFragmentParams must be provided!")
    private val paramsId = params.id

    /**
     * An input spec is created only when inputParams and its initialInputText are both non-null.
     * maxLength is not carried into the state.
     */
    private val state = MutableStateFlow(
        DialogState(
            suppressed = false,
            hasSuppressedText = params.isSuppressible,
            dialogTitle = params.dialogTitle,
            dialogText = params.desc,
            okText = params.okText,
            cancelText = params.cancelText,
            alternativeOkColorAttr = params.alternativeOkColorAttr,
            alternativeSuppressedText = params.alternativeSuppressText,
            event = null,
            input = params
                .inputParams
                ?.initialInputText
                ?.let {
                    DialogInputSpec(
                        initialText = it,
                    )
                }
        )
    )

    /**
     * The mutable flow is returned under the read-only type, so only this class changes the state.
     */
    fun getState(): c_2<DialogState> = state

    fun getParams(): TwsDialogFragmentParams = params

    fun onOkClicked() {
        state.value.onOk(null)
    }

    fun onCancelClicked() {
        // copy keeps every other field and changes only the event.
        state.value = state.value.copy(event = DialogEvent(0))
    }

    /**
     * StateFlow replays its latest value to new collectors, so an uncleared event would be handled
     * again.
     */
    fun clearEvent() {
        state.value = state.value.copy(
            event = null,
        )
    }

    fun onConfirmClicked() {
        val currentState = state.value
        // Suppression is stored only for an editable, valid state. The confirm event is emitted in
        // every case.
        if (currentState.isEditable && currentState.isValid()) {
            ServiceLocator.getPersistentStore().suppressDialog(paramsId)
        }

        state.value = state.value.copy(
            event = DialogEvent(1),
        )
    }

    fun setSuppressed(suppressed: Boolean) {
        // When the state is not editable, the call is ignored.
        if (state.value.isEditable) {
            state.value = state.value.copy(
                suppressed = suppressed,
            )
        }
    }

}
