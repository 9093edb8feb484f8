package utils;

import app.contracts2.SecurityType;

import strings.StringUtils;

/**
 * Short symbol texts of contracts, for the extras that a picked contract is passed on with.
 */
public final class SymbolFormatter {

    private SymbolFormatter() {
    }

    /** The short symbol of a contract: its listed (local) symbol, else its symbol. */
    public static String shortSymbol(SecurityType type, String symbol, String localSymbol) {
        return StringUtils.isNotEmpty(localSymbol) ? localSymbol : symbol;
    }
}
