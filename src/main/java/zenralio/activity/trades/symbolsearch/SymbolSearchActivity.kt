/*
 * Reads two JSON filter lists from its intent: FILTERS supplies the symbols offered and
 * SELECTED_FILTERS the filters already applied. The list adapter holds its own copy of the sorted
 * symbols, and each text change replaces its contents with the matching ones. A pick builds a new
 * FILTERS array from the applied filters with the picked symbol as the only symbol filter, sets it
 * as the SUCCESS result and finishes; start is where the extras are filled.
 */
package zenralio.activity.trades.symbolsearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import zenralio.activity.base.BaseActivity
import zenralio.activity.trades.filtertrades.FilterTradesViewModel
import zenralio.activity.trades.unlimited.UnlimitedTradesFragment
import zenralio.activity.trades.unlimited.UnlimitedTradesSubscription
import zenralio.app.R
import zenralio.shared.util.ResultCodes

/**
 * Symbol search of the unlimited trades list: the symbols of the loaded trades, narrowed by the
 * typed text; a picked symbol becomes the list's symbol filter (with the other filters kept) and
 * goes back as the result (FILTERS, JSON).
 */
class SymbolSearchActivity : BaseActivity() {

    /**
     * The full symbol set; the adapter shows a narrowed copy, so every search starts from this
     * list.
     */
    private lateinit var m_symbols: List<String>
    private lateinit var m_adapter: ArrayAdapter<String>

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        setContentView(R.layout.symbol_search_activity)
        // Only SYMBOL filters give entries, each once, in text order; e.g. SYMBOL MSFT, SIDE BUY,
        // SYMBOL AAPL, SYMBOL MSFT gives AAPL, MSFT.
        m_symbols = UnlimitedTradesSubscription.fromJson(intent.getStringExtra(UnlimitedTradesFragment.FILTERS))
            .filter { it.tradeFilterType == FilterTradesViewModel.TradeFilterType.SYMBOL }
            .map { it.value }
            .distinct()
            .sorted()
        findViewById<TextView>(R.id.symbol_search_interval).text = intent.getStringExtra(EXTRA_INTERVAL) ?: ""
        // The adapter's clear and addAll change the list it holds, so it gets its own copy and
        // m_symbols stays whole.
        m_adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList(m_symbols))
        val list = findViewById<ListView>(R.id.symbol_search_list)
        list.adapter = m_adapter
        list.setOnItemClickListener { _, _, position, _ -> pick(m_adapter.getItem(position)!!) }
        findViewById<EditText>(R.id.symbol_search_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Both sides are upper-cased, so case is ignored; e.g. " aa" becomes "AA" and
                // keeps "AAPL" and "aal". Empty text keeps every symbol.
                val text = s?.toString()?.trim()?.uppercase() ?: ""
                m_adapter.clear()
                m_adapter.addAll(m_symbols.filter { it.uppercase().startsWith(text) })
            }
        })
    }

    private fun pick(symbol: String) {
        // Any earlier symbol filter is dropped so the result holds exactly one; e.g. SIDE BUY plus
        // SYMBOL MSFT, picking AAPL, gives SIDE BUY and SYMBOL AAPL.
        val selected = UnlimitedTradesSubscription.fromJson(intent.getStringExtra(UnlimitedTradesFragment.SELECTED_FILTERS))
            .filter { it.tradeFilterType != FilterTradesViewModel.TradeFilterType.SYMBOL }
        val filters = org.json.JSONArray()
        for (f in selected + FilterTradesViewModel.TradeFilter(symbol, FilterTradesViewModel.TradeFilterType.SYMBOL)) {
            // Each filter becomes an object with its value and its type's enum constant name.
            filters.put(org.json.JSONObject().put("value", f.value).put("type", f.tradeFilterType.name))
        }
        setResult(ResultCodes.SUCCESS, Intent().putExtra(UnlimitedTradesFragment.FILTERS, filters.toString()))
        finish()
    }

    companion object {
        const val EXTRA_INTERVAL = "zenralio.activity.trades.interval"
        const val EXTRA_INCOMPLETE = "zenralio.activity.trades.incomplete"

        fun start(
            activity: Activity,
            launcher: ActivityResultLauncher<Intent>?,
            filtersJson: String?,
            selectedFiltersJson: String?,
            interval: String,
            hasIncompleteTrades: Boolean
        ) {
            val intent = Intent(activity, SymbolSearchActivity::class.java)
                .putExtra(UnlimitedTradesFragment.FILTERS, filtersJson)
                .putExtra(UnlimitedTradesFragment.SELECTED_FILTERS, selectedFiltersJson)
                .putExtra(EXTRA_INTERVAL, interval)
                .putExtra(EXTRA_INCOMPLETE, hasIncompleteTrades)
            // Without a launcher the screen opens through startActivity, so the result set in pick
            // reaches no caller.
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }
}
