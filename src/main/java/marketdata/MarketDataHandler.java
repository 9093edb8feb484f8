/*
 * Callbacks through which MarketDataCommand forwards text messages, reads its mode and delivers
 * parsed quotes.
 */
package marketdata;

public interface MarketDataHandler
{
    public void send(String message);
    public int  getMode();
    public void processQuotes(QuoteRequest request);    
}
