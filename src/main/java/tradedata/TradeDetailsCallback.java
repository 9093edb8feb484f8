package tradedata;

/**
 * Gets the answer to a request for one trade's details (AppConfig.requestTradeDetails): the trade,
 * or why it could not be had.
 */
public interface TradeDetailsCallback {

    void onFailure(String errorMsg);

    void onTradeDetails(OrderMessageDialog trade);
}
