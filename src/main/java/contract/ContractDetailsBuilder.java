package contract;

import app.contracts2.ConidEx;

/**
 * What the app knows about a contract before its details arrive: the contract, symbol, type,
 * exchanges, names and classification. {@link ContractDetailsRequest} builds one field by field.
 * The text form ({@link #encode()}) starts with the contract's conidEx, so a stored builder reads
 * back as its contract.
 */
public class ContractDetailsBuilder {

    /** Whether the contract is shown to the user (hidden security types are not). */
    public static class SecurityInfo {
        private final boolean m_hidden;

        public SecurityInfo(boolean hidden) {
            m_hidden = hidden;
        }

        public boolean isHidden() { return m_hidden; }
    }

    protected ConidEx conidEx;
    protected String symbol;
    protected String secType;
    protected String description;
    protected String currency;
    protected String underlying;
    protected String source;
    protected String listingExchange;
    protected String route;
    protected String routeInfo;
    protected String industry;
    protected String category;
    protected String assetClass;
    protected String fullName;
    protected String allExchanges;
    protected String companyHeader;
    protected String secTypeName;
    protected String companyName;
    protected String marketDataSource;
    protected String nationality;
    protected String expiry;
    protected String strike;
    protected String right;
    protected String multiplier;
    protected String extPosHolder;
    protected String quoteId;
    protected Object attributes;
    protected boolean conidExchange;
    protected boolean derivative;
    protected int sortIndex = -1;

    public ContractDetailsBuilder(ConidEx conidEx) {
        this.conidEx = conidEx == null ? new ConidEx("") : conidEx;
    }

    /** A builder of the contract id (null: an empty contract). */
    public ContractDetailsBuilder(Integer conid) {
        this(conid == null ? null : new ConidEx(conid));
    }

    /** A builder of the contract that the info describes (null: an empty contract). */
    public ContractDetailsBuilder(app.contracts2.ContractInfo info) {
        this(info != null ? info.conidEx : null, info != null ? info.symbol : null, info != null ? info.secType : null,
                info != null ? info.descriptionLine2 : null);
        this.companyName = info != null ? info.companyName : null;
    }

    /** Takes the details that the contract's record knows and the builder lacks. */
    public void setRecord(control.Record record) {
        if (record != null) {
            symbol = symbol != null ? symbol : record.getSymbol();
            secType = secType != null ? secType : record.getSecType();
            side = side != null || record.dataSource == null ? side : record.getSide();
        }
    }

    /** The side (yes/no) of an event contract, as its record knows it; null for other contracts. */
    private control.EventContractData.Side side;

    public control.EventContractData.Side getSide() {
        return side;
    }

    public ContractDetailsBuilder(ConidEx conidEx, String symbol, String secType, String description) {
        this(conidEx);
        this.symbol = symbol;
        this.secType = secType;
        this.description = description;
    }

    /**
     * A builder of a stored contract text: "conidEx|symbol|secType|description" (only the conidEx
     * part is required).
     */
    public ContractDetailsBuilder(String encoded) {
        this(new ConidEx(part(encoded, 0)));
        this.symbol = part(encoded, 1);
        this.secType = part(encoded, 2);
        this.description = part(encoded, 3);
    }

    public static final String FIELD_SEPARATOR = "|";

    private static String part(String encoded, int index) {
        if (encoded == null) {
            return index == 0 ? "" : null;
        }
        String[] parts = encoded.split("\\|", -1);
        if (index >= parts.length) {
            return null;
        }
        return index > 0 && parts[index].length() == 0 ? null : parts[index];
    }

    public ContractDetailsBuilder setSecType(String secType) { this.secType = secType; return this; }
    public ConidEx conidEx() { return conidEx; }
    public ConidEx getConidEx() { return conidEx; }
    public String getConidExch() { return conidEx.encode(); }
    public ConidEx tradingConidEx() { return conidEx; }
    /** The contract's id as its key string (the conidEx). */
    public String contractId() { return conidEx.toKey(); }
    public String getQuoteId() { return quoteId != null ? quoteId : conidEx.encode(); }
    public String symbol() { return symbol; }
    public String getSymbol() { return symbol; }
    public String displayName() { return symbol != null ? symbol : conidEx.encode(); }
    public String code() { return secType; }
    public String getSecTypeCode() { return secType; }
    public String getContractType() { return secType; }
    public String underlying() { return underlying; }
    public String getUnderlying() { return underlying; }
    /** The options' trading class: the symbol of their underlying (null when unknown). */
    public String getTradingClass() { return underlying; }
    public String getDescription() { return description; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getListingExchange() { return listingExchange; }
    public String getRoute() { return route; }
    public String getRouteInfo() { return routeInfo; }
    public String getIndustry() { return industry; }
    public String getCategory() { return category; }
    public String getAssetClass() { return assetClass; }
    public String getFullName() { return fullName; }
    public String getAllExchanges() { return allExchanges; }
    public String getCompanyHeader() { return companyHeader; }
    public String getSecTypeName() { return secTypeName; }
    public String getCompanyName() { return companyName; }
    public String getMarketDataSource() { return marketDataSource; }
    public String getNationality() { return nationality; }
    public String getExpiry() { return expiry; }
    public String getStrike() { return strike; }
    public String getRight() { return right; }
    /** The holder of an external position in this contract (shown as a tag); null for none. */
    public String extPosHolder() { return extPosHolder; }
    public Object getAttributes() { return attributes; }
    public boolean isConidExchange() { return conidExchange; }
    public boolean isDerivative() { return derivative; }
    /** The place of the contract in its list (a quote page); -1 when not placed. */
    public int getSortIndex() { return sortIndex; }
    public void setSortIndex(int index) { sortIndex = index; }
    public void setUnderlying(String underlying) { this.underlying = underlying; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public void setExchange(String exchange) { this.listingExchange = exchange; }
    public SecurityInfo securityInfo() { return new SecurityInfo(false); }
    /** The contract id as text. */
    public String conid() { return Integer.toString(conidEx.conid()); }
    /** The key the contract's record is kept under ("conid@exchange"). */
    public String key() { return conidEx.encode(); }
    /** The exchange of the contract. */
    public String marketCode() { return conidEx.getExchange(); }
    /** A contract with a contract id (not an empty placeholder). */
    public boolean isValid() { return !conidEx.isEmpty() && (conidEx.conid() > 0 || conidEx.isCombo()); }
    public boolean isCombo() { return conidEx.isCombo(); }
    public String getExchange() { return conidEx.getExchange(); }
    public String exchange() { return getExchange(); }
    /** The underlying's symbol (search results carry it as the underlying); a contract that names none is its own. */
    public String underlyingSymbol() { return underlying != null ? underlying : symbol; }
    /** A forecast (event) contract. */
    public boolean isForecastContract() { return app.contracts2.SecurityType.EVENT_CONTRACT.getCode().equals(secType); }
    /** Where the contract was picked (e.g. "search"), for the screens it opens. */
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getSecType() { return secType; }
    public String getTypeCode() { return secType; }
    /** The symbol, else the contract's "conid@exchange". */
    public String getFallbackSymbol() { return symbol != null && symbol.length() > 0 ? symbol : conidEx.encode(); }
    /** The id of a watchlist row: the contract id (the page editor and the page's order use it). */
    public String getId() { return conid(); }
    /** The description as stored (also for rows the app cannot show). */
    public String getRawDescription() { return description; }
    /** The kind of stored watchlist row: a contract, or a row of a type the app hides. */
    public ccpcloud.WatchlistStorageMessage.WatchlistRowType getRowType() {
        return ccpcloud.WatchlistStorageMessage.WatchlistRowType.fromSecType(secType);
    }

    public String secType() { return secType; }
    public String expiry() { return expiry; }
    public String strike() { return strike; }
    public String right() { return right; }
    public String multiplier() { return multiplier; }
    public String currency() { return currency; }

    /** The text the contract is kept as between screens (see encode). */
    public String persistentString() { return encode(); }

    private boolean m_markedSelected;

    /** Marks the contract as selected (or not) in a list it was picked from; kept with the builder. */
    public ContractDetailsBuilder markSelected(boolean selected) {
        m_markedSelected = selected;
        return this;
    }

    /** The stored text: the conidEx, then symbol, type and description when known. */
    public String encode() {
        if (symbol == null && secType == null && description == null) {
            return conidEx.encode();
        }
        return conidEx.encode() + FIELD_SEPARATOR + nz(symbol) + FIELD_SEPARATOR + nz(secType) + FIELD_SEPARATOR + nz(description);
    }

    private static String nz(String s) {
        return s == null ? "" : s.replace(FIELD_SEPARATOR, " ");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContractDetailsBuilder && ((ContractDetailsBuilder) o).conidEx.equals(conidEx);
    }

    @Override
    public int hashCode() {
        return conidEx.hashCode();
    }

    @Override
    public String toString() {
        return symbol != null ? symbol + " (" + conidEx + ")" : conidEx.toString();
    }

    /** Sets the fields of a contract one by one. */
    public static class ContractDetailsRequest extends ContractDetailsBuilder {
        /** Starts a request of a contract; its setters give the request, build() ends it. */
        public static class Builder extends ContractDetailsRequest {
            public Builder(ConidEx conidEx) {
                super(conidEx);
            }

            /** A request of the contract with this id (no exchange). */
            public Builder(int conid) {
                super(new ConidEx(Integer.toString(conid)));
            }
        }

        public ContractDetailsRequest(ConidEx conidEx) {
            super(conidEx);
        }

        public ContractDetailsRequest(String conidEx) {
            super(conidEx);
        }

        /** The contract this request describes. */
        public ContractDetailsBuilder details() {
            return this;
        }

        /** A request with every field of the given contract (null: an empty request). */
        public static ContractDetailsRequest from(ContractDetailsBuilder from) {
            ContractDetailsRequest r = new ContractDetailsRequest(from != null ? from.conidEx : new ConidEx(""));
            if (from == null) {
                return r;
            }
            r.symbol = from.symbol;
            r.secType = from.secType;
            r.description = from.description;
            r.currency = from.currency;
            r.underlying = from.underlying;
            r.source = from.source;
            r.listingExchange = from.listingExchange;
            r.route = from.route;
            r.routeInfo = from.routeInfo;
            r.industry = from.industry;
            r.category = from.category;
            r.assetClass = from.assetClass;
            r.fullName = from.fullName;
            r.allExchanges = from.allExchanges;
            r.companyHeader = from.companyHeader;
            r.secTypeName = from.secTypeName;
            r.companyName = from.companyName;
            r.marketDataSource = from.marketDataSource;
            r.nationality = from.nationality;
            r.expiry = from.expiry;
            r.strike = from.strike;
            r.right = from.right;
            r.multiplier = from.multiplier;
            r.extPosHolder = from.extPosHolder;
            r.quoteId = from.quoteId;
            r.attributes = from.attributes;
            r.conidExchange = from.conidExchange;
            r.derivative = from.derivative;
            r.sortIndex = from.sortIndex;
            ((ContractDetailsBuilder) r).side = from.side;
            return r;
        }

        public ContractDetailsRequest conidEx(ConidEx conidEx) { this.conidEx = conidEx; return this; }
        /** The exchange the order is routed to. */
        public ContractDetailsRequest exchange(String exchange) { this.route = exchange; return this; }
        public ContractDetailsRequest symbol(String symbol) { this.symbol = symbol; return this; }
        /** The symbol and, when given, the description, currency and underlying. */
        public ContractDetailsRequest symbol(String symbol, String description, String currency, String underlying) {
            this.symbol = symbol;
            if (description != null) this.description = description;
            if (currency != null) this.currency = currency;
            if (underlying != null) this.underlying = underlying;
            return this;
        }
        public ContractDetailsRequest withSymbol(String symbol) { return symbol(symbol); }
        public ContractDetailsRequest setSymbol(String symbol) { return symbol(symbol); }
        public ContractDetailsRequest secType(String secType) { this.secType = secType; return this; }
        public ContractDetailsRequest setSecType(String secType) { return secType(secType); }
        public String getSecType() { return secType; }
        /** The contract the request is about (the request carries the contract's data itself). */
        public ContractDetailsBuilder getContract() { return this; }
        public ContractDetailsRequest withSecType(String secType) { return secType(secType); }
        public ContractDetailsRequest withType(String secType) { return secType(secType); }
        public ContractDetailsRequest description(String description) { this.description = description; return this; }
        public ContractDetailsRequest currency(String currency) { this.currency = currency; return this; }
        public ContractDetailsRequest underlying(String underlying) { this.underlying = underlying; return this; }
        public ContractDetailsRequest underlyingSymbol(String underlying) { return underlying(underlying); }
        public ContractDetailsRequest listingExchange(String exchange) { this.listingExchange = exchange; return this; }
        /** The exchange the contract is asked on (its listing exchange); null keeps none. */
        public ContractDetailsRequest withExchange(String exchange) { return listingExchange(exchange); }
        public ContractDetailsRequest route(String route) { this.route = route; return this; }
        public ContractDetailsRequest routeInfo(String routeInfo) { this.routeInfo = routeInfo; return this; }
        public ContractDetailsRequest industry(String industry) { this.industry = industry; return this; }
        public ContractDetailsRequest category(String category) { this.category = category; return this; }
        public ContractDetailsRequest assetClass(String assetClass) { this.assetClass = assetClass; return this; }
        public ContractDetailsRequest names(String fullName, String allExchanges, String companyHeader, String secTypeName) {
            this.fullName = fullName;
            this.allExchanges = allExchanges;
            this.companyHeader = companyHeader;
            this.secTypeName = secTypeName;
            return this;
        }
        public ContractDetailsRequest companyName(String companyName) { this.companyName = companyName; return this; }
        public ContractDetailsRequest marketDataSource(String source) { this.marketDataSource = source; return this; }
        public ContractDetailsRequest attributes(Object attributes) { this.attributes = attributes; return this; }
        public ContractDetailsRequest conidExchange(boolean conidExchange) { this.conidExchange = conidExchange; return this; }
        public ContractDetailsRequest derivative(boolean derivative) { this.derivative = derivative; return this; }
        public ContractDetailsRequest nationality(String nationality) { this.nationality = nationality; return this; }
        public ContractDetailsRequest extPosHolder(String extPosHolder) { this.extPosHolder = extPosHolder; return this; }
        /** A derivative's expiry, strike, right and multiplier (nulls leave a value unset). */
        public ContractDetailsRequest derivative(String expiry, String strike, String right, String multiplier) {
            option(expiry, strike, right);
            if (multiplier != null) {
                this.multiplier = multiplier;
            }
            this.derivative = expiry != null || strike != null || right != null;
            return this;
        }

        public ContractDetailsRequest option(String expiry, String strike, String right) {
            this.expiry = expiry;
            this.strike = strike;
            this.right = right;
            return this;
        }

        public ContractDetailsBuilder build() { return this; }
    }

    /** Whether the contract's orders trade in the overnight session (the ticket's overnight switch). */
    public static class OvernightInfo {
        private boolean m_enabled;

        public boolean isEnabled() {
            return m_enabled;
        }

        public void setEnabled(boolean enabled) {
            m_enabled = enabled;
        }
    }

    private final OvernightInfo m_overnightInfo = new OvernightInfo();

    public OvernightInfo overnightInfo() {
        return m_overnightInfo;
    }
}
