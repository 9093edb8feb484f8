package zenralio.shared.ui

/**
 * The action button of a request-state row (e.g. "try again"): its text, an optional text colour
 * (null keeps the theme's action colour) and what a tap does.
 */
class RequestStateActionButtonBindParams(
    actionText: String,
    alternativeColorResId: Int? = null,
    private val onActionButtonClicked: () -> Unit
) {
    /** The same button given its title under the other name. */
    constructor(buttonTitle: String, onActionButtonClicked: () -> Unit) :
        this(actionText = buttonTitle, alternativeColorResId = null, onActionButtonClicked = onActionButtonClicked)

    val text: String = actionText

    /** The button's text colour; null for the theme's action colour. */
    val textColor: Int? = alternativeColorResId

    fun onClick() {
        onActionButtonClicked()
    }

    override fun equals(other: Any?): Boolean =
        other is RequestStateActionButtonBindParams && other.text == text && other.textColor == textColor &&
            other.onActionButtonClicked == onActionButtonClicked

    override fun hashCode(): Int = 31 * (31 * text.hashCode() + (textColor ?: 0)) + onActionButtonClicked.hashCode()
}
