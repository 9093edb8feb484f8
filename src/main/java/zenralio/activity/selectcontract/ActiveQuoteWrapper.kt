package zenralio.activity.selectcontract

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import control.Record
import zenralio.app.R

/**
 * The active-quote panel of the contract list: the symbol and last price of the contract the
 * screen was opened for. Hidden until a contract is set; shown again as it stands on resume.
 */
class ActiveQuoteWrapper(private val container: View) {
    private val symbolView: TextView = container.findViewById(R.id.active_quote_symbol)
    private val priceView: TextView = container.findViewById(R.id.active_quote_price)
    private var record: Record? = null
    private var paused = false

    fun hasContract(): Boolean = record != null

    fun updateContract(record: Record, fragment: Fragment) {
        this.record = record
        if (!paused && fragment.view != null) {
            show()
        }
    }

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
        show()
    }

    private fun show() {
        val r = record
        container.visibility = if (r == null) View.GONE else View.VISIBLE
        if (r != null) {
            symbolView.text = r.symbol()
            priceView.text = r.getLastPrice()
        }
    }
}
