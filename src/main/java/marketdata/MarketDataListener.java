/*
 * Receives contract roll quote replies and a completion signal.
 */
package marketdata;

import app.contracts2.ContractRollReply;

public interface MarketDataListener
{
    void onQuote(ContractRollReply reply);
    void onComplete();
}
