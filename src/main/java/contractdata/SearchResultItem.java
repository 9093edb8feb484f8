package contractdata;

/**
 * One item of a contract search's results: a section of contracts, or a separator between
 * groups of sections.
 */
public interface SearchResultItem {

    /** Separators only divide the results; they hold no contracts. */
    default boolean isSeparator() {
        return false;
    }
}
