/*
 * Holds the app-wide settings as a sorted name-to-value map and keeps them on disk in one binary
 * file. init builds the object over the app's files folder, which loads the file at once, and then
 * publishes it through six static fields. The static Option and RecoveryState helpers read and
 * write through the instance field; while it is null, reads give defaults and writes are dropped.
 * Every typed put goes through changed, which updates the map and rewrites the whole file under
 * the object's lock, then tells listeners outside the lock. The named accessors at the end are
 * thin wrappers that fix a name and a default for the typed getters and putters.
 */
package zenralio.shared.persistent;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import utils.Logger;

/**
 * The app-wide settings. Every value is kept under its name and written to one encoded file in the
 * app's files folder ({@value #FILE_NAME}) whenever it changes, so the settings outlive a restart.
 * The file is a list of records: name, a type byte and the value.
 */
public class PersistentSettings {
    /**
     * Resolved against the folder from getFilesDir in init; save writes the same path with ".tmp"
     * appended and then renames it over this file.
     */
    public static final String FILE_NAME = "app_settings.dat";
    /**
     * Written as the file's first int. load drops a file whose first int differs, so changing this
     * value starts every install with empty settings until the next change overwrites the file.
     */
    private static final int VERSION = 1;
    /**
     * Tag bytes written after each name. load maps each tag back to a Java type and save picks the
     * tag by instanceof, so these values must not change once files exist; any other tag makes
     * load stop with an IOException.
     */
    private static final byte TYPE_STRING = 1;
    private static final byte TYPE_BOOLEAN = 2;
    private static final byte TYPE_INT = 3;
    private static final byte TYPE_LONG = 4;

    /** Told the name of each setting that changes. */
    public interface Listener {
        /**
         * Called after the new value is in the map and the save was tried, on the thread that made
         * the change and outside the settings lock.
         */
        void onSettingChanged(String name);
    }

    /** A boolean debug option stored in the settings. */
    public static class Option {
        private final String m_name;
        private final boolean m_default;

        /**
         * Package-private, so options can only be made in this package.
         */
        Option(String name, boolean defaultValue) {
            m_name = name;
            m_default = defaultValue;
        }

        /**
         * Before init, and also when the stored value is missing or not a Boolean, this gives the
         * option's default.
         */
        public boolean isEnabled() {
            // Reading the static field once into a local makes the null check and the call use the
            // same object.
            PersistentSettings s = instance;
            return s != null ? s.getBoolean(m_name, m_default) : m_default;
        }

        /**
         * Before init the new value is dropped, not kept for later.
         */
        public void setEnabled(boolean enabled) {
            PersistentSettings s = instance;
            if (s != null) {
                s.putBoolean(m_name, enabled);
            }
        }
    }

    /** Second-factor recovery state kept across restarts. */
    public static class RecoveryState {
        /**
         * Both flags live under the prefix "lorvaViaRecovery."; they read false before init, and
         * the setters below do nothing until init has run.
         */
        public boolean isSkipped() { return instance != null && instance.getBoolean("lorvaViaRecovery.skipped", false); }
        public void setSkipped(boolean skipped) { if (instance != null) instance.putBoolean("lorvaViaRecovery.skipped", skipped); }
        public boolean isPending() { return instance != null && instance.getBoolean("lorvaViaRecovery.pending", false); }
        public void setPending(boolean pending) { if (instance != null) instance.putBoolean("lorvaViaRecovery.pending", pending); }
    }

    // One object; callers reach it under several names.
    public static PersistentSettings instance;
    /**
     * init assigns the same object to all six fields at once, and they are null until then;
     * assigning one of them elsewhere leaves the other five unchanged.
     */
    public static PersistentSettings INSTANCE;
    public static PersistentSettings Instance;
    public static PersistentSettings settings;
    public static PersistentSettings current;
    public static PersistentSettings Companion;

    /**
     * Each option defaults to false, so it is off until someone sets it.
     */
    public static final Option SEND_CRASH_LOGS = new Option("sendCrashLogs", false);
    public static final Option DEBUG_LOG = new Option("debugLog", false);
    public static final Option diagnostics = new Option("diagnostics", false);
    /**
     * Holds no state of its own; every call goes to the current instance.
     */
    public static final RecoveryState lorvaViaRecovery = new RecoveryState();
    /** The folder that holds the app's stored files. */
    public static String rootPath = "";

    /**
     * Null is allowed: load and save then skip the disk and the settings live only in memory.
     */
    private final File m_file;
    /**
     * A TreeMap keeps the names sorted, so save writes records in name order. Through the put
     * methods it only ever holds Boolean, Integer, Long or String values.
     */
    private final Map<String, Object> m_values = new TreeMap<>();
    /**
     * A copy-on-write list lets changed iterate without a lock while listeners are added or
     * removed on other threads. It holds Objects, and only those that implement Listener are told
     * of changes.
     */
    private final List<Object> m_listeners = new CopyOnWriteArrayList<>();
    /**
     * Neither field is stored in the file; versionName is filled by init, and lastFarm starts
     * empty for each object.
     */
    public String lastFarm = "";
    public String versionName = "";

    /**
     * Reads the file on the calling thread before the constructor returns.
     */
    public PersistentSettings(File file) {
        m_file = file;
        load();
    }

    /** Reads the settings of the app's files folder and publishes them. */
    public static synchronized PersistentSettings init(Context context) {
        // Settings, the key store folder and rootPath all come from this same files folder.
        File dir = context.getFilesDir();
        rootPath = dir.getAbsolutePath();
        utils.CryptoUtils.setKeyStoreDir(dir);
        PersistentSettings s = new PersistentSettings(new File(dir, FILE_NAME));
        // Any failure while asking for the package's version leaves an empty version name rather
        // than failing init.
        try {
            s.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            s.versionName = "";
        }
        // PackageInfo.versionName can be null, so it is turned into "" and objects built by init
        // never hold null here.
        if (s.versionName == null) {
            s.versionName = "";
        }
        // Published only after the object is fully built, so anything reading these fields sees a
        // loaded file and a set version name.
        instance = INSTANCE = Instance = settings = current = Companion = s;
        return s;
    }

    /**
     * Stored under "fkSwitchBackToNew"; the call is ignored before init.
     */
    public static void setFkSwitchBackToNew(boolean value) {
        if (instance != null) {
            instance.putBoolean("fkSwitchBackToNew", value);
        }
    }

    // ---- storage ----

    private synchronized void load() {
        // Clearing first means a missing file or a version mismatch leaves no values, while a read
        // error partway keeps the records read before it.
        m_values.clear();
        if (m_file == null || !m_file.exists()) {
            return;
        }
        // The layout is an int version, an int count, then count records of a writeUTF name, a tag
        // byte and the value. For example, a single boolean "liveMode" = false takes 4 + 4 + (2 +
        // 8) + 1 + 1 = 20 bytes.
        try (DataInputStream in = new DataInputStream(new FileInputStream(m_file))) {
            int version = in.readInt();
            // Returns without logging, so a file from another version is ignored quietly.
            if (version != VERSION) {
                return;
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                byte type = in.readByte();
                switch (type) {
                    case TYPE_STRING: m_values.put(name, in.readUTF()); break;
                    case TYPE_BOOLEAN: m_values.put(name, in.readBoolean()); break;
                    case TYPE_INT: m_values.put(name, in.readInt()); break;
                    case TYPE_LONG: m_values.put(name, in.readLong()); break;
                    // The length of a value with an unknown tag can't be known, so the rest of the
                    // stream can't be read and the loop stops here.
                    default: throw new IOException("unknown type " + type);
                }
            }
        } catch (IOException e) {
            // Errors are only logged, so the constructor still succeeds with whatever was read.
            Logger.error("PersistentSettings: cannot read " + m_file, e);
        }
    }

    /**
     * Encodes the whole map in memory first, then writes it to a side file and renames that over
     * the real one, so a failed write leaves the previous file in place instead of a partial one.
     */
    private synchronized void save() {
        // With no file, changes stay in memory only.
        if (m_file == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(VERSION);
            out.writeInt(m_values.size());
            for (Map.Entry<String, Object> e : m_values.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Boolean) {
                    out.writeByte(TYPE_BOOLEAN);
                    out.writeBoolean((Boolean) v);
                } else if (v instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte(TYPE_LONG);
                    out.writeLong((Long) v);
                } else {
                    out.writeByte(TYPE_STRING);
                    // writeUTF throws UTFDataFormatException, an IOException, when the encoded
                    // text is over 65535 bytes; the catch below then logs it and no file is
                    // written for this change.
                    out.writeUTF(String.valueOf(v));
                }
            }
            out.flush();
            // For example, "<files>/app_settings.dat" is written first as
            // "<files>/app_settings.dat.tmp".
            File tmp = new File(m_file.getPath() + ".tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                fos.write(bytes.toByteArray());
            }
            // renameTo reports failure by returning false rather than throwing, so it is turned
            // into an exception to reach the log.
            if (!tmp.renameTo(m_file)) {
                throw new IOException("cannot replace " + m_file);
            }
        } catch (IOException e) {
            // Failures are only logged. The in-memory value stays, so memory and disk can differ
            // until a later save succeeds.
            Logger.error("PersistentSettings: cannot write " + m_file, e);
        }
    }

    /**
     * Only putString can pass null, since the boxed primitives are never null, and a null removes
     * the name. The map update and the save share one lock, so two writers can't interleave their
     * files.
     */
    private void changed(String name, Object value) {
        synchronized (this) {
            if (value == null) {
                m_values.remove(name);
            } else {
                m_values.put(name, value);
            }
            // Each change rewrites the whole file at once, on the caller's thread.
            save();
        }
        // Listeners run after the lock is released, so a slow listener does not block other
        // readers or writers. They are told even when the save failed or the value did not change.
        for (Object l : m_listeners) {
            // Registered objects that don't implement Listener stay in the list but are never
            // called.
            if (l instanceof Listener) {
                ((Listener) l).onSettingChanged(name);
            }
        }
    }

    /**
     * Gives def when the name is missing or holds another type. For example, after putInt("x", 1),
     * getBoolean("x", true) is true and getLong("x", 0) is 0, because an Integer is not widened to
     * a Long.
     */
    public synchronized boolean getBoolean(String name, boolean def) {
        Object v = m_values.get(name);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public synchronized int getInt(String name, int def) {
        Object v = m_values.get(name);
        return v instanceof Integer ? (Integer) v : def;
    }

    public synchronized long getLong(String name, long def) {
        Object v = m_values.get(name);
        return v instanceof Long ? (Long) v : def;
    }

    public synchronized String getString(String name, String def) {
        Object v = m_values.get(name);
        return v instanceof String ? (String) v : def;
    }

    /**
     * Values are autoboxed into the map; putString with a null value deletes the name instead of
     * storing it.
     */
    public void putBoolean(String name, boolean value) { changed(name, value); }
    public void putInt(String name, int value) { changed(name, value); }
    public void putLong(String name, long value) { changed(name, value); }
    public void putString(String name, String value) { changed(name, value); }

    /**
     * Null and anything already equal to a registered listener are ignored, so each listener is
     * called once per change.
     */
    public void addListener(Object listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    /**
     * Matches by equals; an unknown listener is ignored.
     */
    public void removeListener(Object listener) {
        m_listeners.remove(listener);
    }

    // ---- named settings ----

    public boolean isSimulateCrash() { return getBoolean("simulateCrash", false); }
    /**
     * Null means no id has been stored.
     */
    public String getAdvertisingId() { return getString("advertisingId", null); }
    public void setAdvertisingId(String id) { putString("advertisingId", id); }
    public String getCurrentScreen() { return getString("currentScreen", ""); }
    public void setCurrentScreen(String screen) { putString("currentScreen", screen); }
    public String getLastUpgradeState() { return getString("lastUpgradeState", null); }
    public void setLastUpgradeState(String state) { putString("lastUpgradeState", state); }

    public boolean isLiveMode() { return getBoolean("liveMode", true); }
    public void setLiveMode(boolean live) { putBoolean("liveMode", live); }
    public String getLastUsername() { return getString("lastUsername", null); }
    public void setLastUsername(String name) { putString("lastUsername", name); }
    public String getUserTokens() { return getString("userTokens", null); }
    public void setUserTokens(String tokens) { putString("userTokens", tokens); }
    public String getSession() { return getString("sessionId", null); }
    /**
     * True only for a non-empty stored session id; null and "" both count as no session.
     */
    public boolean hasSession() { return getSession() != null && getSession().length() > 0; }
    public void setSessionId(String sessionId) { putString("sessionId", sessionId); }
    public boolean getSslEnabled() { return getBoolean("sslEnabled", true); }
    public void setSslEnabled(boolean enabled) { putBoolean("sslEnabled", enabled); }
    public String getRegionCode() { return getString("authRegion", null); }
    public void setAuthRegion(String region) { putString("authRegion", region); }
    public boolean isTokenStorageEnabled() { return getBoolean("tokenStorage", true); }
    public boolean isStorePassword() { return getBoolean("storePassword", false); }
    public void setModeChooserPreference(int mode) { putInt("modeChooserPreference", mode); }
    public int getModeChooserPreference() { return getInt("modeChooserPreference", 0); }
    public boolean isAuthenticated() { return getBoolean("authenticated", false); }
    public void setAuthenticated(boolean v) { putBoolean("authenticated", v); }
    public boolean isLoggedIn() { return getBoolean("loggedIn", false); }
    public void setLoggedIn(boolean v) { putBoolean("loggedIn", v); }
    public boolean isLocked() { return getBoolean("locked", false); }
    /**
     * Always the opposite of isLocked, so both read the same "locked" value.
     */
    public boolean isOpen() { return !isLocked(); }
    public boolean isPushTokenSent() { return getBoolean("pushTokenSent", false); }
    public void setPushTokenSent(boolean v) { putBoolean("pushTokenSent", v); }

    public boolean isWelcomePassed() { return getBoolean("welcomePassed", false); }
    public void setWelcomePassed(boolean v) { putBoolean("welcomePassed", v); }
    public boolean isRtlIntroShown() { return getBoolean("rtlIntroShown", false); }
    public void setRtlIntroShown(boolean v) { putBoolean("rtlIntroShown", v); }
    public boolean isGlobal() { return getBoolean("global", false); }
    public boolean isImpact() { return getBoolean("impact", false); }
    public boolean isWhiteLabel() { return getBoolean("whiteLabel", false); }
    public boolean isTradingAllowed() { return getBoolean("tradingAllowed", true); }
    public boolean isConfigPresent() { return getBoolean("configPresent", false); }
    public boolean isConfigMenuEnabled() { return getBoolean("configMenu", false); }
    public boolean alwaysExit() { return getBoolean("alwaysExit", false); }
    public boolean animationsDisabled() { return getBoolean("animationsDisabled", false); }
    public boolean accountSettingsDisabled() { return getBoolean("accountSettingsDisabled", false); }
    public boolean contractFilterEnabled() { return getBoolean("contractFilter", false); }
    public boolean hideAccountInHeader() { return getBoolean("hideAccountInHeader", false); }
    public boolean largerCharts() { return getBoolean("largerCharts", false); }
    public boolean showDelayedFlag() { return getBoolean("showDelayedFlag", true); }
    public boolean useSymbolAsFallback() { return getBoolean("useSymbolAsFallback", true); }
    public boolean useDescriptionAsSymbol() { return getBoolean("useDescriptionAsSymbol", false); }
    public boolean syncWatchlistColumns() { return getBoolean("syncWatchlistColumns", false); }
    public void setSyncWatchlistColumns(boolean sync) { putBoolean("syncWatchlistColumns", sync); }
    public boolean isUseOptionChain() { return getBoolean("useOptionChain", true); }
    public boolean isLinksEnabled() { return getBoolean("linksEnabled", true); }
    public boolean isLinkProxyEnabled() { return getBoolean("linkProxy", false); }
    public boolean isPrivacyModeEnabled() { return getBoolean("privacyMode", false); }
    public void setPrivacyModeEnabled(boolean v) { putBoolean("privacyMode", v); }
    public boolean isPrivacyModeSnackbarEnabled() { return getBoolean("privacyModeSnackbar", true); }
    public String customWebAppUrl() { return getString("customWebAppUrl", null); }
    public String keyAppUser() { return getString("keyAppUser", null); }
    /** A misc link of the login (PersistentStore's misc URLs), by its id. */
    public String miscUrl(String tag) { return PersistentStore.getInstance() != null ? PersistentStore.getInstance().getMiscUrlValue(tag) : null; }
    /**
     * The key is "miscUrl." followed by the tag, e.g. tag "help" gives "miscUrl.help"; a null url
     * removes it.
     */
    public void setMiscUrl(String tag, String url) { putString("miscUrl." + tag, url); }
    /**
     * The key is "linkText." followed by the action; a null text removes it, and linkText then
     * gives null.
     */
    public void saveLinkText(String action, String text) { putString("linkText." + action, text); }
    public String linkText(String action) { return getString("linkText." + action, null); }

    public boolean isTvChartEnabled() { return getBoolean("tvChart", false); }
    public void setTvChartEnabled(boolean v) { putBoolean("tvChart", v); }
    public boolean showNewChartTooltip() { return getBoolean("newChartTooltip", true); }
    public void setShowNewChartTooltip(boolean v) { putBoolean("newChartTooltip", v); }
    public boolean isPnlPercentageShown() { return getBoolean("pnlPercentage", false); }
    public void setPnlPercentageShown(boolean v) { putBoolean("pnlPercentage", v); }
    public boolean isAlternatePnlMode() { return getBoolean("alternatePnl", false); }
    public boolean isShowExtPosition() { return getBoolean("showExtPosition", false); }
    /** The order the user last sorted the portfolio by (the key of its column); null when none is stored. */
    public zalbevio.BaseLogic getPortfolioSortOrder() {
        // The key text is stored, not the object, and is turned back into an object through
        // fromKey on each read.
        String key = getString("portfolioSortOrder", null);
        return key != null ? zalbevio.BaseLogic.fromKey(key) : null;
    }
    public boolean isPortfolioSortDescending() { return getBoolean("portfolioSortDescending", false); }
    public boolean isPortfolioSortInverted() { return getBoolean("portfolioSortInverted", false); }
    /**
     * When nothing is stored, fromId is given null.
     */
    public zenralio.shared.orders.PortfolioOrdersSortType portfolioOrdersSortType() { return zenralio.shared.orders.PortfolioOrdersSortType.fromId(getString("portfolioOrdersSortType", null)); }
    public String ordersTradesSelectedPage() { return getString("ordersTradesSelectedPage", null); }
    /**
     * This setter has the same name as the getter above and is told apart only by its parameter.
     */
    public void ordersTradesSelectedPage(String page) { putString("ordersTradesSelectedPage", page); }
    public boolean isSortRefreshBannerEnabled() { return getBoolean("sortRefreshBanner", true); }
    public void setSortRefreshBannerEnabled(boolean v) { putBoolean("sortRefreshBanner", v); }

    public boolean isEnhancedTradesAvailable() { return getBoolean("enhancedTradesAvailable", true); }
    public boolean isEnhancedTradesDisabled() { return getBoolean("enhancedTradesDisabled", false); }
    public void setEnhancedTradesDisabled(boolean v) { putBoolean("enhancedTradesDisabled", v); }
    public boolean isTradesRefreshNeeded() { return getBoolean("tradesRefreshNeeded", false); }
    public void setTradesRefreshNeeded(boolean v) { putBoolean("tradesRefreshNeeded", v); }
    public void setFeatureIntroBannerDismissed(boolean v) { putBoolean("featureIntroBannerDismissed", v); }
    public boolean isFeatureIntroBannerDismissed() { return getBoolean("featureIntroBannerDismissed", false); }
    public boolean isPostTradeEnabled() { return getBoolean("postTrade", true); }
    public boolean isPostTradeAutoRefresh() { return getBoolean("postTradeAutoRefresh", false); }
    public void setPostTradeAutoRefresh(boolean v) { putBoolean("postTradeAutoRefresh", v); }
    public void setPostTradeSheetShown(boolean v) { putBoolean("postTradeSheetShown", v); }
    public void setImpactTradesSheetShown(boolean v) { putBoolean("impactTradesSheetShown", v); }
    public boolean isOrderDoneScreenEnabled() { return getBoolean("orderDoneScreen", true); }
    /**
     * Gives 0 when no mode is stored.
     */
    public int getOrderEntryMode() { return getInt("orderEntryMode", 0); }
    public String getAlraFenOrders() { return getString("alraFenOrders", null); }
    public void setAlraFenOrders(String orders) { putString("alraFenOrders", orders); }
    public boolean isFeedbackPending() { return getBoolean("feedbackPending", false); }
    public void setFeedbackPending(boolean v) { putBoolean("feedbackPending", v); }
    public boolean isRecurringInvestmentAdEnabled() { return getBoolean("recurringInvestmentAd", true); }
    public void setRecurringInvestmentAdEnabled(boolean v) { putBoolean("recurringInvestmentAd", v); }
    public void setRecurringInvestmentFlag(boolean v) { putBoolean("recurringInvestmentFlag", v); }
    public void setMtaConfirmed(boolean v) { putBoolean("mtaConfirmed", v); }
    public boolean isMtaConfirmed() { return getBoolean("mtaConfirmed", false); }
    /**
     * Stored as an int under "mtaTradeBannerCount"; the getter gives 0 until a count is set.
     */
    public void setMtaTradeBannerCount(int count) { putInt("mtaTradeBannerCount", count); }
    public int getMtaTradeBannerCount() { return getInt("mtaTradeBannerCount", 0); }
}
