package zenralio.shared.ui.tooltip

import android.app.Activity
import android.view.View

/**
 * A tooltip with a title and a body text. The highlight mode says how the anchor is marked while
 * the tooltip shows.
 */
open class TextTooltip(
    activity: Activity,
    title: CharSequence?,
    body: CharSequence?,
    gravity: Int,
    val highlightMode: HighlightMode,
    val anchorView: View?,
    showBorder: Boolean
) : TooltipPopup(activity, title, body, null, gravity, null, showBorder) {

    enum class HighlightMode {
        NONE, RECTANGULAR, CIRCULAR
    }

    /** The tooltip of a type is dismissed for good like the type's other tooltips. */
    var tooltipType: TooltipType? = null
        private set

    constructor(
        activity: Activity,
        title: CharSequence?,
        body: CharSequence?,
        gravity: Int,
        highlightMode: HighlightMode,
        tooltipType: TooltipType?,
        showBorder: Boolean
    ) : this(activity, title, body, gravity, highlightMode, null as View?, showBorder) {
        this.tooltipType = tooltipType
    }
}
