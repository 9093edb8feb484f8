package cells

import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import zenralio.app.R
import zenralio.shared.ui.component.PrivacyDisplayMode
import zenralio.shared.util.PrivacyModeChecker

/**
 * A labelled value of the position section (position, average price, P&L...): the container
 * [containerId] in [parent] with its title and value texts. A cell whose values hide in privacy
 * mode shows stars there. A linked cell (one that opens the P&L computation) is underlined.
 */
class PnlCell(parent: View, containerId: Int, titleId: Int, private val privacyMode: PrivacyDisplayMode) {
    private val container: View = parent.findViewById(containerId)
    private val value: TextView? = container.findViewById(R.id.cell_value)

    init {
        container.findViewById<TextView>(R.id.cell_title)?.setText(titleId)
    }

    fun container(): View = container

    fun setValue(text: String?) {
        val hidden = privacyMode == PrivacyDisplayMode.HIDE && PrivacyModeChecker.isPrivacyMode(container.context as? android.app.Activity)
        value?.text = if (hidden) "***" else text
    }

    fun setColors(textColor: Int, backgroundColor: Int) {
        value?.setTextColor(textColor)
        value?.setBackgroundColor(backgroundColor)
    }

    fun enableLink() = setUnderline(true)

    fun disableLink() = setUnderline(false)

    private fun setUnderline(on: Boolean) {
        value?.let { it.paintFlags = if (on) it.paintFlags or Paint.UNDERLINE_TEXT_FLAG else it.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv() }
    }

    fun setTypefaceStyle(style: Int) {
        value?.setTypeface(Typeface.create(value.typeface, style), style)
    }
}
