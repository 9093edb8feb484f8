package zenralio.shared.activity.config

/**
 * A prompt that asks the user to confirm a change: show() asks, and the answer reaches onAccepted
 * or onRejected; shouldShow, when it answers false, lets the prompt accept without asking.
 */
interface ConfirmationPrompt {
    var onAccepted: (() -> Unit)?
    var onRejected: (() -> Unit)?
    var shouldShow: (() -> Boolean)?

    fun show()
}
