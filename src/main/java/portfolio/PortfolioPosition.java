/*
 * Holds one position row of a portfolio reply as a tag-keyed MessageType and reads each value
 * through tag handlers, which give null for fields that were not sent. addField stores tag values,
 * then complete fixes the key the position is stored under, built from its contract id and
 * account. An FX entry copies its parent's fields once, at construction. getRecord looks up the
 * live quote record for the contract in the record manager.
 */
package portfolio;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

import messages.MessageType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One position of a portfolio reply: the fields of its line, keyed by tag, plus the foreign-exchange
 * entries of its repeating groups. An FX entry starts as a copy of its parent position.
 */
public class PortfolioPosition implements FieldTags.FieldSource {

    // Value fields of a position row (portfolio replies)
    public static final FieldTags.TagRegistry MARKET_VALUE = new FieldTags.TagRegistry(6410, "MARKET_VALUE");
    public static final FieldTags.TagRegistry AVG_COST = new FieldTags.TagRegistry(6411, "AVG_COST");
    public static final FieldTags.TagRegistry UNREALIZED_PNL = new FieldTags.TagRegistry(6412, "UNREALIZED_PNL");
    public static final FieldTags.TagRegistry DAILY_PNL = new FieldTags.TagRegistry(6413, "DAILY_PNL");
    public static final FieldTags.TagRegistry REALIZED_PNL = new FieldTags.TagRegistry(6414, "REALIZED_PNL");
    public static final FieldTags.TagRegistry PNL_PERCENT = new FieldTags.TagRegistry(6415, "PNL_PERCENT");
    public static final FieldTags.TagRegistry LAST_PRICE = new FieldTags.TagRegistry(6416, "LAST_PRICE");
    public static final FieldTags.TagRegistry COST_BASIS = new FieldTags.TagRegistry(6417, "COST_BASIS");
    // Quote and value fields that only the portfolio columns show
    public static final FieldTags.TagRegistry ASK_NBBO = new FieldTags.TagRegistry(6490, "ASK_NBBO");
    public static final FieldTags.TagRegistry TIME_VALUE_PCT = new FieldTags.TagRegistry(6491, "TIME_VALUE_PCT");
    public static final FieldTags.TagRegistry TOTAL_BENEFITS = new FieldTags.TagRegistry(6492, "TOTAL_BENEFITS");
    public static final FieldTags.TagRegistry MARK_PRICE = new FieldTags.TagRegistry(6493, "MARK_PRICE");

    /**
     * Every field value of the row, set and read by numeric tag.
     */
    private final MessageType m_fields = new MessageType("P");
    /**
     * FX entries by key, kept in insertion order. hasSecondary turns true once any entry is added
     * through getFxEntries.
     */
    private final Map<String, PortfolioPosition> m_fxEntries = new LinkedHashMap<>();
    private PortfolioPosition m_parent;
    private String m_key;

    public PortfolioPosition() {
    }

    /** A foreign-exchange entry of parent: starts with the parent's fields. */
    public PortfolioPosition(PortfolioPosition parent) {
        m_parent = parent;
        // The copy is taken once, so later changes to the parent do not reach this entry.
        for (MessageType.Entry e : parent.m_fields.entries()) {
            m_fields.put(e.tag, e.value);
        }
    }

    public void addField(Object field) {
        // Anything that is not a TagValue is ignored without error.
        if (field instanceof FieldTags.TagValue) {
            FieldTags.TagValue tv = (FieldTags.TagValue) field;
            m_fields.set(tv.getId(), tv.getValue());
        }
    }

    /** Ends filling: fixes the key the entry is stored under. */
    public void complete() {
        // Fixing the key here keeps later addField calls from changing the key the entry is stored
        // under. Before complete, getKey recomputes it on every call.
        m_key = computeKey();
    }

    private String computeKey() {
        String conidEx = getConidEx();
        String account = FieldTags.ACCOUNT_NUMBER.getString(m_fields);
        // getConidEx already falls back to a non-zero conid, so this branch only runs when the
        // conid is 0, giving "0". Example: CONIDEX "123@SMART" with account "A1" gives
        // "123@SMART/A1", and with no account it gives "123@SMART".
        String key = conidEx != null ? conidEx : String.valueOf(getConid());
        return account != null ? key + "/" + account : key;
    }

    public String getKey() { return m_key != null ? m_key : computeKey(); }
    public String key() { return getKey(); }
    public String getId() { return getKey(); }
    public Map<String, PortfolioPosition> getFxEntries() { return m_fxEntries; }
    public boolean hasSecondary() { return !m_fxEntries.isEmpty(); }

    public boolean hasParent() { return m_parent != null; }
    public PortfolioPosition getParent() { return m_parent; }

    public String field(FieldTags.TagHandler tag) { return tag.getString(m_fields); }
    public MessageType getFields() { return m_fields; }

    public String getConidEx() {
        String cx = field(FieldTags.CONIDEX);
        // CONIDEX wins, then a non-zero conid as text, else null. Example: conid 265598 with no
        // CONIDEX gives "265598".
        return cx != null ? cx : (getConid() != 0 ? Integer.toString(getConid()) : null);
    }
    /**
     * A missing conid reads as 0, which getConidEx treats as no contract.
     */
    public int getConid() { Integer c = FieldTags.CONID.getInteger(m_fields); return c == null ? 0 : c; }
    public ConidEx conidEx() { return new ConidEx(getConidEx()); }
    public String getSymbol() { return field(FieldTags.SYMBOL); }
    public String getSecType() { return field(FieldTags.SEC_TYPE); }
    public String getSecTypeName() { return field(FieldTags.SEC_TYPE); }
    public String getListingExchange() { return field(FieldTags.LISTING_EXCHANGE); }
    public String getRoute() { return field(FieldTags.ROUTE_INFO); }
    public String getIndustry() { return field(FieldTags.INDUSTRY); }
    public String getCategory() { return field(FieldTags.CATEGORY); }
    public String getFullName() { return field(FieldTags.NAME); }
    public String getAllExchanges() { return field(FieldTags.TRADE_EXCHANGES); }
    public String getCompanyHeader() { return field(FieldTags.DESCRIPTION2); }
    public String getCompanyName() { return field(FieldTags.COMPANY_NAME); }
    public String getMarketDataSource() { return field(FieldTags.MARKET_DATA_KEY); }
    public String getUnderlying() { return field(FieldTags.UNDERLYING); }
    /**
     * True only when the CONIDEX field itself was sent, not when the id is derived from the conid.
     */
    public boolean isConidExchange() { return field(FieldTags.CONIDEX) != null; }
    public String getPrimaryDescription() { return field(FieldTags.DESCRIPTION); }
    public String getFallbackDescription() { return field(FieldTags.DESCRIPTION2); }
    /** The row index of the position in the portfolio's list. */
    public String getIndexText() {
        String index = field(FieldTags.INDEX);
        // INDEX is preferred, and positionIndex is only read when INDEX is absent.
        return index != null ? index : field(FieldTags.positionIndex);
    }
    public String getMarketValue() { return field(MARKET_VALUE); }
    public String getAvgCost() { return field(AVG_COST); }
    public String getUnrealizedPnl() { return field(UNREALIZED_PNL); }
    public String getDailyPnl() { return field(DAILY_PNL); }
    public String getRealizedPnl() { return field(REALIZED_PNL); }
    public String getPnlPercent() { return field(PNL_PERCENT); }
    public String getLastPrice() { return field(LAST_PRICE); }
    public String getCostBasis() { return field(COST_BASIS); }
    public String getAsk() { return field(FieldTags.ASK); }
    public String getAskNbbo() { return field(ASK_NBBO); }
    public String getAskSize() { return field(FieldTags.ASK_SIZE); }
    public String getTimeValuePct() { return field(TIME_VALUE_PCT); }
    public String getTotalBenefits() { return field(TOTAL_BENEFITS); }
    /**
     * Gives the same value as quantity(): the POSITION field.
     */
    public String getPosition() { return quantity(); }
    /** The description of the contract: its description, else the fallback one, else the symbol. */
    public String getContractDescription() {
        String description = getPrimaryDescription();
        if (description == null) {
            description = getFallbackDescription();
        }
        return description != null ? description : getSymbol();
    }
    /** The live record (quotes) kept for the position's contract, or null. */
    public control.Record getRecord() {
        control.RecordManager records = control.AppConfig.getRecordManager();
        String conidEx = getConidEx();
        // Null when there is no record manager or no contract id. Otherwise the id is wrapped in a
        // new ConidEx for the lookup.
        return records != null && conidEx != null ? records.findRecord(new ConidEx(conidEx)) : null;
    }
    /**
     * Each call repeats the full lookup in the record manager.
     */
    public boolean hasRecord() { return getRecord() != null; }
    public String getCurrency() { return field(FieldTags.CURRENCY); }
    public String getAccount() { return field(FieldTags.ACCOUNT_NUMBER); }

    /**
     * Lets FieldTags readers read the position as a field source by numeric tag.
     */
    @Override
    public String fieldValue(int tag) { return m_fields.getString(tag); }
    public String quantity() { return field(FieldTags.POSITION); }
    public String getPortfolioRef() { return field(FieldTags.PORTFOLIO_ID); }
    public String getInstruments() { return field(FieldTags.LEGS); }
    public String getAvailableChartPeriods() { return field(FieldTags.CHART_PERIODS); }
    /** Any position can open the new contract details layout (the feature setting decides). */
    public boolean supportsNewLayout() { return true; }
    /** Whether the simplified trading screens can trade this position; null when not sent. */
    public Boolean getImpactEligible() { return FieldTags.MARGIN_INFO.getBoolean(m_fields); }

    @Override
    public String toString() {
        // Uses getKey, so the text shows a computed key even before complete runs.
        return "PortfolioPosition[" + getKey() + "]";
    }
}
