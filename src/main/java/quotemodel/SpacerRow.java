package quotemodel;

/**
 * The empty row at the end of a page's rows that keeps room under the last contract.
 */
public class SpacerRow extends QuoteRow {

    @Override public boolean hasDetails() { return false; }
}
