/*
 * Holds the live market-data state of one contract, keyed by a ConidEx and a source key, and
 * passes updates to subscribed listeners. subscribeInternal and unsubscribeWithFlags compare the
 * SubscriptionSet's fields and filter before and after each change, and ask AppConfig to resend
 * subscriptions only when they differ. createMarketRequest builds the server request from that
 * set. Messages enter at onMarketData, which runs applyMarketData on the task queue when one
 * exists; it copies each tag that is present into a field, logs the old and new values in a
 * MktDataChangesSet and notifies the set last. Removing the last subscribed field clears the
 * record.
 */
package control;

import zenralio.activity.orders.orderconditions.PriceTriggerMethod;
import zenralio.shared.persistent.PersistentSection;

import com.connection.fix.FixUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import account.ComplianceAnnotationInfo;

import mktdata.MarketRequest;

import html.HtmlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import portfolio.PartitionTotals;
import portfolio.PortfolioHolder;
import portfolio.PortfolioUtil;

import app.contracts2.ConidEx;
import app.contracts2.ContractDetails;
import app.contracts2.ContractStatus;
import app.contracts2.GroupListener;
import app.contracts2.SecurityType;

import messages.AnnotationResult;

import app.brarovia.FieldTags;

import marketdata.ColumnIds;
import marketdata.MarketRequestTypes;
import marketdata.SubscriptionSet;

import t8.ItemKind;
import t8.OrderCancelCallback;
import t8.PlatformRegistry;

import utils.ErrorUtils;
import utils.Logger;
import utils.MarginPair;
import utils.MessageBuilder;
import utils.TaskQueue;

import melneno.WebDriverSettings;

import strings.StringUtils;

/**
 * Represents market data record of certain instrument and market data fields snapshot for this instrument.
 */
public class Record extends OrderTicketBase implements PortfolioUtil.PortfolioMember, QuoteFields, QuotesRowAdapter {
    /**
     * Prefix for root option exchanges in the exchange map.
     */
    public static final String ROOT_PREFIX = "gt" + FixUtils.KEY_VALUE_SEPARATOR;
    /**
     * Shared placeholder record with an empty ConidEx. Building it runs nextSourceKey during class
     * initialization, and requestCounter has no initializer to reset it afterwards. So this record
     * takes the key "Q1", and the first record made through the one-argument constructor gets
     * "Q2".
     */
    public static final Record EMPTY_RECORD = new Record(new ConidEx(""));
    /**
     * When set, getIssuer returns a fixed issuer text instead of asking dataSource. It is read on
     * every call, so flipping it affects every record at once.
     */
    public static boolean IS_PAXOS = false;
    /**
     * When set, getCryptoCategory returns a fixed category text for every record instead of the
     * data source's value.
     */
    public static boolean IS_CRYPTO_PAXOS = false;
    /**
     * When set, getExtraMarketData returns null for every record without reading dataSource.
     */
    public static boolean IS_DISABLED = false;

    /** Used for generation of the record source key */
    public static int requestCounter;
    public String secondaryLabel;
    public String pfPriceTypeValue;
    public String priceLimit;
    public String closeTime;
    public String pfLimitTypeValue;
    public String nextStateCode;
    /**
     * Contract id from the CONID tag of the last message that carried it. It is null until then
     * and again after clear.
     */
    public Integer conid;
    public String activeAmountValue;
    public String stateLabel;
    public String categoryLabel;
    public String staticAmountValue;
    public String legacyState;
    /**
     * Price trigger method ids from the last message whose list still had an entry after the
     * default id was filtered out. It is null after clear.
     */
    public List priceTriggerMethods;
    public String investmentAmountValue;
    public String exchangeNote;
    public String primaryExchangeKey;
    public String amountNote;
    public String marketNote;
    public String primaryExchange;
    public String cachedName;
    public String marketComment;
    public String depthLastUpdateType;
    public String ruleText;
    public String cryptoLabel;
    public String depthLastUpdateMdEntryType;
    public String minQtyIncrement;
    public String cryptoNote;
    public String defaultMinimumQuantity;
    public Double priceValue;
    public String cryptoRemark;
    public String ticketConidexAsk;
    public String priceValueText;
    public String cryptoInfo;
    public String ticketRouteBook;
    public String cryptoTagValue;
    public String cryptoSummary;
    public String ticketRouteBid;
    public String cryptoNoteValue;
    public String cryptoText;
    public String ticketConidexBook;
    /**
     * Text of the PRICE_STRING integer tag. getPriceStringOrDefault falls back to it when
     * overridePriceString is empty, and only a full clear resets it.
     */
    public String priceString;
    public String secondaryKey;
    public String ticketConidexBid;
    /**
     * Text of the OVERRIDE_PRICE_STRING integer tag. When non-empty it takes precedence over
     * priceString in getPriceStringOrDefault.
     */
    public String overridePriceString;
    /**
     * Parsed from MKT_OPEN_STATUS by matching each constant's key(). A text that matches no
     * constant leaves the previous value in place.
     */
    public MktOpenStatus mktOpenStatus;
    public String ticketKeyBook;
    public String tooltipText;
    public String primaryMarketLabel;
    public String ticketKeyBid;
    public String routeDescription;
    public String sessionKey;
    public String portfolioId;
    public String riskNote;
    public Long requestTime;
    /**
     * Last TRADING_STATUS text. A change from a non-empty value to "0" also wipes the trading
     * details through resetTradingDetails.
     */
    public String tradingStatus;
    public String closeLabel;
    public Long secondaryTime;
    public String statusDetail;
    public String historyNote;
    /**
     * Tri-state, null while unknown. isAvailable treats null as false and isUnavailable counts
     * only FALSE, so both can return false at the same time.
     */
    public Boolean availableFlag;
    /** Set when the server restricts the contract's chart. */
    public Boolean restrictChartFlag;
    public String statusReason;
    public String eventValue;
    public Boolean tradeFlag;
    public String statusMessage;
    public String primaryMarket;
    public String cryptoDetail;
    public String statusCode;
    public String cachedNameValue;
    public String cryptoSymbol;
    public String statusCategory;
    public String cryptoFlag;
    public String fullRecordRef;
    public String statusNote;
    public String baseLabel;
    public String marketOpenStatusText;
    public String statusLabel;
    public String sourceLabel;
    public String statusHint;
    public String cachedSymbol;
    public String statusText;
    public String nextMarket;
    public String shardId;
    /**
     * Null before any CRYPTO_TAG_FLAG tag arrives. clear sets it to FALSE rather than null, and
     * isCryptoTagSet reads null as false.
     */
    public Boolean cryptoTagFlag;
    public String multiLegPriceEstimate;
    public String routeGroup;
    public String depthLastPrice;
    /**
     * Optional ConidEx whose base createMarketRequest copies into the request. clear leaves it
     * untouched.
     */
    public ConidEx requestConidEx;
    public String restingAlgoIdBook;
    /**
     * Written from ACTIVE_FLAG only while the isActiveFlagEnabled feature is on. isActive reads
     * null as false.
     */
    public Boolean activeFlag;
    public String restingAlgoIdBottom;
    /**
     * Copied into each MarketRequest. getFullRecordLink sets it on the companion record it
     * creates.
     */
    public boolean chartRequested;
    public String restingAlgoIdMid;
    /**
     * Two-way link between this record and a companion from the record cache. getFullRecordLink
     * points each at the other, so the pair is made once.
     */
    public Record sharedRecord;
    public String depthQuoteTickStock;
    public Boolean secondaryFlag;
    public String depthQuoteTickCrypto;
    /**
     * When true, losing the last subscribed field does not clear the record, so its snapshot
     * values stay readable.
     */
    public boolean snapshotOnly;
    /**
     * Market-data source id from the SOURCE tag. createMarketRequest sends it back only while some
     * listener subscribes the SOURCE column.
     */
    public Integer source;
    /**
     * Parsed from a non-empty CONTRACT_STATUS text and read by isDeleted and isRestricted. Only a
     * full clear resets it.
     */
    public ContractStatus contractStatus;
    public String nextOrderEvent;
    /**
     * Created on the first message for a pile-collection contract and updated by every later one.
     * The chart, threshold and margin getters return null while it is absent.
     */
    public ThresholdContractData chartData;
    /**
     * Created lazily by getPortfolioHolder, then dropped again by createChangesSet and by clear. A
     * holder therefore lasts only until the next change set is made.
     */
    public PortfolioHolder portfolioValue;
    /**
     * Sections found for the keys of the last SECTIONS tag that matched at least one known
     * section. Index-aligned with sectionNames.
     */
    public List sectionList;
    public String displaySymbol;
    public List sectionNames;
    public String exbbo;
    /**
     * Every key of the last non-empty SECTIONS tag, kept even when none of them named a known
     * section.
     */
    public List sectionKeys;
    /**
     * Listener registry holding the union of subscribed fields and the filter. It is null until
     * the first subscribe, and null again once the last field is removed or after a full clear.
     */
    public SubscriptionSet subscriptions;
    public String lastExchanges;
    /**
     * Map from the EXCHANGE_MAP keys to comma-separated exchange lists, with null for an entry
     * that had no value. It is built only in the feature-enabled branch of applyMarketData.
     */
    public Map exchangeMap;
    /**
     * PortfolioSource-typed reference set by createDataSource. The delegating getters read it
     * directly, so they must run after it is set.
     */
    public PortfolioSource dataSource;
    public String tradeExchanges;
    /**
     * The exchanges that follow ROOT_PREFIX in an EXCHANGE_MAP text. It is set to null when the
     * text lacks the prefix or when the branch that does not parse prefixes is taken.
     */
    public String rootExchanges;
    public String doneStr;
    /**
     * Local time of the last snapshot request. getPassedFromSnapshot uses it whenever the server's
     * snapshot time can't be used, and resetSnapshot sets it to 0.
     */
    public long lastSnapshotRequestTime;
    public String marketData;
    public String qtyEntryMode;
    public ComplianceAnnotationInfo complianceInfo;
    public String ops;
    public String navValue;
    public Boolean marketableFlag;
    /**
     * Cache of trimLeadingZeros applied to ops. It is nulled whenever OPS, PRICE_FORMAT or
     * PRICE_RULE arrives and by clear, so getTrimmedOps then recomputes it.
     */
    public String trimmedOps;
    public String presentation;
    /**
     * Parsed MARGIN_INFO JSON. A text that fails to parse keeps the previous object, and
     * createChangesSet drops it.
     */
    public JSONObject marginInfo;
    public String marketDataLabel;
    /**
     * Server snapshot time as text, read as epoch milliseconds by millisSinceSnapshot and
     * getPassedFromSnapshot. Its arrival also clears snapshotPending.
     */
    public String snapshotTime;
    public String snapshotLabel;
    public String routeLabel;
    public String minimumTicketQty;
    public Integer subscriptionSize;
    public String tradingKeys;
    public String instructedRoute;
    public String extraInfo;
    /**
     * Listing exchange from LISTING_EXCHANGE. When non-empty, getExchange prefers it over the
     * ConidEx's exchange.
     */
    public String listingExchange;
    public String chainRootParentConidex;
    public String marketInfo;
    public String gapValue;
    public String pfPriceValue;
    public String extraNote;
    /**
     * True while a snapshot was requested and has not arrived yet. A SNAPSHOT_TIME tag,
     * setPending(false) or resetSnapshot clears it, and getSnapshotPending hands out this same
     * object, so callers share and flip one flag.
     */
    public AtomicBoolean snapshotPending = new AtomicBoolean(false);

    /**
     * Uses the caller's source key and leaves requestCounter unchanged.
     */
    public Record(ConidEx conidEx, String sourceKey) {
        super(conidEx, sourceKey);
    }

    /**
     * Draws a fresh key from nextSourceKey, e.g. "Q5" when four keys were drawn before.
     */
    public Record(ConidEx conidEx) {
        super(conidEx, nextSourceKey());
    }

    /**
     * Objects.equals lets a null id compare without an exception. Any id other than the DEFAULT
     * trigger's id passes; applyMarketData uses this to filter price trigger lists.
     */
    public static boolean isNotDefaultTrigger(String id) {
        return !Objects.equals(PriceTriggerMethod.DEFAULT.getId(), id);
    }

    /**
     * Adds only keys that name a known PersistentSection, and adds the section and the normalized
     * key together so the two lists stay index-aligned. Unknown keys are skipped, and a duplicate
     * key is added twice.
     */
    public static void addInstrument(List sections, List keys, String key) {
        String normalizedKey = PersistentSection.normalizeId(key);
        PersistentSection section = PersistentSection.find(normalizedKey);
        if (section != null) {
            sections.add(section);
            keys.add(normalizedKey);
        }
    }

    /**
     * Removes leading zeros (and dots) after an optional sign, keeping at least the last character.
     */
    public static String trimLeadingZeros(String value, String secType, int decimals) {
        // Trims only when the security type's code equals TRIM_ZEROS_TYPE, no decimals are set and
        // the value is non-empty. Any other value, and any one-character value, is returned
        // unchanged.
        if (SecurityType.TRIM_ZEROS_TYPE.getCode().equals(secType) && !StringUtils.isDecimalsSet(decimals) && StringUtils.isNotEmpty(value)) {
            int length = value.length();
            // start is the index just after an optional leading sign: it stays 1 for "-" or "+"
            // and is reset to 0 otherwise.
            int start = 1;
            if (length > 1) {
                if (!value.startsWith("-") && !value.startsWith("+")) {
                    start = 0;
                }
                int index = start;
                int lastIndex = index;
                // Scans over zeros and dots. If the scan runs off the end, index falls back to the
                // last scanned position so one character is kept. Traces: "-007" gives start 1 and
                // stops at '7' (index 3), giving "-7"; "000" runs off the end, index becomes 2,
                // giving "0"; "-00" gives "-0".
                while (true) {
                    if (index >= length) {
                        index = lastIndex;
                        break;
                    }
                    char charAt = value.charAt(index);
                    if (charAt != '0' && charAt != '.') {
                        break;
                    }
                    lastIndex = index;
                    index++;
                }
                // Nothing is cut when the first character after the sign already stops the scan,
                // e.g. "12" and "-5" come back as they are.
                if (start != index) {
                    value = value.substring(0, start) + value.substring(index);
                }
                return value;
            }
        }
        return value;
    }

    /**
     * Pre-increments the static counter shared by every record, so keys run "Q1", "Q2", and so on
     * in call order.
     */
    public static String nextSourceKey() {
        requestCounter++;
        return "Q" + String.valueOf(requestCounter);
    }

    /**
     * Resolves the keys through addInstrument into two index-aligned lists. applyMarketData reads
     * first() as the PersistentSection list and second() as the normalized key list.
     */
    public static MarginPair buildInstrumentSets(List keys) {
        List sections = new ArrayList<>();
        List names = new ArrayList<>();
        MarginPair result = new MarginPair(sections, names);
        keys.forEach((Consumer<String>) key -> addInstrument(sections, names, key));
        return result;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the split array, so callers can't add or
     * remove entries. String.split drops trailing empty parts, e.g. "a,b," gives [a, b], while
     * "a,,b" keeps an empty middle entry.
     */
    public static List splitCsv(String value) {
        return Arrays.asList(value.split(","));
    }

    public String getListingExchange() {
        return listingExchange;
    }

    /** The exchange of the record: its listing exchange, else the exchange of its conidEx. */
    /** The symbol a cross-marketing origin is matched by. */
    public String crossMarketingSource() {
        return getSymbol();
    }

    /** The exchange a cross-marketing origin is matched by. */
    public String crossMarketingTarget() {
        return getExchange();
    }

    /**
     * Returns the listing exchange when it is non-empty, otherwise the ConidEx's exchange, and
     * null when there is no ConidEx. E.g. listingExchange "" with ConidEx exchange "X" gives "X".
     */
    public String getExchange() {
        if (listingExchange != null && !listingExchange.isEmpty()) {
            return listingExchange;
        }
        ConidEx conidEx = getConidEx();
        return conidEx != null ? conidEx.getExchange() : null;
    }

    /**
     * Delegates to chartData, so it returns null for any contract that never received
     * pile-collection data.
     */
    public String getThresholdId() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getThresholdId() : null;
    }

    public String getCachedName() {
        return cachedName;
    }

    /**
     * Delegates to dataSource, like the other plain getters below; all of them require
     * createDataSource to have run.
     */
    public String getSessionFlag() {
        return dataSource.getSessionFlag();
    }

    public String getRouteInfo() {
        return getFieldValue(FieldTags.ROUTE_INFO.getId());
    }

    /** The label shown after the route info (the route's label field). */
    public String getRouteSuffix() {
        return getFieldValue(FieldTags.ROUTE_LABEL.getId());
    }

    /** The contract's name as titles and order texts show it (see getDisplayName). */
    public String getCachedFlagValue() {
        return getDisplayName();
    }

    public String getRestingAlgoIdMid() {
        return restingAlgoIdMid;
    }

    public String getStaticAmountValue() {
        return staticAmountValue;
    }

    public String getDefaultMinimumQuantity() {
        return defaultMinimumQuantity;
    }

    public JSONObject getMarginJson() {
        return dataSource.getMarginJson();
    }

    public String getCachedCategory() {
        return dataSource.getCachedCategory();
    }

    public String getChainRootParentConidex() {
        return chainRootParentConidex;
    }

    public String getPfPriceValue() {
        return pfPriceValue;
    }

    @Override
    public EventContractData.Side getSide() {
        return dataSource.getSide();
    }

    public String getNextMarket() {
        return nextMarket;
    }

    public String getCachedFlag() {
        return dataSource.getCachedFlag();
    }

    public void setSnapshotOnly(boolean snapshotOnly) {
        this.snapshotOnly = snapshotOnly;
    }

    public String getPfPriceTypeValue() {
        return pfPriceTypeValue;
    }

    public String getCategory() {
        return dataSource.getCategory();
    }

    public String getExtraMarketData() {
        // IS_DISABLED short-circuits before dataSource is read.
        return IS_DISABLED ? null : dataSource.getExtraMarketData();
    }

    /**
     * Final entry point that the task queued by onMarketData runs, so queued and direct updates
     * share one code path.
     */
    public final void applyQueuedMarketData(AnnotationResult data, MktDataChangesSet changes) {
        applyMarketData(data, changes);
    }

    public String[] getSessionKeys() {
        return dataSource.getSessionKeys();
    }

    public String getCryptoLabel() {
        return cryptoLabel;
    }

    public Boolean getTradableFlag() {
        // Null when the source has no flag. Otherwise true only when the source says tradable and
        // the contract is not a pile collection, e.g. a source TRUE on a pile-collection contract
        // gives FALSE.
        return dataSource.getTradableFlag() != null ? Boolean.valueOf(dataSource.getTradableFlag().booleanValue() && !isPileCollectionContract()) : null;
    }

    public List getSectionKeys() {
        return sectionKeys;
    }

    public String getCryptoRemark() {
        return cryptoRemark;
    }

    public Integer getSource() {
        return source;
    }

    public String getStatusHint() {
        return statusHint;
    }

    public String getCryptoInfo() {
        return cryptoInfo;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getPresentation() {
        return presentation;
    }

    public String getRouteDescription() {
        return routeDescription;
    }

    public String getCryptoSummary() {
        return cryptoSummary;
    }

    public String getIssuer() {
        // IS_PAXOS replaces the source's issuer with a fixed text for every record.
        return IS_PAXOS ? "PaXoS" : dataSource.getIssuer();
    }

    public String getMarketData() {
        return marketData;
    }

    public String getRiskNote() {
        return riskNote;
    }

    @Override
    public RecordDataSource createDataSource(ConidEx conidEx) {
        // Overrides the base hook. Assigning dataSource before returning keeps the
        // PortfolioSource-typed reference that the delegating getters read.
        return dataSource = PortfolioSource.create(conidEx);
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setLastSnapshotRequestTime(long lastSnapshotRequestTime) {
        this.lastSnapshotRequestTime = lastSnapshotRequestTime;
    }

    /**
     * Served from the cached details when they exist; otherwise the server is asked (see
     * requestDetails).
     */
    public void requestDetailsCached(GroupListener callback, String symbol) {
        requestDetails(callback, symbol, false);
    }

    public String getDescriptionText() {
        return dataSource.getDescriptionText();
    }

    /** The contract's description as the record shows it: its description, else its company name. */
    public String getContractDescription() {
        // Falls back to the company name when the description is null or empty.
        final String description = getDescriptionText();
        return StringUtils.isNotEmpty(description) ? description : getCompanyName();
    }

    public String getMarketDataNote() {
        return dataSource.getMarketDataNote();
    }

    public String getCachedSymbol() {
        return cachedSymbol;
    }

    /**
     * With cached details and no force, the callback runs synchronously on the caller's thread.
     * Otherwise AppConfig is asked, and its answer arrives asynchronously through the wrapper
     * below.
     */
    public final void requestDetails(GroupListener callback, String symbol, boolean forceRequest) {
        if (getContractDetails() != null && !forceRequest) {
            callback.onDetails(getContractDetails());
        } else {
            AppConfig.instance().requestContractDetails(getConidExch(), new GroupListener() {
                @Override
                public void onFail(String reason) {
                    // A failure is logged and forwarded, but nothing is stored, so the next call
                    // asks the server again.
                    if (Logger.isFailLogEnabled()) {
                        Record.this.logger.log("ContractDetails FAIL: " + reason);
                    }
                    callback.onFail(reason);
                }

                @Override
                public void onDetails(ContractDetails details) {
                    // The details are stored before the caller's listener runs, so that listener
                    // and later non-forced calls see the same object.
                    Record.this.setContractDetails(details);
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("ContractDetails OK: underlying=" + details.getUnderlying() + "; description=" + details.getDescription() + "; companyName="
                                + details.getCompanyName() + "; listingExchange=" + details.getListingExchange() + "; availableChartPeriods=" + details.getAvailableChartPeriods());
                    }
                    callback.onDetails(details);
                }
            }, symbol);
        }
    }

    public boolean isCryptoTagSet() {
        // A null flag, before any CRYPTO_TAG_FLAG tag has arrived, counts as false.
        return Logger.toBoolean(cryptoTagFlag, false);
    }

    public String getMarketDataTag() {
        return dataSource.getMarketDataTag();
    }

    public String getCachedNameValue() {
        return cachedNameValue;
    }

    /**
     * Forces a server request even when details are cached; the answer replaces the cached
     * details.
     */
    public void requestDetailsNoCache(GroupListener callback, String symbol) {
        requestDetails(callback, symbol, true);
    }

    public Boolean getTradeFlag() {
        return tradeFlag;
    }

    public String getStatusText() {
        return statusText;
    }

    public final String getSnapshotStatus() {
        // Debug text of the subscription state: "EMPTY" without a set, otherwise the field list
        // followed by " PP=" and the filter.
        return subscriptions == null ? "EMPTY" : subscriptions.getFields() + " PP=" + StringUtils.toString(subscriptions.getFilter());
    }

    public int getSnapshotSize() {
        return dataSource.getSnapshotSize();
    }

    public Boolean getCryptoDetailFlag() {
        return dataSource.getCryptoDetailFlag();
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getPrimaryExchange() {
        return primaryExchange;
    }

    public ContractStatus getContractStatus() {
        return contractStatus;
    }

    /** True when the server reports the record's contract as deleted (contract status "D"). */
    public boolean isDeleted() {
        // Case-insensitive match against the status code "D". A record without a status is not
        // deleted.
        return contractStatus != null && "D".equalsIgnoreCase(contractStatus.getCode());
    }

    public String conidExch() { return getConidExch(); }
    public String companyName() { return getCompanyName(); }
    /** The contract details, created empty when none arrived yet. */
    public ContractDetails getOrCreateContractDetails() {
        // The new empty details are stored through setContract, so repeated calls return the same
        // object until real details replace it.
        ContractDetails details = getContractDetail();
        if (details == null) {
            details = new ContractDetails();
            setContract(details);
        }
        return details;
    }
    /**
     * Writes straight into liveValues under the tag, the same store that the tag-based getters
     * read.
     */
    public void setIndustry(String industry) { liveValues.put(FieldTags.INDUSTRY, industry); }
    public void setCompanyName(String companyName) { liveValues.put(FieldTags.COMPANY_NAME, companyName); }
    /** The analysts' rating the impact search gave with the contract. */
    public String analystRating;
    public void setAnalystRating(String analystRating) { this.analystRating = analystRating; }
    /** The contract id (0 while the record has none). */
    public int conid() { return conid != null ? conid : 0; }
    /** The security type the record is shown and ordered as. */
    public String activeSecType() { return getSecType(); }
    /** The type code shown before the symbol in a contract's title (e.g. "STK" in "STK AAPL USD"). */
    public String getNextBarSize() { return getSecType(); }
    /** The base symbol of a crypto pair; a record that is no crypto has none (null). */
    public String getCryptoBase() { return SecurityType.isCrypto(secTypeObj()) ? getSymbol() : null; }

    /** The security type's code as the server sent it. */
    public String getSecTypeCode() {
        return getSecType();
    }

    /** The security type of the contract (UNKNOWN while the record has none). */
    public SecurityType secTypeObj() {
        return SecurityType.fromCode(getSecType());
    }

    /** The security types the contract's symbol trades as, as the server listed them. */
    public String getSecTypeList() {
        return getFieldValue(FieldTags.SEC_TYPES.getId());
    }

    /** The market data availability flags of the record (see MktDataAvailability). */
    public String getMktDataAvailability() {
        return getFieldValue(FieldTags.MARKET_DATA_AVAILABILITY.getId());
    }

    /** The contract as text: "conidEx|symbol|secType|description" (see ContractDetailsBuilder). */
    public String getTicker() {
        // Joins four parts with '|' in fixed order: conidex, symbol, security type and company
        // name. Each part is passed through StringUtils.notNull first.
        return StringUtils.notNull(getConidExch()) + "|" + StringUtils.notNull(getSymbol()) + "|" + StringUtils.notNull(getSecType())
                + "|" + StringUtils.notNull(getCompanyName());
    }

    public String mktDataAvailability() {
        return getMktDataAvailability();
    }

    /** The state of the record's market data as its availability flags tell it (see BaseUIUtil.getRecordStatusCode). */
    public String marketDataStatus() {
        return getMktDataAvailability();
    }

    /** The contract's status forbids trading it. */
    public boolean isRestricted() {
        // A record without a status is not restricted; otherwise the result follows the status's
        // tradable flag.
        return contractStatus != null && !contractStatus.isTradable();
    }

    /** The record's data is not live (the record is not active). */
    public boolean isInactive() {
        // Inverse of the data source's active state.
        return !dataSource.isActiveState();
    }

    /** The text a futures option is shown with: its description. */
    public String getFuturesOptionString() {
        return getDescription();
    }

    public String getRootExchanges() {
        return rootExchanges;
    }

    public String getMarketOpenStatusText() {
        return marketOpenStatusText;
    }

    public String getDepthLastPrice() {
        return depthLastPrice;
    }

    public String getSnapshotLabel() {
        return snapshotLabel;
    }

    public String getMarketDataLabel() {
        return marketDataLabel;
    }

    public String getPrimaryMarket() {
        return primaryMarket;
    }

    public String getSourceLabel() {
        return sourceLabel;
    }

    public Integer getSubscriptionSize() {
        return subscriptionSize;
    }

    public String getOps() {
        return ops;
    }

    public String getPrimaryMarketId() {
        return dataSource.getPrimaryMarketId();
    }

    public JSONObject getMarginInfo() {
        return marginInfo;
    }

    public boolean isActive() {
        Boolean activeFlag = this.activeFlag;
        // A null flag counts as inactive.
        return activeFlag == null ? false : activeFlag.booleanValue();
    }

    @Override
    public String getDescription() {
        // Read from liveValues, the store that setDescription writes.
        return FieldTags.DESCRIPTION.getString(liveValues);
    }

    public ConidEx conidEx() {
        return getConidEx();
    }

    /** Sets the symbol and description the record shows before its market data brings them. */
    public void setSymbol(String symbol) {
        liveValues.put(FieldTags.SYMBOL, symbol);
    }

    public void setDescription(String description) {
        liveValues.put(FieldTags.DESCRIPTION, description);
    }

    /** The contract as the record describes it (symbol, description, exchanges, type). */
    public app.contracts2.ContractInfo contractInfo() {
        // Fills only the symbol, description text, both exchanges, security type and ConidEx; the
        // other constructor slots get null or false.
        return new app.contracts2.ContractInfo(getSymbol(), getDescriptionText(), null, getExchange(), getListingExchange(),
                getSecType(), null, null, null, getConidEx(), null, false, false);
    }

    public String getTrimmedOps() {
        // Computed on first use from ops with the current security type and price decimals, then
        // cached until an update or clear invalidates it.
        if (trimmedOps == null) {
            trimmedOps = trimLeadingZeros(ops, getSecType(), getPriceDecimals());
        }
        return trimmedOps;
    }

    public String getLastExchanges() {
        return lastExchanges;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public AtomicBoolean getSnapshotPending() {
        return snapshotPending;
    }

    public void clearStatusFields() {
        // createChangesSet also drops the portfolio holder and any margin info, recording the
        // margin removal. So the change set can be non-empty even when no status field was set.
        MktDataChangesSet changes = createChangesSet();
        // Each status field that is set is recorded as old value to null and then cleared.
        // statusReason and statusLabel are left as they are.
        if (tradingStatus != null) {
            changes.add(FieldTags.TRADING_STATUS.getId(), ColumnIds.TRADING_STATUS, tradingStatus, null);
            tradingStatus = null;
        }
        if (statusDetail != null) {
            changes.add(FieldTags.STATUS_DETAIL.getId(), ColumnIds.STATUS_DETAIL, statusDetail, null);
            statusDetail = null;
        }
        if (statusMessage != null) {
            changes.add(FieldTags.STATUS_MESSAGE.getId(), ColumnIds.STATUS_MESSAGE, statusMessage, null);
            statusMessage = null;
        }
        if (statusCode != null) {
            changes.add(FieldTags.STATUS_CODE.getId(), ColumnIds.STATUS_CODE, statusCode, null);
            statusCode = null;
        }
        if (statusCategory != null) {
            changes.add(FieldTags.STATUS_CATEGORY.getId(), ColumnIds.STATUS_CATEGORY, statusCategory, null);
            statusCategory = null;
        }
        if (statusNote != null) {
            changes.add(FieldTags.STATUS_NOTE.getId(), ColumnIds.STATUS_NOTE, statusNote, null);
            statusNote = null;
        }
        if (statusHint != null) {
            changes.add(FieldTags.STATUS_HINT.getId(), ColumnIds.STATUS_HINT, statusHint, null);
            statusHint = null;
        }
        if (statusText != null) {
            changes.add(FieldTags.STATUS_TEXT.getId(), ColumnIds.STATUS_TEXT, statusText, null);
            statusText = null;
        }
        // Listeners hear of the removals only when something changed and a subscription set
        // exists; flush then pushes the batch out.
        if (!changes.isEmpty()) {
            SubscriptionSet subscriptions = this.subscriptions;
            if (subscriptions != null) {
                subscriptions.notifyChanges(changes.getColumns(), this, changes);
                subscriptions.flush(this);
            }
        }
    }

    public Long getRequestTime() {
        return requestTime;
    }

    /** Milliseconds since the last snapshot of the record (its snapshot time), or the time since 1970 when none came. */
    public long millisSinceSnapshot() {
        // A missing or unparsable snapshot time counts as 0, so the result is the full current
        // epoch time, which exceeds any snapshot interval.
        long time = 0L;
        try {
            time = snapshotTime == null ? 0L : Long.parseLong(snapshotTime.trim());
        } catch (NumberFormatException e) {
            time = 0L;
        }
        return System.currentTimeMillis() - time;
    }

    /** Whether the snapshot time is older than the snapshot interval (a new snapshot may be had). */
    public java.util.concurrent.atomic.AtomicBoolean snapshotTimeStale() {
        // Builds a fresh AtomicBoolean on each call, separate from the shared snapshotPending
        // flag. It holds true when millisSinceSnapshot exceeds AppConfig's snapshot interval.
        return new java.util.concurrent.atomic.AtomicBoolean(millisSinceSnapshot() > AppConfig.instance().snapshotIntervalMillis());
    }

    /** Adds a subscriber; true when the record must be (re)requested from the server. */
    public boolean attachListener(LoginListener listener, boolean localEvent) {
        // The subscribe is non-local when localEvent is false; in that case a changed field set
        // also asks AppConfig to resend subscriptions.
        return subscribeInternal(listener, localEvent);
    }

    public boolean subscribeListener(LoginListener listener, boolean localEvent) {
        return subscribeInternal(listener, localEvent);
    }

    /** Adds a subscriber without asking the server. */
    public void attach(LoginListener listener) {
        // Always local: the listener is added and notified, but no server request is made,
        // whatever happens to the field set.
        subscribeInternal(listener, true);
    }

    /** Removes a subscriber; with keep the record's data stays for the next screen. */
    public boolean unsubscribeListener(LoginListener listener, boolean keep, boolean localEvent) {
        // keep is passed as forceRemove, which stops unsubscribeWithFlags from clearing the record
        // when its last field goes.
        return unsubscribeWithFlags(listener, localEvent, keep);
    }

    public String getSnapshotTime() {
        return snapshotTime;
    }

    public final void resetTradingDetails() {
        // Clears these five fields without recording changes. applyMarketData calls it before
        // applying the later status tags, so status values carried in the same message still land.
        statusReason = null;
        statusMessage = null;
        portfolioId = null;
        statusText = null;
        statusCategory = null;
    }

    public List getLegRecords() {
        // Empty for a non-combo ConidEx. Otherwise one record per leg, looked up with this
        // record's ConidEx and route group as context.
        AppConfig config = AppConfig.instance();
        ConidEx conidEx = getConidEx();
        List list = new ArrayList<>();
        if (conidEx.isCombo()) {
            for (ConidEx.Leg leg : conidEx.getLegs()) {
                list.add(config.getRecord(leg.getKey(), getConidEx(), getRouteGroup()));
            }
        }
        return list;
    }

    public Long getSecondaryTime() {
        return secondaryTime;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    @Override
    public void onMarketData(AnnotationResult data, MktDataChangesSet changes) {
        // With a task queue, the update runs later on the queue through applyQueuedMarketData;
        // without one it is applied at once on the caller's thread.
        TaskQueue queue = AppConfig.instance().getTaskQueue();
        if (queue != null) {
            Record record = this;
            queue.post(() -> record.applyQueuedMarketData(data, changes));
        } else {
            applyMarketData(data, changes);
        }
    }

    /**
     * Clears the snapshot time, the pending flag and the request time together, so
     * getPassedFromSnapshot then falls back to a request time of 0.
     */
    public void resetSnapshot() {
        snapshotTime = null;
        snapshotPending.set(false);
        lastSnapshotRequestTime = 0L;
    }

    public PortfolioHolder getPortfolioHolder() {
        // Never returns null: a missing holder is created and stored.
        PortfolioHolder holder = portfolioValue;
        if (holder == null) {
            holder = new PortfolioHolder();
            portfolioValue = holder;
        }
        return holder;
    }

    public MktOpenStatus getMktOpenStatus() {
        return mktOpenStatus;
    }

    public String getMarketInfo() {
        return marketInfo;
    }

    public Boolean getShortableFlag() {
        return dataSource.getShortableFlag();
    }

    /**
     * Measures age against local time. The start time is the server snapshot time shifted by
     * AppConfig's server time delta when no request is pending and the snapshot time parses;
     * otherwise it is lastSnapshotRequestTime.
     */
    public long getPassedFromSnapshot() {
        long currentTimeMillis = System.currentTimeMillis();
        long snapshotMillis;
        if (!snapshotPending.get()) {
            if (StringUtils.isNotEmpty(snapshotTime)) {
                try {
                    long parsedTime = Long.parseLong(snapshotTime);
                    long serverTimeDelta = AppConfig.instance().getServerTimeDelta();
                    // Long.MAX_VALUE marks an unknown delta. E.g. snapshotTime "10500" with delta
                    // 500 gives a start of 10000, so the result is now minus 10000.
                    snapshotMillis = serverTimeDelta != Long.MAX_VALUE ? parsedTime - serverTimeDelta : lastSnapshotRequestTime;
                } catch (NumberFormatException e) {
                    snapshotMillis = lastSnapshotRequestTime;
                    logger.warning(".getPassedFromSnapshot parse error for '" + snapshotTime + "' - use m_lastSnapshotRequestTime="
                            + lastSnapshotRequestTime);
                }
            } else {
                logger.warning(".getPassedFromSnapshot no snapshot time - use m_lastSnapshotRequestTime=" + lastSnapshotRequestTime);
                snapshotMillis = lastSnapshotRequestTime;
            }
        } else {
            // A request is in flight, so the old snapshot time is ignored and age is measured from
            // the request.
            logger.warning(".getPassedFromSnapshot snapshotRequestSent, no yet response - use m_lastSnapshotRequestTime="
                    + lastSnapshotRequestTime);
            snapshotMillis = lastSnapshotRequestTime;
        }
        return currentTimeMillis - snapshotMillis;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public String getCurrencySymbol() {
        return dataSource.getCurrencySymbol();
    }

    @Override
    public Boolean getEventFlag() {
        return dataSource.getEventFlag();
    }

    public String getCryptoSymbol() {
        return cryptoSymbol;
    }

    /**
     * Uses the symbol when the type is neither a display-symbol type nor subtype and the symbol is
     * non-empty, or when the display symbol is empty; otherwise it uses the display symbol. &&
     * binds before || in the test.
     */
    public String getDisplayName() {
        SecurityType type = SecurityType.fromCode(getSecType());
        String name;
        // E.g. a plain type with symbol "ABC" gives "ABC", and an empty chosen name falls back to
        // the conidex. getDisplaySymbol may build and cache the display symbol as a side effect of
        // this test.
        if (!SecurityType.isDisplaySymbolType(type) && !SecurityType.isDisplaySymbolSubtype(type) && !StringUtils.isEmpty(getSymbol()) || !StringUtils.isNotEmpty(getDisplaySymbol())) {
            name = getSymbol();
        } else {
            name = getDisplaySymbol();
        }
        return StringUtils.isEmpty(name) ? getConidExch() : name;
    }

    public String getExtraNote() {
        return extraNote;
    }

    /**
     * Non-local subscribe: a changed field set or filter makes AppConfig resend subscriptions.
     */
    public void subscribe(LoginListener listener) {
        subscribeInternal(listener, false);
    }

    public String getCryptoDetail() {
        return cryptoDetail;
    }

    public Record getFullRecordLink() {
        // Created once through the record cache with chart requested set. The companion's
        // sharedRecord points back here, so calling this on the companion returns this record.
        if (sharedRecord == null) {
            (sharedRecord = AppConfig.instance().getRecordCache().createRecord(getConidEx())).setChartRequested(true);
            sharedRecord.sharedRecord = this;
        }
        return sharedRecord;
    }

    public String getDepthQuoteTickCrypto() {
        return depthQuoteTickCrypto;
    }

    /**
     * Synchronized, like the unsubscribe methods and createMarketRequest, so the field list and
     * filter are compared and read consistently. Returns whether the subscribed fields or filter
     * changed, even for a local event where no request is sent.
     */
    public synchronized boolean subscribeInternal(LoginListener listener, boolean localEvent) {
        boolean isNeedMessage = false;
        // A null listener is logged and answered with false, without creating the set or notifying
        // AppConfig.
        if (listener == null) {
            Logger.warning("Ignored: record.subscribe with null listener on " + this);
            return false;
        }
        if (subscriptions == null) {
            subscriptions = new SubscriptionSet();
        }
        // The field list is copied before add, so the comparison below sees the old fields even if
        // add changes the list in place.
        ArrayList previousFields = new ArrayList<>(subscriptions.getFields());
        String filterBefore = subscriptions.getFilter();
        if (AppConfig.isDebugLogging()) {
            logger.debug(".subscribe lst BEFORE ADD " + getSnapshotStatus());
        }
        List currentFields = subscriptions.add(listener);
        if (AppConfig.isDebugLogging()) {
            logger.debug(".subscribe Listener added for record: " + this);
            subscriptions.logState(this);
        }
        String filterAfter = subscriptions.getFilter();
        // Any difference in fields, as ColumnIds.differ judges it, or in the filter means the
        // server's subscription must change.
        if (ColumnIds.differ(previousFields, currentFields) || !StringUtils.equals(filterBefore, filterAfter)) {
            isNeedMessage = true;
        }
        AppConfig config = AppConfig.instance();
        if (!localEvent && isNeedMessage) {
            config.requestSubscriptions();
        }
        // Called on every subscribe, whether or not anything changed.
        config.onSubscriptionsChanged();
        try {
            // The new listener is told at once, with null changes, so it can draw the current
            // values. Any Throwable it throws is logged and not rethrown, so the subscribe still
            // completes.
            listener.onRecordChanged(this, null);
        } catch (Throwable e) {
            logger.err(".subscribe record notify error: " + ErrorUtils.formatThrowable(e), e);
        }
        if (AppConfig.isDebugLogging()) {
            logger.log(".subscribe lst " + listener.getName() + " ADDED  " + getSnapshotStatus(), true);
        }
        return isNeedMessage;
    }

    public String getCryptoCategory() {
        // IS_CRYPTO_PAXOS replaces the source's category with a fixed text for every record.
        return IS_CRYPTO_PAXOS ? "CRYPTO_PAXOS" : dataSource.getCryptoCategory();
    }

    /**
     * Never returns null. A null key or missing chart capabilities logs an error with a stack
     * trace and yields an empty list.
     */
    public List getTimePeriodOrBarSizeList(OrderCancelCallback tsKey) {
        List list = new ArrayList<>();
        if (tsKey != null) {
            PlatformRegistry chartCapabilities = getChartCapabilities();
            if (chartCapabilities != null) {
                String secType = getSecType();
                // A key that is not a bar size lists time periods. A bar-size key lists the bar
                // sizes for its period when it has one, otherwise all bar sizes; each list is for
                // this record's security type.
                if (!ItemKind.isBarSize(tsKey.getType())) {
                    list.addAll(chartCapabilities.getTimePeriods(secType));
                } else if (!StringUtils.isEmpty(tsKey.getPeriod())) {
                    list.addAll(chartCapabilities.getBarSizesForPeriod(secType, tsKey.getPeriod()));
                } else {
                    list.addAll(chartCapabilities.getBarSizes(secType));
                }
            } else {
                Logger.error("getTimePeriodOrBarSizeList call with null chartCapabilities", new Exception("TRACE"));
            }
        } else {
            Logger.error("getTimePeriodOrBarSizeList call with null tsKey", new Exception("TRACE"));
        }
        return list;
    }

    public String getUnderlyingName() {
        return dataSource.getUnderlyingName();
    }

    /**
     * Subscribes the listener on every leg record; see updateLegSubscriptions.
     */
    public boolean subscribeAllLegs(LoginListener listener, boolean localEvent) {
        return updateLegSubscriptions(true, listener, localEvent);
    }

    public String getPortfolioId() {
        return portfolioId;
    }

    public boolean isSecondaryFlag() {
        Boolean secondaryFlag = this.secondaryFlag;
        return secondaryFlag == null ? false : secondaryFlag.booleanValue();
    }

    public String getFieldName() {
        return dataSource.getFieldName();
    }

    /**
     * Does nothing for a non-combo and returns false. For a combo, each leg record is subscribed,
     * or unsubscribed through the keep-state path, with the same listener, and the returned value
     * is that of the last leg.
     */
    public final boolean updateLegSubscriptions(boolean subscribe, LoginListener listener, boolean localEvent) {
        ConidEx conidEx = getConidEx();
        boolean isCombo = conidEx.isCombo();
        boolean result = false;
        if (isCombo) {
            AppConfig config = AppConfig.instance();
            for (ConidEx.Leg leg : conidEx.getLegs()) {
                Record record = config.getRecord(leg.getKey(), getConidEx(), getRouteGroup());
                result = subscribe ? record.subscribeInternal(listener, localEvent) : record.unsubscribeKeepState(listener, localEvent);
            }
            // After the listener is removed from every leg, a BaseLogic listener gets onLoginEvent
            // once.
            if (!subscribe && listener instanceof BaseLogic) {
                ((BaseLogic) listener).onLoginEvent();
            }
        }
        return result;
    }

    /**
     * Returns null when there is no subscription set or when the set has neither fields nor a
     * filter; callers must handle that.
     */
    public synchronized MarketRequest createMarketRequest() {
        SubscriptionSet subscriptions = this.subscriptions;
        Integer noSource = null;
        if (subscriptions != null) {
            List fields = subscriptions.getFields();
            String filter = this.subscriptions.getFilter();
            if (!Logger.isEmpty(fields) || StringUtils.isNotEmpty(filter)) {
                // Sends the source only while the SOURCE column is subscribed; otherwise the
                // request carries null.
                Integer requestSource = fields.contains(ColumnIds.SOURCE) ? source : noSource;
                // Request types are derived from the subscribed fields, and the request id,
                // conidex and route group identify the record.
                MarketRequest request = new MarketRequest(getRequestId(), getConidExch(), MarketRequestTypes.fromFields(fields), requestSource, filter, getRouteGroup());
                ConidEx requestConidEx = this.requestConidEx;
                if (requestConidEx != null) {
                    request.setBase(requestConidEx.getBase());
                }
                request.setChartRequested(chartRequested);
                return request;
            }
        }
        return null;
    }

    public Integer getAnalyticType() {
        return dataSource.getAnalyticType();
    }

    public String getHistoryNote() {
        return historyNote;
    }

    public boolean isComboFlag() {
        // A null flag counts as not a combo.
        return dataSource.getComboFlag() != null && dataSource.getComboFlag();
    }

    @Override
    public String getRuleText() {
        return ruleText;
    }

    public String getBaseLabel() {
        return baseLabel;
    }

    public String getPrimaryExchangeKey() {
        return primaryExchangeKey;
    }

    /**
     * Applies one server message. The base class and the data source update first. Then each tag
     * present in data is recorded in changes as tag id, column, old value and new value before the
     * field is overwritten. Absent tags leave their fields unchanged, so messages act as partial
     * updates. Listeners are notified at the very end, after all fields are set.
     */
    public final void applyMarketData(AnnotationResult data, MktDataChangesSet changes) {
        applyChanges(data, changes);
        dataSource.onMarketData(data, changes);
        FieldTags.TagRegistry id = FieldTags.PRICE_TRIGGER_METHOD;
        String v = id.getString(data);
        if (v != null) {
            // Splits on ';' and drops the default trigger id. A list that is empty after filtering
            // leaves the previous one, e.g. a message naming only the default method changes
            // nothing.
            List list = (List) MessageBuilder.text2list(v, ";").stream().filter(item -> isNotDefaultTrigger(item)).collect(Collectors.toList());
            if (!list.isEmpty()) {
                changes.add(id.getId(), ColumnIds.PRICE_TRIGGER_METHOD, priceTriggerMethods, list);
                priceTriggerMethods = list;
            }
        }
        id = FieldTags.CATEGORY_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CATEGORY_LABEL, categoryLabel, v);
            categoryLabel = v;
        }
        id = FieldTags.MARKET_DATA_KEY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_DATA_KEY, getMarketDataKey(), v);
            setMarketDataKey(v);
        }
        id = FieldTags.MARKET_DATA;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_DATA, this.marketData, v);
            this.marketData = v;
        }
        id = FieldTags.OPS;
        v = id.getString(data);
        // Stays null unless the root-prefix branch of the exchange map below finds the prefix.
        String rootExchangeValue = null;
        if (v != null) {
            changes.add(id.getId(), ColumnIds.OPS, ops, v);
            ops = v;
            // New ops text invalidates the trimmed cache.
            trimmedOps = null;
        }
        id = FieldTags.MARKET_DATA_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_DATA_LABEL, marketDataLabel, v);
            marketDataLabel = v;
        }
        id = FieldTags.ROUTE_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.ROUTE_LABEL, routeLabel, v);
            routeLabel = v;
        }
        id = FieldTags.TRADING_KEYS;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TRADING_KEYS, tradingKeys, v);
            tradingKeys = v;
        }
        id = FieldTags.LISTING_EXCHANGE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.LISTING_EXCHANGE, listingExchange, v);
            listingExchange = v;
        }
        id = FieldTags.GAP_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.GAP_VALUE, gapValue, v);
            gapValue = v;
        }
        id = FieldTags.SECONDARY_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.SECONDARY_LABEL, secondaryLabel, v);
            secondaryLabel = v;
        }
        id = FieldTags.CLOSE_TIME;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CLOSE_TIME, closeTime, v);
            closeTime = v;
        }
        FieldTags.IntegerTag conidTag = FieldTags.CONID;
        Integer conidValue = conidTag.getValue(data);
        if (conidValue != null) {
            // The Integer tag value replaces the boxed conid field, which stays null while no
            // CONID tag has arrived.
            changes.add(conidTag.getId(), ColumnIds.CONID, conid, conidValue);
            conid = conidValue;
        }
        id = FieldTags.PRIMARY_EXCHANGE_KEY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PRIMARY_EXCHANGE_KEY, primaryExchangeKey, v);
            primaryExchangeKey = v;
        }
        id = FieldTags.PRIMARY_EXCHANGE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PRIMARY_EXCHANGE, primaryExchange, v);
            primaryExchange = v;
        }
        id = FieldTags.SHARD_ID;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.SHARD_ID, shardId, v);
            shardId = v;
        }
        id = FieldTags.MULTI_LEG_PRICE_ESTIMATE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MULTI_LEG_PRICE_ESTIMATE, multiLegPriceEstimate, v);
            multiLegPriceEstimate = v;
        }
        id = FieldTags.DEPTH_LAST_LAST_PRICE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.DEPTH_LAST_LAST_PRICE, depthLastPrice, v);
            depthLastPrice = v;
        }
        id = FieldTags.DEPTH_LAST_UPDATE_TYPE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.DEPTH_LAST_UPDATE_TYPE, depthLastUpdateType, v);
            depthLastUpdateType = v;
        }
        id = FieldTags.DEPTH_LAST_UPDATE_MD_ENTRY_TYPE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.DEPTH_LAST_UPDATE_MD_ENTRY_TYPE, depthLastUpdateMdEntryType, v);
            depthLastUpdateMdEntryType = v;
        }
        id = FieldTags.DEFAULT_MINIMUM_QUANTITY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.DEFAULT_MINIMUM_QUANTITY, defaultMinimumQuantity, v);
            defaultMinimumQuantity = v;
        }
        id = FieldTags.MIN_QTY_INCREMENT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MIN_QTY_INCREMENT, minQtyIncrement, v);
            minQtyIncrement = v;
        }
        FieldTags.IntegerTag priceStringTag = FieldTags.PRICE_STRING;
        Integer priceStringValue = priceStringTag.getValue(data);
        if (priceStringValue != null) {
            // Stored as text, and the change records text as well, so the old and new values have
            // the same type.
            changes.add(priceStringTag.getId(), ColumnIds.PRICE_STRING, priceString, priceStringValue.toString());
            priceString = priceStringValue.toString();
        }
        FieldTags.IntegerTag overridePriceTag = FieldTags.OVERRIDE_PRICE_STRING;
        Integer overridePriceValue = overridePriceTag.getValue(data);
        if (overridePriceValue != null) {
            changes.add(overridePriceTag.getId(), ColumnIds.OVERRIDE_PRICE_STRING, overridePriceString, overridePriceValue.toString());
            overridePriceString = overridePriceValue.toString();
        }
        id = FieldTags.TRADING_STATUS;
        v = id.getString(data);
        if (v != null) {
            // Only a change from a non-empty status to "0" resets the trading details. That reset
            // happens before STATUS_DETAIL and the later tags of this message are applied.
            if (StringUtils.isNotEmpty(tradingStatus) && StringUtils.equals("0", v)) {
                resetTradingDetails();
            }
            changes.add(id.getId(), ColumnIds.TRADING_STATUS, tradingStatus, v);
            tradingStatus = v;
        }
        id = FieldTags.STATUS_DETAIL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_DETAIL, statusDetail, v);
            statusDetail = v;
        }
        id = FieldTags.STATUS_REASON;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_REASON, statusReason, v);
            statusReason = v;
        }
        id = FieldTags.STATUS_MESSAGE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_MESSAGE, statusMessage, v);
            statusMessage = v;
        }
        id = FieldTags.STATUS_CODE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_CODE, statusCode, v);
            statusCode = v;
        }
        id = FieldTags.STATUS_CATEGORY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_CATEGORY, statusCategory, v);
            statusCategory = v;
        }
        id = FieldTags.STATUS_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_NOTE, statusNote, v);
            statusNote = v;
        }
        id = FieldTags.STATUS_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_LABEL, statusLabel, v);
            statusLabel = v;
        }
        id = FieldTags.STATUS_HINT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_HINT, statusHint, v);
            statusHint = v;
        }
        id = FieldTags.STATUS_TEXT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATUS_TEXT, statusText, v);
            statusText = v;
        }
        // Any PRICE_FORMAT value other than Integer.MAX_VALUE, which this check treats as absent,
        // changes how ops is trimmed, so the cache is dropped.
        if (FieldTags.PRICE_FORMAT.getInt(data) != Integer.MAX_VALUE) {
            trimmedOps = null;
        }
        id = FieldTags.TICKET_CONIDEX_ASK;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TICKET_CONIDEX_ASK, ticketConidexAsk, v);
            ticketConidexAsk = v;
        }
        id = FieldTags.TICKET_ROUTE_BOOK;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TICKET_ROUTE_BOOK, ticketRouteBook, v);
            ticketRouteBook = v;
        }
        id = FieldTags.TICKET_ROUTE_BID;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TICKET_ROUTE_BID, ticketRouteBid, v);
            ticketRouteBid = v;
        }
        id = FieldTags.DEPTH_QUOTE_TICK_STOCK;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.DEPTH_QUOTE_TICK_STOCK, depthQuoteTickStock, v);
            depthQuoteTickStock = v;
        }
        id = FieldTags.DEPTH_QUOTE_TICK_CRYPTO;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.DEPTH_QUOTE_TICK_CRYPTO, depthQuoteTickCrypto, v);
            this.depthQuoteTickCrypto = v;
        }
        id = FieldTags.RESTING_ALGO_ID_BOOK;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.RESTING_ALGO_ID_BOOK, restingAlgoIdBook, v);
            restingAlgoIdBook = v;
        }
        id = FieldTags.RESTING_ALGO_ID_BOTTOM;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.RESTING_ALGO_ID_BOTTOM, restingAlgoIdBottom, v);
            restingAlgoIdBottom = v;
        }
        id = FieldTags.RESTING_ALGO_ID_MID;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.RESTING_ALGO_ID_MID, restingAlgoIdMid, v);
            restingAlgoIdMid = v;
        }
        id = FieldTags.TICKET_CONIDEX_BOOK;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TICKET_CONIDEX_BOOK, ticketConidexBook, v);
            ticketConidexBook = v;
        }
        id = FieldTags.TICKET_CONIDEX_BID;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TICKET_CONIDEX_BID, ticketConidexBid, v);
            ticketConidexBid = v;
        }
        id = FieldTags.TICKET_KEY_BOOK;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TICKET_KEY_BOOK, ticketKeyBook, v);
            ticketKeyBook = v;
        }
        id = FieldTags.TICKET_KEY_BID;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TICKET_KEY_BID, ticketKeyBid, v);
            ticketKeyBid = v;
        }
        id = FieldTags.PORTFOLIO_ID;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PORTFOLIO_ID, portfolioId, v);
            portfolioId = v;
        }
        // A PRICE_RULE tag likewise drops the trimmed ops cache.
        if (FieldTags.PRICE_RULE.getString(data) != null) {
            trimmedOps = null;
        }
        FieldTags.LongTag priceLimitTag = FieldTags.SMART_ORDER_PRICE_LIMIT;
        Long priceLimitValue = priceLimitTag.getValue(data);
        if (priceLimitValue != null) {
            // The old value is recorded as null because the limit is kept through the base class
            // setter.
            changes.add(priceLimitTag.getId(), ColumnIds.SMART_ORDER_PRICE_LIMIT, null, priceLimitValue);
            setSmartOrderPriceLimit(priceLimitValue);
        }
        id = FieldTags.MARKET_HOURS_STR;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_HOURS_STR, getMarketHours(), v);
            setMarketHours(v);
        }
        FieldTags.IntegerTag sourceTag = FieldTags.SOURCE;
        Integer sourceValue = sourceTag.getValue(data);
        if (sourceValue != null) {
            changes.add(sourceTag.getId(), ColumnIds.SOURCE, source, sourceValue);
            source = sourceValue;
        }
        // Stored without a change entry, so no column change is reported for it.
        v = FieldTags.NEXT_ORDER_EVENT.getString(data);
        if (v != null) {
            nextOrderEvent = v;
        }
        // Portfolio data updates the holder, which is created if missing, and later forces a flush
        // of the subscription set.
        String portfolioData = FieldTags.PORTFOLIO_DATA.getString(data);
        if (portfolioData != null) {
            PortfolioHolder holder = getPortfolioHolder();
            if (holder != null) {
                holder.update(portfolioData);
            }
        }
        FieldTags.IntegerTag pagesTag = FieldTags.PAGES_NO;
        Integer pagesValue = pagesTag.getValue(data);
        if (pagesValue != null) {
            changes.add(pagesTag.getId(), ColumnIds.PAGES_NO, getPagesNo(), pagesValue);
            setPagesNo(pagesValue);
        }
        id = FieldTags.EXBBO;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.EXBBO, exbbo, v);
            exbbo = v;
        }
        id = FieldTags.LAST_EXCHANGES;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.LAST_EXCHANGES, lastExchanges, v);
            lastExchanges = v;
        }
        id = FieldTags.TRADE_EXCHANGES;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TRADE_EXCHANGES, tradeExchanges, v);
            tradeExchanges = v;
        }
        id = FieldTags.DONE_STR;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.DONE_STR, doneStr, v);
            doneStr = v;
        }
        id = FieldTags.MINIMUM_TICKET_QTY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MINIMUM_TICKET_QTY, minimumTicketQty, v);
            minimumTicketQty = v;
        }
        id = FieldTags.QTY_ENTRY_MODE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.QTY_ENTRY_MODE, qtyEntryMode, v);
            qtyEntryMode = v;
        }
        id = FieldTags.NAV_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.NAV_VALUE, navValue, v);
            navValue = v;
        }
        id = FieldTags.PRESENTATION;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PRESENTATION, presentation, v);
            presentation = v;
        }
        // The server time goes to AppConfig, which getPassedFromSnapshot later reads through the
        // server time delta; the record keeps none.
        Long serverTime = FieldTags.SERVER_TIME.getValue(data);
        if (serverTime != null) {
            AppConfig.instance().setServerTime(serverTime);
        }
        v = FieldTags.SNAPSHOT_TIME.getString(data);
        // A snapshot time marks the pending snapshot as arrived; no change entry is recorded.
        if (v != null) {
            snapshotTime = v;
            getSnapshotPending().set(false);
        }
        id = FieldTags.INSTRUCTED_ROUTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.INSTRUCTED_ROUTE, instructedRoute, v);
            instructedRoute = v;
        }
        id = FieldTags.CHAIN_ROOT_PARENT_CONIDEX;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CHAIN_ROOT_PARENT_CONIDEX, chainRootParentConidex, v);
            chainRootParentConidex = v;
        }
        id = FieldTags.PF_PRICE_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PF_PRICE_VALUE, pfPriceValue, v);
            pfPriceValue = v;
        }
        id = FieldTags.PF_PRICE_TYPE_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PF_PRICE_TYPE_VALUE, pfPriceTypeValue, v);
            pfPriceTypeValue = v;
        }
        id = FieldTags.PF_LIMIT_TYPE_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PF_LIMIT_TYPE_VALUE, pfLimitTypeValue, v);
            pfLimitTypeValue = v;
        }
        id = FieldTags.ACTIVE_AMOUNT_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.ACTIVE_AMOUNT_VALUE, activeAmountValue, v);
            activeAmountValue = v;
        }
        id = FieldTags.STATIC_AMOUNT_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.STATIC_AMOUNT_VALUE, staticAmountValue, v);
            staticAmountValue = v;
        }
        id = FieldTags.INVESTMENT_AMOUNT_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.INVESTMENT_AMOUNT_VALUE, investmentAmountValue, v);
            investmentAmountValue = v;
        }
        id = FieldTags.AMOUNT_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.AMOUNT_NOTE, amountNote, v);
            amountNote = v;
        }
        id = FieldTags.CACHED_NAME;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CACHED_NAME, cachedName, v);
            cachedName = v;
        }
        id = FieldTags.RULE_TEXT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.RULE_TEXT, ruleText, v);
            ruleText = v;
        }
        id = FieldTags.TOOLTIP_TEXT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.TOOLTIP_TEXT, tooltipText, v);
            tooltipText = v;
        }
        FieldTags.DoubleTag priceValueTag = FieldTags.PRICE_VALUE;
        Double priceValueNumber = priceValueTag.getValue(data);
        if (priceValueNumber != null) {
            changes.add(priceValueTag.getId(), ColumnIds.PRICE_VALUE, priceValue, priceValueNumber);
            priceValue = priceValueNumber;
        }
        id = FieldTags.PRICE_VALUE_TEXT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PRICE_VALUE, priceValueText, v);
            priceValueText = v;
        }
        id = FieldTags.CRYPTO_TAG_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_TAG_VALUE, cryptoTagValue, v);
            cryptoTagValue = v;
        }
        id = FieldTags.CRYPTO_NOTE_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_NOTE_VALUE, cryptoNoteValue, v);
            cryptoNoteValue = v;
        }
        id = FieldTags.ROUTE_DESCRIPTION;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.ROUTE_DESCRIPTION, routeDescription, v);
            routeDescription = v;
        }
        id = FieldTags.RISK_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.RISK_NOTE, riskNote, v);
            riskNote = v;
        }
        id = FieldTags.EVENT_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.EVENT_VALUE, eventValue, v);
            eventValue = v;
        }
        id = FieldTags.PRIMARY_MARKET;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PRIMARY_MARKET, primaryMarket, v);
            primaryMarket = v;
        }
        id = FieldTags.CACHED_NAME_VALUE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CACHED_NAME_VALUE, cachedNameValue, v);
            cachedNameValue = v;
        }
        id = FieldTags.CRYPTO_FLAG;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_FLAG, cryptoFlag, v);
            cryptoFlag = v;
        }
        id = FieldTags.BASE_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.BASE_LABEL, baseLabel, v);
            baseLabel = v;
        }
        id = FieldTags.SOURCE_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.SOURCE_LABEL, sourceLabel, v);
            sourceLabel = v;
        }
        id = FieldTags.CACHED_SYMBOL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CACHED_SYMBOL, cachedSymbol, v);
            cachedSymbol = v;
        }
        id = FieldTags.NEXT_MARKET;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.NEXT_MARKET, this.nextMarket, v);
            this.nextMarket = v;
        }
        FieldTags.BooleanTag cryptoTagFlagTag = FieldTags.CRYPTO_TAG_FLAG;
        Boolean cryptoTagFlagValue = cryptoTagFlagTag.getValue(data);
        if (cryptoTagFlagValue != null) {
            changes.add(cryptoTagFlagTag.getId(), ColumnIds.CRYPTO_TAG_FLAG, cryptoTagFlag, cryptoTagFlagValue);
            cryptoTagFlag = cryptoTagFlagValue;
        }
        FieldTags.BooleanTag secondaryFlagTag = FieldTags.SECONDARY_FLAG;
        Boolean secondaryFlagValue = secondaryFlagTag.getValue(data);
        if (secondaryFlagValue != null) {
            changes.add(secondaryFlagTag.getId(), ColumnIds.SECONDARY_FLAG, this.secondaryFlag, secondaryFlagValue);
            this.secondaryFlag = secondaryFlagValue;
        }
        FieldTags.BooleanTag activeFlagTag = FieldTags.ACTIVE_FLAG;
        Boolean activeFlagValue = activeFlagTag.getValue(data);
        // Ignored unless the isActiveFlagEnabled feature is on, leaving activeFlag as it was.
        if (activeFlagValue != null && AppConfig.instance().getFeatures().isActiveFlagEnabled()) {
            changes.add(activeFlagTag.getId(), ColumnIds.ACTIVE_FLAG, activeFlag, activeFlagValue);
            activeFlag = activeFlagValue;
        }
        id = FieldTags.SECTIONS;
        v = id.getString(data);
        // Empty text is ignored. The keys are stored whenever the text is non-empty, but the
        // section list and names change only when at least one key names a known section. E.g.
        // "a,b" with only b known stores b's section and normalized key.
        if (StringUtils.isNotEmpty(v)) {
            MarginPair pair = buildInstrumentSets(this.sectionKeys = splitCsv(v));
            List list = (List) pair.first();
            List names = (List) pair.second();
            if (list != null && !list.isEmpty()) {
                this.sectionList = list;
                changes.add(id.getId(), ColumnIds.SECTIONS, this.sectionNames, names);
                this.sectionNames = names;
            }
        }
        FieldTags.TagRegistry exchangeMapTag = FieldTags.EXCHANGE_MAP;
        String exchangeMapValue = exchangeMapTag.getString(data);
        if (StringUtils.isNotEmpty(exchangeMapValue)) {
            // Three exclusive branches. The first builds the full map when the feature flag is on
            // and the app type is ATWS. The second, taken when the root-prefix feature is on,
            // stores root exchanges. The third clears the root exchanges.
            if (AppConfig.instance().getFeatures().isExchangeMapEnabled() && AppType.currentApp() == AppType.ATWS) {
                // entries of "key<separator>exchanges" pairs
                Map map = new HashMap<>();
                // Entries are split on FixUtils.PAIR_SEPARATOR and each entry on
                // KEY_VALUE_SEPARATOR. A lone key maps to null, a key with a value keeps it, and
                // parts past the second are ignored; a repeated key keeps its last value.
                for (String entry : MessageBuilder.text2list(exchangeMapValue, FixUtils.PAIR_SEPARATOR)) {
                    List list = MessageBuilder.text2list(entry, FixUtils.KEY_VALUE_SEPARATOR);
                    int size = list.size();
                    if (size > 0) {
                        String key = (String) list.get(0);
                        String exchanges;
                        if (size > 1) {
                            exchanges = (String) list.get(1);
                            // With WebDriverSettings enabled, its extra exchange is appended after
                            // a comma, or used alone when the list is empty. A key with no value
                            // stays null.
                            if (WebDriverSettings.enabled) {
                                if (StringUtils.isEmpty(exchanges)) {
                                    exchanges = WebDriverSettings.extraExchange;
                                } else {
                                    exchanges = exchanges + "," + WebDriverSettings.extraExchange;
                                }
                            }
                        } else {
                            exchanges = null;
                        }
                        map.put(key, exchanges);
                    }
                }
                changes.add(FieldTags.EXCHANGE_MAP.getId(), ColumnIds.EXCHANGE_MAP, exchangeMap, map);
                exchangeMap = map;
            } else if (ClientFeatures.isRootPrefixEnabled()) {
                String prefix = ROOT_PREFIX;
                // E.g. "gt" + KEY_VALUE_SEPARATOR + "A,B" stores "A,B"; a text without the prefix
                // stores null.
                if (exchangeMapValue.startsWith(prefix)) {
                    if (prefix.length() <= exchangeMapValue.length()) {
                        rootExchangeValue = exchangeMapValue.substring(prefix.length());
                    }
                    changes.add(exchangeMapTag.getId(), ColumnIds.EXCHANGE_MAP, this.rootExchanges, rootExchangeValue);
                    this.rootExchanges = rootExchangeValue;
                } else {
                    changes.add(exchangeMapTag.getId(), ColumnIds.EXCHANGE_MAP, this.rootExchanges, null);
                    this.rootExchanges = null;
                }
            } else {
                changes.add(exchangeMapTag.getId(), ColumnIds.EXCHANGE_MAP, this.rootExchanges, null);
                this.rootExchanges = null;
            }
        }
        // These three private values are taken without change entries.
        String asxDataValue = FieldTags.ASX_DATA.getString(data);
        if (asxDataValue != null) {
            m_asxData = asxDataValue;
        }
        String sizeStringValue = FieldTags.SIZE_STRING.getString(data);
        if (sizeStringValue != null) {
            m_sizeString = sizeStringValue;
        }
        String cryptoPriceKeyValue = FieldTags.CRYPTO_PRICE_KEY.getString(data);
        if (cryptoPriceKeyValue != null) {
            m_cryptoPriceKey = cryptoPriceKeyValue;
        }
        FieldTags.BooleanTag marketableTag = FieldTags.MARKETABLE_FLAG;
        Boolean marketableValue = marketableTag.getValue(data);
        if (marketableValue != null) {
            changes.add(marketableTag.getId(), ColumnIds.MARKETABLE_FLAG, marketableFlag, marketableValue);
            marketableFlag = marketableValue;
        }
        id = FieldTags.SNAPSHOT_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.SNAPSHOT_LABEL, this.snapshotLabel, v);
            this.snapshotLabel = v;
        }
        FieldTags.IntegerTag subscriptionSizeTag = FieldTags.SUBSCRIPTION_SIZE;
        Integer subscriptionSizeValue = subscriptionSizeTag.getValue(data);
        if (subscriptionSizeValue != null) {
            changes.add(subscriptionSizeTag.getId(), ColumnIds.SUBSCRIPTION_SIZE, this.subscriptionSize, subscriptionSizeValue);
            this.subscriptionSize = subscriptionSizeValue;
        }
        id = FieldTags.EXTRA_INFO;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.EXTRA_INFO, this.extraInfo, v);
            this.extraInfo = v;
        }
        id = FieldTags.MARKET_INFO;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_INFO, this.marketInfo, v);
            this.marketInfo = v;
        }
        id = FieldTags.EXTRA_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.EXTRA_NOTE, this.extraNote, v);
            this.extraNote = v;
        }
        ConidEx conidEx = getConidEx();
        // Compliance info is read only for a ConidEx with a negative conid; for other records it
        // is not set here.
        if (conidEx != null && conidEx.getConid() < 0) {
            ComplianceAnnotationInfo compliance = ComplianceAnnotationInfo.from(data);
            if (compliance != null) {
                changes.add(FieldTags.COMPLIANCE_INFO.getId(), ColumnIds.COMPLIANCE_INFO, this.complianceInfo, compliance);
                this.complianceInfo = compliance;
            }
        }
        id = FieldTags.MARGIN_INFO;
        v = id.getString(data);
        // Invalid JSON is logged and the previous object is kept.
        if (StringUtils.isNotEmpty(v)) {
            try {
                JSONObject object = new JSONObject(v);
                changes.add(id.getId(), ColumnIds.MARGIN_INFO, this.marginInfo, object);
                this.marginInfo = object;
            } catch (JSONException e) {
                logger.err(".onMarketDataImpl can't parse margin info as JSON. Data: " + v);
            }
        }
        id = FieldTags.EXCHANGE_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.EXCHANGE_NOTE, exchangeNote, v);
            exchangeNote = v;
        }
        id = FieldTags.MARKET_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_NOTE, marketNote, v);
            marketNote = v;
        }
        id = FieldTags.MARKET_COMMENT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_COMMENT, marketComment, v);
            marketComment = v;
        }
        id = FieldTags.CRYPTO_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_LABEL, cryptoLabel, v);
            cryptoLabel = v;
        }
        id = FieldTags.CRYPTO_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_NOTE, cryptoNote, v);
            cryptoNote = v;
        }
        id = FieldTags.CLOSE_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CLOSE_LABEL, closeLabel, v);
            closeLabel = v;
        }
        id = FieldTags.CRYPTO_INFO;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_INFO, cryptoInfo, v);
            cryptoInfo = v;
        }
        id = FieldTags.CRYPTO_REMARK;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_REMARK, cryptoRemark, v);
            cryptoRemark = v;
        }
        id = FieldTags.CRYPTO_TEXT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_TEXT, cryptoText, v);
            cryptoText = v;
        }
        id = FieldTags.CRYPTO_SUMMARY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_SUMMARY, cryptoSummary, v);
            cryptoSummary = v;
        }
        id = FieldTags.HISTORY_NOTE;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.HISTORY_NOTE, historyNote, v);
            historyNote = v;
        }
        id = FieldTags.SECONDARY_KEY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.SECONDARY_KEY, secondaryKey, v);
            secondaryKey = v;
        }
        id = FieldTags.MKT_OPEN_STATUS;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MKT_OPEN_STATUS, mktOpenStatus, v);
            // The change records the raw text as the new value against the old enum. An unknown
            // key leaves mktOpenStatus as it was.
            for (MktOpenStatus status : MktOpenStatus.values()) {
                if (status.key().equals(v)) {
                    mktOpenStatus = status;
                    break;
                }
            }
        }
        id = FieldTags.PRIMARY_MARKET_LABEL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.PRIMARY_MARKET_LABEL, primaryMarketLabel, v);
            primaryMarketLabel = v;
        }
        id = FieldTags.SESSION_KEY;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.SESSION_KEY, sessionKey, v);
            sessionKey = v;
        }
        FieldTags.LongTag requestTimeTag = FieldTags.REQUEST_TIME;
        Long requestTimeValue = requestTimeTag.getValue(data);
        if (requestTimeValue != null) {
            changes.add(requestTimeTag.getId(), ColumnIds.REQUEST_TIME, requestTime, requestTimeValue);
            requestTime = requestTimeValue;
        }
        FieldTags.LongTag secondaryTimeTag = FieldTags.SECONDARY_TIME;
        Long secondaryTimeValue = secondaryTimeTag.getValue(data);
        if (secondaryTimeValue != null) {
            changes.add(secondaryTimeTag.getId(), ColumnIds.SECONDARY_TIME, secondaryTime, secondaryTimeValue);
            secondaryTime = secondaryTimeValue;
        }
        FieldTags.BooleanTag availableTag = FieldTags.AVAILABLE_FLAG;
        Boolean availableValue = availableTag.getValue(data);
        if (availableValue != null) {
            changes.add(availableTag.getId(), ColumnIds.AVAILABLE_FLAG, availableFlag, availableValue);
            availableFlag = availableValue;
        }
        FieldTags.BooleanTag tradeFlagTag = FieldTags.TRADE_FLAG;
        Boolean tradeFlagValue = tradeFlagTag.getValue(data);
        if (tradeFlagValue != null) {
            changes.add(tradeFlagTag.getId(), ColumnIds.TRADE_FLAG, tradeFlag, tradeFlagValue);
            tradeFlag = tradeFlagValue;
        }
        id = FieldTags.CRYPTO_DETAIL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_DETAIL, cryptoDetail, v);
            cryptoDetail = v;
        }
        id = FieldTags.CRYPTO_SYMBOL;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.CRYPTO_SYMBOL, cryptoSymbol, v);
            cryptoSymbol = v;
        }
        id = FieldTags.FULL_RECORD_REF;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.FULL_RECORD_REF, fullRecordRef, v);
            fullRecordRef = v;
        }
        id = FieldTags.MARKET_OPEN_STATUS_TEXT;
        v = id.getString(data);
        if (v != null) {
            changes.add(id.getId(), ColumnIds.MARKET_OPEN_STATUS_TEXT, marketOpenStatusText, v);
            marketOpenStatusText = v;
        }
        id = FieldTags.CONTRACT_STATUS;
        v = id.getString(data);
        // Empty status text is ignored. The change records the text while the field stores the
        // parsed status.
        if (StringUtils.isNotEmpty(v)) {
            changes.add(id.getId(), ColumnIds.CONTRACT_STATUS, this.contractStatus, v);
            this.contractStatus = ContractStatus.parse(v);
        }
        // Chart data exists only for pile-collection contracts, and it takes the same message and
        // change set.
        if (isPileCollectionContract()) {
            if (this.chartData == null) {
                this.chartData = new ThresholdContractData();
            }
            this.chartData.update(data, changes);
        }
        String fullSnapshot = FieldTags.FULL_SNAPSHOT.getString(data);
        SubscriptionSet subscriptions = this.subscriptions;
        if (subscriptions != null) {
            // A FULL_SNAPSHOT tag makes listeners redraw everything; otherwise only the changed
            // columns are reported. Portfolio data in the message additionally forces a flush.
            if (fullSnapshot != null) {
                subscriptions.notifyFullSnapshot(this, changes);
            } else {
                subscriptions.notifyChanges(changes.getColumns(), this, changes);
            }
            if (portfolioData != null) {
                subscriptions.flush(this);
            }
        }
    }

    public Boolean getOvernightFlag() {
        return dataSource.getOvernightFlag();
    }

    @Override
    public String getTradingStatus() {
        return tradingStatus;
    }

    public String getStatusCategory() {
        return statusCategory;
    }

    public String getMultiLegPriceEstimate() {
        return multiLegPriceEstimate;
    }

    public String getDepthLastUpdateType() {
        return depthLastUpdateType;
    }

    public String getTradeExchanges() {
        return tradeExchanges;
    }

    @Override
    public String close() {
        return depthLastUpdateMdEntryType;
    }

    public String getStatusNote() {
        return statusNote;
    }

    public String getTicketConidexBid() {
        return ticketConidexBid;
    }

    public String getShardId() {
        return shardId;
    }

    public String getRouteLabel() {
        return routeLabel;
    }

    @Override
    public String getEventValue() {
        return eventValue;
    }

    public String getFullName() {
        return dataSource.getFullName();
    }

    public String getTicketKeyBid() {
        return ticketKeyBid;
    }

    public String getCloseLabel() {
        return closeLabel;
    }

    public String getCryptoTagValue() {
        return cryptoTagValue;
    }

    public String getExbbo() {
        return exbbo;
    }

    public String getTicketKeyBook() {
        return ticketKeyBook;
    }

    public ConidEx getContractId() {
        return dataSource.getContractId();
    }

    public String getPrimaryMarketLabel() {
        return primaryMarketLabel;
    }

    public String getNextStrikePrice() {
        return dataSource.getNextStrikePrice();
    }

    public void setLegacyState(String value) {
        legacyState = value;
    }

    public String getTicketConidexBook() {
        return ticketConidexBook;
    }

    public String[] getKeyArray() {
        return dataSource.getKeyArray();
    }

    public String getNextOrderEvent() {
        return nextOrderEvent;
    }

    public String getRestingAlgoIdBook() {
        return restingAlgoIdBook;
    }

    public String getNextStateCode() {
        return nextStateCode;
    }

    public String getPfLimitTypeValue() {
        return pfLimitTypeValue;
    }

    public String getDisplaySymbol() {
        // Built lazily from the security type and symbol and cached in displaySymbol. It is
        // rebuilt only while the cached value is empty and the feature is not disabled.
        if (StringUtils.isEmpty(displaySymbol) && !AppConfig.instance().getFeatures().isDisplaySymbolDisabled()) {
            displaySymbol = MessageBuilder.buildDisplaySymbol(getSecType(), getSymbol());
        }
        return displaySymbol;
    }

    public ComplianceAnnotationInfo getComplianceInfo() {
        return complianceInfo;
    }

    public String getRestingAlgoIdBottom() {
        return restingAlgoIdBottom;
    }

    public void setNextStateCode(String value) {
        nextStateCode = value;
    }

    public String getActiveAmountValue() {
        return activeAmountValue;
    }

    /** The contract that the record's price string names (for a futures record its front contract's conid). */
    public String getNextPriceString() {
        return getPriceStringOrDefault();
    }

    public String getPriceStringOrDefault() {
        // A non-empty override takes precedence; otherwise the plain price string is returned,
        // which may be null.
        return StringUtils.isNotEmpty(overridePriceString) ? overridePriceString : priceString;
    }

    public boolean isAvailable() {
        Boolean available = availableFlag;
        // A null flag counts as not available.
        return available != null && available;
    }

    public String getTicketRouteBid() {
        return ticketRouteBid;
    }

    public void setStateLabel(String value) {
        stateLabel = value;
    }

    public String getCryptoNoteValue() {
        return cryptoNoteValue;
    }

    public String getPriceString() {
        return priceString;
    }

    @Override
    public String getStatusDetail() {
        return statusDetail;
    }

    public String getNavValue() {
        return navValue;
    }

    public Boolean getMarginFlag() {
        return dataSource.getMarginFlag();
    }

    /** The secondary description line of the contract (its secondary name). */
    public String getSecondaryDescription() {
        return getSecondaryName();
    }

    /** True once the record was marked unavailable (not while its availability is still unknown). */
    public boolean isUnavailable() {
        return Boolean.FALSE.equals(availableFlag);
    }

    /** Flags the record as waiting for its data; cleared when a snapshot arrives. */
    public void setPending(boolean pending) {
        snapshotPending.set(pending);
    }

    /** The instrument sets that filter the record's data (see buildInstrumentSets). */
    public List instrumentFilters;

    public void setInstrumentFilters(List filters) {
        instrumentFilters = filters;
    }

    public List getInstrumentFilters() {
        return instrumentFilters;
    }

    /** An event-trader (forecast) contract: the record carries event contract data. */
    public boolean isEventTrader() {
        return getEventContract() != null;
    }

    public String getPriceLimit() {
        return priceLimit;
    }

    public String getTooltipOverride() {
        // In tooltip test mode every record returns the same long fixed text, ignoring
        // tooltipText.
        return AppConfig.instance().isTooltipTest()
                ? "Long tooltip for testing. Click to expand. Long tooltip for testing. Click to expand. Long tooltip for testing. Click to expand. Long tooltip for testing. Click to expand."
                : tooltipText;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getGapValue() {
        return gapValue;
    }

    public ThresholdContractData getChartData() {
        return chartData;
    }

    /** The key a chart of the record subscribes under: the record's conidex. */
    public String contractKey() {
        return getConidExch();
    }

    /** Whether the contract's chart must not be shown; null while the server has not said. */
    public Boolean restrictChart() {
        return restrictChartFlag;
    }

    public void setPriceLimit(String value) {
        priceLimit = value;
    }

    public String getSubscriptionTag() {
        return dataSource.getSubscriptionTag();
    }

    /**
     * Non-local removal with forceRemove false, so AppConfig resends subscriptions when the field
     * set shrinks.
     */
    public synchronized boolean unsubscribe(LoginListener listener) {
        return unsubscribeKeepState(listener, false);
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public String getLocalName() {
        return dataSource.getLocalName();
    }

    public String getNextCategoryLabel() {
        return dataSource.getNextCategoryLabel();
    }

    public void setRequestConidEx(ConidEx requestConidEx) {
        this.requestConidEx = requestConidEx;
    }

    /**
     * Passes forceRemove false, so the record is cleared when this removal leaves no fields.
     */
    public synchronized boolean unsubscribeKeepState(LoginListener listener, boolean localEvent) {
        return unsubscribeWithFlags(listener, localEvent, false);
    }

    public String getRouteDetails() {
        return getFieldValue(FieldTags.ROUTE_DETAILS.getId());
    }

    public String getChartSeries() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getSeries() : null;
    }

    public String getNextCategoryCode() {
        return dataSource.getNextCategoryCode();
    }

    public String getFullRecordRef() {
        return fullRecordRef;
    }

    /**
     * Returns whether the subscribed fields or filter changed. It returns false for a null
     * listener or for a record with no subscription set.
     */
    public synchronized boolean unsubscribeWithFlags(LoginListener listener, boolean localEvent, boolean forceRemove) {
        if (listener == null) {
            logger.warning(".unsubscribe Ignored: record.unsubscribe with null listener on " + this);
            return false;
        }
        if (subscriptions != null) {
            if (AppConfig.isDebugLogging()) {
                logger.debug(".unsubscribe Record lst BEFORE REMOVE " + getSnapshotStatus());
            }
            // The fields are copied before remove, for the same reason as in subscribeInternal.
            ArrayList previousFields = new ArrayList<>(subscriptions.getFields());
            String filterBefore = subscriptions.getFilter();
            subscriptions.remove(listener);
            if (AppConfig.isDebugLogging()) {
                logger.debug(".unsubscribe Listener removed for record: " + this);
                subscriptions.logState(this);
            }
            List currentFields = subscriptions.getFields();
            String filterAfter = subscriptions.getFilter();
            boolean isNeedMessage;
            if (!ColumnIds.differ(previousFields, currentFields) && StringUtils.equals(filterBefore, filterAfter)) {
                isNeedMessage = false;
            } else {
                isNeedMessage = true;
            }
            if (!localEvent && isNeedMessage) {
                AppConfig.instance().requestSubscriptions();
            }
            // Clears the record and drops the set only when no field remains, the removal changed
            // something, the record is not snapshot-only and forceRemove is false. clear(false)
            // runs while the set is still attached, so its notification goes to the emptied set.
            if (currentFields.size() == 0 && isNeedMessage && !snapshotOnly && !forceRemove) {
                clear(false);
                subscriptions = null;
            }
            if (AppConfig.isDebugLogging()) {
                logger.log(".unsubscribe Record lst " + listener.getName() + " Removed  " + getSnapshotStatus(), true);
            }
            return isNeedMessage;
        }
        return false;
    }

    @Override
    public synchronized void clear(boolean full) {
        super.reset(full);
        marketData = null;
        ops = null;
        trimmedOps = null;
        marketDataLabel = null;
        routeLabel = null;
        tradingKeys = null;
        listingExchange = null;
        this.gapValue = null;
        secondaryLabel = null;
        statusCategory = null;
        statusNote = null;
        statusLabel = null;
        statusHint = null;
        closeTime = null;
        conid = null;
        categoryLabel = null;
        primaryExchangeKey = null;
        primaryExchange = null;
        depthLastUpdateType = null;
        depthLastUpdateMdEntryType = null;
        defaultMinimumQuantity = null;
        ticketConidexAsk = null;
        ticketRouteBook = null;
        ticketRouteBid = null;
        portfolioId = null;
        tradingStatus = null;
        statusDetail = null;
        statusReason = null;
        extraNote = null;
        statusMessage = null;
        statusCode = null;
        statusText = null;
        shardId = null;
        multiLegPriceEstimate = null;
        depthLastPrice = null;
        restingAlgoIdBook = null;
        restingAlgoIdBottom = null;
        restingAlgoIdMid = null;
        depthQuoteTickStock = null;
        depthQuoteTickCrypto = null;
        nextOrderEvent = null;
        ticketKeyBook = null;
        ticketKeyBid = null;
        portfolioValue = null;
        exbbo = null;
        lastExchanges = null;
        tradeExchanges = null;
        doneStr = null;
        navValue = null;
        qtyEntryMode = null;
        presentation = null;
        // Also resets the snapshot time, the pending flag and the request time.
        resetSnapshot();
        instructedRoute = null;
        chainRootParentConidex = null;
        pfPriceValue = null;
        pfPriceTypeValue = null;
        pfLimitTypeValue = null;
        activeAmountValue = null;
        staticAmountValue = null;
        investmentAmountValue = null;
        amountNote = null;
        cachedName = null;
        ruleText = null;
        minQtyIncrement = null;
        routeDescription = null;
        riskNote = null;
        eventValue = null;
        primaryMarket = null;
        cachedNameValue = null;
        marketableFlag = null;
        // Reset to FALSE, not null.
        cryptoTagFlag = Boolean.FALSE;
        marginInfo = null;
        snapshotLabel = null;
        subscriptionSize = null;
        extraInfo = null;
        marketInfo = null;
        exchangeNote = null;
        historyNote = null;
        secondaryKey = null;
        mktOpenStatus = null;
        requestTime = null;
        secondaryTime = null;
        sessionKey = null;
        primaryMarketLabel = null;
        secondaryFlag = null;
        cryptoLabel = null;
        cryptoRemark = null;
        marketComment = null;
        cryptoNote = null;
        marketNote = null;
        cryptoText = null;
        cryptoInfo = null;
        cryptoSummary = null;
        cryptoDetail = null;
        priceTriggerMethods = null;
        chartData = null;
        if (full) {
            ticketConidexBid = null;
            ticketConidexBook = null;
            this.subscriptions = null;
            minimumTicketQty = null;
            nextMarket = null;
            priceString = null;
            overridePriceString = null;
            exchangeMap = null;
            rootExchanges = null;
            tradeFlag = null;
            contractStatus = null;
        }
        // After a full clear subscriptions is null, so only a partial clear notifies, reporting
        // every column with null changes.
        SubscriptionSet subscriptions = this.subscriptions;
        if (subscriptions != null) {
            subscriptions.notifyChanges(ColumnIds.ALL_FIELDS, this, null);
            subscriptions.flush(this);
        }
    }

    public String getContractNote() {
        return dataSource.getContractNote();
    }

    public String getLowerThreshold() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getLowerThreshold() : null;
    }

    public Boolean getMarketableFlag() {
        return marketableFlag;
    }

    public String getPortfolioValue(String conidEx) {
        return dataSource.getPortfolioValue(conidEx);
    }

    /**
     * Removes the listener from every leg record; see updateLegSubscriptions.
     */
    public boolean unsubscribeAllLegs(LoginListener listener, boolean localEvent) {
        return updateLegSubscriptions(false, listener, localEvent);
    }

    @Override
    public MktDataChangesSet createChangesSet() {
        MktDataChangesSet changes = new MktDataChangesSet();
        portfolioValue = null;
        if (marginInfo != null) {
            changes.add(FieldTags.MARGIN_INFO.getId(), ColumnIds.MARGIN_INFO, marginInfo, null);
        }
        marginInfo = null;
        return changes;
    }

    public JSONObject getDetailsJson() {
        return dataSource.getDetailsJson();
    }

    public String getChartSession() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getSession() : null;
    }

    public String getExchangeNote() {
        return exchangeNote;
    }

    public String getJoinedValue(String... keys) {
        return dataSource.getJoinedValue(keys);
    }

    /**
     * A null flag counts as not fractional.
     */
    public boolean isFractional() {
        return dataSource.getFractionalFlag() != null && dataSource.getFractionalFlag();
    }

    public List getSectionList() {
        return sectionList;
    }

    public String getChartRange() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getRange() : null;
    }

    public Double getPriceValue() {
        return priceValue;
    }

    public String getDoneStr() {
        return doneStr;
    }

    public void setSectionList(List sectionList) {
        this.sectionList = sectionList;
    }

    public ConidEx getUnderlyingConidEx() {
        return dataSource.getUnderlyingConidEx();
    }

    /** The key (conid@exchange) of the contract's underlying, or null when it names none. */
    public String getUnderlyingId() {
        ConidEx underlying = getUnderlyingConidEx();
        return underlying != null ? underlying.asString() : null;
    }

    public String getPriceValueText() {
        return priceValueText;
    }

    public String getCloseTime() {
        return closeTime;
    }

    /**
     * Joins the keys of sectionList with commas, e.g. sections keyed "a" and "b" give "a,b";
     * returns empty text when there are none.
     */
    public String getSectionsCsv() {
        StringBuilder builder = new StringBuilder();
        if (!Logger.isEmpty(sectionList)) {
            for (PersistentSection section : (List<PersistentSection>) sectionList) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(section.getKey());
            }
        }
        return builder.toString();
    }

    public String getAccountInfo() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getAccount() : null;
    }

    public String getPrimaryPortfolio() {
        // getPortfolioHolder never returns null, so a null result here comes only from missing
        // partition totals.
        PartitionTotals totals = getPortfolioHolder().getPartitionTotals();
        return totals != null ? totals.getPortfolioName() : null;
    }

    public String getMinQtyIncrement() {
        return minQtyIncrement;
    }

    public Integer getConid() {
        return conid;
    }

    public List getSectionNames() {
        return sectionNames;
    }

    public String getTradeAllowed() {
        return dataSource.getTradeAllowed();
    }

    public String getPrimaryPortfolioFlag() {
        PartitionTotals totals = getPortfolioHolder().getPartitionTotals();
        return totals != null ? totals.getPortfolioFlag() : null;
    }

    public String getTicketRouteBook() {
        return ticketRouteBook;
    }

    public String getInstructedRoute() {
        return instructedRoute;
    }

    @Override
    public String toString() {
        // Log text made of the conidex, the contract details and the hash code.
        return "Record[m_conidExch=" + getConidExch() + ", " + getContractDetails() + "]@" + hashCode();
    }

    public List getPriceTriggerMethods() {
        return priceTriggerMethods;
    }

    public String getRoutingNote() {
        return dataSource.getRoutingNote();
    }

    public final void setChartRequested(boolean chartRequested) {
        this.chartRequested = chartRequested;
    }

    public boolean isPortfolioMember() {
        return PortfolioUtil.isMember(this);
    }

    /**
     * Set from their tags in applyMarketData and read by getCryptoPriceKey, getSizeString and
     * asxData. clear does not reset them.
     */
    private String m_asxData;
    private String m_sizeString;
    private String m_cryptoPriceKey;

    /** The calendar days left to the contract's last trading day, as the server sent them; null before. */
    public String getCryptoPriceKey() {
        return m_cryptoPriceKey;
    }

    /** The widgets of the contract's mono web page, or null when it has none. */
    public String getSizeString() {
        return m_sizeString;
    }

    /** The exchange's own data of an ASX contract ("label=value" pairs), or null before it came. */
    public String asxData() {
        return m_asxData;
    }

    public String getExchangeMapKeys() {
        // Comma-joined keys of exchangeMap in HashMap iteration order, which is unspecified.
        // Returns null for an empty or missing map.
        if (!StringUtils.isEmptyMap(exchangeMap)) {
            StringBuilder builder = new StringBuilder();
            for (String key : (Set<String>) exchangeMap.keySet()) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(key);
            }
            return builder.toString();
        }
        return null;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getMarginStatus() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getMarginStatus() : null;
    }

    public boolean isChartRequested() {
        return chartRequested;
    }

    public String getRouteGroup() {
        return routeGroup;
    }

    public Map getExchangeMap() {
        return exchangeMap;
    }

    public String getTicketConidexAsk() {
        return ticketConidexAsk;
    }

    public String getThresholdSessionId() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getSessionId() : null;
    }

    public String getSessionId() {
        return dataSource.getSessionId();
    }

    public void setRouteGroup(String routeGroup) {
        this.routeGroup = routeGroup;
    }

    public String getMinimumTicketQty() {
        return minimumTicketQty;
    }

    public String getMarginId() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getMarginId() : null;
    }

    public String getCryptoFlag() {
        return cryptoFlag;
    }

    public boolean isPortfolioOpen() {
        return PortfolioUtil.isOpen(this);
    }

    public String getQtyEntryMode() {
        return qtyEntryMode;
    }

    public String getExchangeId() {
        ThresholdContractData chartData = this.chartData;
        return chartData != null ? chartData.getExchangeId() : null;
    }

    public String getAmountNote() {
        return amountNote;
    }

    /** The position held in the contract as the portfolio data gives it (e.g. "100"), or null before that data. */
    public String getPositionLabel() {
        PartitionTotals totals = getPortfolioHolder().getPartitionTotals();
        return totals != null ? totals.formattedPosition() : null;
    }

    public boolean hasPortfolioContext() {
        return getConidEx() != null && PortfolioUtil.hasContext(this);
    }

    /** The change of the last price since the previous close, in percent, as the market data gives it. */
    public String changePercent() {
        // super.source is the base class's field, not this class's Integer source; the value is
        // its fallback field for CHANGE_PERCENT.
        return super.source.getFallbackField(FieldTags.CHANGE_PERCENT.getId());
    }

    public String getTradingKeys() {
        return tradingKeys;
    }

    public ConidEx getParentConidEx() {
        return dataSource.getParentConidEx();
    }

    public String getInvestmentAmountValue() {
        return investmentAmountValue;
    }

    public int getPriceDecimals() {
        return dataSource.getPriceDecimals();
    }

    /**
     * Open states of the market; applyMarketData matches MKT_OPEN_STATUS text against key(). The
     * display names are read from HtmlUtils once, when the enum is initialized.
     */
    public enum MktOpenStatus {
        RTH("RTH", HtmlUtils.getString(HtmlUtils.RTH_LABEL)),
        ORTH("ORTH", HtmlUtils.getString(HtmlUtils.ORTH_LABEL)),
        CLOSED("CLOSED", HtmlUtils.getString(HtmlUtils.CLOSED_LABEL)),
        OVERNIGHT("OVERNIGHT", HtmlUtils.getString(HtmlUtils.OVERNIGHT_LABEL));

        final String m_key;
        final String m_displayName;

        MktOpenStatus(String key, String displayName) {
            m_key = key;
            m_displayName = displayName;
        }

        public String displayName() {
            return m_displayName;
        }

        public String key() {
            return m_key;
        }
    }

    /** Sets the market data availability flags (e.g. a snapshot's, given to an order ticket). */
    public void setMktDataAvailability(String value) {
        // Writes into liveValues, keyed by the tag's id.
        liveValues.put(FieldTags.MARKET_DATA_AVAILABILITY.getId(), value);
    }

    /** The reasons the contract can't be traded (its trading keys), or null when there are none. */
    public String[] getTradingIneligibilityReasons() {
        // Splits tradingKeys on commas, e.g. "a,b" gives [a, b]; returns null when there are none.
        return StringUtils.isEmpty(tradingKeys) ? null : tradingKeys.split(",");
    }

    /** The quote-info keys (comma-separated) the server lists for the contract, or null. */
    public String[] getSnapshotKeys() {
        // Splits the quote-info field on commas; returns null when it is empty or missing.
        String v = getFieldValue(FieldTags.QUOTE_INFO_SECTIONS.getId());
        return StringUtils.isEmpty(v) ? null : v.split(",");
    }

    /** The contract's country code (ISO), or null. */
    public String countryCode() {
        return getFieldValue(FieldTags.COUNTRY_CODE.getId());
    }

    /** The user may trade the contract (its tradable flag is set). */
    public boolean canTrade() {
        // A null tradable flag counts as false.
        return Boolean.TRUE.equals(getTradableFlag());
    }

    /** The contract can be bought through a recurring investment plan. */
    public boolean isRecurringInvestmentEligible() {
        String v = getFieldValue(FieldTags.RECURRING_INVESTMENT_ELIGIBLE.getId());
        // Accepts "1", or "true" and "Y" in any case; anything else, null included, gives false.
        return "1".equals(v) || "true".equalsIgnoreCase(v) || "Y".equalsIgnoreCase(v);
    }

    /** The disclosure text of a forecast contract, or null. */
    public String getForecastDisclosure() {
        return getFieldValue(FieldTags.FORECAST_DISCLOSURE.getId());
    }

    /** The ask and bid prices as the server sent them (text), or null. */
    public String getAskPrice() {
        return FieldTags.ASK.getString(liveValues);
    }

    public String getBidPrice() {
        return FieldTags.BID.getString(liveValues);
    }

    /** The record of an event contract's YES side (its first forecast), or null while not known. */
    public Record firstSideRecord() {
        // Looked up in AppConfig by the event contract's first forecast; returns null for a record
        // without event contract data.
        final EventContractData ec = getEventContract();
        return ec != null ? AppConfig.instance().findRecord(ec.getFirstForecast()) : null;
    }

    /** The record of an event contract's NO side (its second forecast), or null while not known. */
    public Record secondSideRecord() {
        final EventContractData ec = getEventContract();
        return ec != null ? AppConfig.instance().findRecord(ec.getSecondForecast()) : null;
    }

    /** A quote field of one side's record, or null while that record is not known. */
    private static String sideQuote(Record side, FieldTags.TagRegistry tag) {
        // Reads the side record's liveValues directly.
        return side != null ? tag.getString(side.liveValues) : null;
    }

    /** The bid/ask prices and sizes of an event contract's YES and NO sides (text), or null. */
    public String getYesBidPrice() { return sideQuote(firstSideRecord(), FieldTags.BID); }
    public String getYesAskPrice() { return sideQuote(firstSideRecord(), FieldTags.ASK); }
    public String getYesBidSize() { return sideQuote(firstSideRecord(), FieldTags.BID_SIZE); }
    public String getYesAskSize() { return sideQuote(firstSideRecord(), FieldTags.ASK_SIZE); }
    public String getNoBidPrice() { return sideQuote(secondSideRecord(), FieldTags.BID); }
    public String getNoAskPrice() { return sideQuote(secondSideRecord(), FieldTags.ASK); }
    public String getNoBidSize() { return sideQuote(secondSideRecord(), FieldTags.BID_SIZE); }
    public String getNoAskSize() { return sideQuote(secondSideRecord(), FieldTags.ASK_SIZE); }

    /** The order's directed route (route info) is the contract's primary exchange. */
    public boolean isRoutePrimary() {
        final String route = getRouteInfo();
        // False without route info; otherwise requires an exact match with primaryExchange.
        return route != null && route.equals(getPrimaryExchange());
    }

    // ---- position and P&L of the account in the contract (the record's portfolio data) ----

    private PartitionTotals positionTotals() {
        // getPortfolioHolder never returns null, so a null result here comes only from missing
        // partition totals.
        PortfolioHolder holder = getPortfolioHolder();
        return holder == null ? null : holder.getPartitionTotals();
    }

    /** The account's position in the contract as the server sends it, or null. */
    public String position() {
        PartitionTotals t = positionTotals();
        return t == null ? null : t.position();
    }

    public String getFormattedPosition() {
        PartitionTotals t = positionTotals();
        return t == null ? null : t.formattedPosition();
    }

    /** The position of the account itself (not split by partitions). */
    public String getIndependentPosition() { return position(); }

    public String getFormattedIndependentPosition() { return getFormattedPosition(); }

    /** The most that can be sold out of the position: its size, or null without one. */
    public Double getMaxQuantity() {
        String p = position();
        // Absolute size of the position, e.g. "-50" gives 50.0; returns null when
        // PortfolioUtil.isNotZero rejects the position.
        return PortfolioUtil.isNotZero(p) ? Math.abs(zenralio.shared.util.BaseUIUtil.parsePosition(p)) : null;
    }

    public String getSymbolText() { return symbol(); }

    public String unrealizedPnl() { PartitionTotals t = positionTotals(); return t == null ? null : t.unrealizedPnl(); }
    public String realizedPnl() { PartitionTotals t = positionTotals(); return t == null ? null : t.realizedPnl(); }
    public String marketValue() { PartitionTotals t = positionTotals(); return t == null ? null : t.marketValue(); }
    public String averagePrice() { PartitionTotals t = positionTotals(); return t == null ? null : t.avgPrice(); }
    public String pnlPercent() { PartitionTotals t = positionTotals(); return t == null ? null : t.pnlPercent(); }
    public String costBasis() { PartitionTotals t = positionTotals(); return t == null ? null : t.costBasis(); }
    public String dailyPnl() { PartitionTotals t = positionTotals(); return t == null ? null : t.dailyPnl(); }

    /** The P&L shown is partial: a position is held but the server sent no unrealized P&L for it. */
    public boolean isPnlEstimated() { return PortfolioUtil.isNotZero(position()) && unrealizedPnl() == null; }

    /** The position's side (YES/NO) of an event contract, as a code, or null. */
    public String positionSide() { EventContractData.Side s = getSide(); return s == null ? null : s.name(); }

    /** The event of the record's pending orders (the state of orders working on it), or null. */
    public String orderState() { return nextOrderEvent; }

    public Integer marketDataSource() { return source; }

    public String accountName() { account.Account a = AppConfig.instance().currentAccount(); return a == null ? null : a.displayName(); }

    public String tooltipText() { return FieldTags.TOOLTIP_TEXT.getString(liveValues); }

    public String underlyingSymbol() { return FieldTags.UNDERLYING.getString(liveValues); }

    /** The tag of the account's positions related to the contract (";"-separated conid@exchange); null: none. */
    public String getSnapshotTag() { return FieldTags.RELATED_POSITIONS_SNAPSHOT.getString(liveValues); }

    /** The ids of the combos that close one side (calls/puts) of the position, as JSON; no field carries them yet. */
    public String closeSideData() { return null; }

    public boolean isFuture() { return SecurityType.isFutures(secTypeObj()); }

    /** Lots are kept for a held position. */
    public boolean hasTaxLots() { return PortfolioUtil.isNotZero(position()); }

    /** The account's values are hidden (privacy mode is a screen's state, not the record's). */
    public boolean isPrivacyHidden() { return false; }

    /**
     * Requires a ConidEx with a positive conid; a conid of 0 or below gives false.
     */
    public boolean hasConid() { ConidEx c = conidEx(); return c != null && c.conid() > 0; }

    /**
     * Parses the position text and tests for greater than zero, so short and flat positions give
     * false.
     */
    public boolean isLong() { return zenralio.shared.util.BaseUIUtil.parsePosition(position()) > 0; }

    public String secTypeCode() { return getSecType(); }

    private final portfolio.PartitionAllocationData partitionAllocationData = new portfolio.PartitionAllocationData();

    /** The partitions of the portfolio that hold the contract (none until the server sends partitions). */
    public portfolio.PartitionAllocationData getPartitionAllocationData() { return partitionAllocationData; }

    /** The position's totals with those of each partition that holds it (the summary card's rows, SummaryRowsBuilder). */
    public portfolio.PartitionTotalsGroup getQuoteFlag() {
        // Totals of the position plus every partition, since the predicate accepts all of them.
        return new portfolio.PartitionTotalsGroup(getPortfolioHolder().getPartitionTotals(),
                partitionAllocationData.getPartitionsForCriteria(p -> true));
    }

    /** The contract's details as the server sent them (empty ones until they arrive). */
    public ContractDetails contractDescription() { ContractDetails d = getContractDetails(); return d != null ? d : new ContractDetails(); }

    // The opposite-position section names these values so (market value: QuotesRowAdapter's getNextStepKey), average price,
    // unrealized P&L and its percent, daily P&L, P&L currency.
    public String getSnapshotTimeString() { return averagePrice(); }
    public String getMarketDataKeyField() { return unrealizedPnl(); }
    public String getKeyLabel() { return pnlPercent(); }
    public String getEventCode() { return dailyPnl(); }
    public String getRootPrefix() { return getCurrency(); }


    /** The legs of a combination as the server describes them, or null. */
    public String legsDescription() {
        return FieldTags.LEGS.getString(liveValues);
    }

    /** The market data's availability (live, delayed, snapshot...) as the data info shows it. */
    public String marketDataInfo() {
        return getMktDataAvailability();
    }

    /** The symbol a recurring investment plan buys, or null when the contract takes none. */
    public String recurringInvestmentSymbol() {
        // Returns the symbol only when isRecurringInvestmentEligible accepts the flag.
        return isRecurringInvestmentEligible() ? getSymbol() : null;
    }
}
