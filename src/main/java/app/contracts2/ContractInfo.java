package app.contracts2;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import zenralio.shared.util.BaseUIUtil;

import control.AppConfig;
import control.ExchangeLabels;
import control.Record;

import utils.Logger;

import strings.StringUtils;

/**
 * Contract information holder that provides formatted descriptions and metadata.
 * This class builds contract descriptions based on security type and provides
 * utilities for contract categorization.
 */
public class ContractInfo {
    public final String symbol;
    public final String description;
    public final String descriptionLine2;
    public final String descriptionLine3;
    public final String primaryExchange;
    public final String exchange;
    public final String companyName;
    public final String category;
    public final ConidEx conidEx;
    public final String availComboTypes;
    public final String secType;
    public final String label;
    public final boolean eventTrader;
    public final boolean expandable;

    /**
     * Constructs a new ContractInfo instance with comprehensive contract metadata.
     * 
     * @param symbol           The contract symbol
     * @param description1     First line description text
     * @param description2     Second line description text
     * @param exchange         The exchange where the contract trades
     * @param primaryExchange  The primary exchange listing
     * @param secType          The security type code
     * @param companyName      The company name associated with the contract
     * @param category         The contract category
     * @param availComboTypes  Available combo trading types
     * @param conidEx          The contract identifier with exchange information
     * @param label            The display label for the contract
     * @param eventTrader      Whether this is an event trader contract
     * @param expandable       Whether this contract is expandable
     */
    /** The contract's conidex as text (its default exchange); null without a conidex. */
    public String defaultConidExchange() {
        return conidEx != null ? conidEx.encode() : null;
    }

    /** The contract's id (its conid) as text; null without a conidex. */
    public String contractId() {
        return conidEx != null ? String.valueOf(conidEx.getConid()) : null;
    }

    public ContractInfo(String symbol, String description1, String description2, String exchange,
                        String primaryExchange, String secType, String companyName, String category,
                        String availComboTypes, ConidEx conidEx, String label, boolean eventTrader, boolean expandable) {
        // conidEx must be assigned before buildDescriptionText runs, because that method reads
        // this.conidEx to detect combos. The fields assigned after it are not read there.
        this.secType = secType;
        this.conidEx = conidEx;
        // The symbol becomes line1, description1 becomes line2, description2 becomes line3 and
        // category becomes line4 of formatDescription.
        this.description = buildDescriptionText(symbol, description1, description2, secType, category, eventTrader);
        this.exchange = exchange;
        this.primaryExchange = primaryExchange;
        this.expandable = expandable;
        this.availComboTypes = availComboTypes;
        this.companyName = companyName;
        this.symbol = symbol;
        this.descriptionLine2 = description1;
        this.descriptionLine3 = description2;
        this.category = category;
        this.label = label;
        this.eventTrader = eventTrader;
    }

    /**
     * Builds a formatted description with optional additional lines.
     * 
     * @param mainText   The main description text
     * @param line2      Optional second line
     * @param line3      Optional third line
     * @return A formatted CharSequence with the optional lines shown smaller
     */
    public static CharSequence buildDescription(String mainText, String line2, String line3) {
        // The result is a plain String only when both lines are null. Empty strings still take the
        // spannable path. For example, ("A", "", null) gives "A" with a zero-length span.
        if (line2 == null && line3 == null) {
            return StringUtils.emptyIfNull(mainText);
        }
        StringBuilder builder = new StringBuilder();
        String formattedMain = StringUtils.emptyIfNull(mainText);
        builder.append(formattedMain);
        if (StringUtils.isNotEmpty(line2)) {
            // Each non-empty line is appended after a single space.
            builder.append(" ").append(line2);
        }
        if (StringUtils.isNotEmpty(line3)) {
            builder.append(" ").append(line3);
        }
        SpannableString spannableString = new SpannableString(builder);
        // The smaller text starts at the end of the main text, so it includes the joining space.
        // For example, "ABC", "X", "Y" gives "ABC X Y", with indices 3 to 7 drawn at 0.8 size.
        spannableString.setSpan(new RelativeSizeSpan(0.8f), formattedMain.length(), spannableString.length(), 0x21);
        return spannableString;
    }

    /**
     * Formats a description based on security type with context-specific logic.
     * 
     * @param conidEx       The contract identifier with exchange info
     * @param secType       The security type string
     * @param line1         First line description
     * @param line2         Second line description
     * @param line3         Third line description
     * @param line4         Fourth line description
     * @param defaultCase   Description used as is for event trader contracts when not empty
     * @param isEventTrader Whether this is an event trader contract
     * @return A formatted CharSequence with appropriate styling
     */
    public static CharSequence formatDescription(ConidEx conidEx, String secType, String line1, String line2, String line3,
                                                  String line4, String defaultCase, boolean isEventTrader) {
        SecurityType type = SecurityType.fromCode(secType);
        // Event trader is checked before the sec type is looked at. A non-empty defaultCase is
        // returned unformatted.
        if (isEventTrader) {
            return Logger.processText(!StringUtils.isNotEmpty(defaultCase) ? buildDescription(line1, line3, line4) : defaultCase);
        }
        // A combo is recognised either by the BAG type or by the conidEx flag. line1 and line3 are
        // not shown for combos.
        boolean isCombo = type == SecurityType.BAG || (conidEx != null && conidEx.isCombo());
        CharSequence result = null;
        if (isCombo) {
            result = buildDescription(line2, null, line4);
        } else if (type == SecurityType.STOCK || type == SecurityType.USStockCFD || type == SecurityType.SBL
                || type == SecurityType.INDEX) {
            // These types show line2 alone and fall back to line1 only when line2 is empty.
            result = StringUtils.isNotEmpty(line2) ? line2 : line1;
        } else if (type == SecurityType.FUTURES) {
            // The user setting is read on every call.
            if (AppConfig.instance().getUserSettings().isExtendedFuturesDescription()) {
                result = buildDescription(StringUtils.isNotEmpty(line3) ? line3 : line1, line2, line4);
            } else {
                // There is no fallback here, so a null or empty line2 is passed on as is.
                result = line2;
            }
        } else if (type == SecurityType.OPTIONS || type == SecurityType.FUTURES_OPTIONS || type == SecurityType.WARRANT
                || type == SecurityType.FOREX) {
            result = buildDescription(line2, line3, line4);
        } else {
            result = buildDescription(line2, line3, line4);
        }
        return Logger.processText(result);
    }

    /**
     * Formats a description with default handling (no additional case).
     * 
     * @param conidEx       The contract identifier
     * @param secType       The security type string
     * @param line1         First line description
     * @param line2         Second line description
     * @param line3         Third line description
     * @param line4         Fourth line description
     * @param isEventTrader Whether this is an event trader contract
     * @return A formatted CharSequence
     */
    /**
     * A contract's title from its fields: the symbol, then the derivative's expiry, strike, right
     * and multiplier (smaller), then the exchange; the security type shows when nothing else
     * tells the contract apart.
     */
    public static CharSequence formatDescriptionDefault(String symbol, SecurityType secType, String expiry, String strike,
                                                         String right, String multiplier, String exchange) {
        StringBuilder details = new StringBuilder();
        for (String part : new String[]{expiry, strike, right, multiplier}) {
            if (StringUtils.isNotEmpty(part)) {
                details.append(details.length() > 0 ? " " : "").append(part);
            }
        }
        String line2 = details.length() > 0 ? details.toString() : (secType != null ? secType.getDisplayName() : null);
        return buildDescription(symbol, StringUtils.isNotEmpty(line2) ? line2 : null, StringUtils.isNotEmpty(exchange) ? exchange : null);
    }

    /** A contract's title from its fields (formatDescriptionDefault), the currency after the exchange. */
    public static CharSequence formatDescription(String symbol, String secType, String expiry, String strike, String right,
                                                  String multiplier, String exchange, String currency) {
        String market = StringUtils.isNotEmpty(currency) ? (StringUtils.isNotEmpty(exchange) ? exchange + " " + currency : currency) : exchange;
        return formatDescriptionDefault(symbol, SecurityType.fromCode(secType), expiry, strike, right, multiplier, market);
    }

    public static CharSequence formatDescriptionDefault(ConidEx conidEx, String secType, String line1, String line2,
                                                         String line3, String line4, boolean isEventTrader) {
        return formatDescription(conidEx, secType, line1, line2, line3, line4, null, isEventTrader);
    }

    /**
     * Describes a record by formatting its contract details into a readable string.
     * 
     * @param record The record to describe
     * @return A formatted string representation of the record
     */
    public static String describeRecord(Record record) {
        ContractDetails details = record.getContractDetails();
        String description3 = record.getContractDescription();
        // line1 is the underlying symbol when details exist. Otherwise it is the record's
        // description, which then appears as both line1 and line2.
        String description1 = details != null ? details.getUnderlyingSymbol() : description3;
        return BaseUIUtil.toDisplayText(formatDescriptionDefault(record.getConidEx(), record.getSecType(),
            description1, description3, record.getSecondaryDescription(), record.getCategory(), record.isEventTrader())).toString();
    }

    /** The order ticket's title for a record: its contract's name, else its symbol. */
    public static String titleFor(Record record) {
        String description = record.contractInfo().getDescription();
        return StringUtils.isNotEmpty(description) ? description : record.getSymbol();
    }

    public String getLabel() {
        return this.label;
    }

    /** The contract's id and exchange. */
    public ConidEx contract() {
        return conidEx;
    }

    public ConidEx getConidEx() {
        return this.conidEx;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDescriptionLine2() {
        return this.descriptionLine2;
    }

    public String getDescriptionLine3() {
        return this.descriptionLine3;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getCategory() {
        return this.category;
    }

    public String getPrimaryExchange() {
        return this.primaryExchange;
    }

    /**
     * Builds the full description text using all available description parts.
     * 
     * @param symbol      The contract symbol
     * @param line2       Second description line
     * @param line3       Third description line
     * @param secType     The security type
     * @param category    The contract category
     * @param eventTrader Whether this is an event trader contract
     * @return The formatted description text
     */
    public final String buildDescriptionText(String symbol, String line2, String line3, String secType, String category, boolean eventTrader) {
        CharSequence formattedDescription = formatDescriptionDefault(this.conidEx, secType, symbol, line2, line3, category, eventTrader);
        return formattedDescription.toString();
    }

    /**
     * Gets the label for the contract's exchange.
     * 
     * @return The exchange label string
     */
    public String getExchangeLabel() {
        // When conidEx is null, null is passed as the first argument.
        return ExchangeLabels.getLabel(this.conidEx != null ? this.conidEx.getExchange() : null, this.exchange);
    }

    public boolean isOption() {
        return SecurityType.OPTIONS.equals(SecurityType.fromCode(this.secType));
    }

    public boolean isIndex() {
        return SecurityType.INDEX.equals(SecurityType.fromCode(this.secType));
    }

    public boolean isTradable() {
        return SecurityType.BAG.equals(SecurityType.fromCode(this.secType)) || (this.conidEx != null && this.conidEx.isCombo());
    }

    public boolean isWarrant() {
        return SecurityType.WARRANT.equals(SecurityType.fromCode(this.secType));
    }

    public boolean isEventTrader() {
        return this.eventTrader;
    }

    public boolean isFund() {
        return SecurityType.FUND.equals(SecurityType.fromCode(this.secType));
    }

    public boolean isStock() {
        return SecurityType.STOCK.equals(SecurityType.fromCode(this.secType));
    }

    public String getExchange() {
        return this.exchange;
    }

    public String getSecType() {
        return this.secType;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public boolean isExpandable() {
        return this.expandable;
    }

    /*
     * Short accessors of the contract search, in the order formatDescription takes its lines:
     * localSymbol is line1 (the symbol), symbol, expiry and strike are lines 2 to 4 (the two
     * description lines and the category), right is the event-trader flag.
     */
    public String secType() { return this.secType; }
    public String localSymbol() { return this.symbol; }
    public String symbol() { return this.descriptionLine2; }
    public String expiry() { return this.descriptionLine3; }
    public String strike() { return this.category; }
    public boolean right() { return this.eventTrader; }
    
    @Override
    public String toString() {
        return "Symbol: " + this.symbol + " ConidEx: " + this.conidEx + " Exchange: " + this.exchange + " SecType: " + this.secType + " Description: " +
            this.description + ", " + this.descriptionLine2 + ", " + this.descriptionLine3 + ", " + this.companyName + ", " + this.category +
            " Avail combo types: " + this.availComboTypes + " EventTrader: " + this.eventTrader;
    }

    /** A combination of contracts (legs). */
    public boolean isCombo() {
        return SecurityType.isBagType(SecurityType.fromCode(secType));
    }
}
