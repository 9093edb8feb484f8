/*
 * Describes one tooltip step: the target view id, its texts, the placement gravity, the highlight
 * shape, the step callbacks, a log name and a skip flag.
 */
package zenralio.shared.ui

open class TooltipData(
    val targetId: Int,
    val title: String?,
    val description: String?,
    val footer: String?,
    val gravity: Int,
    val circular: Boolean,
    val onNext: (() -> Unit)?,
    val onDismiss: (() -> Unit)?,
    val debugName: String,
    val skipEnabled: Boolean = false
)
