/*
 * Extends the record data source with two kinds of data. The first is record state that the
 * record's owner sets and reads through volatile fields. The second is read-only views of the
 * merged server fields, turned into strings, booleans, integers, JSON objects, string arrays or
 * ids. json and split give null or an empty array for missing text, and getPriceDecimals and
 * getSnapshotSize fall back to 2 and 0. getUnderlyingConidEx is the only getter here that prefers
 * a state field over the server field.
 */
package control;

import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

/**
 * The data source of a record: the contract and portfolio fields of the server's updates, and the
 * record's own state (server id, enabled and active flags, pages, market-data key and hours).
 */
public class PortfolioSource extends RecordDataSource {
    private volatile String m_requestedServerId;
    private volatile ConidEx m_underlying;
    /**
     * Records start enabled and inactive until their owner says otherwise.
     */
    private volatile boolean m_enabled = true;
    private volatile boolean m_active;
    private volatile Integer m_pagesNo;
    private volatile String m_marketDataKey;
    private volatile String m_marketHours;
    private volatile Long m_smartOrderPriceLimit;

    public PortfolioSource(ConidEx conidEx) {
        super(conidEx);
    }

    public static PortfolioSource create(ConidEx conidEx) {
        return new PortfolioSource(conidEx);
    }

    // ---- record state ----

    public String getRequestedServerId() { return m_requestedServerId; }
    public void setRequestedServerId(String id) { m_requestedServerId = id; }
    public ConidEx getUnderlying() { return m_underlying; }
    public void setUnderlying(ConidEx underlying) { m_underlying = underlying; }
    public boolean isEnabled() { return m_enabled; }
    public void setEnabled(boolean enabled) { m_enabled = enabled; }
    public boolean isActiveState() { return m_active; }
    public void setActive(boolean active) { m_active = active; }
    public Integer getPagesNo() { return m_pagesNo; }
    public void setPagesNo(Integer pages) { m_pagesNo = pages; }
    public String getMarketDataKey() { return m_marketDataKey; }
    public void setMarketDataKey(String key) { m_marketDataKey = key; }
    public String getMarketHours() { return m_marketHours; }
    public void setMarketHours(String hours) { m_marketHours = hours; }
    public Long getSmartOrderPriceLimit() { return m_smartOrderPriceLimit; }
    public void setSmartOrderPriceLimit(Long limit) { m_smartOrderPriceLimit = limit; }

    // ---- contract and portfolio fields ----

    private Boolean flag(FieldTags.TagHandler tag) { return tag.getBoolean(values); }

    private static JSONObject json(String text) {
        // Missing or empty text is handled like invalid JSON: both give null, so callers of
        // getDetailsJson and getMarginJson must test for null rather than catch an exception.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public Integer getAnalyticType() { return FieldTags.TYPE.getInteger(values); }
    public String getCachedCategory() { return field(FieldTags.CACHED_NAME_VALUE); }
    public String getCachedFlag() { return field(FieldTags.FLAG); }
    public String getCategory() { return field(FieldTags.CATEGORY_LABEL); }
    /**
     * Gives TRUE or null, never FALSE, so a caller that tests only for non-null gets the same
     * answer.
     */
    public Boolean getComboFlag() { return getConidEx().isCombo() ? Boolean.TRUE : null; }
    public ConidEx getContractId() { return getConidEx(); }
    public String getContractNote() { return field(FieldTags.EXTRA_NOTE); }
    public String getCryptoCategory() { return field(FieldTags.CRYPTO_LABEL); }
    public Boolean getCryptoDetailFlag() { return flag(FieldTags.CRYPTO_FLAG); }
    public String getCurrencySymbol() { return field(FieldTags.CURRENCY); }
    public String getDescriptionText() { return field(FieldTags.DESCRIPTION); }
    public JSONObject getDetailsJson() { return json(field(FieldTags.DATA)); }
    public Boolean getEventFlag() { return flag(FieldTags.EVENT_ALLOWED); }
    public String getExtraMarketData() { return field(FieldTags.EXTRA_INFO); }
    public String getFieldName() { return field(FieldTags.NAME); }
    public Boolean getFractionalFlag() { return flag(FieldTags.SIZE_INCREMENT); }
    public String getFullName() { return field(FieldTags.COMPANY_NAME); }
    public String getIssuer() { return field(FieldTags.SOURCE_LABEL); }
    /**
     * Joins the non-empty values of the named fields with single spaces, in the order given. A
     * name that FieldTags.byName does not resolve, a missing value and an empty value are all
     * skipped. Example: keys A, B, C with A "X", B empty and C "Y" give "X Y"; null or no keys
     * give "".
     */
    public String getJoinedValue(String... keys) {
        StringBuilder sb = new StringBuilder();
        if (keys != null) {
            for (String key : keys) {
                FieldTags.TagHandler tag = FieldTags.byName(key);
                String v = tag == null ? null : tag.getString(values);
                if (v != null && v.length() > 0) {
                    // A space goes in only before the second and later values, so there is no
                    // leading or trailing space.
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(v);
                }
            }
        }
        return sb.toString();
    }
    public String[] getKeyArray() { return split(field(FieldTags.KEY)); }
    public String getLocalName() { return field(FieldTags.LOCAL_SYMBOL); }
    public Boolean getMarginFlag() { return flag(FieldTags.MARGIN_INFO); }
    public JSONObject getMarginJson() { return json(field(FieldTags.MARGIN_INFO)); }
    public String getMarketDataNote() { return field(FieldTags.MARKET_NOTE); }
    public String getMarketDataTag() { return field(FieldTags.MARKET_DATA_LABEL); }
    public String getNextCategoryCode() { return field(FieldTags.NEXT_ORDER_EVENT); }
    public String getNextCategoryLabel() { return field(FieldTags.CATEGORY_LABEL); }
    public String getNextStrikePrice() { return field(FieldTags.STRIKE); }
    public Boolean getOvernightFlag() { return getConidEx().isOvernight() ? Boolean.TRUE : null; }
    public ConidEx getParentConidEx() {
        String v = field(FieldTags.CHAIN_ROOT_PARENT_CONIDEX);
        // Null when the server sent no parent; any text present is passed to ConidEx as it is.
        return v == null ? null : new ConidEx(v);
    }
    public String getPortfolioValue(String conidEx) { return field(FieldTags.PORTFOLIO_DATA); }
    public int getPriceDecimals() {
        Integer v = FieldTags.PRECISION.getInteger(values);
        // Two decimals when the server sent no precision.
        return v == null ? 2 : v;
    }
    public String getPrimaryMarketId() { return field(FieldTags.PRIMARY_MARKET); }
    public String getRoutingNote() { return field(FieldTags.ROUTE_DESCRIPTION); }
    public String getSessionFlag() { return field(FieldTags.SESSION); }
    public String getSessionId() { return field(FieldTags.SESSION_ID); }
    public String[] getSessionKeys() { return split(field(FieldTags.SESSION_KEY)); }
    public Boolean getShortableFlag() { return flag(FieldTags.AVAILABLE_FLAG); }
    public EventContractData.Side getSide() { return null; }
    public int getSnapshotSize() {
        Integer v = FieldTags.SUBSCRIPTION_SIZE.getValue(values);
        // Zero when the server sent no subscription size.
        return v == null ? 0 : v;
    }
    public String getSubscriptionTag() { return field(FieldTags.MARKET_DATA_KEY); }
    public Boolean getTradableFlag() { return flag(FieldTags.TRADE_FLAG); }
    public String getTradeAllowed() { return field(FieldTags.TRADE_FLAG); }
    public ConidEx getUnderlyingConidEx() {
        // An underlying set through setUnderlying wins over the server's UNDERLYING field.
        if (m_underlying != null) {
            return m_underlying;
        }
        String v = field(FieldTags.UNDERLYING);
        return v == null ? null : new ConidEx(v);
    }
    public String getUnderlyingName() { return field(FieldTags.UNDERLYING); }

    private static String[] split(String v) {
        // Null or empty text gives an empty array, never null. Otherwise String.split is used,
        // which drops trailing empty parts: "a,b," gives ["a", "b"], while "a,,b" keeps an empty
        // middle part.
        return v == null || v.length() == 0 ? new String[0] : v.split(",");
    }
}
