/*
 * Carries an action button's text, an optional alternative colour id and its click callback.
 */
package zenralio.shared.ui

data class RequestStateViewHolderActionButtonBindParams(
        val actionText: String,
        val alternativeColorResId: Int? = null,
        val onActionButtonClicked: () -> Unit
)
