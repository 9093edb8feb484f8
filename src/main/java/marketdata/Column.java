package marketdata;

/**
 * Market data columns a web-app section of the contract details screen asks for when its page
 * names none (see ContractDetails4BaseWebappFragment): the symbol and the last price.
 */
public final class Column {
    public static final Integer DEFAULT_FIRST = ColumnIds.SYMBOL;
    public static final Integer DEFAULT_SECOND = ColumnIds.LAST_PRICE;

    private Column() {
    }
}
