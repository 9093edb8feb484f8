/*
 * Keeps one contract's data for a ticket in two layers. values collects the server's fields
 * through onMarketData, and setters store values the app chose. Getters such as getPrimaryExchange
 * and getLastPrice return the app's value when it is set and the server field otherwise. Fields
 * are volatile, so a write on one thread is seen by reads on others. reset clears the server layer
 * and, at logout, the app layer too.
 */
package control;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import app.contracts2.ContractDetails;
import app.contracts2.SecurityType;

import descriptor.DescriptorSet;

import messages.AnnotationResult;

/**
 * The contract data of a ticket: what the server sent for the contract (merged from every update)
 * and what the app set itself. Getters read the app's own value first, then the server's field.
 */
public class OrderTicketSource {
    protected final ConidEx conidEx;
    /**
     * Every field(...) getter reads this one object, which onMarketData merges into and reset
     * clears.
     */
    protected final AnnotationResult values = new AnnotationResult("i");
    protected volatile ContractDetails contractDetails;
    /**
     * Starts as an empty change set rather than null, and only a non-null value ever replaces it,
     * so getChanges never returns null.
     */
    protected volatile MktDataChangesSet changes = new MktDataChangesSet();
    protected volatile String primaryExchange;
    protected volatile String multiplier;
    protected volatile String lastPrice;
    protected volatile String orderType;
    protected volatile String condition;
    protected volatile String accountName;
    protected volatile Long lastUpdate;
    protected volatile boolean disabled;

    public OrderTicketSource(ConidEx conidEx) {
        // A null id is replaced by a ConidEx built from an empty string. This keeps conidEx
        // non-null, so getConid and getCompositeId can call it without a check.
        this.conidEx = conidEx == null ? new ConidEx("") : conidEx;
    }

    /** Keeps the fields of a market-data update. */
    public void onMarketData(AnnotationResult data, MktDataChangesSet changes) {
        // A null update is ignored and does not clear the merged fields. A null change set keeps
        // the previous one, so a data-only update leaves the last change set in place.
        if (data != null) {
            values.merge(data);
        }
        if (changes != null) {
            this.changes = changes;
        }
    }

    protected String field(FieldTags.TagHandler tag) {
        return tag.getString(values);
    }

    public String getFallbackField(int tag) { return values.getString(tag); }
    public ConidEx getConidEx() { return conidEx; }
    /**
     * When the id's conid is 0, the server's CONID field is returned instead. Otherwise the number
     * is returned as decimal text, e.g. 265598 gives "265598".
     */
    public String getConid() { return conidEx.conid() == 0 ? field(FieldTags.CONID) : Integer.toString(conidEx.conid()); }
    public String getCompositeId() { return conidEx.encode(); }
    public ContractDetails getContract() { return contractDetails; }
    public ContractDetails getContractDetail() { return contractDetails; }
    public void setContract(ContractDetails details) { contractDetails = details; }
    /**
     * False while disabled, and also before any server field has been merged or after reset has
     * cleared them.
     */
    public boolean isAvailable() { return !disabled && !values.isEmpty(); }
    public boolean isDisabled() { return disabled; }
    public void setDisabled(boolean disabled) { this.disabled = disabled; }
    /**
     * Only TRUE from MKT_OPEN_STATUS counts; a missing or false value gives false.
     */
    public boolean isOutsideRth() { return Boolean.TRUE.equals(FieldTags.MKT_OPEN_STATUS.getBoolean(values)); }
    public void setPrimaryExchange(String exchange) { primaryExchange = exchange; }
    public String getPrimaryExchange() { return primaryExchange != null ? primaryExchange : field(FieldTags.PRIMARY_EXCHANGE); }
    public String getCurrencyCode() { return field(FieldTags.CURRENCY); }
    public String getCurrency() { return field(FieldTags.CURRENCY); }
    public String getSecurityType() { return field(FieldTags.SEC_TYPE); }
    public String getActiveSecType() { return getSecurityType(); }
    public SecurityType getMarketType() { return SecurityType.fromCode(getSecurityType()); }
    public String getTradingClass() { return field(FieldTags.TRADING_CLASS); }
    public String getMultiplier() { return multiplier; }
    public void setMultiplier(String multiplier) { this.multiplier = multiplier; }
    public String getLocalSymbol() { return field(FieldTags.LOCAL_SYMBOL); }
    public EventContractData getEventContract() { return null; }
    public DescriptorSet getSourceType() { return DescriptorSet.MARKET_DATA; }
    public String getSecondaryName() { return field(FieldTags.DESCRIPTION2); }
    public void setLastUpdate(Long lastUpdate) { this.lastUpdate = lastUpdate; }
    public Long getLastUpdate() { return lastUpdate; }

    /** Forgets the server's data (at logout, the app's own values too). */
    public void reset(boolean loggedOut) {
        // The server fields are cleared in both cases. disabled, lastUpdate and the last change
        // set are kept even at logout.
        values.clearFields();
        if (loggedOut) {
            contractDetails = null;
            primaryExchange = null;
            multiplier = null;
            lastPrice = null;
            orderType = null;
            condition = null;
            accountName = null;
        }
    }

    public MktDataChangesSet getChanges() { return changes; }
    public String getAlgoName() { return null; }
    public String getDisplayValue() { return field(FieldTags.PRICE_DISPLAY_VALUE); }
    public String getTimeInForce() { return field(FieldTags.TIFS); }
    /**
     * The app's price wins when set; getPrice below always reads the server's LAST field.
     */
    public String getLastPrice() { return lastPrice != null ? lastPrice : field(FieldTags.LAST); }
    public void setLastPrice(String lastPrice) { this.lastPrice = lastPrice; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public String getQuantity() { return field(FieldTags.QUANTITY); }
    public String getPrice() { return field(FieldTags.LAST); }
    public String getContractType() { return getSecurityType(); }
    public String getCondition() { return condition; }
    public void setCondition(String condition) { this.condition = condition; }
    public void setAccountName(String accountName) { this.accountName = accountName; }
    public String getAccountName() { return accountName; }
}
