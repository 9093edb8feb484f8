/*
 * Declares the application's settings contract as abstract getters and setters over flags,
 * strings, numbers, timestamps, raw collections and Class values, plus whole-store calls such as
 * resetAll, saveAll and clearSession. Because it extends StateHolder and SettingsSource, an
 * implementation must also supply their members, including StateHolder's load, save and listener
 * calls. No shared state or call order is fixed here. Only savePnlMode has a body, and that body
 * is empty, so an implementation that does not override it discards the mode it is given. Several
 * similar names are declared as separate abstract methods, and nothing here links them.
 */
package zenralio.shared.persistent;

import zenralio.shared.ui.manageitems.ManageableItemConfig;

import app.contracts2.SecurityType;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Stream;

import layout.LayoutSetting;

import org.json.JSONObject;

import proto.ProtoMessage;
import settings.SettingsSource;

public interface AppSettings extends StateHolder, SettingsSource {

	boolean isAutoConnect();

	/** The chosen filter options of the instrument scanner of that type (see ScannerFilterOptions). */
	String getScannerFilters(String accType);

	void setLastAccount(String account);

	boolean isNotificationsEnabled();

	String getLocale();

	void setCompactMode(boolean compactMode);

	boolean isCompactMode();

	void setTheme(String theme);

	/** Keeps how the contract details show P&L (see ContractDetailsPnLMode.persistValue). */
	default void savePnlMode(String mode) {
	}

	void resetTheme();

	void setShowHints(boolean showHints);

	boolean isShowHints();

	void clearHints();

	String getTheme();

	/**
	 * Takes a raw Map, as getOverrides, getAllOverrides and setOverridesFor use too, so the
	 * compiler checks no key or value types; callers and implementations must agree on what the
	 * entries hold.
	 */
	void setOverrides(Map overridesText);

	void setLayout(LayoutSetting platformName);

	void setServerUrl(String stringValue);

	boolean isDebugMode();

	boolean isTrackingEnabled();

	boolean isFirstRun();

	boolean isOfflineMode();

	void setAnalytics(boolean enabled);

	boolean isAnalytics();

	void setSoundEnabled(boolean soundEnabled);

	void setVibrate(boolean vibrate);

	JSONObject getJsonConfig();

	void setLastSync(long newTimestamp);

	/**
	 * Typed as LinkedHashSet rather than Set, so callers must pass that class; the set's insertion
	 * order is the order a reader sees when iterating it.
	 */
	void setFavorites(LinkedHashSet list);

	void setConfirmOrders(boolean confirmOrders);

	void setAutoRefresh(boolean autoRefresh);

	void setRefreshInterval(long intervalMs);

	void setShowBalances(boolean showBalances);

	void setDefaultExchange(String defaultExchange);

	String getDefaultExchange();

	/**
	 * Raw Class, like the other activity and fragment class members, so any class is accepted at
	 * compile time and a wrong one shows up only when it is used.
	 */
	void setHomeClass(Class homeClass);

	Map getOverrides(String rootA);

	void setKeepScreenOn(boolean keepScreenOn);

	boolean isKeepScreenOn();

	void setNotifications(boolean notificationsEnabled);

	String getAccountName();

	void setAccountName(String accountName);

	void setDarkMode(boolean darkMode);

	boolean isDarkMode();

	void setLargeFont(boolean largeFont);

	void setFontScale(float fontScale);

	boolean isVerbose();

	void setSessionTimeout(long timeoutMs);

	void setSessionKey(String sessionKey);

	String getSetting(String key);

	ProtoMessage getProtoSettings();

	void resetAll();

	boolean isLocked();

	void putItemConfig(String name, ManageableItemConfig cfg);

	void setSortAscending(boolean sortAscending);

	void setShowZeros(boolean showZeros);

	boolean isSecurityTypeEnabled(SecurityType stock);

	void setPinned(boolean pinned);

	boolean isPinned();

	Class getDefaultActivity();

	boolean isSynced();

	boolean isSecure();

	void setSecure(boolean secure);

	/**
	 * Returns a boxed Long, unlike the other long timestamps here, so a caller that unboxes it
	 * must allow for null.
	 */
	Long getLastUpdateMillis();

	String getUserId();

	LinkedHashSet getRecent();

	void setHapticFeedback(boolean hapticFeedback);

	void setTypeEnabled(SecurityType type, boolean enabled);

	void clearSession();

	int getPageSize();

	String getRegion();

	void resetRegion();

	void setCheckUpdates(boolean checkUpdates);

	long getLastLogin();

	void setDebugLog(boolean debugLog);

	void setLanguage(String language);

	/**
	 * Overloads StateHolder.saveAll(List, Runnable) with no arguments; an implementation must
	 * supply both, and nothing here says how they relate.
	 */
	void saveAll();

	void setCredentials(String username, String password);

	String getLanguage();

	Map getAllOverrides();

	void setEnabled(boolean enabled);

	boolean isEnabled();

	void setPageSize(int pageSize);

	String getServerUrl();

	void setLogFile(String logFile);

	boolean isSyncPending();

	Map getDefaults();

	void setSyncPending(boolean pending);

	String getUserKey();

	void setUserKey(String userKey);

	boolean isAutoSave();

	boolean hasSession();

	void setAutoSave(boolean autoSave);

	boolean isReadOnly();

	void setDeviceId(String deviceToken);

	boolean isShowTips();

	String getDeviceId();

	boolean isInitialized();

	void setInitialized(boolean initialized);

	void setRememberMe(boolean rememberMe);

	Map getTemplates();

	void setShowPrices(boolean showPrices);

	boolean isShowPrices();

	boolean isNewUser();

	Stream streamItems();

	void setTimeZone(String timeZone);

	String getTimeZone();

	void setCurrency(String currency);

	void setJsonConfig(JSONObject jsonConfig);

	void setTemplates(Map templates);

	boolean isStreaming();

	String getCurrency();

	long getLastModified();

	ManageableItemConfig getItemConfig(String key);

	void setLogLevel(String logLevel);

	boolean isBetaEnabled();

	LinkedHashSet getFavoritesSet();

	void setBetaEnabled(boolean beta);

	boolean isSynchronizing();

	void setFirstRun(boolean firstRun);

	/**
	 * Declared apart from isFirstRun and setFirstRun; whether it is the negation of isFirstRun is
	 * left to the implementation.
	 */
	boolean isFirstRunDone();

	float getFontScale();

	LayoutSetting getLayout();

	void setRememberPassword(boolean rememberPassword);

	long getUpdatedAt();

	void resetSessionKey();

	int getRetryCount();

	/**
	 * Declared apart from isOfflineMode; nothing here makes setOffline change what isOfflineMode
	 * returns.
	 */
	void setOffline(boolean offline);

	boolean isOffline();

	String getSessionKey();

	String getAccountId();

	void setVerbose(boolean verbose);

	boolean isHighlighted();

	long getSessionTimeout();

	void setDebugMode(boolean debugMode);

	long getLastSyncTime();

	String getLogFile();

	void putSetting(String key, String value);

	void setKeepAlive(boolean keepAlive);

	boolean isKeepAlive();

	boolean isPrivate();

	void setRecent(LinkedHashSet linkedHashSet);

	boolean isMuted();

	void setFormat(String format);

	void setDefaultTab(String defaultTabEvents);

	void setMuted(boolean muted);

	void setLoginActivity(Class loginActivity);

	void setTrading(boolean b);

	void setDefaults(Map defaultConfig);

	void setHighlighted(boolean highlighted);

	boolean isTrading();

	void setRetryCount(int value);

	boolean isPrimary();

	String getFormat();

	/**
	 * A Stream can be traversed only once, so a stream handed in here can feed at most one
	 * terminal operation; streamItems has to produce a fresh stream for each caller.
	 */
	void setItemStream(Stream stream);

	Class getLoginActivity();

	boolean isSandbox();

	String getDefaultTab();

	boolean isAllowTrading();

	boolean isStrictMode();

	void setLastLogin(long lastLogin);

	int getSortOrder();

	/**
	 * Separate from isCompactMode and setCompactMode; nothing here ties the two pairs to one
	 * value, so whether they share state is up to the implementation.
	 */
	boolean isCompact();

	void setSubject(String key);

	String getSubject();

	void setCompact(boolean compact);

	void setSandbox(boolean b);

	boolean checkFlag(boolean mode);

	boolean isActive();

	void setOverridesFor(String key, Map map);

	void setActive(boolean b);

	void setMarketOpen(boolean b);

	void setAutoLock(boolean b);

	void setLastActive(long l);

	boolean isMarketOpen();

	boolean isSimplifiedOrderEntry();

	String getLastTradeSortId();

	void setLastTradeSortId(String sortId);

	boolean isOpenInRoot();

	boolean isExtendedPreviewEnabled();

	void takeNewUserAction();

	void setAccountId(String accountId);

	String lastAccountId();

	// The same settings under the names other screens use.

	String getClarificationTimestamps();

	void setClarificationTimestamps(String info);

	long getLastLoginTime();

	void setLastLoginTime(long time);

	long getLoginMessagesTime();

	void setLoginMessagesShownTime(long time);

	long getPendingTasksShownTime();

	void setLastShownTime(long time);

	long getPendingTasksRequestTime();

	void markPendingTasksChecked(long time);

	void setPendingTasksSuccessTime(long time);

	Map getSections();

	void saveSections(Map sections);

	boolean isChartFirstShownTimeSet();

	void setChartFirstShownTime(long utcMillis);

	void setExchangeTimeZoneBannerDismissed(boolean dismissed);

	void setChartActivated(boolean activated);

	boolean isUnderlyingTabSelected();

	void setUnderlyingTabSelected(boolean selected);

	Class lastActivity();

	Class lastFragmentClass();

	Class lastRootFragment();

	String lastTabTag();

	boolean keepLastWorkspace();

	void saveFragmentClass(Class fragment);

	void saveExtraData(String extra);

	void setNewsLanguage(String language);

	boolean isPushEnabled();

	void setPushEnabled(boolean enabled);

	String pushToken();

	String companySearchSecTypes();
	boolean isPrivacyModeEnabled();

	void setPrivacyModeEnabled(boolean enabled);
}
