package bd

/** The text a dialog's input field starts with. */
data class DialogInputSpec(val initialText: String) {
    val text: String
        get() = initialText
}

/** The button a dialog was closed with: 1 OK, 0 cancel. */
data class DialogEvent(val code: Int)

/**
 * What a TwsDialogFragment shows: title, description, button texts, the never-show-again checkbox
 * (shown for suppressible dialogs) and whether it is checked, the input's first text (consumed once
 * it is set into the field), and the closing event once a button was tapped.
 */
data class DialogState(
    val suppressed: Boolean,
    val hasSuppressedText: Boolean,
    val dialogTitle: String?,
    val dialogText: String?,
    val okText: String?,
    val cancelText: String?,
    val alternativeOkColorAttr: Int?,
    val alternativeSuppressedText: String?,
    val event: DialogEvent?,
    var input: DialogInputSpec?
) {
    // The dialog reads the fields under these names.
    val title get() = dialogTitle
    val desc get() = dialogText
    val showCheckbox get() = hasSuppressedText
    val checked get() = suppressed
    val checkboxText get() = alternativeSuppressedText
    val okColorAttr get() = alternativeOkColorAttr
    val inputSpec get() = input

    /** The never-show-again choice can be changed only where the checkbox is shown. */
    val isEditable: Boolean
        get() = hasSuppressedText

    /** The choice is to be stored only when the box is checked. */
    fun isValid(): Boolean = suppressed

    /** The input's first text has been put into the field. */
    fun onOk(text: String?) {
        input = null
    }

    fun onCancel(text: String?) {
        input = null
    }
}
