/*
 * Holds the app's switches in two forms that do not touch each other: named boolean getters that
 * read the shared OVERRIDES map with a literal default behind each, and DebugFlag objects that
 * keep their own state. setAll fills the map from the server's login list after clearing it, set
 * changes one entry, and reset clears it so every getter returns its default again. DebugFlag
 * instances are not stored in the map, so set, reset and setAll leave them as they are. Callers
 * switch a DebugFlag through its own set method and pass an allowed argument when reading it.
 */
package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Build and feature switches of the app. Each switch has a default that fits this build; a switch
 * can be overridden at run time (debug menu, tests) with {@link #set(String, boolean)}.
 * The debug flags ({@link DebugFlag}) are off unless made on or switched on, and apply where the caller allows them.
 */
public final class FeatureFlags {
    /**
     * Keyed by the getter's method name. The concurrent map lets the login thread refill it while
     * other threads read it. As a ConcurrentHashMap it rejects null keys, so set(null, ...) throws
     * NullPointerException. Values are never null because set boxes a primitive boolean.
     */
    private static final Map<String, Boolean> OVERRIDES = new ConcurrentHashMap<>();

    private FeatureFlags() {
    }

    /** A debug switch. Callers pass whether the switch may apply in their context. */
    public static class DebugFlag {
        /**
         * Kept only for name(); nothing looks it up in OVERRIDES.
         */
        private final String m_name;
        /**
         * Volatile, so a set() from one thread is seen by readers on other threads. It starts
         * false with the one-argument constructor.
         */
        private volatile boolean m_value;

        public DebugFlag(String name) {
            m_name = name;
        }

        /** A switch that starts in the given state (e.g. on, for a debug menu to switch off). */
        public DebugFlag(String name, boolean value) {
            m_name = name;
            m_value = value;
        }

        public String name() { return m_name; }
        public void set(boolean value) { m_value = value; }
        public boolean isEnabled() { return m_value; }
        /**
         * Both the caller's permission and the stored value must hold: with allowed false the
         * result is false whatever set() stored.
         */
        public boolean isEnabled(boolean allowed) { return allowed && m_value; }
        /**
         * get and value both go through isEnabled(boolean), so a subclass that overrides that
         * method, as TRADE_PUSH does, changes all three results. isEnabled() and set() keep using
         * the stored value.
         */
        public boolean get(boolean allowed) { return isEnabled(allowed); }
        public boolean value(boolean allowed) { return isEnabled(allowed); }
    }

    /** Debug response stubs that the private hotkeys switch on and off (see DebugActions). */
    public static final utils.CqeResponseStub primaryResponseStub = new utils.CqeResponseStub("Primary response stub", false);
    public static final utils.CqeResponseStub secondaryResponseStub = new utils.CqeResponseStub("Secondary response stub", false);
    /** The screener test actions' CQE response stubs (see ScreenerActions). */
    public static final utils.CqeResponseStub firstCqeStub = new utils.CqeResponseStub("CQE stub 1", false);
    public static final utils.CqeResponseStub secondCqeStub = new utils.CqeResponseStub("CQE stub 2", false);
    public static final utils.CqeResponseStub thirdCqeStub = new utils.CqeResponseStub("CQE stub 3", false);
    public static final utils.CqeResponseStub fourthCqeStub = new utils.CqeResponseStub("CQE stub 4", false);
    public static final utils.CqeResponseStub fifthCqeStub = new utils.CqeResponseStub("CQE stub 5", false);

    /**
     * Each switch below starts off unless built with the two-argument constructor; the string
     * passed is only its name.
     */
    public static final DebugFlag MOCK_EVENT_CONTRACT_DATA = new DebugFlag("MOCK_EVENT_CONTRACT_DATA");
    public static final DebugFlag FUNDS_ON_HOLD = new DebugFlag("FUNDS_ON_HOLD");
    public static final DebugFlag EU_COST_REPORT_SIMULATION = new DebugFlag("EU_COST_REPORT_SIMULATION");
    /** Trade push follows the user's TRADE_PUSH feature that the server sends (utils.FeaturesHelper). */
    public static final DebugFlag TRADE_PUSH = new DebugFlag("TRADE_PUSH") {
        // Reads the server's feature on every call, so the result ignores both the allowed
        // argument and the value kept by set(). Only isEnabled() without an argument still returns
        // the stored value.
        @Override public boolean isEnabled(boolean allowed) { return utils.FeaturesHelper.instance().isTradePushEnabled(); }
    };
    public static final DebugFlag SIMULATE_ERRORS = new DebugFlag("SIMULATE_ERRORS");
    /** Snackbars (ActionSnackbar) show unless switched off. */
    public static final DebugFlag SHOW_SNACKBARS = new DebugFlag("SHOW_SNACKBARS", true);
    public static final DebugFlag PHYSICAL_TYPES = new DebugFlag("PHYSICAL_TYPES");
    public static final DebugFlag ORDER_PANELS = new DebugFlag("ORDER_PANELS");
    public static final DebugFlag MOCK_FORECAST_CONTRACT_ERROR = new DebugFlag("MOCK_FORECAST_CONTRACT_ERROR");
    public static final DebugFlag MOCK_FORECAST_CONTRACT = new DebugFlag("MOCK_FORECAST_CONTRACT");
    public static final DebugFlag CONFIG_MENU = new DebugFlag("CONFIG_MENU");
    public static final DebugFlag lensConfigMenu = new DebugFlag("lensConfigMenu");
    public static final DebugFlag screenerResponseDelay = new DebugFlag("screenerResponseDelay");
    public static final DebugFlag Flag = new DebugFlag("Flag");

    /** Overrides a switch by its method name. */
    public static void set(String name, boolean value) {
        // Takes effect on the next getter call, since getters read the map each time. An entry
        // whose name matches no getter is kept but read by none.
        OVERRIDES.put(name, value);
    }

    public static void reset() {
        // After this every getter returns its literal default; DebugFlag states are not touched.
        OVERRIDES.clear();
    }

    /**
     * The switches the server granted the session at login ("name=1,name2=0", LoginTags.INFO_FEATURES):
     * they replace those of the session before; a switch the list does not name keeps its default.
     */
    public static void setAll(String list) {
        // Clearing first means a switch granted in the previous session but absent from this list
        // falls back to its default instead of keeping the old grant. A null list therefore still
        // clears everything.
        reset();
        // Example: "a=1, b=0,c,,d=TRUE" sets a true and b false (the key " b" is trimmed). It sets
        // c true because an item without '=' counts as granted, skips the empty item, and sets d
        // true because "true" is matched ignoring case. Any other value, such as "yes" or "2",
        // gives false.
        for (String item : list == null ? new String[0] : list.split(",")) {
            int eq = item.indexOf('=');
            // The test is eq > 0 and not eq >= 0, so an item that starts with '=' is taken whole
            // as the name with value "1": "=0" sets the entry "=0" to true.
            String v = eq > 0 ? item.substring(eq + 1).trim() : "1";
            // Blank items, from doubled commas or a blank list, are skipped and not stored under
            // an empty name.
            if (item.trim().length() > 0) {
                set((eq > 0 ? item.substring(0, eq) : item).trim(), "1".equals(v) || "true".equalsIgnoreCase(v));
            }
        }
    }

    private static boolean flag(String name, boolean def) {
        // A stored override wins even when it equals the default. With none stored, the caller's
        // literal default is returned, so every getter has a defined value before login.
        Boolean v = OVERRIDES.get(name);
        return v != null ? v : def;
    }

    /**
     * Each getter below passes its own method name as the key, and set and setAll must use that
     * same name. The second argument is the value used when no override is stored: true for some,
     * such as allowWelcome, and false for most.
     */
    public static boolean J2() { return flag("J2", false); }
    public static boolean allowWelcome() { return flag("allowWelcome", true); }
    public static boolean cancelAlwaysAllowed() { return flag("cancelAlwaysAllowed", false); }
    public static boolean chartActivationTrackingEnabled() { return flag("chartActivationTrackingEnabled", false); }
    public static boolean configMenuEnabled() { return flag("configMenuEnabled", false); }
    public static boolean contactUsHidingEnabled() { return flag("contactUsHidingEnabled", false); }
    public static boolean contractFilterForced() { return flag("contractFilterForced", false); }
    public static boolean contractFilterSupported() { return flag("contractFilterSupported", true); }
    public static boolean followMonolith() { return flag("followMonolith", true); }
    public static boolean globalSearchEnabled() { return flag("globalSearchEnabled", true); }
    public static boolean hasConfigItems() { return flag("hasConfigItems", false); }
    public static boolean hideLensTitle() { return flag("hideLensTitle", false); }
    public static boolean isActivityStatementsEnabled() { return flag("isActivityStatementsEnabled", true); }
    public static boolean isAdvertisingEnabled() { return flag("isAdvertisingEnabled", false); }
    public static boolean isAllocationEditEnabled() { return flag("isAllocationEditEnabled", true); }
    public static boolean isAllocationTemplatesEnabled() { return flag("isAllocationTemplatesEnabled", true); }
    public static boolean isAlternateMode() { return flag("isAlternateMode", false); }
    public static boolean isChartTimeZoneEnabled() { return flag("isChartTimeZoneEnabled", true); }
    public static boolean isClarificationSupported() { return flag("isClarificationSupported", true); }
    public static boolean isCompactTypeAhead() { return flag("isCompactTypeAhead", false); }
    public static boolean isDemoMode() { return flag("isDemoMode", false); }
    public static boolean isDirectDebitSupported() { return flag("isDirectDebitSupported", true); }
    /** Direct debit needs the feature and an active key app to approve the debits with. */
    public static boolean isDirectDebitAllowed(keyapp.KeyAppStatus status, platform.PlatformAccessorImpl platform) {
        // Both parts must hold: the direct debit switch (default true) and a status identical to
        // ACTIVE. A null status gives false.
        return isDirectDebitSupported() && status == keyapp.KeyAppStatus.ACTIVE;
    }
    public static boolean isEnabled() { return flag("isEnabled", false); }
    public static boolean isEventTraderSupported() { return flag("isEventTraderSupported", true); }
    public static boolean isFeatureEnabled() { return flag("isFeatureEnabled", false); }
    public static boolean isFeedbackDisabled() { return flag("isFeedbackDisabled", false); }
    public static boolean isFeedbackEnabled() { return flag("isFeedbackEnabled", true); }
    public static boolean isFutureSpreadsEnabled() { return flag("isFutureSpreadsEnabled", true); }
    public static boolean isGlobal() { return flag("isGlobal", false); }
    public static boolean isGlobalLayout() { return flag("isGlobalLayout", false); }
    public static boolean isGlobalTrader() { return flag("isGlobalTrader", false); }
    public static boolean isGtBuild() { return flag("isGtBuild", false); }
    public static boolean isIaEnabled() { return flag("isIaEnabled", false); }
    public static boolean isIbPushEnabled() { return flag("isIbPushEnabled", false); }
    public static boolean isImBuild() { return flag("isImBuild", false); }
    public static boolean isImpact() { return flag("isImpact", false); }
    public static boolean isImpactEnabled() { return flag("isImpactEnabled", false); }
    public static boolean isImpactSplash() { return flag("isImpactSplash", false); }
    public static boolean isLegacyLayout() { return flag("isLegacyLayout", false); }
    /** The alternate P&L display of the trades list (on in this build). */
    public static boolean isAlternatePnlEnabled() { return flag("isAlternatePnlEnabled", true); }
    public static boolean isLensEnabled() { return flag("isLensEnabled", false); }
    public static boolean isLiveBuild() { return flag("isLiveBuild", true); }
    public static boolean isMonochromeButtons() { return flag("isMonochromeButtons", false); }
    public static boolean isNavMenuSuppressed() { return flag("isNavMenuSuppressed", false); }
    public static boolean isNewsHeaderEnabled() { return flag("isNewsHeaderEnabled", true); }
    public static boolean isOrderEntryEnabled() { return flag("isOrderEntryEnabled", true); }
    public static boolean isOrderStatusInfoDisabled() { return flag("isOrderStatusInfoDisabled", false); }
    public static boolean isPartnerBranded() { return flag("isPartnerBranded", false); }
    public static boolean isPartnerBuild() { return flag("isPartnerBuild", false); }
    public static boolean isPnlHidden() { return flag("isPnlHidden", false); }
    public static boolean isPreferencesMigrationAllowed() { return flag("isPreferencesMigrationAllowed", true); }
    public static boolean isQuoteInfoEnabled() { return flag("isQuoteInfoEnabled", true); }
    public static boolean isReadOnlyEnabled() { return flag("isReadOnlyEnabled", false); }
    public static boolean isRegionEnabled() { return flag("isRegionEnabled", true); }
    public static boolean isRestrictedMode() { return flag("isRestrictedMode", false); }
    public static boolean isRestrictionEnabled() { return flag("isRestrictionEnabled", false); }
    public static boolean isSessionActive() { return flag("isSessionActive", true); }
    public static boolean isSwapDisclosureLinkEnabled() { return flag("isSwapDisclosureLinkEnabled", true); }
    public static boolean isSwapOrderDoneEnabled() { return flag("isSwapOrderDoneEnabled", true); }
    public static boolean isZenithEnabled() { return flag("isZenithEnabled", false); }
    public static boolean libraryOnTabClick() { return flag("libraryOnTabClick", false); }
    public static boolean limitFyiSettings() { return flag("limitFyiSettings", false); }
    public static boolean preferLocalChartTimeZone() { return flag("preferLocalChartTimeZone", false); }
    public static boolean showBrandLabel() { return flag("showBrandLabel", false); }
    public static boolean showsSwapDisclaimer() { return flag("showsSwapDisclaimer", false); }
    public static boolean supportsSsoAction() { return flag("supportsSsoAction", true); }
    public static boolean tradesSnackbarEnabled() { return flag("tradesSnackbarEnabled", true); }
    public static boolean tvChartSwitchEnabled() { return flag("tvChartSwitchEnabled", false); }
    public static boolean useAccountSummary() { return flag("useAccountSummary", true); }
    public static boolean useAlternateLayout() { return flag("useAlternateLayout", false); }
    public static boolean useImpactWelcome() { return flag("useImpactWelcome", false); }
    public static boolean useLockedCancelDialog() { return flag("useLockedCancelDialog", false); }
    public static boolean zenithAuthEnabled() { return flag("zenithAuthEnabled", false); }
}
