package control;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;
import app.contracts2.ContractDetails;

import messages.AnnotationResult;

import mktdata.MarketRequest;

import t8.PlatformRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the record managers and quote rows use of a record: its identity on the server, its request
 * and its state. A record's server id is the key it was created with; its state lives in its data
 * source.
 */
public interface QuotesRowAdapter extends QuoteFields {

    /** Takes one market-data update of the record. */
    void onMarketData(AnnotationResult data, MktDataChangesSet changes);

    /** Forgets the record's data (all of it when full). */
    void clear(boolean full);

    MktDataChangesSet createChangesSet();

    String getDescription();
    String getRuleText();
    String getTradingStatus();
    String getEventValue();
    String getStatusDetail();
    EventContractData.Side getSide();

    default void reset() { record().reset(false); }
    default String getJoinedValues(String... keys) { return record().getJoinedValue(keys); }
    default String getRouteKey() { return record().getRouteGroup(); }

    default Record record() {
        return (Record) this;
    }

    @Override
    default String getLastTrade() { return FieldTags.LAST.getString(record().liveValues); }
    @Override
    default String getBid() { return FieldTags.BID.getString(record().liveValues); }
    default String getAsk() { return FieldTags.ASK.getString(record().liveValues); }
    default String getAskSize() { return FieldTags.ASK_SIZE.getString(record().liveValues); }
    default String getAskNbbo() { return portfolio.PortfolioPosition.ASK_NBBO.getString(record().liveValues); }
    default String getPosition() { return FieldTags.POSITION.getString(record().liveValues); }
    default String getRealizedPnl() { return portfolio.PortfolioPosition.REALIZED_PNL.getString(record().liveValues); }
    default String getTimeValuePct() { return portfolio.PortfolioPosition.TIME_VALUE_PCT.getString(record().liveValues); }
    default String getTotalBenefits() { return portfolio.PortfolioPosition.TOTAL_BENEFITS.getString(record().liveValues); }
    /** The position's mark price, or null. */
    default String getMarkPrice() { return portfolio.PortfolioPosition.MARK_PRICE.getString(record().liveValues); }
    /** The midpoint of bid and ask as text; null unless both are numbers. */
    default String getMidPrice() {
        try {
            return String.valueOf((Double.parseDouble(getBid()) + Double.parseDouble(getAsk())) / 2);
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
    /** The market value of the record's position (as the portfolio's market-value column reads it), else its portfolio data's. */
    default String getNextStepKey() {
        String v = portfolio.PortfolioPosition.MARKET_VALUE.getString(record().liveValues);
        return v != null ? v : record().marketValue();
    }
    @Override
    default String close() { return FieldTags.CHANGE.getString(record().liveValues); }

    default String getServerId() { return record().getKey(); }
    default String getRequestId() { return getServerId(); }
    default String getConidExch() { return record().getConidEx().encode(); }
    default String getConidExKey() { return getConidExch(); }
    default MarketRequest getMarketRequest() { return record().createMarketRequest(); }
    default AtomicBoolean getSnapshotFlag() { return record().getSnapshotPending(); }
    default Object getRequestFlags() { return record().getRouteGroup(); }
    default Object getRequestOptions() { return null; }

    default String getSecType() { return record().getSecurityType(); }
    default app.contracts2.SecurityType secType() { return app.contracts2.SecurityType.fromCode(getSecType()); }
    /** The row's contract id and exchange. */
    default ConidEx contract() { return record().getConidEx(); }
    default String getSymbol() { return FieldTags.SYMBOL.getString(record().liveValues); }
    default String getFieldValue(int tag) { return record().liveValues.getString(tag); }
    default ContractDetails getContractDetails() { return record().getContractDetail(); }
    default void setContractDetails(ContractDetails details) { record().setContract(details); }
    default boolean isPileCollectionContract() { return false; }
    default PlatformRegistry getChartCapabilities() { return AppConfig.instance().getChartCapabilities(); }

    default void setEnabled(boolean enabled) { record().dataSource.setEnabled(enabled); }
    default boolean isEnabled() { return record().dataSource.isEnabled(); }
    default void setActive(boolean active) { record().dataSource.setActive(active); }
    default void setRequestedServerId(String serverId) { record().dataSource.setRequestedServerId(serverId); }
    default void setUnderlying(ConidEx underlying) { record().dataSource.setUnderlying(underlying); }
    default String getMarketDataKey() { return record().dataSource.getMarketDataKey(); }
    default void setMarketDataKey(String key) { record().dataSource.setMarketDataKey(key); }
    default String getMarketHours() { return record().dataSource.getMarketHours(); }
    default void setMarketHours(String hours) { record().dataSource.setMarketHours(hours); }
    default Integer getPagesNo() { return record().dataSource.getPagesNo(); }
    default void setPagesNo(Integer pages) { record().dataSource.setPagesNo(pages); }
    default void setSmartOrderPriceLimit(Long limit) { record().dataSource.setSmartOrderPriceLimit(limit); }

    // ---- contract description, as the server sent it with the record's data ----

    default String getRoute() { return FieldTags.ROUTE_INFO.getString(record().liveValues); }
    default String getIndustry() { return FieldTags.INDUSTRY.getString(record().liveValues); }
    default String getAllExchanges() { return FieldTags.TRADE_EXCHANGES.getString(record().liveValues); }
    default String getCompanyHeader() { return FieldTags.DESCRIPTION2.getString(record().liveValues); }
    default String getSecTypeName() { return getSecType(); }
    default String getSecondaryDescription() { return FieldTags.DESCRIPTION2.getString(record().liveValues); }
    default String getCompanyName() {
        String name = FieldTags.COMPANY_NAME.getString(record().liveValues);
        ContractDetails cd = getContractDetails();
        return name == null && cd != null ? cd.getCompanyName() : name;
    }
    default Object getAttributes() { return FieldTags.FLAGS.getString(record().liveValues); }
    default String getMarketDataSource() { return getMarketDataKey(); }
    default String getUnderlying() {
        String underlying = FieldTags.UNDERLYING.getString(record().liveValues);
        ContractDetails cd = getContractDetails();
        return underlying == null && cd != null ? cd.getUnderlying() : underlying;
    }
    default boolean isConidExchange() {
        String exchange = record().getConidEx().getExchange();
        return exchange != null && exchange.length() > 0;
    }

    // ---- what a price header shows (RecordViewBinder, ScrollablePricePanelViewModel) ----

    /** The price the header's neutral views show: the last trade. */
    default String getRouteCode() { return getLastTrade(); }
    /** The change the header's positive views show (signed by RecordViewBinder.formatPhone). */
    default String getTooltipText() { return close(); }
    /** The name the header's state views show. */
    default String getLabel() { return record().getName(); }
    default String getHigh() { return FieldTags.HIGH.getString(record().liveValues); }
    default String getLow() { return FieldTags.LOW.getString(record().liveValues); }
    /** How many digits of a price are its pips (BaseUIUtil.formatPips): two for forex, else none. */
    default int getBaseCount() { return "CASH".equals(getSecType()) ? 2 : 0; }

    // ---- what the underlying price panels show (UnderlyingPricePanel, UnderlyingBidAskPanel) ----

    default String bidDisplayText() { return getBid(); }
    default String askDisplayText() { return getAsk(); }
    /** The size beside the bid in the bid/ask panel. */
    default String listingExchange() { return FieldTags.BID_SIZE.getString(record().liveValues); }
    /** The size beside the ask in the bid/ask panel. */
    default String portfolioValue() { return FieldTags.ASK_SIZE.getString(record().liveValues); }
    default String typeCode() { return getSecType(); }
    /** The label the server gave the record, shown instead of its description. */
    default String customLabel() { return FieldTags.LABEL.getString(record().liveValues); }
    default boolean hasCustomLabel() { return customLabel() != null; }
    default String secondaryText() { return record().secondaryLabel; }

    /** One update from the server for this record. */
    default void update(AnnotationResult data, MktDataChangesSet changes) {
        onMarketData(data, changes);
    }
}
