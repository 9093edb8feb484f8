package zenralio.shared.orders.swap

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import zenralio.app.R
import zenralio.shared.util.BaseUIUtil

/**
 * The links under a swap (or a mutual fund exchange): the legal disclosures, and on the swap
 * ticket itself the note on what the swap does.
 */
class SwapOrderLinksView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun bind(isFund: Boolean, showDisclosureLink: Boolean, showNote: Boolean, onDisclosures: () -> Unit) {
        inflate(context, R.layout.swap_order_links, this)
        val note = findViewById<TextView>(R.id.swap_links_note)
        note.setText(if (isFund) R.string.swap_links_fund_note else R.string.swap_links_note)
        BaseUIUtil.setVisible(note, showNote)
        val link = findViewById<TextView>(R.id.swap_links_disclosures)
        BaseUIUtil.setVisible(link, showDisclosureLink)
        link.setOnClickListener { onDisclosures() }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<TextView>(R.id.swap_links_disclosures)?.isEnabled = enabled
    }
}
