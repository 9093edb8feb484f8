/*
 * Holds the order rules received for a contract: accepted order types, times in force, price tiers
 * and increments, precision, size display, notices and flags, plus static helpers that validate
 * and format quantities and amounts. fromResponse fills an instance from a message and its
 * payload, and fromSnapshot replays stored message data with its saved timestamp. Two values are
 * built lazily and kept: getPriceRules creates the AppLocale once from the display rule fields,
 * and getRules caches the parsed order types until setOrderTypesText receives different text. The
 * static plainFormat is one shared DecimalFormat whose fraction digits formatNumber and
 * getPrecisionStepText reset on every call.
 */
package orders;

import account.Account;
import account.AllocationDataHolder;

import zenralio.shared.activity.orders.OrderUtils;
import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.util.BaseUIUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import app.contracts2.SecurityType;

import utils.ExpiryData;
import utils.ItemList;
import utils.Logger;
import utils.NumberUtils;
import utils.OptionalValue;

import strings.StringSplitter;
import strings.StringUtils;

public class OrderRulesResponse
{

	/**
	 * decimalFormat3 shows three decimals; plainFormat has no grouping and each caller sets its
	 * maximum fraction digits before formatting, because the last caller's setting stays on the
	 * shared instance.
	 */
	public static final DecimalFormat decimalFormat3 = NumberUtils.createPatternFormat("0.000");
	public static final DecimalFormat plainFormat = NumberUtils.createFormat();

	static {
		plainFormat.setGroupingUsed(false);	// no thousands separator
	}

	public Double orderSize;

	public String orderTypes;

	public Double limitPrice;
	public Double stopPrice;

	public String optAccounts;
	/**
	 * Filled in fromResponse from the available-TIFs field, separately from the tifs list.
	 */
	public List allowedValues = new ArrayList();

	public Integer priceDisplayRule;
	public String priceDisplayValue;

	public Integer displayScale;

	public Integer sizeScale;
	public Integer precision;

	public Integer requiredMultiple; // min qty
	/**
	 * Lower bound of each price tier, in the ascending order findIncrement scans; index i matches
	 * the i-th text in priceIncrementValues.
	 */
	public double[] priceIncrements;

	public String requestId;
	public String ruleGroup;

	public Integer sizeIncrement;
	public String amountDisplay;
	public String sizeDisplay;
	public DecimalFormat displayFormat;

	public Double priceIncrement;

	/**
	 * Increment texts, one per tier, appended by addIncrement in the same order as priceIncrements
	 * so that one index addresses both.
	 */
	public final ExpiryData priceIncrementValues = new ExpiryData();

	public DisplayRule displayRule;
	public CostReportInfo currentRule;
	public String rulesKey;

	public boolean rulesFlagD;
	public boolean rulesFlagE;
	public boolean rulesFlagF;
	public boolean rulesFlagC;

	public control.AppLocale priceRules;

	// Time stamp of current object
	public long timestamp = -1;

	public List tifs;

	/**
	 * Filled by getRules on first use and cleared when the order types text changes; it keeps
	 * whatever filter the building call applied.
	 */
	public OrderTypeList cachedOrderTypes;

	public OrderRulesType rulesType;
	private OrderRulesNotice m_notice;
	private String m_orderId;
	/** The one-cancels-another rules of the contract (JSON: the sec types that can be grouped). */
	private String m_ocaRules;

	public static OrderRulesResponse fromResponse(messages.ApiError err)
	{
		OrderRulesResponse result = new OrderRulesResponse();
		messages.MessageType msg = err.getMessage();

		boolean flagC;

		// Creation time; fromSnapshot later overwrites it with the stored time.
		result.setTimestamp(System.currentTimeMillis());
		result.setRequestId(err.getRequestId());
		result.setLimitPrice(app.brarovia.FieldTags.LIMIT_PRICE.get(msg));
		String stopPriceStr = app.brarovia.FieldTags.STOP_PRICE.get(msg);
		// The stop price arrives as text and is parsed leniently; a missing field stays null,
		// which OrderPreset.fromResponse replaces with a derived stop offset.
		result.setStopPrice(stopPriceStr != null ? NumberUtils.parseDoubleLenient(stopPriceStr) : null);
		result.setPriceDisplayRule(app.brarovia.FieldTags.PRICE_DISPLAY_RULE.get(msg));
		result.setPriceDisplayValue(app.brarovia.FieldTags.PRICE_DISPLAY_VALUE.get(msg));
		result.setSizeIncrement(app.brarovia.FieldTags.SIZE_INCREMENT.get(msg));
		Number orderSize = app.brarovia.FieldTags.ORDER_SIZE.get(msg);
		result.setOrderSize(orderSize != null ? orderSize.doubleValue() : null);
		result.setPriceIncrement(Logger.toDouble(app.brarovia.FieldTags.PRICE_INCREMENT.get(msg)));
		result.setRequiredMultiple(app.brarovia.FieldTags.REQUIRED_MULTIPLE.get(msg));
		result.setOptAccounts(app.brarovia.FieldTags.OPT_ACCOUNTS.get(msg));
		result.setOrderTypesText(app.brarovia.FieldTags.ORDER_TYPES.get(msg));
		String noticeText = app.brarovia.FieldTags.NOTICE.getString(msg);
		result.m_orderId = app.brarovia.FieldTags.ORDER_ID.getString(msg);
		result.m_ocaRules = app.brarovia.FieldTags.OCA_RULES.getString(msg);
		result.m_notice = noticeText != null ? new OrderRulesNotice(noticeText) : null;
		result.parseTifsInto(app.brarovia.FieldTags.TIFS.get(msg));

		result.setSizeDisplay(app.brarovia.FieldTags.SIZE_DISPLAY.get(msg));
		result.setAmountDisplay(app.brarovia.FieldTags.AMOUNT_DISPLAY.get(msg));

		// With a precision the display format shows exactly that many decimals, 2 giving 1.50 for
		// 1.5; without one it falls back to three. The format uses the received value even where
		// setPrecision stores 16 instead.
		Integer precision = app.brarovia.FieldTags.PRECISION.get(msg);
		result.setPrecision(precision);
		if (precision != null) {
			DecimalFormat format = NumberUtils.createFormat();
			format.setMinimumFractionDigits(precision);
			format.setMaximumFractionDigits(precision);
			result.setDecimalFormat(format);
		} else {
			result.setDecimalFormat(decimalFormat3);
		}
		result.setSizeScale(app.brarovia.FieldTags.SIZE_SCALE.get(msg));
		result.setRuleGroup(app.brarovia.FieldTags.RULE_GROUP.getString(msg));
		result.setDisplayScale(app.brarovia.FieldTags.DISPLAY_SCALE.get(msg));
		flagC = Logger.booleanOrDefault(app.brarovia.FieldTags.FLAG_C.get(msg), false);
		result.setFlagC(flagC);

		// Allowed values are split on AllocationDataHolder.SEPARATOR when the allocation separator
		// setting is on, else on commas.
		String availableTifsStr = app.brarovia.FieldTags.AVAILABLE_TIFS.getString(msg);
		if (!StringUtils.isEmpty(availableTifsStr)) {
			String separator = control.AppConfig.getInstance().getSettings().isAllocationSeparatorEnabled() ? AllocationDataHolder.SEPARATOR : ",";
			result.allowedValues.addAll(Arrays.asList(availableTifsStr.split(separator)));
		}

		// Tiers come from the payload rather than the message: the rule list gives each tier's
		// lower bound as price text and the value list the increment text at the same index, so
		// the value list needs at least as many entries as the rule list.
		messages.MessageType incrementMsg = messages.MessageUtil.parse(err.getPayload());

		// process all price increments
		List incrementRules = incrementMsg.getList(app.brarovia.FieldTags.INCREMENT_RULES.getKey()); // rule array
		List incrementValues = incrementMsg.getList(app.brarovia.FieldTags.INCREMENT_VALUES.getKey()); // value array

		int priceIncrementCount = incrementRules.size();
		result.priceIncrements = new double[priceIncrementCount];

		// getPriceRules builds the locale from the display rule and value set above, so those
		// setters must run before this loop and before the first call elsewhere.
		control.AppLocale priceRules = result.getPriceRules();
		for (int i = 0; i < priceIncrementCount; i++) {
			result.addIncrement(priceRules.parse((String) incrementRules.get(i)).toDouble(), (String) incrementValues.get(i), i);
		}

		priceRules.setFlagC(flagC);

		// The first cost rule key becomes the current cost rule and is also kept as rulesKey.
		String costRuleKey = app.brarovia.FieldTags.COST_RULE_KEY.getAt(incrementMsg, 0);
		result.setCurrentRule(CostReportInfo.create(costRuleKey, priceRules));
		result.rulesKey = costRuleKey;

		// With no tiers priceIncrements is a zero-length array, so getPriceIncrement falls back to
		// the single priceIncrement.
		if (priceIncrementCount == 0) {
			Logger.warn("Empty price increment rules received:" + err);
		}

		String displayRule = app.brarovia.FieldTags.DISPLAY_RULE.get(incrementMsg);
		if (null != displayRule) result.setDisplayRule(DisplayRule.parse(displayRule));

		result.setFlagC(flagC);

		priceRules.setFlagC(flagC);

		result.rulesFlagD = app.brarovia.FieldTags.FLAG_D.get(msg);
		result.setFlagE(Logger.booleanOrDefault(app.brarovia.FieldTags.FLAG_E.get(msg), false));
		result.setFlagF(Logger.booleanOrDefault(app.brarovia.FieldTags.FLAG_F.get(msg), false));

		return result;
	}

	/**
	 * Splits on ';' and keeps only tokens OrderForm recognises; the index counts kept tokens only,
	 * so 'A;X;B' with X unknown gives A at 0 and B at 1. Null or empty text gives an empty list.
	 */
	public static List parseTifs(String value)
	{
		List result = new ArrayList();

		if (StringUtils.isNotEmpty(value)) {
			StringSplitter split = new StringSplitter(value, ";");
			for (int tifIndex = 0; split.hasNext(); ) {
				String token = split.next();
				if (OrderForm.isKnown(token)) {
					result.add(new OrderForm(token, tifIndex));
					tifIndex++;
				} else {
					Logger.warn(String.format("OrderRulesResponse.parseTifs: unknown tif \"%s\"", token));
				}
			}
		}

		return result;
	}

	public void setRulesType(OrderRulesType rulesType)
	{
		this.rulesType = rulesType;
	}

	public static OrderRulesResponse createDefault()
	{
		return createWithKey("1");
	}

	/**
	 * Builds one tier starting at 1.0 whose increment text is the given key; prices below 1.0
	 * still land in it, since findIncrement never goes below index 0. createDefault passes '1'.
	 */
	public static OrderRulesResponse createWithKey(String priceIncrementKey)
	{
		OrderRulesResponse result = new OrderRulesResponse();
		result.priceIncrements = new double[1];
		result.addIncrement(1.0, priceIncrementKey, 0);
		return result;
	}

	/**
	 * Divides by the display scale only when hasMultiple, i.e. above 1: 500 with scale 100 gives
	 * 5.0. A value Logger.isNullValue flags, or null rules, leaves the input unchanged.
	 */
	public static Double adjustForMultiple(Double value, OrderRulesResponse rulesResponse)
	{
		if (!Logger.isNullValue(value)) {
			if ((rulesResponse != null) && rulesResponse.hasMultiple()) {
				value = Double.valueOf(value / Logger.intOrDefault(rulesResponse.getDisplayScale(), 1));
			}
		}

		return value;
	}

	public String getRulesKey()
	{
		return rulesKey;
	}

	/**
	 * A value PriceScale.isFractional flags fails when no precision is set, or when HALF_DOWN
	 * rounding to precision places changes it: with precision 2, 1.234 becomes 1.23 and fails
	 * while 1.25 passes. Unflagged values always pass.
	 */
	public boolean isInvalidPrecision(double value)
	{
		if (PriceScale.isFractional(value) && Logger.isNullInteger(precision)) {
			return true;
		}
		return PriceScale.isFractional(value) &&
			  !Logger.isNullInteger(precision) &&
			  (BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_DOWN).doubleValue() != value);
	}

	/**
	 * Only stock quantities are checked: a flagged quantity fails when an account is given that
	 * does not allow fractions; a null account passes.
	 */
	public boolean isInvalidAccount(Account acc, Double quantity, SecurityType secType)
	{
		if (SecurityType.isStock(secType)) {
			return PriceScale.isFractional(quantity) && acc != null && !acc.allowsFractions();
		}
		return false;
	}

	public boolean isInvalidMultipleOf(double value)
	{
		return isInvalidMultiple(value, requiredMultiple);
	}

	public boolean isInvalidRule(Order order, Double quantity)
	{
		return PriceScale.isFractional(quantity) && order != null && !order.supportsFractions();
	}

	/**
	 * A flagged quantity fails whenever the text is non-empty.
	 */
	public boolean isInvalidString(String text, Double quantity)
	{
		return PriceScale.isFractional(quantity) && StringUtils.isNotEmpty(text);
	}

	/**
	 * Only unflagged values above zero with a multiple set are checked; they must reach the
	 * multiple and divide by it evenly, so multiple 100 rejects 50 and 150 and accepts 200. Zero
	 * and negative values pass.
	 */
	public static boolean isInvalidMultiple(double value, Integer requiredMultiple)
	{
		if (!PriceScale.isFractional(value) && requiredMultiple != null && value > 0) {
			if (value < requiredMultiple) return true;

			if ((value % requiredMultiple) != 0) return true;
		}
		return false;
	}

	/**
	 * index must lie within priceIncrements as sized by the caller; keys are appended, so calls
	 * must come in index order to keep both in step.
	 */
	public void addIncrement(double low, String key, int index)
	{
		priceIncrements[index] = low;
		priceIncrementValues.add(key);
	}

	/**
	 * The text is parsed by the price rules, so it must be in their format.
	 */
	public String findIncrementByKey(String metricKey)
	{
		return findIncrement(getPriceRules().parse(metricKey).toDouble());
	}

	/**
	 * Returns the increment value of the last price tier that the price reaches, or of the first tier.
	 */
	public String findIncrement(double price)
	{
		// The negated test also stops on NaN. With bounds 0, 1 and 10, a price of 5 stops at index
		// 2 and returns the text at 1; a price below every bound, or NaN, returns the text at 0.
		int index;
		for (index = 0; index < priceIncrements.length; index++) {
			if (!(price >= priceIncrements[index])) break;
		}
		index = Math.max(0, index - 1);
		return priceIncrementValues.getAt(index);
	}

	public String getIncrementValue(int index)
	{
		return priceIncrementValues.getAt(index);
	}

	public boolean hasPriceIncrements()
	{
		return priceIncrementValues.size() > 0;
	}

	/**
	 * Returns number of decimals
	 */
	public Integer getPrecision()
	{
		return precision;
	}

	public Integer getSizeScale()
	{
		return sizeScale;
	}

	public Integer getSizeIncrement()
	{
		return sizeIncrement;
	}

	public String getAmountDisplay()
	{
		return amountDisplay;
	}

	public String getSizeDisplay()
	{
		return sizeDisplay;
	}

	public Integer getRequiredMultiple()
	{
		return requiredMultiple;
	}

	public Double getPriceIncrement()
	{
		return priceIncrement;
	}

	/**
	 * The price increment (as text) of the tier that the given price text reaches; the rules' one
	 * increment when they came without tiers.
	 */
	public String getPriceIncrement(String price)
	{
		if (priceIncrements != null && priceIncrements.length > 0) {
			return findIncrementByKey(price);
		}
		// Without tiers the single increment is returned as Double text, 0.01 as '0.01' and 5.0 as
		// '5.0'; null when none was received.
		return priceIncrement != null ? priceIncrement.toString() : null;
	}

	/** As getPriceIncrement(String), for a price value. */
	public String getPriceIncrement(double price)
	{
		if (priceIncrements != null && priceIncrements.length > 0) {
			return findIncrement(price);
		}
		return priceIncrement != null ? priceIncrement.toString() : null;
	}

	public Double getOrderSize()
	{
		return orderSize;
	}

	public String getOrderTypesText()
	{
		return orderTypes;
	}

	/**
	 * One entry per character of optAccounts, in order; null or empty text gives an empty list.
	 */
	public ItemList getKeyChars()
	{
		ItemList result = new ItemList();
		if (StringUtils.isNotEmpty(optAccounts)) {
			int length = optAccounts.length();
			for (int i = 0; i < length; i++) {
				result.add(new Character(optAccounts.charAt(i)));
			}
		}

		return result;
	}

	/**
	 * Rounds fractional values to the precision, if one is set.
	 */
	public double roundPrice(double value)
	{
		// HALF_DOWN sends an exact tie downward: with precision 2, 1.005 becomes 1.0.
		if (PriceScale.isFractional(Double.valueOf(value)) && !Logger.isNullInteger(precision)) {
			return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_DOWN).doubleValue();

		}
		return value;
	}

	public static String formatQuantity(double value, SecurityType securityType, char exchange, DecimalFormat decimalFormat)
	{
		// Closeable position types use the given format or the three-decimal default; all others
		// go through formatNumber.
		if (OrderUtils.isCloseablePositionType(exchange, securityType)) {
			if (decimalFormat != null) {
				return decimalFormat.format(value);
			}
			return decimalFormat3.format(value);
		}

		return formatNumber(value);
	}

	/**
	 * Formats without trailing zeros; whole numbers have no fraction.
	 */
	public static String formatNumber(double value)
	{
		// Whole values print as a long, 3.0 giving '3'. Otherwise the fraction-digit limit is the
		// scale of the value's shortest decimal text, so 2.50 as a double is 2.5 with scale 1 and
		// prints as '2.5'.
		long l = (long) value;
		if (value == l) return Long.toString(l);

		DecimalFormat plainFormat = OrderRulesResponse.plainFormat;
		plainFormat.setMaximumFractionDigits(BigDecimal.valueOf(value).scale());
		return plainFormat.format(value);
	}

	public static String formatQuantityDisplay(Double Quantity, boolean isModelNull, SecurityType secType, char exchange, QuantityDisplayMode quantityDisplay, String secSymbol, String realCurrency)
	{
		// Quantity must not be null, since it is unboxed into formatQuantity's double; the default
		// format is used.
		String quantityToDisplay = formatQuantity(Quantity, secType, exchange, null);

		if (!isModelNull) {

			// QUANTITY puts the symbol on the trailing side of the reading direction, before the
			// number in right-to-left layouts; AMOUNT prefixes '$' for USD, else appends the
			// currency code.
			switch (quantityDisplay) {
				case QUANTITY:
					if (BaseUIUtil.isRtl()) {
						quantityToDisplay = secSymbol + " " + quantityToDisplay;
					} else {
						quantityToDisplay = quantityToDisplay + " " + secSymbol;
					}
					break;
				case AMOUNT:
					if ("USD".equals(realCurrency)) {
						quantityToDisplay = "$" + quantityToDisplay;
					} else {
						quantityToDisplay = quantityToDisplay + " " + realCurrency;
					}
					break;
			}
		}
		return quantityToDisplay;
	}

	public static String formatAmountDisplay(Double quantity, boolean isModelNull, String amountDisplay, SecurityType secType, String realCurrency, boolean hasOverOrInPrevLine, char exchange, boolean isCurrSymbolNeeded, DecimalFormat decimalFormat)
	{
		String amount = formatQuantity(quantity, secType, exchange, decimalFormat);

		if (isModelNull) {
			return amount;
		}

		// A non-empty amountDisplay is a String.format pattern receiving the formatted amount.
		// Otherwise, only with hasOverOrInPrevLine and a currency, the amount is rebuilt through
		// formatNumber, without decimalFormat, and gets the currency symbol when one is wanted and
		// found, else a trailing currency code; the result is wrapped for the layout direction.
		if (StringUtils.isNotEmpty(amountDisplay)) {
			amount = String.format(amountDisplay, amount);
		} else if (hasOverOrInPrevLine && StringUtils.isNotEmpty(realCurrency)) {

			String currencySymbol = null;
			if (isCurrSymbolNeeded) {
				currencySymbol = OrderUtils.getCurrencySymbol(realCurrency);
			}
			if (StringUtils.isNotEmpty(currencySymbol)) {
				amount = BaseUIUtil.wrapTextForDirection(currencySymbol + formatNumber(quantity)).toString();
			} else {
				amount = BaseUIUtil.wrapTextForDirection(formatNumber(quantity) + " " + realCurrency).toString();
			}

		}
		return amount;
	}

	public static boolean responseHasFlag(OrderRulesResponse rulesResponse)
	{
		// Null rules count as no flag; the flag read is rulesFlagE.
		if (rulesResponse == null) {
			return false;
		}
		return rulesResponse.hasFlag();
	}

	public boolean hasFlag()
	{
		return rulesFlagE;
	}

	public boolean isFlagD()
	{
		return rulesFlagD;
	}

	public boolean isFlagF()
	{
		return rulesFlagF;
	}

	/**
	 * may be null
	 */
	public String getRuleDisplay()
	{
		// Each of these getters wraps currentRule anew; all return null when no cost rule was set.
		return getRuleWrapper().isPresent() ? ((CostReportInfo) getRuleWrapper().get()).getDisplay() : null;
	}

	/**
	 * @return may be null
	 */
	public String getCurrentRuleA()
	{
		return getRuleWrapper().isPresent() ? ((CostReportInfo) getRuleWrapper().get()).getRuleA() : null;
	}

	/**
	 * @return May be null
	 */
	public String getCurrentRuleB()
	{
		return getRuleWrapper().isPresent() ? ((CostReportInfo) getRuleWrapper().get()).getRuleB() : null;
	}

	public String getRequestId()
	{
		return requestId;
	}

	public void setRequestId(String requestId)
	{
		this.requestId = requestId;
	}

	@Override
	public String toString()
	{
		StringBuffer ret = new StringBuffer("OrderRulesResponse[limitPrice=").append(limitPrice).append(", stopPrice=").append(stopPrice).append(", orderSize=").append(orderSize).append(", sizeIncrement=").append(sizeIncrement).append(", orderTypes=").append(orderTypes).append(", optAccounts=").append(optAccounts).append(", priceDisplayRule=").append(priceDisplayRule).append(", priceDisplayValue=").append(priceDisplayValue);

		// requiredMultiple appears only when set, and only the first tier's increment text is
		// shown.
		if (requiredMultiple != null) {
			ret.append(", requiredMultiple=").append(requiredMultiple);
		}

		ret.append(", priceIncrement=").append(hasPriceIncrements() ? getIncrementValue(0) : "NOT AVAILABLE").append("]");

		return ret.toString();
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	/** Overnight trading is offered when one of the rules' times in force is an overnight one. */
	public boolean supportsOvernightTrading()
	{
		if (tifs != null) {
			for (Object tif : tifs) {
				if (OrderConstants.isOvernight(tif)) {
					return true;
				}
			}
		}
		return false;
	}

	public List getTifs()
	{
		return tifs;
	}

	/** The rules offer a single time in force: the order takes it. */
	public boolean isTifFixed()
	{
		return tifs != null && tifs.size() == 1;
	}

	public Double getLimitPrice()
	{
		return limitPrice;
	}

	public DisplayRule getDisplayRule()
	{
		return displayRule;
	}

	public Double getStopPrice()
	{
		return stopPrice;
	}

	public void setStopPrice(Double stopPrice)
	{
		this.stopPrice = stopPrice;
	}

	public CostReportInfo getCurrentRule()
	{
		return currentRule;
	}

	public OptionalValue getRuleWrapper()
	{
		return OptionalValue.ofNullable(currentRule);
	}

	public boolean hasApplicableRule()
	{
		// False without a cost rule; otherwise the rule's isApplicable decides, as isStopRule does
		// below.
		return getRuleWrapper().filter((Predicate<CostReportInfo>) CostReportInfo::isApplicable).isPresent();
	}

	public boolean hasStopRule()
	{
		return getRuleWrapper().filter((Predicate<CostReportInfo>) CostReportInfo::isStopRule).isPresent();
	}

	/** The locale that formats and parses this contract's prices (see getPriceRules). */
	public control.AppLocale getLocale()
	{
		return getPriceRules();
	}

	public control.AppLocale getPriceRules()
	{
		// Built once from priceDisplayRule and priceDisplayValue and then kept; later changes to
		// those fields do not rebuild it.
		if (priceRules == null) {
			priceRules = control.AppLocale.create(priceDisplayRule, priceDisplayValue);
		}

		return priceRules;
	}

	public Integer getDisplayScale()
	{
		return displayScale;
	}

	public void parseTifsInto(String value)
	{
		tifs = parseTifs(value);
	}

	public void setLimitPrice(Double limitPrice)
	{
		this.limitPrice = limitPrice;
	}

	public void setPriceDisplayRule(Integer priceDisplayRule)
	{
		this.priceDisplayRule = priceDisplayRule;
	}

	public void setPriceDisplayValue(String priceDisplayValue)
	{
		this.priceDisplayValue = priceDisplayValue;
	}

	public void setSizeScale(Integer sizeScale)
	{
		this.sizeScale = sizeScale;
	}

	public void setPrecision(Integer value)
	{

		// When SecurityType.isFetchEnabled holds, 16 replaces the received value and governs
		// rounding, validation and the step text, though not the display format fromResponse built
		// from the raw value.
		if (SecurityType.isFetchEnabled()) {
			precision = 16;
		} else {
			precision = value;
		}
	}

	public void setDisplayScale(Integer count)
	{
		displayScale = count;
	}

	/**
	 * @return	null when no precision is set
	 */
	public String getPrecisionStepText()
	{
		// The smallest step at that precision, 2 giving the value 0.01 and 0 giving 1; the shared
		// plainFormat is reset to precision digits first.
		String result = null;
		if(!Logger.isNullInteger(precision)){
			double value = 1 / Math.pow(10, precision);

			DecimalFormat format = OrderRulesResponse.plainFormat;

			format.setMaximumFractionDigits(precision);

			result = format.format(value);
		}

		return result;
	}

	public void setFlagC(boolean flagC)
	{
		this.rulesFlagC = flagC;
	}

	public void setFlagF(boolean rulesFlagF)
	{
		this.rulesFlagF = rulesFlagF;
	}

	public void setDisplayRule(DisplayRule displayRule)
	{
		this.displayRule = displayRule;
	}

	public void setSizeIncrement(Integer sizeIncrement)
	{
		this.sizeIncrement = sizeIncrement;
	}

	public void setSizeDisplay(String sizeDisplay)
	{
		this.sizeDisplay = sizeDisplay;
	}

	public void setAmountDisplay(String amountDisplay)
	{
		this.amountDisplay = amountDisplay;
	}

	public void setDecimalFormat(DecimalFormat displayFormat)
	{
		this.displayFormat = displayFormat;
	}

	public DecimalFormat getDecimalFormat()
	{
		return displayFormat;
	}

	public void setOptAccounts(String optAccounts)
	{
		this.optAccounts = optAccounts;
	}

	/** The id of the order these rules are for (a placed order), or null. */
	public String getOrderId()
	{
		return m_orderId;
	}

	/** The accounts of the session the order may go to. */
	public java.util.List getAccounts()
	{
		return control.AppConfig.instance().getAccounts();
	}

	/** The notice of the rules as a restriction that does not block the order; null without one. */
	public OrderRestrictions getRestrictions()
	{
		// A new restriction is built on each call; a notice without text also gives null.
		return m_notice != null && m_notice.getMessage() != null
				? new OrderRestrictions(Boolean.FALSE, java.util.Collections.singletonList(m_notice.getMessage()))
				: null;
	}

	/** The cost rule of the order, or null. */
	public CostReportInfo getCostReportInfo()
	{
		return currentRule;
	}

	/** The kind of request these rules answer. */
	public void setRequestType(OrderRulesType type)
	{
		rulesType = type;
	}

	/** The rules are complete when they name the order types the contract takes. */
	public boolean isComplete()
	{
		return StringUtils.isNotEmpty(orderTypes);
	}

	public String getOrderTypes()
	{
		return orderTypes;
	}

	public void setOrderTypes(String values)
	{
		setOrderTypesText(values);
	}

	/** The warning that came with the rules (the text of their notice), or null. */
	public String getWarning()
	{
		return m_notice != null ? m_notice.getMessage() : null;
	}

	/** The notice that came with the rules, or null. */
	public OrderRulesNotice getNotice()
	{
		return m_notice;
	}

	public void setOrderTypesText(String values)
	{
		// Setting identical text keeps the cache; a change clears the cached list in place, and
		// getRules rebuilds it because an empty cache counts as absent.
		if (!Logger.isEqual(orderTypes, values)) {
			orderTypes = values;
			// The order types changed, so clear the cached order types
			if (!Logger.isNullOrEmpty(cachedOrderTypes)) {
				cachedOrderTypes.clear();
			}
		}
	}

	public void setPriceIncrement(Double priceIncrement)
	{
		this.priceIncrement = priceIncrement;
	}

	public void setRequiredMultiple(Integer minAmount)
	{
		requiredMultiple = minAmount;
	}

	public void setOrderSize(Double orderSize)
	{
		this.orderSize = orderSize;
	}

	public void setCurrentRule(CostReportInfo currentRule)
	{
		this.currentRule = currentRule;
	}

	public boolean hasMultiple()
	{
		// True only for a display scale above 1; null, 0 or 1 mean no multiple.
		return !Logger.isNullInteger(displayScale) && (displayScale > 1);
	}

	public String getRuleGroup()
	{
		return ruleGroup;
	}

	public void setRuleGroup(String ruleGroup)
	{
		this.ruleGroup = ruleGroup;
	}

	public OrderRulesType getRulesType()
	{
		return rulesType;
	}

	public void setFlagE(boolean rulesFlagE)
	{
		this.rulesFlagE = rulesFlagE;
	}

	public List getAllowedValues()
	{
		return allowedValues;
	}

	public OrderTypeList getRules(boolean supportedRulesOnly)
	{
		// Parses orderTypes on ';' into Order objects only while the cache is empty, so
		// supportedRulesOnly applies only on the call that builds it; later calls return that list
		// whatever they pass. No order types text, or an empty filtered result, gives a new empty
		// list on each call.
		if (Logger.isNullOrEmpty(cachedOrderTypes)) {
			OrderTypeList result = new OrderTypeList();

			if (StringUtils.isNotEmpty(orderTypes)) {
				StringSplitter parts = new StringSplitter(orderTypes, ";");
				while (parts.hasNext()) {
					String token = parts.next();
					Order order = new Order(token);

					if (!supportedRulesOnly || order.getTypeInfo().isSupported()) {
						result.add(order);
					}
				}

				cachedOrderTypes = result;
			}
		}

		return Logger.isNullOrEmpty(cachedOrderTypes) ? new OrderTypeList() : cachedOrderTypes;
	}

	public static OrderRulesResponse fromSnapshot(OrderRulesParcelable orderRulesParcelable)
	{
		// Rebuilds from the stored message data, then restores the saved timestamp over the one
		// fromResponse set.
		OrderRulesResponse snapshot = fromResponse(new messages.ApiError(orderRulesParcelable.getData()));
		snapshot.setTimestamp(orderRulesParcelable.getTimestamp());
		return snapshot;
	}

	/**
	 * How a quantity is labelled: with the symbol or as a currency amount.
	 */
	public enum QuantityDisplayMode {
		QUANTITY, AMOUNT
	}


	public String ocaRules()
	{
		return m_ocaRules;
	}

	/** The currency of a cash quantity (an amount of money), or null. */
	public String cashCurrency;

	public String cashCurrency() {
		return cashCurrency;
	}

	/** How a combination's legs are shown: set up once, for a combo or a single contract. */
	public static class ComboInfo {
		private boolean m_initialized;
		private boolean m_combo;

		public boolean isInitialized() {
			// m_combo is also false before init, so callers check isInitialized to tell an unset
			// state from a single contract; init may be called again and overwrites the flag.
			return m_initialized;
		}

		public void init(boolean combo) {
			m_combo = combo;
			m_initialized = true;
		}

		public boolean isCombo() {
			return m_combo;
		}
	}

	private final ComboInfo m_comboInfo = new ComboInfo();

	public ComboInfo comboInfo() {
		return m_comboInfo;
	}
}
