/*
 * Callback that receives which trade page counter, given as a TradePageCounterType, was clicked.
 */
package zenralio.activity.tradelaunchpad;

public interface TradePageCounterClickListener {
        void onTradePageCounterClicked(TradePageCounterType tabType);
}
