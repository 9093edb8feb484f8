/*
 * Collects selected trades from the subscription and opens a trade details screen for each
 * non-null one.
 */
package zenralio.activity.trades.unlimited

import android.content.Intent
import zenralio.activity.trades.TradeDetailsActivity
import kotlinx.coroutines.CoroutineScope as f0_2

internal class TradeSelectionFlowCollector(private val fragment: UnlimitedTradesFragment) {
    suspend fun invoke(coScope: f0_2)  = (fragment.getOrCreateSubscription() as UnlimitedTradesSubscription).tradeSelectionFlow().collect() {
        if(it != null) {
            // The selection is acknowledged before the details activity is started.
            fragment.getOrCreateSubscription().onTradeSelected()
            val intent = Intent(fragment.activity, TradeDetailsActivity::class.java)
            // The trade travels as its JSON form plus its code description, under these two extra
            // keys.
            intent.putExtra("zenralio.trade.unlimited.json", it.json())
            intent.putExtra("zenralio.trade.unlimited.code_desc", it.codeDesc())
            fragment.startActivity(intent)
        }
    }
}
