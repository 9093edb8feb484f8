package contract;

/**
 * The contract search request: what the text is matched against and how the search runs.
 */
public class ContractMessage {

    /** What the search text is matched against. */
    public enum SearchBy {
        /** The symbol or the company name. */
        NAME,
        /** The contract id. */
        CONID,
        /** The symbol only. */
        SYMBOL,
        /** The symbol or the company name (type-ahead with company search on). */
        SYMBOL_AND_COMPANY
    }

    /**
     * TYPE_AHEAD searches as the user types (a short list); TRADITIONAL searches when the user
     * submits the text (every section).
     */
    public enum SearchType {
        TYPE_AHEAD,
        TRADITIONAL
    }
}
