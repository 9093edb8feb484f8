/*
 * Gathers static trading helpers around four concerns. There are predicates on market-data
 * Records, and counts of entries in a live orders table. A one-slot static cache pairs a request
 * id with a contract selection: setCachedSelection fills it and getCachedSelection returns it only
 * for a matching id. The rest are UI helpers for links, icon spans, margins and the disclosures
 * link. The disclosures flow runs from setupDisclosuresLink through getDisclaimerText for the
 * text, then on click through openDisclosures and getDisclosuresUrl.
 */
package zenralio.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import zenralio.shared.orders.OrderStatus;

import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import control.AppConfig;
import control.MktDataAvailability;
import control.Record;

import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;

import liveorders.LiveOrdersTable;

import marketdata.ColumnIds;

import orders.OrderEntry;

import portfolio.PortfolioPosition;

import app.resources.AndroidResources;

import app.contracts.select.ContractSelectedParcelable;

import app.android.ServiceLocator;

import portfolio.PortfolioState;

import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import strings.StringUtils;

import utils.FeaturesHelper;
import utils.Logger;
import utils.MarginPair;
import utils.MessageBuilder;

/**
 * Helper methods related to trading, orders, contracts and portfolio operations.
 */
public abstract class TradingUtils {
    /**
     * Holds the request id as first and the selected contracts as second. Both start null, and
     * setCachedSelection replaces the whole pair, so only the latest selection is kept.
     */
    public static MarginPair cachedSelection = new MarginPair(null, null);
    /**
     * The fifteen basic column ids, BASIC_COLUMN_1 through BASIC_COLUMN_15, in that order.
     */
    public static final Integer[] columnIds = {ColumnIds.BASIC_COLUMN_1, ColumnIds.BASIC_COLUMN_2,
            ColumnIds.BASIC_COLUMN_3, ColumnIds.BASIC_COLUMN_4, ColumnIds.BASIC_COLUMN_5, ColumnIds.BASIC_COLUMN_6,
            ColumnIds.BASIC_COLUMN_7, ColumnIds.BASIC_COLUMN_8, ColumnIds.BASIC_COLUMN_9, ColumnIds.BASIC_COLUMN_10,
            ColumnIds.BASIC_COLUMN_11, ColumnIds.BASIC_COLUMN_12, ColumnIds.BASIC_COLUMN_13,
            ColumnIds.BASIC_COLUMN_14, ColumnIds.BASIC_COLUMN_15};
    /**
     * COLUMN_IDS and ORDER_FIELD_IDS point at this same array object, so changing an element
     * through any one of the three names changes it for all.
     */
    public static final Integer[] COLUMN_IDS = columnIds;
    /** The market data fields the order ticket asks for: the basic columns. */
    public static final Integer[] ORDER_FIELD_IDS = columnIds;

    /** Makes the web addresses in a text view's text into links that open when tapped. */
    public static void applyLinks(android.widget.TextView textView) {
        // Only web URLs are linkified. LinkMovementMethod is required so that taps on those links
        // reach the link spans at all.
        android.text.util.Linkify.addLinks(textView, android.text.util.Linkify.WEB_URLS);
        textView.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
    }

    /** The key (conid) of the record's underlying contract, or null when it has none. */
    public static String underlyingKey(control.Record record) {
        // A null record and a record without contract details both yield null.
        app.contracts2.ContractDetails details = record != null ? record.getContract() : null;
        return details != null ? details.getUnderlyingConid() : null;
    }
    /**
     * The six group column ids. Arrays.asList gives a fixed-size list, so set works but add and
     * remove throw.
     */
    public static final List groupColumnIds = Arrays.asList(new Integer[]{ColumnIds.GROUP_COLUMN_1,
            ColumnIds.GROUP_COLUMN_2, ColumnIds.GROUP_COLUMN_3, ColumnIds.GROUP_COLUMN_4, ColumnIds.GROUP_COLUMN_5,
            ColumnIds.GROUP_COLUMN_6});
    /**
     * The twelve option column ids, OPTION_COLUMN_1 through OPTION_COLUMN_12.
     */
    public static final List optionColumnIds = Arrays.asList(new Integer[]{ColumnIds.OPTION_COLUMN_1,
            ColumnIds.OPTION_COLUMN_2, ColumnIds.OPTION_COLUMN_3, ColumnIds.OPTION_COLUMN_4, ColumnIds.OPTION_COLUMN_5,
            ColumnIds.OPTION_COLUMN_6, ColumnIds.OPTION_COLUMN_7, ColumnIds.OPTION_COLUMN_8, ColumnIds.OPTION_COLUMN_9,
            ColumnIds.OPTION_COLUMN_10, ColumnIds.OPTION_COLUMN_11, ColumnIds.OPTION_COLUMN_12});

    public static boolean isCancelable(final Record record) {
        // All four conditions must hold. The type must be neither a bag nor a fund or bond. The
        // market-data availability must be bid-only, and the record must not be restricted.
        final SecurityType secType = SecurityType.fromCode(record.getSecTypeCode());
        return !secType.isBagType()
                && !secType.isFundOrBond()
                && MktDataAvailability.isBidOnly(record.getMktDataAvailability())
                && !record.isRestricted();
    }

    public static boolean matchesFilter(final String field, final boolean status) {
        // A substring test, so a field listing several type codes passes whenever the FUTURES code
        // appears anywhere in it; an empty field or a false status gives false.
        return !StringUtils.isEmpty(field)
                && field.contains(SecurityType.FUTURES.getCode())
                && status;
    }

    public static boolean isTradeable(final Record record) {
        // Requires the option feature to be on. The record must be an options or futures-options
        // type, be neither restricted nor inactive, and have a non-empty price string.
        return AppConfig.getInstance().getFeatures().isOptionFeatureEnabled()
                && SecurityType.isOptionsOrFop(SecurityType.fromCode(record.getSecType()))
                && !record.isRestricted()
                && !record.isInactive()
                && StringUtils.isNotEmpty(record.getPriceStringOrDefault());
    }

    public static boolean isSecTypeRecord(final Record record) {
        // Null-safe wrapper: a null record is false; otherwise the record's sec type list goes
        // through the OPTIONS substring test below.
        return record != null && isSecTypeMatch(record.getSecTypeList());
    }

    public static boolean isSecTypeMatch(final String field) {
        return !StringUtils.isEmpty(field)
                && field.contains(SecurityType.OPTIONS.getCode());
    }

    public static boolean supportsSecType(final SecurityType secType) {
        // True only for STOCK, and only while the stock feature is enabled.
        return StringUtils.areEqual(secType, SecurityType.STOCK)
                && AppConfig.getInstance().getFeatures().isStockFeatureEnabled();
    }

    public static String getDisclaimerText() {
        // The DISCLOSURES_LINK string is formatted with the argument supplied by
        // FeaturesHelper.Disclosures.
        return AndroidResources.getFormattedString(
                StringIds.DISCLOSURES_LINK,
                FeaturesHelper.Disclosures.getArgument());
    }

    /**
     * Returns the URL of the disclosures (disclaimer) web page.
     */
    public static String getDisclosuresUrl() {
        // A fixed path segment is appended to the disclosures tool's base URL.
        return MobileTool.DISCLOSURES.url() + "/4746";
    }

    /**
     * Counts orders whose status allows cancellation.
     */
    public static int countCancellableOrders(final LiveOrdersTable liveOrders) {
        int count = 0;
        // The table's state must be a PortfolioState, or the cast throws ClassCastException. A
        // null map yields zero, and values that are not OrderEntry are skipped.
        final Map orderMap = ((PortfolioState) liveOrders.getState()).getOrders().asMap();
        if (orderMap != null) {
            final Iterator iterator = orderMap.values().iterator();
            while (iterator.hasNext()) {
                final Object order = iterator.next();
                // Only entries whose status passes OrderStatus.cancellationAllowed are counted.
                if (order instanceof OrderEntry && OrderStatus.cancellationAllowed(((OrderEntry) order).getStatus())) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Gets a previously cached contract selection if the cache matches the request ID.
     */
    public static ContractSelectedParcelable[] getCachedSelection(final int requestId) {
        // Integer.MIN_VALUE is the fallback passed for a missing id. Example: after
        // setCachedSelection(7, arr), a request for 7 returns arr and a request for 8 returns
        // null.
        final Integer cachedId = Logger.intOrDefault((Integer) TradingUtils.cachedSelection.first(), Integer.MIN_VALUE);
        // cachedId is unboxed here, so ids are compared by value, not by Integer identity.
        return cachedId == requestId ? (ContractSelectedParcelable[]) TradingUtils.cachedSelection.second() : null;
    }

    /**
     * Gets the currency display name (full name) for an ISO 4217 currency code.
     * Returns null if the currency code is not valid.
     */
    public static String getCurrencyName(final String currencyCode) {
        try {
            // Currency.getInstance throws IllegalArgumentException for codes it does not support,
            // which becomes null here. The display name follows the default locale and then goes
            // through MessageBuilder.capitalize.
            return MessageBuilder.capitalize(Currency.getInstance(currencyCode).getDisplayName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static CharSequence buildSummary(final ContractInfo contractInfo) {
        final String secType = contractInfo.getSecType();
        // Every field comes from the same ContractInfo; all the formatting is left to
        // ContractInfo.formatDescription.
        return ContractInfo.formatDescription(
                contractInfo.getConidEx(),
                secType,
                contractInfo.getSymbol(),
                contractInfo.getDescriptionLine2(),
                contractInfo.getDescriptionLine3(),
                contractInfo.getCategory(),
                contractInfo.getLabel(),
                contractInfo.isEventTrader());
    }

    /**
     * Counts orders that are filled.
     */
    public static int countFilledOrders(final LiveOrdersTable liveOrders) {
        int count = 0;
        // Same scan as countCancellableOrders, but it counts entries whose status passes
        // OrderStatus.orderFilled.
        final Map filledMap = ((PortfolioState) liveOrders.getState()).getOrders().asMap();
        if (filledMap != null) {
            final Iterator iterator = filledMap.values().iterator();
            while (iterator.hasNext()) {
                final Object order = iterator.next();
                if (order instanceof OrderEntry && OrderStatus.orderFilled(((OrderEntry) order).getStatus())) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Counts all orders.
     */
    public static int countOrders(final LiveOrdersTable liveOrders) {
        int count = 0;
        // Counts every OrderEntry value whatever its status, so it is an upper bound for the two
        // filtered counts above.
        final Map orderMap = ((PortfolioState) liveOrders.getState()).getOrders().asMap();
        if (orderMap != null) {
            final Iterator iterator = orderMap.values().iterator();
            while (iterator.hasNext()) {
                final Object order = iterator.next();
                if (order instanceof OrderEntry) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Extracts the security type from an Intent containing a selected contract.
     * Returns null if no contract data is present.
     */
    public static String extractSecType(final Intent intent) {
        ContractSelectedParcelable selectedContract = null;
        if (intent != null) {
            // Reads the same extra key that openContractDetails writes; a null intent or a missing
            // extra leads to a null result.
            selectedContract = (ContractSelectedParcelable) intent.getParcelableExtra("zenralio.contractdetails.data");
        }
        if (selectedContract != null) {
            // Event-trader contracts report the EVENT_CONTRACT code in place of the selected sec
            // type.
            return selectedContract.getContractInfo().isEventTrader() ? SecurityType.EVENT_CONTRACT.getCode() : selectedContract.getSelectedSecType();
        }
        return null;
    }

    /**
     * Builds a span in which the "{...}" part of the text is replaced by a white icon.
     */
    public static Spannable buildImagePlaceholderSpan(final Context context, final int textResId) {
        // The string must contain both braces. Example: in "Tap {x} now", '{' is at index 4 and
        // '}' at 6, so the icon covers indices 4 to 7, replacing "{x}".
        final String text = AndroidResources.getString(textResId);
        final SpannableString spannable = new SpannableString(text);
        // A new drawable from the constant state, made mutable, lets the white tint apply to this
        // copy only, not to other users of the resource.
        final Drawable drawable = AppCompatResources.getDrawable(
                context,
                DrawableIds.INLINE_ICON)
                .getConstantState()
                .newDrawable()
                .mutate();
        DrawableCompat.setTint(drawable, Color.WHITE);
        // 14 density units in pixels, truncated by the int cast. For example, density 1.5 gives 21
        // and density 2.0 gives 28, used for both width and height.
        final int density = (int) (BaseUIUtil.getDensity() * 14.0f);
        drawable.setBounds(0, 0, density, density);
        spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), text.indexOf("{"), text.indexOf("}") + 1, 33);
        return spannable;
    }

    /**
     * Opens the disclosures (disclaimer) URL.
     */
    public static void openDisclosures(View tview) {
        // Opens the disclosures URL from the tapped view's context.
        BaseUIUtil.openUrl(tview.getContext(), getDisclosuresUrl());
    }

    /**
     * Opens a contract details activity for the given portfolio position.
     * The activity class is chosen by the position and the features helper.
     */
    public static void openContractDetails(final Activity activity, final PortfolioPosition portfolioPosition) {
        final ContractSelectedParcelable selectedParcelable = ContractSelectedParcelable.fromPortfolio(portfolioPosition);
        // The new layout is chosen only when the position supports it and the feature flag is on;
        // the activity router then maps that choice to a class.
        final boolean openNewLayout = portfolioPosition.supportsNewLayout() && FeaturesHelper.getInstance().isNewContractDetailsEnabled();
        final Class activityClass = ServiceLocator.getActivityRouter().getContractDetailsActivityClass(openNewLayout);
        final Intent intent = new Intent(activity, activityClass);
        intent.putExtra("zenralio.contractdetails.data", selectedParcelable);
        intent.putExtra("zenralio.contractdetails.availableChartPeriods", portfolioPosition.getAvailableChartPeriods());
        // The result comes back to this activity under ResultCodes.CONTRACT_DETAILS.
        activity.startActivityForResult(intent, ResultCodes.CONTRACT_DETAILS);
    }

    public static void setCachedSelection(final int requestId, final ContractSelectedParcelable[] selected) {
        // The request id is boxed into the pair; the previous selection is discarded.
        TradingUtils.cachedSelection = new MarginPair(requestId, selected);
    }

    public static void setupDisclosuresLink(final TextView tview) {
        tview.setText(getDisclaimerText());
        // The listener sits on the whole text view, so a tap anywhere in it opens the disclosures.
        tview.setOnClickListener(view -> openDisclosures(view));
    }

    public static String getDisplaySymbol(final Record record) {
        // Futures options show their futures-option string; every other type shows the price
        // string or its default.
        return (SecurityType.fromCode(record.getSecType()) == SecurityType.FUTURES_OPTIONS) ? record.getFuturesOptionString() : record.getPriceStringOrDefault();
    }

    /**
     * Applies the non-negative margins of the given pairs; returns true if any margin changed.
     */
    public static boolean applyMargins(final View view, final MarginPair horizontal, final MarginPair vertical) {
        // Only views whose layout params are MarginLayoutParams are touched; other views return
        // false with nothing changed.
        boolean result = false;
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            final boolean rtl = BaseUIUtil.isRtl();
            // horizontal holds start then end. In RTL they swap: with horizontal (8, 16), RTL
            // gives left 16 and right 8, and LTR gives left 8 and right 16.
            Integer left = (Integer) (rtl ? horizontal.second() : horizontal.first());
            // A null or negative value leaves that margin as it is, and setting a margin to its
            // current value does not count as a change.
            if (left != null && left > -1 && ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin != left) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = left;
                result = true;
            }
            left = (Integer) (rtl ? horizontal.first() : horizontal.second());
            if (left != null && left > -1 && ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin != left) {
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = left;
                result = true;
            }
            // vertical is top then bottom in both directions; the variable named left is reused
            // for every side.
            left = (Integer) vertical.first();
            if (left != null && left > -1 && ((ViewGroup.MarginLayoutParams) layoutParams).topMargin != left) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = left;
                result = true;
            }
            left = (Integer) vertical.second();
            if (left != null && left > -1 && ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin != left) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = left;
                result = true;
            }
        }
        // True if at least one of the four margins was changed; the layout params are modified in
        // place.
        return result;
    }
}
