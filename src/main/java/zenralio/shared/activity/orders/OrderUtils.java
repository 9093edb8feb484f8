/*
 * Static helpers for an order-entry screen: text for prices, quantities and currency amounts; a
 * reference price read from a market record; the choice of accounts, order types and time-in-force
 * entries from a rules response; quantity validation messages; event-contract side lookups; and
 * cost-report delivery. Most methods share no state and lean on the response's price rules (an
 * AppLocale) and on the Logger and StringUtils checks. The shared state is the static
 * decimalFormat, the mutable cashBalanceKeys list read by the JSON masking, and the logger.
 * Quantity text flows from formatQuantity to formatQuantityWithMode, which calls
 * computeRawQuantity and, in value mode, formatAmountWithCurrency. Cost reports first request
 * links. On success they reach the callback directly or go through publishCostReport and
 * encodeAndPublishCostReport, and each failure ends in reportCostFailure.
 */
package zenralio.shared.activity.orders;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import account.Account;

import zenralio.shared.app.DefaultTradeAccountManager;
import zenralio.shared.orders.OrderStatus;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.AlertDialogFragment;
import zenralio.shared.ui.component.PriceScale;
import zenralio.shared.util.BaseUIUtil;

import strings.StringUtils;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.AppLocale;
import control.ControlManager;
import control.EventContractData;
import control.FeatureFlags;
import control.PriceParts;
import control.Record;

import app.resources.ids.StringIds;

import items.PositionRow;

import pb.LinkCallback;
import pb.LinkInfo;
import pb.LinkTypes;

import model.OrderRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import orders.Order;
import orders.OrderAllocation;
import orders.OrderConstants;
import orders.OrderEntry;
import orders.OrderForm;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import portfolio.PortfolioUtil;

import app.resources.AndroidResources;

import app.contracts.select.ContractSelectedParcelable;

import streams.StreamCopier;

import utils.ArrayUtils;
import utils.DefaultHolder;
import utils.FeaturesHelper;
import utils.Logger;
import utils.MessageBuilder;
import utils.NumberUtils;
import utils.OptionalValue;
import utils.PrefixedLogger;

/**
 * Declared abstract and holding only static members, so it is used through the class and not
 * instantiated directly.
 */
public abstract class OrderUtils {
    /**
     * Shared format used by formatQuantityValue for values that have a fractional part.
     */
    public static final DecimalFormat decimalFormat = NumberUtils.createFormat();
    // Keys under "data" whose values are masked before the JSON is logged.
    public static List cashBalanceKeys = new ArrayList<>(Collections.singletonList("cashBalance"));
    /**
     * Prefixes its messages with the class name; used for the event-contract error logs below.
     */
    public static final PrefixedLogger logger = new PrefixedLogger("OrderUtils.");

    /**
     * Empty text gives fallback. Numeric text is reformatted, and anything else is returned unchanged.
     */
    public static String measureMathText(String s, String fallback) {
        // Example: "3.50" parses to 3.5 and is rewritten by NumberUtils.formatNumber, while "abc"
        // fails parsing and is returned as given. The fallback is never parsed, so a non-numeric
        // fallback comes back as it is.
        if (StringUtils.isEmpty(s)) {
            s = fallback;
        } else {
            Double d = parseDoubleOrNull(s);
            if (d != null) {
                s = NumberUtils.formatNumber(d);
            }
        }
        return s;
    }

    /**
     * The text followed by a second label (a currency or a name), after the prefix: "AAPL" and
     * "USD" give "AAPL USD". With showLabel false or an empty label, the text alone.
     */
    public static String formatCurrencyText(String text, boolean showLabel, String label, String prefix) {
        // Only prefix and text go through wrapTextForDirection; the label is appended after the
        // wrapped result with a single space.
        if (StringUtils.isEmpty(label) || !showLabel) {
            return BaseUIUtil.wrapTextForDirection(prefix + text).toString();
        }
        return BaseUIUtil.wrapTextForDirection(prefix + text) + " " + label;
    }

    /**
     * Same shape as formatCurrencyText, except that USD is shown as a "$" between prefixSymbol and
     * amount: prefix "~" and amount "12" give "~$12", while "EUR" gives "~12 EUR". An empty
     * currency or showCurrency false gives prefix and amount only.
     */
    public static String measureCurrencyText(String currency, boolean showCurrency, CharSequence amount, String prefixSymbol) {
        if (StringUtils.isEmpty(currency) || !showCurrency) {
            return BaseUIUtil.wrapTextForDirection(prefixSymbol + amount).toString();
        }
        if (StringUtils.textEquals("USD", currency)) {
            return BaseUIUtil.wrapTextForDirection(prefixSymbol + "$" + amount).toString();
        }
        return BaseUIUtil.wrapTextForDirection(prefixSymbol + amount) + " " + currency;
    }


    /**
     * The currency code comes from resp.getAmountDisplay(), so resp is read before cashMode is
     * checked and must not be null. The amount is abbreviated with the caller's format, so that
     * format's fraction-digit limit sets the decimals.
     */
    public static String formatAmountWithCurrency(OrderRulesResponse resp, boolean cashMode, double amount, DecimalFormat format, String sign) {
        String xHeaderText = resp.getAmountDisplay();
        if (StringUtils.isEmpty(xHeaderText) || !cashMode) {
            return BaseUIUtil.wrapTextForDirection(sign + NumberUtils.formatAbbreviated(amount, format)).toString();
        }
        if (StringUtils.textEquals("USD", xHeaderText)) {
            return BaseUIUtil.wrapTextForDirection(sign + "$" + NumberUtils.formatAbbreviated(amount, format)).toString();
        }
        return BaseUIUtil.wrapTextForDirection(sign + NumberUtils.formatAbbreviated(amount, format)) + " " + xHeaderText;
    }

    /**
     * Values sent in the response win. Only when they are empty is a list built from
     * AccountSelector.accountsFor, using an account's id when its display name is empty. A null
     * order gives Collections.emptyList(), which is immutable, so callers must not add to that
     * result.
     */
    public static List getAccountDisplayNames(OrderRulesResponse order) {
        if (order == null) {
            return Collections.emptyList();
        }
        List<String> accounts = order.getAllowedValues();
        if (Logger.isEmpty(accounts)) {
            accounts = new ArrayList<>();
            for (Account respAcc : AccountSelector.accountsFor(order)) {
                String title = respAcc.displayName();
                if (StringUtils.isEmpty(title)) {
                    title = respAcc.accountId();
                }
                accounts.add(title);
            }
        }
        return accounts;
    }

    /**
     * Fallbacks in order: the row symbol, then for futures the entry's local symbol, then the
     * description when the setting asks for it and the row is a PositionRow. A multi-leg type
     * overrides all of these with null.
     */
    public static String resolveSymbol(OrderRow row) {
        String symbol = row.symbol();
        OrderEntry entry = row.entry();
        String secType = entry != null ? entry.secTypeCode() : null;

        if (StringUtils.isEmpty(symbol) && SecurityType.isFuturesCode(secType)) {
            symbol = entry != null ? entry.localSymbol() : null;
        }
        if (StringUtils.isEmpty(symbol) && PersistentSettings.INSTANCE.useDescriptionAsSymbol() && row instanceof PositionRow) {
            symbol = ((PositionRow) row).description();
        }
        if (secType != null && SecurityType.isMultiLeg(SecurityType.fromCode(secType))) {
            symbol = null;
        }
        return symbol;
    }

    /**
     * Only USD has a symbol here; other codes give null.
     */
    public static String getCurrencySymbol(String code) {
        if (StringUtils.textEquals("USD", code)) {
            return "$";
        }
        return null;
    }

    /**
     * Provided text wins even when empty; only null is replaced. A null number, or one whose
     * intValue is 0, gives "0", so 0.4 also gives "0" because intValue truncates. Other numbers
     * use US grouping: 1.5 gives "1.5" and 12345 gives "12,345".
     */
    public static String defaultNumberText(String provided, Number p) {
        String res = provided;
        if (res == null) {
            if (p == null || p.intValue() == 0) {
                res = "0";
            } else {
                NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                res = format.format(p);
            }
        }
        return res;
    }

    /**
     * Formats the value with the rules' price format and parses that text back, so the result
     * keeps only what the format keeps. A null or unset price is treated as 0.0, and a null rule
     * returns 0.0 without using any rules.
     */
    public static double roundPriceToTick(Double price, OrderRulesResponse rule) {
        if (rule == null) {
            return 0.0;
        }
        double value = (price != null && !AppLocale.isUnset(price)) ? price : 0.0;
        String formatted = rule.getPriceRules().format(value);
        AppLocale scale = rule.getPriceRules();
        PriceParts parsed = scale.parseText(formatted);
        return parsed.value();
    }

    /**
     * Order of choice: for key 'B' the bid, for 'S' the ask, then the bid/ask midpoint, then the
     * last price, then whichever of bid or ask is valid, and finally 0.0. Bid or ask text that
     * cannot be parsed counts as missing rather than failing the call.
     */
    public static Double getReferencePrice(Record rec, char key, OrderRulesResponse rule) {
        if (rec == null) {
            return Double.valueOf(0.0);
        }
        String bidPx = rec.getBid();
        String askPx = rec.getAsk();
        Double bid = null;
        Double ask = null;
        try {
            if (StringUtils.isNotEmpty(bidPx)) {
                bid = parsePriceForResponse(bidPx, rule);
            }
        } catch (NumberFormatException nfe) {
            bid = null;
        }
        try {
            if (StringUtils.isNotEmpty(askPx)) {
                ask = parsePriceForResponse(askPx, rule);
            }
        } catch (NumberFormatException nfe) {
            ask = null;
        }
        if (key == 'B') {
            if (!Logger.isInvalid(bid)) {
                return bid;
            }
        } else if (key == 'S') {
            if (!Logger.isInvalid(ask)) {
                return ask;
            }
        }
        try {
            if (!Logger.isInvalid(bid) && !Logger.isInvalid(ask)) {
                // Example: bid 10.00 and ask 10.05 give about 10.025. That text is parsed again
                // through the price rules, so the midpoint takes the rules' form.
                Double avg = ((bid.doubleValue() + ask.doubleValue()) / 2);
                return parsePriceForResponse(avg.toString(), rule);
            }
        } catch (NumberFormatException ex) {
        }

        // The last price passes through MessageBuilder.stripFormatting before parsing; a null last
        // price becomes empty and is skipped.
        String last = MessageBuilder.stripFormatting(StringUtils.nullToEmpty(rec.getLastPrice()));
        try {
            if (StringUtils.isNotEmpty(last)) {
                Double lastMid = parsePriceForResponse(last, rule);
                if (!Logger.isInvalid(lastMid)) {
                    return lastMid;
                }
            }
        } catch (NumberFormatException ex) {
        }

        // Reached when neither the midpoint nor the last price is usable; a single valid side is
        // still returned before the 0.0 default.
        if (!Logger.isInvalid(bid)) {
            return bid;
        }
        if (!Logger.isInvalid(ask)) {
            return ask;
        }
        return Double.valueOf(0.0);
    }

    /**
     * Delegates with no prefix and no space.
     */
    public static String formatPrice(Double value, AppLocale loc) {
        return formatPriceWithPrefix(value, loc, null);
    }

    /** A price given as text after its currency (a space between when addSpace) and before the suffix; "" for no price. */
    public static String formatPrice(String currency, boolean addSpace, String price, String suffix) {
        // An empty price gives "" even when a currency or suffix is set; the suffix passes through
        // StringUtils.notNull before it is appended.
        if (StringUtils.isEmpty(price)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(currency)) {
            sb.append(currency);
            if (addSpace) {
                sb.append(' ');
            }
        }
        sb.append(price).append(StringUtils.notNull(suffix));
        return BaseUIUtil.wrapTextForDirection(sb.toString()).toString();
    }

    public static String formatPriceWithPrefix(Double v, AppLocale locale, String prefix) {
        return formatPriceText(v, locale, prefix, false);
    }

    /**
     * Builds sign, integer part and fraction part from localeScale.partsOf. On a compact scale an
     * exact zero prints as "0". A value whose whole number is 0 gets a plain '-' for negatives
     * instead of the parts' own sign.
     */
    public static String formatPriceText(Double priceValue, AppLocale localeScale, String prefix, boolean addSpace) {
        PriceParts priceScale = localeScale.partsOf(priceValue);
        String priceText;
        if (localeScale.isCompact() && priceValue != null && priceValue.doubleValue() == 0.0) {
            priceText = "0";
        } else {
            StringBuilder sb = new StringBuilder();
            // Example: on a compact scale, -0.25 has whole number 0, so '-' is written directly,
            // followed by the scale's integer and fraction parts.
            if (localeScale.isCompact() && priceScale.wholeNumber() == 0) {
                if (priceValue < 0.0) {
                    sb.append('-');
                }
            } else {
                sb.append(priceScale.sign());
            }
            sb.append(priceScale.integerPart());
            sb.append(priceScale.fractionPart());
            priceText = BaseUIUtil.wrapTextForDirection(sb).toString();
        }

        // The prefix and the optional space go before the already wrapped price, and the whole
        // string is wrapped again.
        if (StringUtils.isNotEmpty(prefix)) {
            StringBuilder sb = new StringBuilder();
            if (addSpace) {
                sb.append(prefix).append(" ");
            } else {
                sb.append(prefix);
            }
            sb.append(priceText);
            priceText = BaseUIUtil.wrapTextForDirection(sb.toString()).toString();
        }
        return priceText;
    }

    /**
     * Three cases. With preventZero, an unset value gives "". With a locale and a set value, the
     * text comes from formatPrice, or "" when the locale yields no parts. Otherwise the text is
     * Double.toString, wrapped, or "" for null.
     */
    public static String formatPriceOrEmpty(Double val, AppLocale locale, boolean preventZero) {

        if (preventZero && AppLocale.isUnset(val)) {
            return "";
        } else if (locale != null && !AppLocale.isUnset(val)) {
            return locale.partsOf(val) != null ? formatPrice(val, locale) : "";
        } else {
            return val != null ? BaseUIUtil.wrapTextForDirection(val.toString()).toString() : "";
        }
    }


    public static String formatQuantity(OrderRulesResponse resp, Double quantity, String quantityText, boolean currencyMode,
                                        boolean addSign, Double price, boolean currency, boolean useDecimals) {
        // Forwards every argument in order and adds a null security type.
        return formatQuantityWithMode(resp, quantity, quantityText, currencyMode, addSign, price, currency, useDecimals, null);
    }


    /**
     * Returns defaultText when there are no rules or either number is invalid. With mode true the
     * result is a quantity derived from a cash amount (calc / limit). With mode false it is a
     * value (calc * limit), shown with the price rules' decimals and, when asked, the currency.
     */
    public static String formatQuantityWithMode(OrderRulesResponse resp, Double limit, String defaultText,
                                                boolean mode, boolean sign, Double calc, boolean decimalMode, boolean currencyMode,
                                                SecurityType secType) {
        if (resp == null || Logger.isInvalid(limit) || Logger.isInvalid(calc)) {
            return defaultText;
        }

        DecimalFormat nformat = NumberUtils.createFormat();
        int sizeDecimals = Logger.intValue(resp.getSizeScale(), 0);
        int decimals;
        // Value mode takes its decimals from the price rules; a multi-leg type takes the larger of
        // the size and price decimals.
        if (!mode) {
            AppLocale sc = resp.getPriceRules();
            decimals = sc.decimals();
            if (SecurityType.isMultiLeg(secType)) {
                decimals = Math.max(sizeDecimals, decimals);
            }
        } else {
            // Quantity mode shows whole numbers unless decimals are allowed and the size scale is
            // non-zero. Then multi-leg uses the full size scale and other types are capped at 2.
            // Example: size scale 4 with decimalMode on a stock gives min(4, 2) = 2 digits.
            decimals = 0;

            if (decimalMode && !StringUtils.isZero(sizeDecimals)) {
                if (SecurityType.isMultiLeg(secType)) {
                    decimals = sizeDecimals;
                } else {
                    decimals = Math.min(sizeDecimals, 2);
                }
            }
        }
        nformat.setMaximumFractionDigits(decimals);

        // sign true prefixes "~" to the number.
        String approxPrefix = sign ? "~" : "";
        // decimalMode also decides whether computeRawQuantity floors the quotient. Example: limit
        // 150, calc 1000, mode true and decimalMode false give 1000 / 150 = 6.67, floored to 6.
        double v = computeRawQuantity(resp, limit, mode, decimalMode, calc);
        if (mode) {
            return BaseUIUtil.wrapTextForDirection(approxPrefix + NumberUtils.formatAbbreviated(v, nformat)).toString();
        }
        return formatAmountWithCurrency(resp, currencyMode, v, nformat, approxPrefix);
    }


    /**
     * Double.MAX_VALUE marks no result, from missing rules or an invalid input, and
     * computeRoundedQuantity tests for it. Example: calc 1000 and limit 150 in cash mode give
     * 6.666…, or 6 when fractions are not allowed. Out of cash mode, calc 2 and limit 150 give
     * 300.
     */
    public static double computeRawQuantity(OrderRulesResponse resp, Double limit, boolean cashMode, boolean decimalAllowed, double calc) {
        double outcome = 0.0;
        if (resp != null) {
            if (Logger.isInvalid(limit) || Logger.isInvalidNumber(calc)) {
                outcome = Double.MAX_VALUE;
            } else if (cashMode) {
                double s = calc / limit;
                outcome = decimalAllowed ? s : Math.floor(s);
            } else {
                outcome = calc * limit;
            }
        } else {
            outcome = Double.MAX_VALUE;
        }
        return outcome;
    }

    /**
     * Both checks must hold: PortfolioUtil knows the currency, and it still has text after
     * stripFormatting.
     */
    public static boolean isSupportedCurrency(String currency) {
        return PortfolioUtil.isKnownCurrency(currency) && Logger.hasText(MessageBuilder.stripFormatting(currency));
    }

   /**
    * Always computes with fractions allowed, then rounds. In balance mode it rounds to the size
    * scale's digits: raw 6.6667 with scale 2 gives round(666.67) / 100 = 6.67. Otherwise it rounds
    * to a whole number: round(6.6667) = 7. An unset scale means 0 digits, and the MAX_VALUE marker
    * becomes 0.0.
    */
   public static double computeRoundedQuantity(OrderRulesResponse xheadsp, Double unit, boolean balance, double val) {
       double rawQty = computeRawQuantity(xheadsp, unit, balance, true, val);
       if (rawQty == Double.MAX_VALUE) {
           return 0.0;
       }
       if (balance) {
           int digits = Logger.isUnset(xheadsp.getSizeScale()) ? 0 : Logger.intValue(xheadsp.getSizeScale(), 0);
           double factor = Math.pow(10.0, digits);
           return Math.round(rawQty * factor) / factor;
       } else {
           return Math.round(rawQty);
       }
   }

   /**
    * True only when flag is false, the order supports cash, the rules carry both an amount display
    * and a size increment, the account is none or supports cash, and CashQuantitySupport accepts
    * the type. The debug line is built only when debug logging is on.
    */
   public static boolean isCashQuantityModeAllowed(Order param, OrderRulesResponse xheadsp, Account acct, SecurityType secType, boolean flag) {
       boolean result = false;
       if (!flag) {
           if (param != null && param.supportsCash()) {
               if (param != null) {
                   if (xheadsp != null && xheadsp.getAmountDisplay() != null && xheadsp.getSizeIncrement() != null) {
                       if (Account.isNone(acct) || acct.supportsCash()) {
                           if (CashQuantitySupport.isSupported(secType)) {
                               result = true;
                           }
                       }
                   }
               }
           }
       }
       if (AppConfig.isDebugLogging()) {
           Logger.debug(String.format("OrderParamItemQty.isCashQuantityModeAllowed=%s{belongs to OCA group=%s, orderType=%s, currency=%s, cashInc=%s, accSupport=%s, SecType=%s }",
               flag, result, param, (xheadsp != null ? xheadsp.getAmountDisplay() : "no rules"), xheadsp != null ? xheadsp.getSizeIncrement() : "no rules",
               ((Account.isNone(acct)) ? " no acc" :(acct.supportsCash())), ((secType != null) ? secType.getCode() : "no value")));
       }
       return result;
   }

    public static boolean isCloseablePositionType(Character side, SecurityType st) {
        // True only for a derivative with side 'F' or 'S'; the null check comes first, so the char
        // comparisons never unbox null.
        return side != null && SecurityType.isDerivative(st) && (side == 'F' || side == 'S');
    }

    /**
     * This and isForecastWithFeature differ only in the event-contracts feature flag: an event
     * contract with the feature off here, on there.
     */
    public static boolean isForecastWithoutFeature(Record rec) {
        return rec != null && SecurityType.isEventContract(rec.getMarketType()) && !FeaturesHelper.instance().eventContractsEnabled();
    }

    public static boolean isForecastWithFeature(Record rec) {
        return rec != null && SecurityType.isEventContract(rec.getMarketType()) && FeaturesHelper.instance().eventContractsEnabled();
    }

    public static boolean isValidPrice(Double val) {
        // Double.MAX_VALUE is treated as no price, the same marker that computeRawQuantity
        // returns.
        return val != null && !StringUtils.areEqual(Double.MAX_VALUE, val);
    }

   public static DefaultTradeAccountManager.AccountHolder getOrderRuleForResponse(OrderRulesResponse xhead, DefaultTradeAccountManager mgr) {
       // Wraps the possibly null response in OptionalValue for the manager's account lookup.
       return mgr.resolveAccount(OptionalValue.ofNullable(xhead));
   }

    public static boolean supportsOrderType(OrderTypeToken requiredParamType, OrderForm availableParams) {
        // An empty order-type list means no restriction, so every token is accepted.
        boolean supportedOrderType = Logger.isEmpty(availableParams.orderTypes());
        if (!supportedOrderType) {
            supportedOrderType = availableParams.orderTypes().contains(requiredParamType);
        }
        return supportedOrderType;
    }

    public static boolean matchesOrderType(OrderTypeToken tokenType, Order order) {
        // order must not be null; the types are compared through StringUtils.areEqual.
        OrderTypeToken orderType = order.type();
        return StringUtils.areEqual(orderType, tokenType);
    }

    public static boolean matchesParamValue(String validationId, OrderParamValueHolder item) {
        // item.value() must be an OrderForm or null; a form without constants never matches.
        // Either the id or the label may equal validationId.
        OrderForm owningRule = (OrderForm) item.value();
        OrderConstants vars = owningRule != null ? owningRule.constants() : null;
        if (vars == null) {
            return false;
        }
        return Logger.sameText(vars.id(), validationId) || Logger.sameText(vars.label(), validationId);
    }

    // Progress of the encoding is not tracked.
    public static void onProgress(int i) {
    }

    public static boolean isCashAllowedForParam(Order item, boolean isSelected) {
        // Outside cash mode cash is always acceptable; in cash mode the order must be none or
        // support cash.
        boolean okay = false;
        if (!isSelected) {
            okay = true;
        } else if (Order.isNone(item) || item.supportsCash()) {
            okay = true;
        }
        return okay;
    }

    /**
     * Masks, with MessageBuilder.mask, only keys listed in cashBalanceKeys directly under "data";
     * other fields and nested objects are kept. Keys come from the original data while writes go
     * to the copy newData, so the loop never changes the map it iterates. Text that fails to parse
     * is logged and returned unchanged.
     */
    public static String obfuscateJsonForLog(String jsonValue) {
        if(StringUtils.isEmpty(jsonValue)) {
            return jsonValue;
        }
        JSONObject result = null;
        JSONObject json;
        JSONObject data = null;
        JSONObject newData = null;
        Iterator<String> keys = null;
        try {
            json = new JSONObject(jsonValue);
            result = json;
            data = json.optJSONObject("data");
            if(data != null) {
                newData = new JSONObject(data.toString());
            }
            if(data != null) {
                keys = data.keys();
            }
            if(keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (cashBalanceKeys.contains(key)) {
                        String val = data.optString(key);
                        newData.put(key, MessageBuilder.mask(val));
                    }
                }
                // data is replaced even when nothing matched, so the output is always the JSON
                // serialised again.
                json.put("data", newData);
            }
        } catch (JSONException e) {
            Logger.log("OrderUtils.obfuscateJsonFoLogIfNeeded:" + e);
        }
        return result != null? result.toString() : jsonValue;
    }

    /**
     * Null for empty or non-numeric text; anything Double.parseDouble accepts, such as "1e3" or
     * "NaN", gives a value.
     */
    public static Double parseDoubleOrNull(String v) {
        Double result = null;
        if (!StringUtils.isEmpty(v)) {
            try {
                result = Double.parseDouble(v);
            } catch (NumberFormatException e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Empty text gives NO_VALUE. After bidi marks are removed, text AppLocale reports as undefined
     * gives UNDEFINED_VALUE. Without rules, plain Double.parseDouble runs and may throw
     * NumberFormatException, which getReferencePrice catches. With rules, the price rules parse
     * the text, and text equal to NO_VALUE's own string form maps back to NO_VALUE.
     */
    public static Double parsePriceForResponse(String pxText, OrderRulesResponse xRules) {
        if (StringUtils.isEmpty(pxText)) {
            return AppLocale.NO_VALUE;
        }
        String cleaned = BaseUIUtil.stripBidiMarks(pxText);
        if (AppLocale.isUndefinedText(cleaned)) {
            return AppLocale.UNDEFINED_VALUE;
        }
        if (xRules == null) {
            return Double.parseDouble(cleaned);
        }
        if (!StringUtils.isEmpty(cleaned) && !StringUtils.textEquals(Double.toString(AppLocale.NO_VALUE), cleaned)) {
            PriceParts scale = null;
            AppLocale priceRule = xRules.getPriceRules();
            if (priceRule != null) {
                scale = priceRule.parseText(cleaned);
            }

            return (scale != null) ? scale.boxedValue() : AppLocale.NO_VALUE;
        }
        return AppLocale.NO_VALUE;
    }

    /**
     * Requests the COST_REPORT link. On success the callback gets the JSON, a null encoded payload
     * and the link's URL. A null link makes link.url() throw, and the catch turns that into a
     * cost-report failure.
     */
    public static void fetchCostReport(JSONObject json, ICostReportCallback listener) {
        ControlManager.instance().requestLinks(
                LinkTypes.COST_REPORT,new LinkCallback() {

                    @Override
                    public void onFailure(String error) {
                        onCostReportFailure(listener,AndroidResources.getString(StringIds.cost_report_error), error);
                    }

                    @Override
                    public void onLinks(Map linksMap) {
                        try {
                            LinkInfo link = ControlManager.findLink(LinkTypes.COST_REPORT.key(), linksMap);
                            listener.onReport(json, null, link.url());
                        } catch (Exception ex) {
                            onCostReportFailure(listener,
                                    AndroidResources.getString(StringIds.cost_report_error), ex.getMessage());
                        }
                    }
                });
    }

    public static void onCostReportFailure(final ICostReportCallback callback, final String title, final String error) {
        reportCostFailure(callback, title, error);
    }

    /**
     * Picks one of four link types: GET or SEND, each with a combo variant when
     * SecurityType.fromCode(contractId) is BAG. The whole COST_REPORT_LINKS set is requested and
     * the chosen type is looked up in it; a null lookup is reported by encodeAndPublishCostReport.
     */
    public static void fetchCostReportByType(String contractId, final JSONObject jsonObj, final ICostReportCallback.CostReportType costReportType, final ICostReportCallback callback) {
        SecurityType secType = SecurityType.fromCode(contractId);
        final LinkTypes linkType = costReportType == ICostReportCallback.CostReportType.GET
                ?  secType == SecurityType.BAG ? LinkTypes.COST_REPORT_GET_COMBO : LinkTypes.COST_REPORT_GET
                :  secType== SecurityType.BAG ? LinkTypes.COST_REPORT_SEND_COMBO : LinkTypes.COST_REPORT_SEND;
        ControlManager.instance().requestLinks(LinkTypes.COST_REPORT_LINKS, new LinkCallback() {


            @Override
            public void onLinks(Map linksMap) {
                LinkInfo linkInfo = ControlManager.linkFor(linkType, linksMap);

                OrderUtils.publishCostReport(linkInfo, jsonObj, callback);
            }

            @Override
            public void onFailure(String error) {
                onCostReportFailure(callback,
                        AndroidResources.getString(StringIds.cost_report_error),error);
            }
        });
    }

    public static void publishCostReport(LinkInfo linkInfo, JSONObject jsonObj, ICostReportCallback callback) {
        encodeAndPublishCostReport(linkInfo, jsonObj, callback);
    }

    // Hands the Base64-encoded JSON payload and the report link to the callback.
    public static void encodeAndPublishCostReport(LinkInfo linkInfo, JSONObject jsonObj, ICostReportCallback callback) {
        // A null link fails early with the links-error title and a fixed detail text.
        if (linkInfo == null) {
            reportCostFailure(callback, AndroidResources.getString(StringIds.cost_report_links_error),
                    "links data was not received");
        } else {
            try {
                // The UTF-8 bytes of the JSON stream through a Base64OutputStream with no padding
                // and no line wrapping.
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     Base64OutputStream b64os = new Base64OutputStream(baos, Base64.NO_PADDING | Base64.NO_WRAP)) {
                    try (ByteArrayInputStream bais = new ByteArrayInputStream(jsonObj.toString().getBytes(StandardCharsets.UTF_8.name()))) {
                        StreamCopier.instance().copy(bais, b64os, OrderUtils::onProgress);
                        // Closing b64os before baos is read flushes the last Base64 group; reading
                        // earlier would miss the final characters.
                        b64os.close();
                        // The callback runs inside the try, so an exception it throws is also
                        // reported through reportCostFailure.
                        callback.onReport(jsonObj, baos.toString(StandardCharsets.UTF_8.name()), linkInfo.url());
                    }
                }
            } catch (Exception encErr) {
                reportCostFailure(callback, AndroidResources.getString(StringIds.cost_report_error),
                        encErr.getMessage());
            }
        }
    }

    public static void reportCostFailure(final ICostReportCallback callback, final String errorTitle, final String errorDetails) {
        // The title goes to the callback; the details are only logged, and only when non-empty.
        callback.onError(errorTitle);
        if(StringUtils.isNotEmpty(errorDetails)) {
            Logger.log("zenralio.shared.activity.orders.OrderUtils.prepareCostReportJsonToPublish.fail Reason:" + errorDetails);
        }
    }

    public static boolean isCancellable(String status) {
        // Any one condition allows cancelling: a null status, a status OrderStatus permits, the
        // always-allowed feature flag, or a loaded default implementation with cancel-all rights.
        boolean hasErrorRights = DefaultHolder.DEFAULT_IMPL.isLoaded() && DefaultHolder.DEFAULT_IMPL.canCancelAll();
        return status == null || OrderStatus.cancellationAllowed(status) || FeatureFlags.cancelAlwaysAllowed() || hasErrorRights;
    }

    public static Record getOppositeEventRecord(final Record toRecord, EventContractData.Side side) {
        // Null unless the record is an event contract with the feature on and side differs from
        // the record's own side.
        if (!isForecastWithFeature(toRecord) || side == null || StringUtils.areEqual(side, toRecord.getEventSide())) {
            return null;
        }
        ConidEx conIdEx = null;
        // YES maps to the first forecast and any other side to the second; an empty ConidEx gives
        // null, otherwise AppConfig looks up the record.
        boolean checkYes = StringUtils.areEqual(side, EventContractData.Side.YES);
        if (checkYes) {
            conIdEx = toRecord.getEventContract().getFirstForecast();
        } else {
            conIdEx = toRecord.getEventContract().getSecondForecast();
        }
        return ConidEx.isEmpty(conIdEx) == false ? AppConfig.instance().findRecord(conIdEx) : null;
    }

    public static boolean canCloseEventPosition(Record record) {
        // Needs a known security type name and the event-close setting to be on.
        return record != null && !SecurityType.isUnknownName(record.getSecurityType()) && AppConfig.instance().settings().eventCloseAllowed();
    }

    /**
     * A price that is already a multiple of increment is returned as is. Otherwise the quotient is
     * floored (roundDef) or ceiled, then multiplied back. Example: 10.07 with step 0.05 gives
     * 201.4, so 201 × 0.05 = 10.05 or 202 × 0.05 = 10.10, within binary rounding.
     */
    public static double roundToIncrement(double price, Double increment, boolean roundDef) {
        boolean isFrac;
        try {
            // BigDecimal division keeps the price's scale and rounds up, so the fraction test sees
            // the quotient at the price's decimals. Any exception, such as a zero increment, falls
            // back to plain double division.
            isFrac = PriceScale.isFractional(
                    BigDecimal.valueOf(price).divide(
                            BigDecimal.valueOf(increment.doubleValue()), RoundingMode.CEILING).doubleValue());
        } catch (Exception nfe) {
            isFrac = PriceScale.isFractional(price / increment);
        }
        if (!isFrac) {
            return price;
        }
        double quotient = price / increment;
        if (roundDef) {
            quotient = Math.floor(quotient);
        } else {
            quotient = Math.ceil(quotient);
        }
        return quotient * increment;
    }

    public static void attachStatusFailListener(final FragmentActivity activity) {
        // Finds the dialog shown by showOrderStatusFailure under the same tag and gives it a
        // listener bound to this activity; nothing happens when no such dialog is shown.
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().
                findFragmentByTag("ORDER_STATUS_REQUEST_FAIL");
        if (dialog != null) {
            dialog.setOnAlertDialogFragmentListener(
                    createStatusDialogListener(activity));
        }
    }

    public static void showOrderStatusFailure(FragmentActivity activity, String errorText) {
        AlertDialogFragment.OnAlertDialogFragmentListener listener = createStatusDialogListener(activity);
        AlertDialogFragment alert = new AlertDialogFragment();
        alert.setOnAlertDialogFragmentListener(listener);

        // An empty error text is replaced by the default status-failure message.
        String message = StringUtils.isEmpty(errorText)
                ? AndroidResources.getString(StringIds.order_status_request_failed)
                : errorText;
        Bundle args = AlertDialogFragment.createFragmentBundle(
                219,
                null,
                message,
                AndroidResources.getString(StringIds.ok),
                null,
                false);
        alert.setArguments(args);
        // The dialog cannot be cancelled, so its OK button, which finishes the activity, is the
        // way out.
        alert.setCancelable(false);

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment existing = fm.findFragmentByTag("ORDER_STATUS_REQUEST_FAIL");
        // Shown only when no dialog with this tag exists, so repeated failures do not stack
        // dialogs; otherwise the new alert is dropped.
        if (existing == null) {
            alert.show(fm, "ORDER_STATUS_REQUEST_FAIL");
        }
    }

    public static boolean isEventContractRestricted(Record contract) {
        if (contract == null) {
            return false;
        }
        // Records that are not event contracts with the feature on give true. For such event
        // contracts a null crypto flag gives false, a non-crypto one gives true, and a crypto one
        // needs a contract id.
        if (SecurityType.isEventContract(contract.getMarketType()) && FeaturesHelper.instance().eventContractsEnabled()){
            final Boolean isCryptoCategory = contract.getCryptoDetailFlag();
            return isCryptoCategory != null && (!isCryptoCategory || contract.getContractId() != null);
        } else {
            return true;
        }
    }

    public static boolean canUseCashQuantity(OrderRulesResponse head, Account acct, Order order, SecurityType secType) {
        boolean cashAllowed = false;
        // Null account, order or rules give false.
        if (acct == null || order == null || head == null) {
            return cashAllowed;
        }
        // The rules need a set size scale and the order must allow fractions; for a restricted
        // type the account must also allow fractional trading.
        if (SecurityType.isInRestricted(secType)) {
            cashAllowed = !Logger.isUnset(head.getSizeScale())
                    && (order != null && order.allowsFractions()
                    && acct.allowsFractionalTrading());
        } else {
            cashAllowed = !Logger.isUnset(head.getSizeScale())
                    && (order != null && order.allowsFractions());
        }
        return cashAllowed;
    }

    public static boolean isEventContractTradable(Record contract) {
        // Active and passing isEventContractRestricted, which is also true for any record that is
        // not an event contract.
        return contract != null && contract.isActive() && isEventContractRestricted(contract);
    }

    // -1 is shown as "-0"; other non-positive values are shifted up by one.
    public static String formatQuantityValue(double quantity) {
        if (StringUtils.areEqual(quantity, -1.0)) {
            return "-0";
        }
        // Example: 0 becomes 1, -2 becomes -1, and -0.5 becomes 0.5.
        if (!(quantity > 0.0)) {
            quantity++;
        }
        // A value with a fraction is formatted by the shared decimalFormat; a whole value is cast
        // to int and printed without decimals.
        if (Math.floor(quantity) != Math.ceil(quantity)) {
            return decimalFormat.format(quantity);
        } else {
            return Integer.toString((int) quantity);
        }
    }

    /** The account holds a (non-zero) position in the record's contract. */
    public static boolean hasPosition(Record record) {
        return record != null && PortfolioUtil.isNotZero(record.position());
    }

    /** A position in a combo (its record is a BAG). */
    public static boolean isComboPosition(Record record) {
        return record != null && SecurityType.isBagType(record.secTypeObj());
    }

    /** A position held at another broker: the record's portfolio data has no position of this account. */
    public static boolean isExternalPosition(Record record) {
        return record != null && PortfolioUtil.hasContext(record) && record.position() == null;
    }

    public static boolean isCashAccountRestricted(Account accountContract, boolean cashMode) {
        // Applies only in cash mode: an actual account without cash support is restricted, and a
        // none account never is.
        return cashMode && !Account.isNone(accountContract) && !accountContract.supportsCash();
    }

    public static String getOrderValidationMessage(Double price,
                                                  String priceText,
                                                  Account orderAccount,
                                                  Order orderParameter,
                                                  OrderRulesResponse responseAccount,
                                                  boolean cashOnly,
                                                  OrderAllocation.Entry boardParameter,
                                                  SecurityType boardSecType,
                                                  boolean needFormattedBoardBase)
    {
        // Returns null when there are no rules or no problem is found; a null or invalid value
        // gives the invalid-quantity text.
        if (responseAccount == null) {
            return null;
        }
        if (price != null && !Logger.isInvalidQuantity(price)) {
            String validationMessage = null;
            // Cash-only with board base is checked first. The other checks run in a fixed order,
            // and the first hit wins: precision, account limit, order-type limit, size increment,
            // cash support by account, cash support by order, allocation account limit.
            if (cashOnly && needFormattedBoardBase) {
                validationMessage = AndroidResources.getString(StringIds.cash_quantity_not_allowed);
            } else {
                if (!responseAccount.isInvalidPrecision(price)) {
                    if (responseAccount.isInvalidAccount(orderAccount, price, boardSecType)) {
                        String pmsName = orderAccount == null ? "" : orderAccount.name();
                        validationMessage = AndroidResources.getFormattedString(StringIds.quantity_exceeds_account_limit, pmsName);
                    } else if (responseAccount.isInvalidRule(orderParameter, price)) {
                        validationMessage = AndroidResources.getFormattedString(StringIds.quantity_exceeds_order_type_limit,orderParameter.type().displayName());
                    } else if (responseAccount.isInvalidMultipleOf(price)) {
                        String baseScale = responseAccount.getSizeDisplay();
                        // With a size display text, the message uses the caller's priceText and
                        // that text; otherwise it shows the raw Double.
                        validationMessage = StringUtils.isNotEmpty(baseScale) ?
                                AndroidResources.getFormattedString(StringIds.quantity_increment_error, priceText, baseScale) :
                                AndroidResources.getFormattedString(StringIds.quantity_increment_error_plain, price.toString());
                    } else if (isCashAccountRestricted(orderAccount, cashOnly)) {
                        validationMessage = AndroidResources.getFormattedString(StringIds.cash_quantity_not_supported,orderAccount.name());
                    } else if (!isCashAllowedForParam(orderParameter, cashOnly)) {
                        validationMessage = AndroidResources.getFormattedString(StringIds.cash_quantity_not_supported,orderParameter.type().displayName());
                    } else if (cashOnly && needFormattedBoardBase) {
                        validationMessage = AndroidResources.getString(StringIds.cash_quantity_not_allowed);
                    } else if (boardParameter != null && responseAccount.isInvalidString(boardParameter.accountId(), price)) {
                        validationMessage = AndroidResources.getFormattedString(StringIds.quantity_exceeds_account_limit, boardParameter.accountId());
                    }
                } else {
                    // Precision failure: the message gives the value and the rules' precision, or
                    // a not-available text when the precision is null.
                    Integer integerMaxPriceByAccount = responseAccount.getPrecision();
                    validationMessage = AndroidResources.getFormattedString(StringIds.quantity_exceeds_max, price.toString(), integerMaxPriceByAccount != null ? integerMaxPriceByAccount.toString() : AndroidResources.getString(StringIds.not_available));
                }
            }
            return validationMessage;
        } else {
            return AndroidResources.getString(StringIds.invalid_quantity);
        }
    }

    public static Pair resolveClosePositionPair(Record rec, ContractSelectedParcelable selectedContract, Character side) {
        final boolean isValidForecast = isForecastWithFeature(rec);
        // Only a crypto event contract with the feature on changes the result; every other record
        // returns the inputs unchanged.
        final boolean isCrypto = isValidForecast && Logger.booleanValue(rec.getCryptoDetailFlag(), false);

        if (isCrypto) {
            ConidEx conIdEx = rec.getContractId();
            ConidEx conIdExNo = rec.getEventContract().getSecondForecast();
            ConidEx conIdExYes = rec.getEventContract().getFirstForecast();

            // With a contract id, the selection becomes that contract's record and the side
            // becomes 'B'. Without one, an error is logged and the inputs are kept.
            if (!StringUtils.isNull(conIdEx)) {
                Record openPositionEvent = AppConfig.instance().findRecord(conIdEx);
                selectedContract = ContractSelectedParcelable.fromRecord(openPositionEvent);
                side = 'B';
            } else {
                logger.err(String.format("closePositionForecastContract:: failed since opposite conidex:[eventSide=%s, eventNoConidEx=%s, eventYesConidEx=%s] are missing.", rec.getEventSide(), conIdExNo, conIdExYes));
            }
        }

        return new Pair(selectedContract, side);
    }

    public static Account selectAccount(Account currentAcc, OrderRulesResponse xheadsp, boolean reporting, boolean useModel, String currency) {
        // Never forces base accounts; reporting is passed on as the forceRestricted flag.
        return selectAccountWithFallback(currentAcc, xheadsp, false, reporting, useModel, currency);
    }

    public static Account selectAccountWithFallback(Account currentAcc, OrderRulesResponse xheadsp, boolean forceBase, boolean forceRestricted,
                                                    boolean useModel, String currency) {
        List accList = forceBase ? AccountSelector.baseAccountsFor(xheadsp) : AccountSelector.accountsFor(xheadsp);
        // Keeps currentAcc when it is non-null and the candidate list is empty or contains it.
        boolean needFallback = currentAcc == null || (!Logger.isEmpty(accList) && !accList.contains(currentAcc));

        if (!needFallback) {
            return currentAcc;
        }


        // The default account comes through the trade account manager when one is available, or
        // null otherwise; AccountSelector.chooseAccount then decides among the list, current,
        // default and flags.
        Account defaultAcc = DefaultTradeAccountManager.getManagerResult()
                .map((Function<DefaultTradeAccountManager, DefaultTradeAccountManager.AccountHolder>) mgr -> getOrderRuleForResponse(xheadsp, mgr))
                .map((Function<DefaultTradeAccountManager.AccountHolder, Account>) DefaultTradeAccountManager.AccountHolder::getAccount)
                .orElse(null);

        return AccountSelector.chooseAccount(accList, currentAcc, defaultAcc, forceRestricted, useModel, currency);
    }

    public static AlertDialogFragment.OnAlertDialogFragmentListener createStatusDialogListener(final FragmentActivity activity) {
        // Only the button click acts, by finishing the activity; dismiss and cancel do nothing.
        return new AlertDialogFragment.OnAlertDialogFragmentListener() {
            @Override
            public void onClick(int dialogId, DialogInterface dialogInterface, int which) {
                activity.finish();
            }


            @Override
            public void onDismiss(int dialogId, DialogInterface dialogInterface) {
            }

            @Override
            public void onCancel(int dialogId, DialogInterface dialogInterface) {
            }
        };
    }

    public static OrderForm findOrderForOpposite(Record record, String baseHint, List allowedParams) {
        // record must not be null.
        boolean isForecast = SecurityType.isEventContract(record.getMarketType());
        String baseText = StringUtils.nullToEmpty(baseHint);
        boolean notCash = !Logger.sameText(baseText, OrderConstants.PREFERRED.id());
        // For an event contract whose hint is not the PREFERRED id, returns the PREFERRED form.
        // findOrderValueHolder never returns null, so a missing form yields
        // OrderForm.createDefault(); other cases give null.
        if (isForecast && notCash) {
            OrderParamValueHolder cashHolder = findOrderValueHolder(allowedParams, OrderConstants.PREFERRED.id());
            return (OrderForm) cashHolder.value();
        }
        return null;
    }

    public static List defaultOrderTypes(List candidates) {
        // Null or empty candidates give a new, modifiable copy of OrderConstants.DEFAULTS.
        return (Logger.isNotEmpty(candidates)) ? candidates : new ArrayList(OrderConstants.DEFAULTS);
    }

    public static List filterOrderTypesByToken(List items, OrderTypeToken tokenType) {
        // Null or empty input is returned as is. An undefined token keeps every item in a copy;
        // otherwise only forms that support the token are kept.
        if (Logger.isEmpty(items)) {
            return items;
        }
        List filtered;
        if (OrderTypeToken.isUndefined(tokenType)) {
            filtered = new ArrayList(items);
        } else {
            filtered = new ArrayList((Collection) items.stream().filter((itm) -> supportsOrderType(tokenType, (OrderForm) itm))
                    .collect(Collectors.toList()));
        }
        if (Logger.isEmpty(filtered)) {
            // The assignment inside the format arguments runs before the message is built, so the
            // log shows the defaults that are also returned.
            Logger.log(String.format("%s aren't supported by %s fallback to %s", items, tokenType, filtered = defaultOrderTypes(filtered)));
        }
        return filtered;
    }

    public static String resolveForecastConid(Record rec, EventContractData.Side side) {
        if (rec == null) {
            return null;
        }
        boolean isForecast = isForecastWithFeature(rec);
        // Starts from the record's own conid as text.
        String baseConid = Integer.toString(rec.getConidEx().conid());

        // Switches only for a feature-enabled event contract asked for the other side: YES takes
        // the first forecast's conid and NO the second's. A null ConidEx for that side logs an
        // error and keeps the own conid.
        if (isForecast && side != null && !StringUtils.areEqual(rec.getEventSide(), side)) {
            String otherConid = null;
            ConidEx yesConidEx = rec.getEventContract().getFirstForecast();
            ConidEx noConidEx = rec.getEventContract().getSecondForecast();

            if (side == EventContractData.Side.YES && yesConidEx != null) {
                otherConid = Integer.toString(yesConidEx.conid());
            } else if (side == EventContractData.Side.NO && noConidEx != null) {
                otherConid = Integer.toString(noConidEx.conid());
            }

            boolean hasConid = StringUtils.isNotEmpty(otherConid);
            if (hasConid && !StringUtils.textEquals(otherConid, baseConid)) {
                baseConid = otherConid;
            } else if (StringUtils.isEmpty(otherConid)) {
                logger.err(String.format("Forecast event contract createOrderRequest FAILED: something is missing yesConidEx \"%s\" OR  noConidEx \"%s\" ", yesConidEx, noConidEx));
            }
        }
        return baseConid;
    }

    public static Order findOrderParamByToken(List items, OrderTypeToken token) {
        Order match = null;
        // The first order whose type equals token, or null.
        List filtered = ArrayUtils.filter(items, (item) -> matchesOrderType(token, (Order) item));
        if (!Logger.isEmpty(filtered)) {
            match = (Order)filtered.get(0);
        }
        return match;
    }

    /**
     * The item (an OrderForm) for the time-in-force key tif, or null when no item has it. During the contract's
     * overnight session a day order goes out as an overnight one: the overnight item, when the items offer it.
     */
    public static OrderForm findTif(Record record, String tif, List items) {
        if (tif == null || Logger.isEmpty(items)) {
            return null;
        }
        String key = tif;
        if (record != null && Boolean.TRUE.equals(record.getOvernightFlag()) && Logger.sameText(OrderConstants.DEFAULT_TIF.key(), tif)) {
            key = OrderConstants.OVERNIGHT.key();
        }
        OrderForm sameKey = null;
        // One pass: the first item matching key returns at once, and the first item matching the
        // original tif is kept as the fallback. A missing overnight item therefore still yields
        // the day item.
        for (Object item : items) {
            if (item instanceof OrderForm && matchesParamValue(key, new OrderParamValueHolder(item))) {
                return (OrderForm) item;
            }
            if (item instanceof OrderForm && sameKey == null && matchesParamValue(tif, new OrderParamValueHolder(item))) {
                sameKey = (OrderForm) item;
            }
        }
        return sameKey;
    }

    public static OrderParamValueHolder findOrderValueHolder(List items, String targetKey) {
        // Each element of items is cast to OrderForm, so items must hold only forms; the search
        // goes to findHolderByKey.
        List valueHolders = new ArrayList();
        if (Logger.isNotEmpty(items)) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                OrderForm param = (OrderForm)iterator.next();
                valueHolders.add(new OrderParamValueHolder(param));
            }
        }
        return findHolderByKey(valueHolders, targetKey);
    }

    public static OrderParamValueHolder findHolderByKey(List list, String targetKey) {
        // Returns the first holder whose form's id or label equals targetKey. With no match or an
        // empty list it returns a new holder around OrderForm.createDefault(), never null.
        OrderParamValueHolder retVal = null;
        List matches = null;
        if (Logger.isNotEmpty(list)) {
            matches = BaseUIUtil.filterListByPredicate(list, (item) -> matchesParamValue(targetKey, (OrderParamValueHolder) item));
        }
        if (!Logger.isNotEmpty(matches)) {
            retVal = new OrderParamValueHolder(OrderForm.createDefault());
        } else {
            retVal = (OrderParamValueHolder)matches.get(0);
        }
        return retVal;
    }

    /** True for a forecast (event) contract that can be traded here. */
    public static boolean isForecastContract(Record rec) {
        return isForecastWithFeature(rec);
    }

    /**
     * The conidEx to request for the given side: the record's own one, or for a forecast contract
     * the other side's contract on the record's exchange.
     */
    public static String conidExForSide(Record rec, EventContractData.Side side) {
        if (rec == null) {
            return null;
        }
        String own = rec.getConidExch();
        // Gives getConidExch for a record that is not a forecast contract, or for a null side.
        if (!isForecastContract(rec) || side == null) {
            return own;
        }
        String conid = resolveForecastConid(rec, side);
        ConidEx base = rec.getConidEx();
        // Also gives the own value when resolveForecastConid returns the record's own conid, for
        // example when the other side is missing.
        if (conid == null || base == null || StringUtils.textEquals(conid, Integer.toString(base.conid()))) {
            return own;
        }
        String exchange = base.getExchange();
        // Example: conid 456 with exchange "X" gives "456@X"; an empty exchange gives "456".
        return StringUtils.isEmpty(exchange) ? conid : conid + "@" + exchange;
    }

    /** The JSON text for the log, with its private values hidden. */
    public static String formatForLog(String json) {
        return obfuscateJsonForLog(json);
    }

    /** An event contract traded with the event trader buttons. */
    public static boolean isEventTraderContract(Record record) {
        return record != null && record.isEventTrader();
    }

    /** Trading presets apply to the contract's orders: not to event contracts. */
    public static boolean supportsPresets(Record record) {
        return record != null && !record.isEventTrader();
    }

    /** The status of an order could not be had: told in a toast. */
    public static void showOrderStatusError(android.app.Activity activity, String message) {
        // Shown with LENGTH_LONG and the given activity as context.
        android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
    }

    /** The record of one side of an event contract (YES: its first forecast, NO: its second), or null. */
    public static Record recordForSide(Record record, control.EventContractData.Side side) {
        if (record == null || side == null) {
            return null;
        }
        // Any side other than YES gives the second side's record.
        return side == control.EventContractData.Side.YES ? record.firstSideRecord() : record.secondSideRecord();
    }

    /** The order ticket opened: its form stays above the soft keyboard. */
    public static void onOrderEntryOpened(android.app.Activity activity) {
        // SOFT_INPUT_ADJUST_RESIZE makes the window resize when the keyboard opens instead of
        // panning.
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
