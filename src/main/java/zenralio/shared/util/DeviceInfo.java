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
