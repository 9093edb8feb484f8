package zenralio.shared.util;

import android.app.Application;

import app.android.ServiceLocator;
import app.resources.AndroidResources;

import control.Record;

import zenralio.app.R;

import strings.StringUtils;

/**
 * How contracts are labelled on screen, and what this device and build say about the app.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** A contract's symbol is followed by its record label (its primary market) when it has one. */
    public static boolean shouldShowRecordLabel(Record record) {
        return record != null && StringUtils.isNotEmpty(record.getPrimaryMarketLabel());
    }

    /** A symbol is followed by its record's text as a superscript when the record has a label (see shouldShowRecordLabel). */
    public static boolean usesSuperscript(Record record) {
        return shouldShowRecordLabel(record);
    }

    /** The symbol followed by the text, the text as a superscript. */
    public static CharSequence formatWithSuperscript(android.content.Context context, String symbol, CharSequence text) {
        final CharSequence tail = text != null ? text : "";
        return BaseUIUtil.formatSuperscriptTail(symbol + " " + tail, tail.length());
    }

    /**
     * Whether a table's symbol cell shows the symbol with the row's exchange text: the row names an exchange, and
     * not one that no symbol shows (SMART routing, forex, index), as the quotes page editor's rows decide.
     */
    public static boolean isSymbolExchange(Boolean marginFlag, String exchange, String secType, String cryptoBase,
                                           String marketDataSource, String routeInfo, String tag) {
        return StringUtils.isNotEmpty(exchange) && !"SMART".equals(exchange)
                && !app.contracts2.SecurityType.FOREX.getCode().equals(secType)
                && !app.contracts2.SecurityType.INDEX.getCode().equals(secType);
    }

    /** The impact tables' symbol: the symbol followed by the row's text for its table as a superscript tail. */
    public static CharSequence symbolExchangeSpannableForImpact(android.content.Context context, String symbol, String tail) {
        final String plain = StringUtils.safe(symbol);
        return StringUtils.isEmpty(tail) ? plain : formatWithSuperscript(context, plain, tail);
    }

    /** The account settings page can be shown on this device (every device of this build can). */
    public static boolean isAccountSupported() {
        return true;
    }

    /** The name of whoever offers the app: the application's label. */
    public static String getCompanyName() {
        final Application app = ServiceLocator.getPlatform() != null ? ServiceLocator.getPlatform().getApplication() : null;
        if (app == null) {
            return "";
        }
        final CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
        return label != null ? label.toString() : "";
    }

    /** "by" whoever offers the app, for builds without partner branding. */
    /** Whether a search row names the company beside the symbol: when asked and the name is known. */
    public static boolean showsCompanyName(boolean enabled, String companyName, String conid, Object unused,
                                           String exchange, String contractName, String conidExchange) {
        return enabled && companyName != null && !companyName.isEmpty();
    }

    /** The symbol followed by the company name, e.g. "AAPL - APPLE INC". */
    public static CharSequence symbolWithCompanyName(android.content.Context context, String symbol, String companyName) {
        return symbol + " - " + companyName;
    }

    public static String defaultImpactByLabel() {
        return AndroidResources.getFormattedString(R.string.settings_impact_by, getCompanyName());
    }
}
