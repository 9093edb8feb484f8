/*
 * Stores the session's named on/off switches in a concurrent map, along with two timeouts, and
 * answers each getter with the stored switch or that getter's fixed default. Switches come in one
 * at a time through set, or as a comma list through setAll, which parses each item and hands it to
 * set. After clear, every getter falls back to its default until the switches are sent again. The
 * map is concurrent and the timeouts are volatile, so writes on one thread are seen by readers on
 * others. isTablet is the one getter that reads the layout instead of the map.
 */
package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The feature switches and settings the server grants this session (sent with the login info and
 * in feature updates), read through {@link AppConfig}'s accessors. A switch the server has not sent
 * keeps the default that fits a standard account.
 */
public class AppFeatures {
    /**
     * Keyed by the name the server sends. A missing key means the getter's default applies, which
     * is why the defaults decide behaviour before the first update and after clear.
     * ConcurrentHashMap refuses null keys, so set with a null name throws NullPointerException.
     */
    private final Map<String, Boolean> m_values = new ConcurrentHashMap<>();
    /**
     * Keeps this value until setTimeouts replaces it. clear does not reset it.
     */
    private volatile int m_connectTimeout = 15000;
    private volatile int m_readTimeout = 30000;

    /** Sets one switch by its name (as sent by the server). */
    public void set(String name, boolean value) {
        m_values.put(name, value);
    }

    /** Sets the switches of a "name=1,name2=0" list. */
    public void setAll(String list) {
        // A null list changes nothing: switches already set keep their values and are not cleared.
        if (list == null) {
            return;
        }
        // An empty item, such as the middle of "a,,b", fails the length check below and is
        // skipped.
        for (String item : list.split(",")) {
            int eq = item.indexOf('=');
            // eq > 0 requires at least one character before '='. For example, "a=1" sets a on,
            // "b=0" sets b off, and a bare "c" sets c on.
            if (eq > 0) {
                // The value is trimmed, then only "1" or "true" in any letter case counts as on.
                // Anything else, such as "yes" or "", sets the switch off rather than leaving it
                // unset.
                String v = item.substring(eq + 1).trim();
                set(item.substring(0, eq).trim(), "1".equals(v) || "true".equalsIgnoreCase(v));
            } else if (item.trim().length() > 0) {
                set(item.trim(), true);
            }
        }
    }

    /**
     * Only the switches are dropped; both timeouts keep their current values.
     */
    public void clear() {
        m_values.clear();
    }

    /**
     * def is returned only when the key was never set or was removed by clear. A stored false is
     * returned as false.
     */
    public boolean get(String name, boolean def) {
        Boolean v = m_values.get(name);
        return v != null ? v : def;
    }

    /**
     * Reads the key "enabled" and defaults to on. The one-argument isEnabled below defaults to off
     * for any name.
     */
    public boolean isEnabled() { return get("enabled", true); }
    /** Whether the app runs in the tablet layout. */
    public boolean isTablet() { return zenralio.shared.util.BaseUIUtil.isTabletLayout(); }
    public boolean isEnabled(String name) { return get(name, false); }
    /**
     * Both arguments are ignored; the answer depends only on the "accountChooser" switch.
     */
    public boolean isChooserAllowed(Object mode, Object allowedIds) { return get("accountChooser", true); }
    public boolean isPortfolioEnabled() { return get("portfolio", true); }
    public int getConnectTimeout() { return m_connectTimeout; }
    public int getReadTimeout() { return m_readTimeout; }
    /**
     * The two volatile fields are written one after the other, so a reader running between the
     * writes can see the new connect timeout together with the old read timeout.
     */
    public void setTimeouts(int connectTimeout, int readTimeout) { m_connectTimeout = connectTimeout; m_readTimeout = readTimeout; }

    /**
     * Each getter from here on reads one key, spelled as its method name except getDetailTag,
     * which reads "detailTag". Each defaults to on unless false is passed.
     */
    public boolean accountChooserHidden() { return get("accountChooserHidden", false); }
    public boolean accountUpdatesEnabled() { return get("accountUpdatesEnabled", true); }
    public boolean allowPostTradeExperience() { return get("allowPostTradeExperience", true); }
    public boolean askIbot() { return get("askIbot", true); }
    public boolean bulletins() { return get("bulletins", true); }
    public boolean chartTrader() { return get("chartTrader", true); }
    public boolean cloudWatchlistsAllowed() { return get("cloudWatchlistsAllowed", true); }
    public boolean commissionPreview() { return get("commissionPreview", true); }
    public boolean compactLayoutAllowed() { return get("compactLayoutAllowed", true); }
    public boolean delayedResubscribe() { return get("delayedResubscribe", false); }
    public boolean eventCloseAllowed() { return get("eventCloseAllowed", true); }
    public boolean exchangeCodes() { return get("exchangeCodes", true); }
    public boolean futuresDelivery() { return get("futuresDelivery", true); }
    /**
     * Reads "taxLots", a separate key from the "isTaxLotsEnabled" read further down, so the two
     * can differ.
     */
    public boolean taxLots() { return get("taxLots", true); }
    public boolean impactNotifications() { return get("impactNotifications", true); }
    public boolean impactLens() { return get("impactLens", false); }
    public boolean impactFinancialPreferences() { return get("impactFinancialPreferences", false); }
    public boolean isActiveFlagEnabled() { return get("isActiveFlagEnabled", true); }
    public boolean isAllocationSeparatorEnabled() { return get("isAllocationSeparatorEnabled", true); }
    public boolean isAllowed() { return get("isAllowed", true); }
    public boolean isAlternateMtaMode() { return get("isAlternateMtaMode", false); }
    public boolean isAppContext() { return get("isAppContext", false); }
    public boolean isAutoSelectEnabled() { return get("isAutoSelectEnabled", true); }
    public boolean isColumnsSyncEnabled() { return get("isColumnsSyncEnabled", true); }
    public boolean isCompanySearchEnabled() { return get("isCompanySearchEnabled", true); }
    public boolean isCqeAllowed() { return get("isCqeAllowed", true); }
    public boolean isDerivativeCheckEnabled() { return get("isDerivativeCheckEnabled", true); }
    /** On: a tap on an editable row of a search or scanner page does not open the contract details. */
    public boolean getDetailTag() { return get("detailTag", false); }
    public boolean isDisplaySymbolDisabled() { return get("isDisplaySymbolDisabled", false); }
    public boolean isEventContractsEnabled() { return get("isEventContractsEnabled", true); }
    public boolean isExchangeMapEnabled() { return get("isExchangeMapEnabled", true); }
    public boolean isExtendedFuturesDescription() { return get("isExtendedFuturesDescription", true); }
    public boolean isFeedbackEnabled() { return get("isFeedbackEnabled", true); }
    public boolean isFuturesEnabled() { return get("isFuturesEnabled", true); }
    /**
     * Independent of the "supportsFyi" key read by supportsFyi; the server can set one without the
     * other.
     */
    public boolean isFyiSupported() { return get("isFyiSupported", true); }
    public boolean isLite() { return get("isLite", false); }
    public boolean isMasterLabelEnabled() { return get("isMasterLabelEnabled", true); }
    public boolean isOfflineMode() { return get("isOfflineMode", false); }
    public boolean isOptionFeatureEnabled() { return get("isOptionFeatureEnabled", true); }
    public boolean isPlaceholderRowEnabled() { return get("isPlaceholderRowEnabled", true); }
    public boolean isPnlDetailsSupported() { return get("isPnlDetailsSupported", true); }
    public boolean isRouteCheckEnabled() { return get("isRouteCheckEnabled", true); }
    public boolean isSingleAccount() { return get("isSingleAccount", true); }
    public boolean isStockFeatureEnabled() { return get("isStockFeatureEnabled", true); }
    public boolean isTaxLotsEnabled() { return get("isTaxLotsEnabled", true); }
    public boolean isTwsPushAllowed() { return get("isTwsPushAllowed", true); }
    public boolean isTypeAheadEnabled() { return get("isTypeAheadEnabled", true); }
    public boolean isWebSortEnabled() { return get("isWebSortEnabled", true); }
    public boolean midPriceWebApp() { return get("midPriceWebApp", true); }
    public boolean notificationsEnabled() { return get("notificationsEnabled", true); }
    public boolean notificationsOnToolbarAllowed() { return get("notificationsOnToolbarAllowed", true); }
    public boolean numericStyleEnabled() { return get("numericStyleEnabled", true); }
    public boolean openFyiOnStart() { return get("openFyiOnStart", false); }
    public boolean optionExerciseRestricted() { return get("optionExerciseRestricted", false); }
    public boolean partitionsAllowed() { return get("partitionsAllowed", true); }
    public boolean pnlComputationAvailable() { return get("pnlComputationAvailable", true); }
    public boolean postTradeLinks() { return get("postTradeLinks", true); }
    public boolean rollPositionEnabled() { return get("rollPositionEnabled", true); }
    public boolean scannerSaveAllowed() { return get("scannerSaveAllowed", true); }
    public boolean scannersWebAppEnabled() { return get("scannersWebAppEnabled", true); }
    public boolean showPositionDetails() { return get("showPositionDetails", true); }
    public boolean showPositionExtras() { return get("showPositionExtras", true); }
    public boolean showValuesInPrivacyMode() { return get("showValuesInPrivacyMode", true); }
    public boolean showsExtendedPosition() { return get("showsExtendedPosition", true); }
    /**
     * Independent of the "exchangeCodes" key read by exchangeCodes above.
     */
    public boolean supportsExchangeCodes() { return get("supportsExchangeCodes", true); }
    public boolean supportsFyi() { return get("supportsFyi", true); }
    public boolean supportsRealTimeStatus() { return get("supportsRealTimeStatus", true); }
    /**
     * Off by default, like openFyiOnStart and optionExerciseRestricted, so a standard account does
     * not wait unless the server turns it on.
     */
    public boolean waitForAccounts() { return get("waitForAccounts", false); }
}
