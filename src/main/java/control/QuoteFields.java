package control;

/**
 * Exposes quote-related fields of a quote data source.
 */
public interface QuoteFields {
    String getName();
    String getLastTrade();
    String getBid();
    String close();
}
