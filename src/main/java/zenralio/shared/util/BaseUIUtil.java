package zenralio.shared.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import utils.Logger;
import zenralio.app.R;
import zenralio.shared.ui.table.TaskFilter;

/**
 * View, colour, text and dialog helpers shared by all screens. Nothing here holds screen state;
 * the few static fields are process-wide flags the callers set and read.
 */
public final class BaseUIUtil {

    /** Onboarding hints are shown while the user's onboarding is not complete. */
    public static boolean shouldShowOnboarding() {
        return !control.AppConfig.instance().isOnboardingComplete();
    }

    /** Package of the running app, for createPackageContext. */
    public static String appPackage = "zenralio.app";

    /** An order's contract description as the order summaries show it: a combination one leg a line (its legs are separated by ';'). */
    public static String formatDescription(String description, boolean combo) {
        String text = description == null ? "" : description.trim();
        return combo ? text.replaceAll("\\s*;\\s*", "\n") : text;
    }

    /** The one-line description of an order's contract: its lines formatted as the contract lists show them. */
    public static String buildOrderDescription(String conidEx, app.contracts2.SecurityType secType, String line1, String line2,
                                               String line3, String line4, boolean eventTrader) {
        return app.contracts2.ContractInfo.formatDescription(new app.contracts2.ConidEx(conidEx), secType != null ? secType.getCode() : null,
                line1, line2, line3, line4, null, eventTrader).toString();
    }
    /** Last value copied by a link handler (LinkTouchHandler with copyUrl). */
    public static String cachedValue;
    /** Set once a private hot key failed, so it is not tried again. */
    public static boolean hotKeyAccessFailed;
    /** While set, the welcome screen does not log out. */
    public static boolean logoutSuppressed;
    /** In automation mode the content description of views is their automation id. */
    public static boolean automationMode;

    private static final Handler s_mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, Integer> s_colorCache = new HashMap<>();

    private static final int POSITIVE_COLOR = 0xFF1E9E5A;
    private static final int NEGATIVE_COLOR = 0xFFD32F2F;

    private BaseUIUtil() {
    }

    /** Side of a debit/credit hint next to a net price. */
    public enum DebitCreditTip {
        NONE, DEBIT, CREDIT
    }

    /** Told when the user commits the text of an edit field with the Enter/Done key. */
    public interface EditTextEnterCallback {
        void onTextCommitted(EditText editText);
    }

    // ------------------------------------------------------------------ app

    /** The running Application (ActivityThread's), or null before it exists. */
    public static Application appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The package of the running app; with forceDefault the package R belongs to. */
    public static void setAppPackage(boolean forceDefault) {
        Context context = appContext();
        appPackage = !forceDefault && context != null ? context.getPackageName() : R.class.getPackage().getName();
    }

    public static int getAppVersionCode() {
        Context context = appContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getAppName() {
        Context context = appContext();
        if (context == null) {
            return "";
        }
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    public static String getStoreUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    public static String getEmptyString() {
        return "";
    }

    // ------------------------------------------------------------------ threads

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Posts the task to the main thread, to run after the work already queued there. */
    public static void runWhenReady(Runnable task) {
        s_mainHandler.post(task);
    }

    /** Runs the task now on the main thread, or posts it there from another thread. */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            s_mainHandler.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    public static void postOnUi(Runnable task) {
        s_mainHandler.post(task);
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ------------------------------------------------------------------ visibility

    public static void setVisibleOrGone(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisible(View view, boolean visible) {
        setVisibleOrGone(view, visible);
    }

    public static void setVisible(boolean visible, View... views) {
        setVisibleOrGoneAll(visible, views);
    }

    public static void setVisibleOrInvisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public static void setVisibleOrGoneAll(boolean visible, View... views) {
        if (views != null) {
            for (View v : views) {
                setVisibleOrGone(v, visible);
            }
        }
    }

    public static void setViewsVisible(boolean visible, View... views) {
        setVisibleOrGoneAll(visible, views);
    }

    /** Shows the view with the text, or hides it when the text is empty. */
    public static void updateVisibility(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            setVisibleOrGone(view, !TextUtils.isEmpty(text));
        }
    }

    public static void bindOptionalText(TextView view, CharSequence text) {
        updateVisibility(view, text);
    }

    /**
     * The symbol a picked contract is passed on with: the description of derivatives, combos and
     * event contracts (as ContractInfo formats it from the same lines), else the listed symbol, or
     * the conidEx when there is none.
     */
    public static String contractSymbol(String conidEx, app.contracts2.SecurityType type, String localSymbol,
                                        String symbol, String expiry, String strike, boolean eventTrader) {
        if (eventTrader || (type != null && (app.contracts2.SecurityType.isDerivative(type) || type == app.contracts2.SecurityType.BAG))) {
            CharSequence text = app.contracts2.ContractInfo.formatDescription(conidEx == null ? null : new app.contracts2.ConidEx(conidEx),
                    type == null ? null : type.getCode(), localSymbol, symbol, expiry, strike, null, eventTrader);
            if (text != null && text.length() > 0) {
                return text.toString();
            }
        }
        return localSymbol != null && localSymbol.length() > 0 ? localSymbol : conidEx;
    }

    /** The type marker of a contract row in the search cards (one placeholder for every type). */
    public static int getOrderTypeLabelRes(app.contracts2.SecurityType type, app.contracts2.ContractAttributes attributes,
                                           contract.Contract contract) {
        return zenralio.app.R.drawable.select_sec_type_icon;
    }

    /** Small tag next to a symbol (exchange, external position): hidden when empty. */
    public static void bindTagLabel(TextView view, CharSequence text) {
        updateVisibility(view, text);
    }

    /** Event-contract side badge: shown with the side text only when show is set and a side is given. */
    public static void bindSideLabel(TextView view, boolean show, Object side) {
        if (view == null) {
            return;
        }
        boolean visible = show && side != null;
        if (visible) {
            view.setText(side instanceof Character ? getSideLabel((Character) side) : side.toString());
        }
        setVisibleOrGone(view, visible);
    }

    /** Lets the view take the whole row width when full is set (no tag next to it). */
    public static void setFullWidth(View view, boolean full) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = full ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }
    }

    // ------------------------------------------------------------------ accessibility ids

    /** Content description: the automation id in automation mode, else the value (may be null). */
    public static void setDescriptionByMode(View view, CharSequence value, String automationId) {
        if (view != null) {
            view.setContentDescription(automationMode ? automationId : value);
        }
    }

    public static void setAutomationId(View view, CharSequence value, String automationId) {
        setDescriptionByMode(view, value, automationId);
    }

    public static void setDescriptionOrNull(View view, int stringRes, String automationId) {
        if (view != null) {
            CharSequence text = stringRes != 0 ? view.getContext().getText(stringRes) : null;
            setDescriptionByMode(view, text, automationId);
        }
    }

    public static void disableAutofill(View view) {
        if (view != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    // ------------------------------------------------------------------ sizes

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * getDensity());
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * getDensity());
    }

    /** dp of the view's own display to pixels. */
    public static int toPixels(View view, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics()));
    }

    public static DisplayMetrics getContextDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getContextDisplayMetrics(context).widthPixels;
    }

    public static int getScreenMinDimension(Context context) {
        DisplayMetrics dm = getContextDisplayMetrics(context);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenMaxDimension(Context context) {
        DisplayMetrics dm = getContextDisplayMetrics(context);
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Rows of quotes that fit a screen of the given height (48dp rows, 56dp lists header when withHeader). */
    public static int computeQuotesRows(int screenHeightPx, boolean withHeader) {
        int rowPx = Math.max(1, dpToPx(48));
        int available = screenHeightPx - (withHeader ? dpToPx(56) : 0);
        return Math.max(1, (available + rowPx - 1) / rowPx);
    }

    public static boolean isPortrait(Context context) {
        return context != null && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortraitOrientation(Context context) {
        return isPortrait(context);
    }

    public static boolean isTablet(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeTablet(Context context) {
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    public static boolean isTabletLayout() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ------------------------------------------------------------------ colours

    /** The colour a theme attribute resolves to in the context's theme (0 when it does not). */
    public static int resolveColor(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedValue tv = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, tv, true)) {
            return 0;
        }
        boolean colorInt = tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT;
        if (!colorInt && tv.resourceId != 0) {
            try {
                return context.getResources().getColorStateList(tv.resourceId, context.getTheme()).getDefaultColor();
            } catch (Resources.NotFoundException e) {
                return tv.data;
            }
        }
        return tv.data;
    }

    public static int resolveColor(View view, int attr) {
        return resolveColor(view.getContext(), attr);
    }

    /** The record's label (its primary market) in the theme's secondary text colour. */
    public static CharSequence getRecordLabelWithColor(Context context, control.Record record) {
        String label = record.getPrimaryMarketLabel();
        android.text.SpannableString text = new android.text.SpannableString(label == null ? "" : label);
        text.setSpan(new android.text.style.ForegroundColorSpan(getCachedColor(context, android.R.attr.textColorSecondary)),
                0, text.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** resolveColor, cached per theme and attribute. */
    public static int getCachedColor(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        String key = System.identityHashCode(context.getTheme()) + ":" + attr;
        synchronized (s_colorCache) {
            Integer cached = s_colorCache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        int color = resolveColor(context, attr);
        synchronized (s_colorCache) {
            s_colorCache.put(key, color);
        }
        return color;
    }

    public static int getColorFromView(View view, int attr) {
        return resolveColor(view.getContext(), attr);
    }

    public static int getAttrColor(View view, int attr) {
        return resolveColor(view.getContext(), attr);
    }

    public static int getColorFromAttr(View view, int attr) {
        return resolveColor(view.getContext(), attr);
    }

    public static int colorFromAttr(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static int getThemeColor(Context context, int attr) {
        return resolveColor(context, attr);
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, tv, true) && tv.resourceId != 0) {
            try {
                return context.getResources().getColorStateList(tv.resourceId, context.getTheme());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ColorStateList.valueOf(resolveColor(context, attr));
    }

    public static ColorStateList getColorStateListAttr(Context context, int attr) {
        return resolveColorStateList(context, attr);
    }

    /** The resource id a theme attribute points at (a drawable, a style), or 0. */
    public static int getThemeResourceId(Context context, int attr) {
        TypedValue tv = new TypedValue();
        return context.getTheme().resolveAttribute(attr, tv, true) ? tv.resourceId : 0;
    }

    public static int getLinkColor(Context context) {
        int color = resolveColor(context, android.R.attr.textColorLink);
        return color != 0 ? color : Color.BLUE;
    }

    private static int neutralColor(Context context) {
        int color = resolveColor(context, android.R.attr.textColorPrimary);
        return color != 0 ? color : Color.BLACK;
    }

    public static String toHexColor(int color) {
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    /** Negative text starts with a minus sign (after bidi marks and blanks). */
    public static boolean isNegativeValue(String text) {
        String t = stripBidiMarks(text).trim();
        return t.startsWith("-") || t.startsWith("\u2212");
    }

    /** Text with no digit at all, e.g. "", "N/A", "-". */
    public static boolean isNotNumeric(String text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static int sign(String text) {
        if (text == null || isNotNumeric(text)) {
            return 0;
        }
        if (isNegativeValue(text)) {
            return -1;
        }
        Double value = parseDouble(text);
        return value != null && value == 0.0 ? 0 : 1;
    }

    /** Green for positive, red for negative, the default colour for zero or no number. */
    public static int getSignColor(String text, int defaultColor) {
        int sign = sign(text);
        return sign > 0 ? POSITIVE_COLOR : sign < 0 ? NEGATIVE_COLOR : defaultColor;
    }

    public static int getSignColor(String text, Context context) {
        return getSignColor(text, neutralColor(context));
    }

    public static int getPnlColor(String text, Context context) {
        return getSignColor(text, context);
    }

    /** Colour from the trend sign (>0 up, <0 down) when known, else from the value's own sign. */
    public static int getValueColorFromSign(String trend, String value, int defaultColor) {
        int sign = trend == null || trend.isEmpty() ? 0 : trend.startsWith("-") ? -1 : Double.valueOf(0.0).equals(parseDouble(trend)) ? 0 : 1;
        return getValueColorFromSign(sign, value, defaultColor);
    }

    /** Colour from the trend sign (>0 up, <0 down) when known, else from the value's own sign. */
    public static int getValueColorFromSign(int trend, String value, int defaultColor) {
        if (trend > 0) {
            return POSITIVE_COLOR;
        }
        if (trend < 0) {
            return NEGATIVE_COLOR;
        }
        return getSignColor(value, defaultColor);
    }

    /** Market data modes of a table cell: live, delayed, frozen, halted. */
    public static final int MKT_DATA_LIVE = 0;
    public static final int MKT_DATA_DELAYED = 1;
    public static final int MKT_DATA_FROZEN = 2;
    public static final int MKT_DATA_HALTED = 3;

    /**
     * Text colour of a cell by its market data mode: delayed and frozen data show in the secondary
     * text colour, halted data too when the column supports it; live data keeps the given colour.
     */
    public static int getTrendColor(int mktDataShowMode, int defaultColor, boolean supportHalted, Context context) {
        if (mktDataShowMode == MKT_DATA_DELAYED || mktDataShowMode == MKT_DATA_FROZEN
                || (supportHalted && mktDataShowMode == MKT_DATA_HALTED)) {
            return getCachedColor(context, android.R.attr.textColorSecondary);
        }
        return defaultColor;
    }

    /** Background of a cell by its market data mode: halted rows are highlighted when supported. */
    public static int getRowColor(int mktDataShowMode, int defaultColor, boolean supportHalted, Context context) {
        if (supportHalted && mktDataShowMode == MKT_DATA_HALTED) {
            return getCachedColor(context, zenralio.app.R.attr.tableCellHighlightColor);
        }
        return defaultColor;
    }

    // ------------------------------------------------------------------ text

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** Removes the bidi control marks that wrapTextForDirection adds; null gives "". */
    public static String stripBidiMarks(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("[\\u200E\\u200F\\u202A-\\u202E\\u2066-\\u2069]", "");
    }

    /** In a right-to-left UI, keeps numbers and symbols left-to-right (LTR embedding). */
    public static CharSequence wrapTextForDirection(CharSequence text) {
        if (text == null || !isRtl()) {
            return text;
        }
        return TextUtils.concat("\u202A", text, "\u202C");
    }

    public static String wrapTextForDirection(String text) {
        if (text == null || !isRtl()) {
            return text;
        }
        return "\u202A" + text + "\u202C";
    }

    public static String wrapTextForDirection(StringBuilder text) {
        return text == null ? null : wrapTextForDirection(text.toString());
    }

    public static String wrapForUiDirection(String text) {
        return wrapTextForDirection(text);
    }

    /** Always left-to-right, whatever the UI direction. */
    public static String forceLTRTextDirection(String text) {
        return text == null ? null : "\u202A" + text + "\u202C";
    }

    public static Spanned htmlToSpanned(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static Spanned fromHtml(String html) {
        return htmlToSpanned(html);
    }

    /** Server texts may carry HTML markup: it becomes spans. */
    public static Spannable toSpannable(String text) {
        return new SpannableString(htmlToSpanned(text));
    }

    public static CharSequence toStyledText(String text) {
        return htmlToSpanned(text);
    }

    /** The text a contract row shows under the symbol: the record's description, or "". */
    public static CharSequence getRecordDisplayText(android.content.Context context, control.Record record) {
        String text = record != null ? record.getDescriptionText() : null;
        return text != null ? text : "";
    }

    public static CharSequence toDisplayText(CharSequence text) {
        return text == null ? "" : text;
    }

    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }

    /** The whole text underlined (link-like buttons). */
    public static CharSequence formatText(String text) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        s.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** Single-line, at most 500 characters, for log lines. */
    public static String toLogString(String text) {
        if (text == null) {
            return "null";
        }
        String s = text.replace('\n', ' ');
        return s.length() > 500 ? s.substring(0, 500) + "..." : s;
    }

    /** Text meant for the user; the app ships one language, so the text is returned as is. */
    public static String translateText(String text) {
        return text == null ? "" : text;
    }

    /** Text for log lines and display of account-related messages. */
    public static String buildCombinedAccountInfo(String text) {
        return translateText(text);
    }

    public static String getSideLabel(char side) {
        Context context = appContext();
        int res = side == 'S' || side == 's' ? R.string.SELL : R.string.BUY;
        return context != null ? context.getString(res) : (res == R.string.SELL ? "SELL" : "BUY");
    }

    /** Debit when buying at a positive or selling at a negative net price, credit the other way. */
    public static DebitCreditTip getDebitCreditTip(char side, Double value) {
        if (value == null || Double.isNaN(value) || value == Double.MAX_VALUE || value == 0.0) {
            return DebitCreditTip.NONE;
        }
        boolean buy = side != 'S' && side != 's';
        return (value > 0) == buy ? DebitCreditTip.DEBIT : DebitCreditTip.CREDIT;
    }

    public static DebitCreditTip getDebitCreditTip(Character side, Double value) {
        return side == null ? DebitCreditTip.NONE : getDebitCreditTip(side.charValue(), value);
    }

    /** "text suffix" when the suffix is set, else the text. */
    public static String appendLabelIf(String text, String suffix) {
        String t = text == null ? "" : text;
        return TextUtils.isEmpty(suffix) ? t : t + " " + suffix;
    }

    /** The text, marked as primary route when primary is set. */
    public static String appendLabelIf(String text, boolean primary) {
        String t = text == null ? "" : text;
        return primary ? t + " *" : t;
    }

    /** Appends the separator unless the buffer is empty or already ends with it. */
    public static void appendSeparator(StringBuilder buffer, String separator) {
        if (buffer.length() > 0 && !buffer.toString().endsWith(separator)) {
            buffer.append(separator);
        }
    }

    public static void appendSeparator(StringBuffer buffer, String separator) {
        if (buffer.length() > 0 && !buffer.toString().endsWith(separator)) {
            buffer.append(separator);
        }
    }

    /** "route (exchange)" or the one that is set. */
    public static String formatDirectedExchange(String route, String exchange) {
        if (TextUtils.isEmpty(route)) {
            return exchange == null ? "" : exchange;
        }
        if (TextUtils.isEmpty(exchange) || route.equals(exchange)) {
            return route;
        }
        return route + " (" + exchange + ")";
    }

    /**
     * The market-data state a record's price views show (RecordViewBinder.applyState): 1 delayed,
     * 5 frozen (also delayed frozen), 6 previous close, 0 live or unknown. The state is read from
     * the record's availability flags; name is what the caller names the record by, withSnapshot
     * counts a snapshot as frozen.
     */
    public static int getRecordStatusCode(control.Record record, String name, boolean withSnapshot) {
        String flags = record == null ? null : record.getMktDataAvailability();
        if (flags == null) {
            return 0;
        }
        if (control.MktDataAvailability.isDelayedFrozen(flags) || control.MktDataAvailability.FROZEN.matches(flags)
                || (withSnapshot && control.MktDataAvailability.SNAPSHOT.matches(flags))) {
            return 5;
        }
        if (control.MktDataAvailability.isPreviousAny(flags)) {
            return 6;
        }
        return control.MktDataAvailability.DELAYED.matches(flags) ? 1 : 0;
    }

    /** The state of a row's market data (a row's record may be no Record yet: then 0, live or unknown). */
    public static int getRecordStatusCode(control.OrderTicketBase record, String name, boolean withSnapshot) {
        return record instanceof control.Record ? getRecordStatusCode((control.Record) record, name, withSnapshot) : 0;
    }

    /** The icon of a status code of getRecordStatusCode (the ticker icons: delayed, frozen); 0 for none. */
    public static int getOrderIconRes(int statusCode) {
        switch (statusCode) {
            case 1: return zenralio.app.R.drawable.ic_ticker_delayed;
            case 5: return zenralio.app.R.drawable.ic_ticker_frozen;
            default: return 0;
        }
    }

    /** The string resource that names a status code of getRecordStatusCode; 0 for live data. */
    public static int getStatusLabelRes(int statusCode) {
        switch (statusCode) {
            case 1: return zenralio.app.R.string.market_data_status_delayed;
            case 5: return zenralio.app.R.string.market_data_status_frozen;
            case 6: return zenralio.app.R.string.market_data_status_previous_close;
            default: return 0;
        }
    }

    /** The title followed by the smaller label of a status code (getStatusLabelRes); live data gives the title alone. */
    public static CharSequence formatLabelSpan(int statusCode, String title) {
        int labelRes = getStatusLabelRes(statusCode);
        if (labelRes == 0) {
            return title;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(title).append(' ');
        int start = sb.length();
        sb.append(app.resources.AndroidResources.getString(labelRes));
        sb.setSpan(new RelativeSizeSpan(0.7f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /** True for a status that has a label (delayed 1, frozen or snapshot 5, previous close 6; see getRecordStatusCode). */
    public static boolean isKnownStatus(int statusCode) {
        return statusCode == 1 || statusCode == 5 || statusCode == 6;
    }

    /** The label of a status code of getRecordStatusCode; "" for live data. */
    public static String getStatusString(int statusCode, boolean shortForm) {
        switch (statusCode) {
            case 1: return control.MktDataAvailability.DELAYED.description;
            case 5: return control.MktDataAvailability.FROZEN.description;
            case 6: return control.MktDataAvailability.PREVIOUS_CLOSE.description;
            default: return "";
        }
    }

    /** The label of a record's state views; its state shows in their colours, so the text stays as is. */
    public static CharSequence getFormattedLabel(int statusCode, String label) {
        return label;
    }

    /** A description without the security type code it ends with (the caller adds the type's name). */
    public static String formatTruncatedLabel(String description, String typeCode) {
        if (description == null || TextUtils.isEmpty(typeCode)) {
            return description;
        }
        String d = description.trim();
        return d.endsWith(" " + typeCode) ? d.substring(0, d.length() - typeCode.length()).trim() : d;
    }

    /** The last count characters raised as superscript (price fractions). */
    public static CharSequence formatSuperscriptTail(CharSequence text, int count) {
        if (text == null || count <= 0 || count >= text.length()) {
            return text;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int start = text.length() - count;
        sb.setSpan(new SuperscriptSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.7f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Forex "pips": the baseCount digits before the last digit are bold and larger, e.g. 1.23456
     * with 2 pips shows "45" big. Text without enough digits is returned as is.
     */
    public static CharSequence formatPips(String text, int baseCount) {
        if (text == null || baseCount <= 0) {
            return text;
        }
        SpannableString s = new SpannableString(text);
        applyPipsSpanStyle(s, baseCount, true);
        return s;
    }

    public static void applyPipsSpanStyle(Spannable text, int pips, boolean bold) {
        if (text == null || pips <= 0) {
            return;
        }
        int end = text.length();
        while (end > 0 && !Character.isDigit(text.charAt(end - 1))) {
            end--;
        }
        end--; // the last digit stays small
        int start = end;
        int digits = 0;
        while (start > 0 && digits < pips) {
            char c = text.charAt(start - 1);
            if (Character.isDigit(c)) {
                digits++;
            } else if (c != '.' && c != ',') {
                break;
            }
            start--;
        }
        if (digits == pips && start < end) {
            text.setSpan(new RelativeSizeSpan(1.3f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static CharSequence applyPipsSpanStyle(String text, int pips, boolean bold) {
        if (text == null) {
            return null;
        }
        SpannableString s = new SpannableString(text);
        applyPipsSpanStyle(s, pips, bold);
        return s;
    }

    /** The label part of full bold; the rest (exchange, conid) smaller by relativeSize. */
    public static CharSequence formatPriceSpans(String full, String label, Context context, float relativeSize) {
        SpannableString s = new SpannableString(full == null ? "" : full);
        int labelEnd = label == null ? 0 : Math.min(label.length(), s.length());
        if (full != null && label != null && full.startsWith(label)) {
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, labelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (labelEnd < s.length()) {
                s.setSpan(new RelativeSizeSpan(relativeSize), labelEnd, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /** The label part of full in the given typeface style (Typeface.BOLD, ...). */
    public static CharSequence formatPriceWithStyle(String full, String label, int style) {
        SpannableString s = new SpannableString(full == null ? "" : full);
        if (full != null && label != null && full.startsWith(label)) {
            s.setSpan(new StyleSpan(style), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    // ------------------------------------------------------------------ numbers

    /** Parses a formatted number ("1,234.5", "+2", bidi marks); null when it is not one. */
    public static Double parseDouble(String text) {
        if (text == null) {
            return null;
        }
        String t = stripBidiMarks(text).replace(",", "").replace("\u2212", "-").trim();
        if (t.startsWith("+")) {
            t = t.substring(1);
        }
        if (t.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static double parseDoubleOrZero(String text) {
        Double value = parseDouble(text);
        return value == null ? 0.0 : value;
    }

    public static double parseNumber(String text) {
        return parseDoubleOrZero(text);
    }

    /** Position size text ("1,200", "-300") as a number; 0 when absent. */
    public static double parsePosition(String text) {
        return parseDoubleOrZero(text);
    }

    // ------------------------------------------------------------------ lists

    public static <T> List<T> filterList(List<T> list, TaskFilter<T> filter) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (filter == null || filter.accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T> List<T> filter(List<T> list, TaskFilter<T> filter) {
        return filterList(list, filter);
    }

    public static <T> List<T> filterListByPredicate(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ views

    @SuppressWarnings("unchecked")
    public static <T extends View> void findViewAndAccept(View root, int id, Consumer<T> consumer) {
        View v = root == null ? null : root.findViewById(id);
        if (v != null) {
            consumer.accept((T) v);
        }
    }

    public static TextView findTextView(View root, int id) {
        View v = root == null ? null : root.findViewById(id);
        return v instanceof TextView ? (TextView) v : null;
    }

    /** Looks for the id in the view and then in each parent in turn. */
    public static View findViewInParents(View view, int id) {
        View current = view;
        while (current != null) {
            View found = current.findViewById(id);
            if (found != null) {
                return found;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T findParent(View view, Class<T> type) {
        ViewParent parent = view == null ? null : view.getParent();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return (T) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findActivityViewOrThrow(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) {
            throw new IllegalStateException("View not found: " + activity.getResources().getResourceName(id));
        }
        return (T) v;
    }

    /** Grows the view's touch area in parent by the given pixel offsets (negative left/top grow outwards). */
    public static void expandTouchArea(final View view, final View parent, final int left, final int top, final int right, final int bottom) {
        if (view == null || parent == null) {
            return;
        }
        parent.post(() -> {
            Rect r = new Rect();
            view.getHitRect(r);
            r.left += left;
            r.top += top;
            r.right += right;
            r.bottom += bottom;
            parent.setTouchDelegate(new TouchDelegate(r, view));
        });
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Shrinks the text size (down to minTextSize px) until the text fits width in maxLines. */
    public static void fitText(TextView view, CharSequence text, int width, int minTextSize, int maxLines) {
        if (view == null || text == null || width <= 0) {
            return;
        }
        float size = view.getTextSize();
        android.text.TextPaint paint = new android.text.TextPaint(view.getPaint());
        while (size > minTextSize) {
            paint.setTextSize(size);
            float needed = paint.measureText(text.toString());
            if (needed <= (float) width * Math.max(1, maxLines)) {
                break;
            }
            size -= 1f;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
    }

    /** Sizes a ListView inside a scroll view to show all rows; with shrinkOnly it never grows. */
    public static void updateListHeight(ListAdapter adapter, ListView list, boolean shrinkOnly) {
        if (adapter == null || list == null) {
            return;
        }
        int total = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 0),
                list.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        total += list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        if (lp != null && (!shrinkOnly || lp.height < 0 || total < lp.height)) {
            lp.height = total;
            list.setLayoutParams(lp);
        }
    }

    public static void hideListDivider(View view) {
        if (view instanceof ListView) {
            ((ListView) view).setDivider(null);
            ((ListView) view).setDividerHeight(0);
        }
    }

    /** Gives the list the root's view with id android.R.id.empty as its empty view. */
    public static void applyListEmptyViewFromView(View root, ListView list, ListAdapter adapter) {
        if (root == null || list == null) {
            return;
        }
        View empty = root.findViewById(android.R.id.empty);
        if (empty != null) {
            list.setEmptyView(empty);
        }
        if (adapter != null && list.getAdapter() != adapter) {
            list.setAdapter(adapter);
        }
    }

    /** The watermark/company label shows the app's name. */
    public static void setCompanyName(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setText(getAppName());
        }
    }

    public static void setupHeaderTitle(TextView view) {
        if (view != null) {
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
        }
    }

    // ------------------------------------------------------------------ keyboard and input

    public static void hideKeyboardFromBinder(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        hideKeyboardFromBinder(context, windowToken);
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideKeyboardFromBinder(view.getContext(), view.getWindowToken());
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        }
        if (focus != null) {
            hideKeyboardFromBinder(activity, focus.getWindowToken());
        }
    }

    /** Enter/Done commits the text to callback, hides the keyboard and moves focus to focusTarget. */
    public static void attachEnterHandler(final EditText editText, final EditTextEnterCallback callback, final int imeAction, final View focusTarget) {
        if (editText == null) {
            return;
        }
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == imeAction || actionId == EditorInfo.IME_ACTION_DONE || enter) {
                if (callback != null) {
                    callback.onTextCommitted(editText);
                }
                hideKeyboardFromBinder(editText.getContext(), editText.getWindowToken());
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                }
                return true;
            }
            return false;
        });
    }

    public static void setOnEditDoneListener(final EditText editText, final Runnable onDone, final int imeAction, final View focusTarget) {
        attachEnterHandler(editText, e -> onDone.run(), imeAction, focusTarget);
    }

    /** Limits the field to digits, sign and decimal separator. */
    public static void applyNumericInputFilter(TextView view, Object rules) {
        if (view == null) {
            return;
        }
        InputFilter numeric = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Character.isDigit(c) && c != '.' && c != ',' && c != '-' && c != '+') {
                    return "";
                }
            }
            return null;
        };
        view.setFilters(new InputFilter[]{numeric});
    }

    // ------------------------------------------------------------------ popups, snackbars

    public static void showSnackbarWithText(Context context, View root, CharSequence message, boolean success) {
        if (root == null) {
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            return;
        }
        Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_LONG);
        if (!success) {
            snackbar.setTextColor(Color.WHITE);
            snackbar.setBackgroundTint(NEGATIVE_COLOR);
        }
        snackbar.show();
    }

    /** A small popup with the text below the anchor; a touch outside closes it. */
    public static PopupWindow showTooltip(View anchor, CharSequence text) {
        Context context = anchor.getContext();
        TextView tv = new TextView(context);
        tv.setText(text);
        int pad = dpToPx(8);
        tv.setPadding(pad, pad, pad, pad);
        tv.setBackgroundColor(0xF0303030);
        tv.setTextColor(Color.WHITE);
        tv.setMaxWidth(getScreenWidth(context) - 2 * pad);
        PopupWindow popup = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        tv.setOnClickListener(v -> popup.dismiss());
        try {
            popup.showAsDropDown(anchor);
        } catch (RuntimeException e) {
            Logger.warning("BaseUIUtil.showTooltip: " + e.getMessage());
        }
        return popup;
    }

    public static PopupWindow showInfoTooltip(View anchor, CharSequence text) {
        return showTooltip(anchor, text);
    }

    public static PopupWindow showPopupAtLocation(View anchor, CharSequence text) {
        return showTooltip(anchor, text);
    }

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(label, text));
            cachedValue = text;
        }
    }

    // ------------------------------------------------------------------ dialogs

    public static AlertDialog.Builder createAlertDialogBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** Message with an OK button that runs onOk (may be null). */
    public static Dialog createSimpleDialog(Activity activity, CharSequence message, final Runnable onOk) {
        return createAlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.OK, (d, w) -> {
                    if (onOk != null) {
                        onOk.run();
                    }
                })
                .create();
    }

    public static Dialog createMessageDialog(Activity activity, CharSequence message, Runnable onOk) {
        return createSimpleDialog(activity, message, onOk);
    }

    public static Dialog createDialogWithResId(Activity activity, int messageRes, Runnable onOk) {
        return createSimpleDialog(activity, activity.getText(messageRes), onOk);
    }

    /** OK/Cancel confirmation with the message resource. */
    public static Dialog createDialogRes(Context context, int messageRes, Runnable onOk, Runnable onCancel) {
        return createDialogWithMessage(context, context.getText(messageRes), R.string.OK, R.string.CANCEL, onOk, onCancel);
    }

    public static Dialog createDialogWithMessage(Context context, CharSequence message, int positiveRes, int negativeRes, final Runnable onPositive, final Runnable onNegative) {
        return createAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveButton(positiveRes, (d, w) -> {
                    if (onPositive != null) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(negativeRes, (d, w) -> {
                    if (onNegative != null) {
                        onNegative.run();
                    }
                })
                .create();
    }

    public static Dialog createConfirmDialog(Activity activity, CharSequence message, Runnable onOk, Runnable onCancel) {
        return createDialogWithMessage(activity, message, R.string.OK, R.string.CANCEL, onOk, onCancel);
    }

    /** Tells that sending the logs failed. */
    public static Dialog createUploadFailedDialog(Activity activity) {
        return zenralio.shared.log.Uploader.createUploadFailedDialog(activity);
    }

    /** A spinner with the message; the id and data are kept as the dialog's tag for its owner. */
    @SuppressWarnings("deprecation")
    public static Dialog createProgressDialog(Activity activity, int id, Object data) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        if (data instanceof CharSequence) {
            dialog.setMessage((CharSequence) data);
        }
        return dialog;
    }

    public static void sizeDialog(Dialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            DisplayMetrics dm = getContextDisplayMetrics(dialog.getContext());
            window.setLayout((int) (dm.widthPixels * 0.9f), (int) (dm.heightPixels * 0.8f));
        }
    }

    public static void setupFullScreenDialog(Dialog dialog, Activity activity) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // the decor first: making it later sets a floating dialog's window back to wrap its content
            window.getDecorView();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Places the window just below the anchor, with the given width and padding from the root's edges. */
    public static void positionWindowNearView(Window window, View anchor, int width, View root, int padding) {
        if (window == null || anchor == null) {
            return;
        }
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = Math.max(padding, loc[0]);
        lp.y = loc[1] + anchor.getHeight();
        lp.width = width;
        window.setAttributes(lp);
    }

    // ------------------------------------------------------------------ intents, urls

    public static Intent createIntent(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }

    public static boolean canResolveIntent(Intent intent) {
        Context context = appContext();
        return context != null && intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Starts for result when started from an activity that waits for one, else plainly. */
    public static void startActivityMaybeForResult(Activity activity, Intent intent) {
        if (activity.getCallingActivity() != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        activity.startActivity(intent);
    }

    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warning("BaseUIUtil.openUrl: no app for " + url);
            return false;
        }
    }

    public static boolean tryOpenUrlExternally(Context context, Uri uri, int flags, String mimeType, logging.Logger logger) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        intent.addFlags(flags | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            if (logger != null) {
                logger.err("No activity to open " + uri);
            }
            return false;
        }
    }

    public static boolean openUrlExternallyNoFlags(Context context, String url, logging.Logger logger) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            if (logger != null) {
                logger.err("No activity to open " + url);
            }
            return false;
        }
    }

    public static boolean openUrlExternallyNoFlags(Context context, Uri url, logging.Logger logger) {
        return url != null && openUrlExternallyNoFlags(context, url.toString(), logger);
    }

    public static String getMimeType(String fileName) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (TextUtils.isEmpty(ext) && fileName != null && fileName.lastIndexOf('.') >= 0) {
            ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        }
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    /** The activity a context wraps, or null. */
    public static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Root screens show the root (menu) icon; other screens show leafDrawable. */
    public static void setNavigationType(zenralio.shared.ui.TwsToolbar toolbar, boolean isRoot,
                                         zenralio.shared.ui.TwsToolbar.NavDefaultDrawable leafDrawable) {
        if (toolbar != null) {
            toolbar.setNavigationType(isRoot ? zenralio.shared.ui.TwsToolbar.getRootDrawable() : leafDrawable);
        }
    }

    /** The string (HTML, with its links) filled with the value, for a fragment's text view with a link movement method. */
    public static CharSequence getFragmentTextWithLink(int resId, String value, androidx.fragment.app.Fragment fragment) {
        String text = String.format(app.resources.AndroidResources.getString(resId), value == null ? "" : value);
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Root screens show the root (menu) icon; other screens show back. */
    public static void setNavigationBack(zenralio.shared.ui.TwsToolbar toolbar, boolean isRoot) {
        setNavigationType(toolbar, isRoot, zenralio.shared.ui.TwsToolbar.NavDefaultDrawable.BACK);
    }

    /** The kind of a record's position row: 6 a combo (complex strategy), 0 a plain position. */
    public static int positionType(control.Record record, Object orderState, boolean partition) {
        return record != null && app.contracts2.SecurityType.isBagType(record.secTypeObj()) ? 6 : 0;
    }

    /** The app shows its simple (impact) interface. */
    public static boolean isSimpleMode() {
        return control.FeatureFlags.isImpactEnabled();
    }

    /** A mutual fund swap's description: the text of stringRes with the fund's name in it. */
    public static CharSequence getSpannableMFundDescription(int stringRes, String fundName, androidx.fragment.app.Fragment fragment) {
        return app.resources.AndroidResources.getFormattedString(stringRes, fundName == null ? "" : fundName);
    }

    /** Tells the market data's availability (the price panel's data info). */
    public static void openDataInfo(Context context, String marketDataInfo) {
        if (context != null && marketDataInfo != null && !marketDataInfo.isEmpty()) {
            android.widget.Toast.makeText(context, marketDataInfo, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /** The underlying's name as a title shows it (upper case, no surrounding blanks). */
    public static String formatUnderlying(String underlying) {
        return underlying != null ? underlying.trim().toUpperCase(java.util.Locale.ROOT) : "";
    }

    /** Asks before cancelling all orders of the account; Yes runs onConfirm. */
    public static android.app.Dialog createCancelAllDialog(Runnable onConfirm, Activity activity, account.Account account) {
        String name = account != null ? (account.getDisplayName() != null ? account.getDisplayName() : account.id()) : "";
        return new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(activity.getString(zenralio.app.R.string.CANCEL_ALL_ORDERS_QUESTION, name))
                .setPositiveButton(zenralio.app.R.string.YES, (d, w) -> onConfirm.run())
                .setNegativeButton(zenralio.app.R.string.NO, null)
                .create();
    }
}
