/*
 * Holds a contract's fields in final fields that are filled only through the nested Builder, whose
 * constructor fixes the conid and whose setters chain by returning the builder. toDetails turns a
 * built spec into a ContractDetailsBuilder for the screens.
 */
package k;

import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;

/**
 * A contract a selector hands on: its conid, symbol, description, type, currency, underlying,
 * local symbol and trading class, exchange and the source tag of the search it came from.
 */
public class ContractSpec {

    public final ConidEx conidEx;
    public final String symbol;
    public final String description;
    public final String secType;
    public final String currency;
    public final String underlying;
    public final String localSymbol;
    public final String tradingClass;
    public final String exchange;
    public final String prefix;

    /**
     * A field whose setter was never called stays null; for example, a spec built from only a
     * conid has a null symbol and a null exchange.
     */
    private ContractSpec(Builder b) {
        conidEx = b.m_conidEx;
        symbol = b.m_symbol;
        description = b.m_description;
        secType = b.m_secType;
        currency = b.m_currency;
        underlying = b.m_underlying;
        localSymbol = b.m_localSymbol;
        tradingClass = b.m_tradingClass;
        exchange = b.m_exchange;
        prefix = b.m_prefix;
    }

    /** The contract as the app's screens take it. */
    public ContractDetailsBuilder toDetails() {
        // Local symbol, trading class and prefix do not reach the details; only the constructor
        // arguments and the three setters below fill it.
        ContractDetailsBuilder details = new ContractDetailsBuilder(conidEx, symbol, secType, description);
        details.setCurrency(currency);
        details.setUnderlying(underlying);
        details.setExchange(exchange);
        return details;
    }

    public static class Builder {
        private final ConidEx m_conidEx;
        private String m_symbol;
        private String m_description;
        private String m_secType;
        private String m_currency;
        private String m_underlying;
        private String m_localSymbol;
        private String m_tradingClass;
        private String m_exchange;
        private String m_prefix;

        public Builder(ConidEx conidEx) { m_conidEx = conidEx; }

        public Builder symbol(String symbol) { m_symbol = symbol; return this; }
        public Builder description(String description) { m_description = description; return this; }
        public Builder secType(String secType) { m_secType = secType; return this; }
        public Builder currency(String currency) { m_currency = currency; return this; }
        public Builder underlying(String underlying) { m_underlying = underlying; return this; }
        public Builder exchange(String exchange) { m_exchange = exchange; return this; }
        public Builder prefix(String prefix) { m_prefix = prefix; return this; }

        /** The local symbol and trading class; the last two (unused identifiers) are not kept. */
        public Builder identifiers(String localSymbol, String tradingClass, String unused1, String unused2) {
            // Each call overwrites both values, so a later call with nulls clears what an earlier
            // call set.
            m_localSymbol = localSymbol;
            m_tradingClass = tradingClass;
            return this;
        }

        /**
         * A builder can be reused: each build makes a new spec, and every such spec shares the
         * same conid object.
         */
        public ContractSpec build() { return new ContractSpec(this); }
    }
}
