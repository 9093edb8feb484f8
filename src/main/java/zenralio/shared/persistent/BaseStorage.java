/*
 * Keeps a user's settings on top of an abstract PrefStore: subclasses supply getPrefs() and the
 * long list of abstract store methods, and each concrete setting here reads or writes one key of
 * that store on every call, caching nothing in fields. Structured values are stored as text: maps
 * as JSON objects through mapToJson and jsonToMap, sets and item streams as JSON arrays, classes
 * by name resolved through classOf. Apart from the store, an instance keeps only a loaded flag, a
 * dirty flag and a list of save listeners. loadState copies a map into the store and sets both
 * flags, save clears dirty and runs the listeners, and clearState resets the flags. Many interface
 * methods forward to another setting or to an abstract method, so two names can read or write the
 * same value.
 */
package zenralio.shared.persistent;

import android.util.Pair;

import zenralio.shared.ui.manageitems.ManageableItemConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.contracts2.SecurityType;
import bulletins.Bulletin;
import contract.ContractDetailsBuilder;
import layout.LayoutSetting;
import proto.ProtoMessage;
import strings.StringUtils;
import utils.Logger;
import utils.Quote;

/**
 * Base of a user's settings store. It declares the store's own API (implemented by
 * UserPersistentStorage) and gives every AppSettings and StateHolder setting a plain
 * implementation kept in the store's PrefStore, one key per setting.
 */
public abstract class BaseStorage implements AppSettings, UserSettings, UserStorage {

	/**
	 * Run on each save() in the order added. The list is copy-on-write, so a listener may add
	 * listeners while save iterates; those run from the next save on.
	 */
	private final List<Runnable> m_listeners = new CopyOnWriteArrayList<>();
	/**
	 * Set by load() and loadState(), cleared by clearState(). Volatile, so a value written on one
	 * thread is seen by the next read on another.
	 */
	private volatile boolean m_loaded;
	/**
	 * Set only by loadState() and cleared by save() and clearState(). Writes through the
	 * individual setters leave it unchanged.
	 */
	private volatile boolean m_dirty;

	// ---------------------- the store's API ----------------------

	public abstract void saveOrderedCdSections();
	/**
	 * saveSections passes a map of Boolean.TRUE to the shown section ids and Boolean.FALSE to the
	 * hidden ones, each in order.
	 */
	public abstract void setOrderedCdSections(Map visibilityToSectionMap);
	/**
	 * Backing store of every concrete setting below; each method calls this again instead of
	 * keeping a reference.
	 */
	public abstract PrefStore getPrefs();
	public abstract boolean isWatchlistRegionDefaultsImported();
	public abstract void setWatchlistRegionDefaultsImported(boolean val);
	public abstract void saveQuotePages(List pages0, Runnable onDone);
	public abstract void saveQuotePagesIfModified(Runnable onDone);
	public abstract Quote getQuotePages();
	public abstract void clearCaches();
	public abstract void setLastShownToastPendingTasks(long time);
	public abstract long getLastShownToastPendingTasks();
	public abstract void setLastSuccessPortalPendingTasks(long time);
	public abstract long getLastSuccessPortalPendingTasks();
	public abstract void setCdSectionOrder(LinkedHashSet sectionOrder);
	public abstract LinkedHashSet getCdSectionOrder();
	public abstract LinkedHashSet getCdHiddenSections();
	public abstract void setCdHiddenSections(LinkedHashSet sectionOrder0);
	public abstract Map getWebSectionVisibility(String webInstanceId);
	public abstract void setWebSectionVisibility(String webInstanceId, Map webDefaultSectionSetup);
	public abstract Map getWebSectionsOrder();
	public abstract void setWebSectionsOrder(Map societyAndSections);
	public abstract Map getSectionVisibility();
	public abstract void setSectionVisibility(Map sectionVisibility);
	public abstract boolean isQuotesDirty(boolean checkTimeout);
	public abstract void setSearchFilterSelected(SecurityType type, boolean selected);
	public abstract String getSearchFilterRaw();
	public abstract Class getLastActiveActivity();
	public abstract void setLastActiveFragment(Class fragment);
	public abstract Class getLastActiveFragment();
	public abstract String getLastActiveFragmentExtra();
	public abstract void setLastActiveFragmentExtra(String nameExtra);
	public abstract JSONObject getAbFeaturesCache();
	public abstract void setAbFeaturesCache(JSONObject currABFeaturesJson);
	/**
	 * setInitialized(true) forwards here; the false case removes the "initialized" key itself.
	 */
	public abstract void setInitialized();
	public abstract void clearNewUser();
	public abstract void setLastReadBulletin(Bulletin bulletin);
	public abstract Bulletin getLastReadBulletin();
	public abstract boolean isHomePageShown();
	public abstract void clearMessages();
	public abstract void setHomePageShown(boolean seen);
	public abstract void setMktDataPanelExpanded(boolean expand);
	public abstract boolean isMktDataPanelExpanded();
	public abstract void setMktDataUnderlyingTabSelected(boolean expand);
	public abstract boolean isMktDataUnderlyingTabSelected();
	public abstract boolean isCloudMigrateDone();
	public abstract void setCloudMigrateDone(boolean val);
	public abstract boolean isScannersCloudMigrateDone();
	public abstract void setScannersCloudMigrateDone(boolean val);
	public abstract boolean isDisplayCashRows();
	public abstract void setDisplayCashRows(boolean val);
	public abstract Long getWebMessagesMuteTime();
	public abstract void muteWebMessages();
	public abstract void setLastActiveActivity(Class clazz);
	public abstract void setWasExistingUserBeforeChartBanner(boolean wasExistingUser);
	public abstract void setPushNotificationsEnabled(boolean enablePushNotification);
	public abstract boolean isPushNotificationsEnabled();
	public abstract void setChartTimeZoneSetByUser(boolean enable);
	public abstract boolean isChartTimeZoneSetByUser();
	public abstract void setChartTimeZoneTypeId(String chartTimeZoneTypeId);
	public abstract String getChartTimeZoneTypeId();
	public abstract void setHideChartTimeZoneBannerUntilNextLogin(boolean enable);
	public abstract void setChartTimeZoneBannerDismissed(boolean isDismissed);
	public abstract void setShowExchangeCodes(boolean enable);
	public abstract void setTradesGroupById(boolean group);
	public abstract boolean isTradesGroupById();
	public abstract void setTradesGroupByAccount(boolean group);
	public abstract boolean isTradesGroupByAccount();
	public abstract void setAllocationGroupsExpandState(String assignedSectionsIds);
	public abstract String getAllocationGroupsExpandState();
	public abstract void setSecondaryAllocationGroupsExpandState(String assignedSectionsIds);
	public abstract String getSecondaryAllocationGroupsExpandState();
	public abstract boolean isPrivacyModeSnackbarMuted();
	public abstract void setPrivacyModeSnackbarMuted(boolean muted);
	public abstract boolean isScannerMessageSeen();
	public abstract void setScannerMessageSeen(boolean seen);
	public abstract String getGcmRegistrationId();
	public abstract void setPermissionTimestamp(String pt);
	public abstract String getPermissionTimestamp();
	public abstract void setBottomMenuEdited(boolean edited);
	public abstract boolean isBottomMenuEdited();
	public abstract void setLegacyBottomMenuId(String bottomMenuId);
	public abstract String getLegacyBottomMenuId();
	public abstract String getBottomMenuId();
	public abstract void setPaperNoLongerPreviewAccepted(boolean newState);
	public abstract boolean isPaperNoLongerPreviewAccepted();
	public abstract void setPricePanelExpanded(boolean val);
	public abstract boolean isPricePanelExpanded();
	public abstract boolean isBotUserStateActive();
	/**
	 * takeNewUserAction forwards here.
	 */
	public abstract void decrementBotUserState();
	public abstract boolean isShowCancelledOrders();
	public abstract boolean isShowFilledOrders();
	public abstract void setShowCancelledOrders(boolean show);
	public abstract void setShowFilledOrders(boolean show);
	public abstract void setShownTooltips(String tooltips);
	public abstract String getShownTooltips();
	public abstract void setBottomHelpPopupShown(boolean on);
	public abstract boolean isBottomHelpPopupShown();
	public abstract void setBottomMenuHasTransactions(boolean on);
	public abstract boolean hasBottomMenuTransactions();
	public abstract long getLastFyiResetTime();
	public abstract ManageableItemConfig getManageableItemConfig(String id);
	public abstract void saveManageableItemConfig(String id, ManageableItemConfig config);
	public abstract boolean isOptionsPermissionTapped();
	public abstract void setOptionsPermissionTapped(boolean tapped);
	public abstract void setHasOptionPermission(boolean has);
	public abstract boolean hasOptionPermission();
	public abstract void setLastFyiResetTime(long val);
	public abstract ProtoMessage getMessages();
	public abstract int getBottomMenuHintCounter();
	public abstract void setBottomMenuId(String bottomMenuId);
	public abstract void setBottomMenuHintCounter(int count);
	public abstract void savePortfolioPages(Stream<Pair<String, Boolean>> tabs);
	public abstract Stream<Pair<String, Boolean>> getPortfolioPages();
	public abstract void setMidpriceHelpShown(boolean val);
	public abstract boolean isMidpriceHelpShown();
	public abstract void setCounters(String counters);
	public abstract String getCounters();
	public abstract void setContractClarificationTimestamp(String info);
	public abstract String getContractClarificationTimestamp();
	public abstract boolean isImpactWatchlistNotificationShown();
	public abstract void setImpactWatchlistNotificationShown(boolean val);
	public abstract boolean isOptionsToolsOpened();
	public abstract void setOptionsToolsOpened(boolean val);
	public abstract int takeOptionExerciseFilterIndex();
	public abstract String getOptionExerciseFilterId();
	public abstract void setOptionExerciseFilterId(String id);
	public abstract String getTradeLaunchpadWatchlist();
	public abstract void setTradeLaunchpadWatchlist(String nameExtra);
	public abstract int getOptionExerciseExpiringInDays();
	public abstract void setOptionExerciseExpiringInDays(int expiringInDays);
	public abstract boolean isChartTimeZoneBannerHiddenUntilNextLogin();
	public abstract boolean isChartTimeZoneBannerDismissed();
	public abstract void setShowPnlPercent(boolean showPnlPercentage);
	public abstract boolean isShowPnlPercent();
	public abstract long getFirstSeenChartTimeZoneBanner();
	public abstract void setFirstSeenChartTimeZoneBanner(long utcMillis);
	public abstract void clearFirstSeenChartTimeZoneBanner();
	public abstract boolean isFeedbackTooltipShown();
	public abstract void setFeedbackTooltipShown(boolean tooltipShown);
	public abstract void setNewsDefaultLanguage(String language);
	public abstract String getNewsDefaultLanguage();
	public abstract boolean isSearchFilterSelected(SecurityType type);
	public abstract boolean isWatchlistReservedIdsImported();
	public abstract void setWatchlistReservedIdsImported(boolean val);
	public abstract void setAutoDelayedAllowed(boolean val);
	public abstract boolean isAutoDelayedAllowed();
	public abstract String getUserAccessRightsData();
	public abstract void setUserAccessRightsData(String data);
	public abstract boolean isUserStorage();
	public abstract boolean isShowExchangeCodes();
	public abstract void setQuotePageIndex(int index);
	public abstract int getQuotePageIndex();
	public abstract boolean isPortfolioRibbonDropdownOpened();
	public abstract void setPortfolioRibbonDropdownOpened(boolean val);
	public abstract void saveLayouts();
	/**
	 * getSections reads this as Boolean.TRUE and Boolean.FALSE keys mapped to collections of
	 * section ids and ignores values of any other type.
	 */
	public abstract Map getCdVisibilityMap();
	public abstract void setOrdAnyMdSeen(boolean val);
	public abstract boolean isOrdAnyMdSeen();
	public abstract boolean isRecurringInvestment();
	public abstract void saveMessages();
	public abstract String getScannerFilters(String accType);
	public abstract void setScannerFilters(String accType, String filters);
	public abstract void setWebSections(String ifaceId, String csv);
	public abstract void setRecurringInvestment(boolean enableRecurringInvestment);
	public abstract void setRecurringTransactions(boolean enableRecurringTransactions);
	public abstract boolean isRecurringTransactions();
	public abstract void setLastUsedAllocation(String atId);
	public abstract String getLastUsedAllocation();
	public abstract String getQuoteDetailsTabs();
	public abstract void setQuoteDetailsTabs(String currentTabsCfg);
	public abstract void setSimplifiedOrderEntry(boolean simplified);
	public abstract boolean wasExistingUserBeforeChartBanner();
	/**
	 * getBuilder forwards its alias here unchanged.
	 */
	public abstract ContractDetailsBuilder getContractDetails(String conidEx);
	public abstract void setTradeActionsExpanded(boolean selected);
	public abstract boolean isTradeActionsExpanded();
	public abstract boolean hasFirstSeenChartTimeZoneBanner();
	public abstract void setPaperUserLoggedInAsApplicant(boolean b);
	public abstract void setChartZoom(float newLevel);
	public abstract float getChartZoom();
	public abstract long getLastShownCqeLoginMessages();
	public abstract void setLastShownCqeLoginMessages(long time);

	// ---------------------- settings kept in the store ----------------------

	@Override
	public boolean isAutoConnect() {
		// false is the default handed to the store for an unset key. Defaults differ per setting
		// (true for notifications, hints, tips, prices, auto save and enabled), so keep each
		// getter's default when moving a key.
		return getPrefs().getBoolean("AUTO_CONNECT", false);
	}

	@Override
	public void setLastAccount(String account) {
		// LAST_ACCOUNT is read back by getAccountId and lastAccountId; setAccountId writes it
		// through this method.
		getPrefs().putString("LAST_ACCOUNT", account);
	}

	@Override
	public boolean isNotificationsEnabled() {
		// Shares NOTIFICATIONS_ENABLED with setNotifications; true when unset.
		return getPrefs().getBoolean("NOTIFICATIONS_ENABLED", true);
	}

	@Override
	public String getLocale() {
		// The locale is the LANGUAGE key set by setLanguage.
		return getLanguage();
	}

	@Override
	public void setCompactMode(boolean compactMode) {
		getPrefs().putBoolean("COMPACT_MODE", compactMode);
	}

	@Override
	public boolean isCompactMode() {
		return getPrefs().getBoolean("COMPACT_MODE", false);
	}

	@Override
	public void setTheme(String theme) {
		getPrefs().putString("THEME", theme);
	}

	@Override
	public void resetTheme() {
		// Removes the key instead of writing a value, so getTheme afterwards reads an unset THEME.
		getPrefs().remove("THEME");
	}

	@Override
	public void setShowHints(boolean showHints) {
		getPrefs().putBoolean("SHOW_HINTS", showHints);
	}

	@Override
	public boolean isShowHints() {
		// Defaults to true, so a user who never touched hints sees them.
		return getPrefs().getBoolean("SHOW_HINTS", true);
	}

	@Override
	public void clearHints() {
		// Removing SHOW_HINTS makes isShowHints fall back to its default, true, rather than false.
		getPrefs().remove("SHOW_HINTS");
	}

	@Override
	public String getTheme() {
		return getPrefs().getString("THEME");
	}

	@Override
	public void setOverrides(Map overridesText) {
		// The whole overrides map goes into one JSON object under OVERRIDES; setOverridesFor
		// rewrites it through here.
		getPrefs().putString("OVERRIDES", mapToJson(overridesText));
	}

	@Override
	public void setLayout(LayoutSetting platformName) {
		// Only the layout's name is kept; getLayout builds a new LayoutSetting from it.
		getPrefs().putString("LAYOUT", platformName == null ? null : platformName.getName());
	}

	@Override
	public void setServerUrl(String stringValue) {
		getPrefs().putString("SERVER_URL", stringValue);
	}

	@Override
	public boolean isDebugMode() {
		return getPrefs().getBoolean("DEBUG_MODE", false);
	}

	@Override
	public boolean isTrackingEnabled() {
		return getPrefs().getBoolean("TRACKING_ENABLED", false);
	}

	@Override
	public boolean isFirstRun() {
		return getPrefs().getBoolean("FIRST_RUN", true);
	}

	@Override
	public boolean isOfflineMode() {
		// Same value as isOffline, the OFFLINE key.
		return isOffline();
	}

	@Override
	public void setAnalytics(boolean enabled) {
		getPrefs().putBoolean("ANALYTICS", enabled);
	}

	@Override
	public boolean isAnalytics() {
		return getPrefs().getBoolean("ANALYTICS", false);
	}

	@Override
	public void setSoundEnabled(boolean soundEnabled) {
		getPrefs().putBoolean("SOUND_ENABLED", soundEnabled);
	}

	@Override
	public void setVibrate(boolean vibrate) {
		getPrefs().putBoolean("VIBRATE", vibrate);
	}

	@Override
	public JSONObject getJsonConfig() {
		// Null when nothing is stored or the text is not a JSON object; jsonOf logs the parse
		// error.
		return jsonOf(getPrefs().getString("JSON_CONFIG"));
	}

	@Override
	public void setLastSync(long newTimestamp) {
		// Read back by getLastSyncTime, which gives 0 when the key is unset.
		getPrefs().putLong("LAST_SYNC", newTimestamp);
	}

	@Override
	public void setFavorites(LinkedHashSet list) {
		// Stored as a JSON array in the set's iteration order; getFavoritesSet reads it back
		// through setFromJson.
		getPrefs().putString("FAVORITES", list == null ? null : new JSONArray(list).toString());
	}

	@Override
	public void setConfirmOrders(boolean confirmOrders) {
		getPrefs().putBoolean("CONFIRM_ORDERS", confirmOrders);
	}

	@Override
	public void setAutoRefresh(boolean autoRefresh) {
		getPrefs().putBoolean("AUTO_REFRESH", autoRefresh);
	}

	@Override
	public void setRefreshInterval(long intervalMs) {
		getPrefs().putLong("REFRESH_INTERVAL", intervalMs);
	}

	@Override
	public void setShowBalances(boolean showBalances) {
		getPrefs().putBoolean("SHOW_BALANCES", showBalances);
	}

	@Override
	public void setDefaultExchange(String defaultExchange) {
		getPrefs().putString("DEFAULT_EXCHANGE", defaultExchange);
	}

	@Override
	public String getDefaultExchange() {
		return getPrefs().getString("DEFAULT_EXCHANGE");
	}

	@Override
	public void setHomeClass(Class homeClass) {
		// Stored by class name and read back by getDefaultActivity through classOf, which gives
		// null once the name no longer resolves.
		getPrefs().putString("HOME_CLASS", homeClass == null ? null : homeClass.getName());
	}

	@Override
	public Map getOverrides(String rootA) {
		// getAllOverrides parses the stored JSON into new maps each call, so changes to the
		// returned map are not stored; write them back with setOverridesFor.
		Object overrides = getAllOverrides().get(rootA);
		// A missing key or a value that is not an object gives a new empty map. Example: stored
		// {"a":{"x":1},"b":2} gives {x=1} for "a" and an empty map for "b".
		return overrides instanceof Map ? (Map) overrides : new HashMap();
	}

	@Override
	public void setKeepScreenOn(boolean keepScreenOn) {
		getPrefs().putBoolean("KEEP_SCREEN_ON", keepScreenOn);
	}

	@Override
	public boolean isKeepScreenOn() {
		return getPrefs().getBoolean("KEEP_SCREEN_ON", false);
	}

	@Override
	public void setNotifications(boolean notificationsEnabled) {
		getPrefs().putBoolean("NOTIFICATIONS_ENABLED", notificationsEnabled);
	}

	@Override
	public String getAccountName() {
		return getPrefs().getString("ACCOUNT_NAME");
	}

	@Override
	public void setAccountName(String accountName) {
		getPrefs().putString("ACCOUNT_NAME", accountName);
	}

	@Override
	public void setDarkMode(boolean darkMode) {
		getPrefs().putBoolean("DARK_MODE", darkMode);
	}

	@Override
	public boolean isDarkMode() {
		return getPrefs().getBoolean("DARK_MODE", false);
	}

	@Override
	public void setLargeFont(boolean largeFont) {
		getPrefs().putBoolean("LARGE_FONT", largeFont);
	}

	@Override
	public void setFontScale(float fontScale) {
		getPrefs().putFloat("FONT_SCALE", fontScale);
	}

	@Override
	public boolean isVerbose() {
		return getPrefs().getBoolean("VERBOSE", false);
	}

	@Override
	public void setSessionTimeout(long timeoutMs) {
		getPrefs().putLong("SESSION_TIMEOUT", timeoutMs);
	}

	@Override
	public void setSessionKey(String sessionKey) {
		getPrefs().putString("SESSION_KEY", sessionKey);
	}

	@Override
	public String getSetting(String key) {
		// Free-form settings share the SETTING_ prefix with putSetting, so getSetting("foo") reads
		// the key SETTING_foo.
		return getPrefs().getString("SETTING_" + key);
	}

	@Override
	public ProtoMessage getProtoSettings() {
		String raw = getPrefs().getString("PROTO_SETTINGS");
		// An empty or missing value gives a new empty ProtoMessage without parsing.
		return StringUtils.isEmpty(raw) ? new ProtoMessage() : new ProtoMessage(raw);
	}

	@Override
	public void resetAll() {
		// Clears every key of the store; the loaded and dirty flags stay as they are.
		getPrefs().clear();
	}

	@Override
	public boolean isLocked() {
		return getPrefs().getBoolean("LOCKED", false);
	}

	@Override
	public void putItemConfig(String name, ManageableItemConfig cfg) {
		// Stored as the config's JSON under ITEM_CONFIG_ plus the name, the key getItemConfig
		// reads; cfg must not be null.
		getPrefs().putString("ITEM_CONFIG_" + name, cfg.toJson());
	}

	@Override
	public void setSortAscending(boolean sortAscending) {
		getPrefs().putBoolean("SORT_ASCENDING", sortAscending);
	}

	@Override
	public void setShowZeros(boolean showZeros) {
		getPrefs().putBoolean("SHOW_ZEROS", showZeros);
	}

	@Override
	public boolean isSecurityTypeEnabled(SecurityType stock) {
		// One key per security type code, shared with setTypeEnabled; a type never stored counts
		// as enabled.
		return getPrefs().getBoolean("TYPE_ENABLED_" + stock.getCode(), true);
	}

	@Override
	public void setPinned(boolean pinned) {
		getPrefs().putBoolean("PINNED", pinned);
	}

	@Override
	public boolean isPinned() {
		return getPrefs().getBoolean("PINNED", false);
	}

	@Override
	public Class getDefaultActivity() {
		// Reads HOME_CLASS, written by setHomeClass.
		return classOf(getPrefs().getString("HOME_CLASS"));
	}

	@Override
	public boolean isSynced() {
		return getPrefs().getBoolean("SYNCED", false);
	}

	@Override
	public boolean isSecure() {
		return getPrefs().getBoolean("SECURE", false);
	}

	@Override
	public void setSecure(boolean secure) {
		getPrefs().putBoolean("SECURE", secure);
	}

	@Override
	public Long getLastUpdateMillis() {
		// hasLong tells a stored value from an unset one, so an unset key gives null rather than
		// 0.
		return getPrefs().hasLong("LAST_UPDATE_MILLIS") ? Long.valueOf(getPrefs().getLong("LAST_UPDATE_MILLIS")) : null;
	}

	@Override
	public String getUserId() {
		return getPrefs().getString("USER_ID");
	}

	@Override
	public LinkedHashSet getRecent() {
		// Same JSON array form as the favorites, written by setRecent.
		return setFromJson(getPrefs().getString("RECENT"));
	}

	@Override
	public void setHapticFeedback(boolean hapticFeedback) {
		getPrefs().putBoolean("HAPTIC_FEEDBACK", hapticFeedback);
	}

	@Override
	public void setTypeEnabled(SecurityType type, boolean enabled) {
		getPrefs().putBoolean("TYPE_ENABLED_" + type.getCode(), enabled);
	}

	@Override
	public void clearSession() {
		getPrefs().remove("SESSION_KEY");
		// Removes the session key and its timeout together; resetSessionKey removes only the key.
		getPrefs().remove("SESSION_TIMEOUT");
	}

	@Override
	public int getPageSize() {
		// 0 when no page size is stored.
		return getPrefs().getInt("PAGE_SIZE", 0);
	}

	@Override
	public String getRegion() {
		return getPrefs().getString("REGION");
	}

	@Override
	public void resetRegion() {
		getPrefs().remove("REGION");
	}

	@Override
	public void setCheckUpdates(boolean checkUpdates) {
		getPrefs().putBoolean("CHECK_UPDATES", checkUpdates);
	}

	@Override
	public long getLastLogin() {
		return getPrefs().getLong("LAST_LOGIN", 0L);
	}

	@Override
	public void setDebugLog(boolean debugLog) {
		getPrefs().putBoolean("DEBUG_LOG", debugLog);
	}

	@Override
	public void setLanguage(String language) {
		getPrefs().putString("LANGUAGE", language);
	}

	@Override
	public void saveAll() {
		// Same as save(): clears the dirty flag and runs the listeners.
		save();
	}

	@Override
	public void setCredentials(String username, String password) {
		// Only the user name is kept; a password is never written to plain preferences.
		getPrefs().putString("USERNAME", username);
	}

	@Override
	public String getLanguage() {
		return getPrefs().getString("LANGUAGE");
	}

	@Override
	public Map getAllOverrides() {
		// Parsed on every call: nested objects come back as maps, arrays as JSONArray, and a
		// missing or malformed value as an empty map.
		return jsonToMap(getPrefs().getString("OVERRIDES"));
	}

	@Override
	public void setEnabled(boolean enabled) {
		getPrefs().putBoolean("ENABLED", enabled);
	}

	@Override
	public boolean isEnabled() {
		return getPrefs().getBoolean("ENABLED", true);
	}

	@Override
	public void setPageSize(int pageSize) {
		getPrefs().putInt("PAGE_SIZE", pageSize);
	}

	@Override
	public String getServerUrl() {
		return getPrefs().getString("SERVER_URL");
	}

	@Override
	public void setLogFile(String logFile) {
		getPrefs().putString("LOG_FILE", logFile);
	}

	@Override
	public boolean isSyncPending() {
		return getPrefs().getBoolean("SYNC_PENDING", false);
	}

	@Override
	public Map getDefaults() {
		// Same JSON map form as the overrides, written by setDefaults.
		return jsonToMap(getPrefs().getString("DEFAULTS"));
	}

	@Override
	public void setSyncPending(boolean pending) {
		getPrefs().putBoolean("SYNC_PENDING", pending);
	}

	@Override
	public String getUserKey() {
		return getPrefs().getString("USER_KEY");
	}

	@Override
	public void setUserKey(String userKey) {
		getPrefs().putString("USER_KEY", userKey);
	}

	@Override
	public boolean isAutoSave() {
		// Defaults to true when unset.
		return getPrefs().getBoolean("AUTO_SAVE", true);
	}

	@Override
	public boolean hasSession() {
		// True only for a non-empty SESSION_KEY.
		return StringUtils.isNotEmpty(getSessionKey());
	}

	@Override
	public void setAutoSave(boolean autoSave) {
		getPrefs().putBoolean("AUTO_SAVE", autoSave);
	}

	@Override
	public boolean isReadOnly() {
		return getPrefs().getBoolean("READ_ONLY", false);
	}

	@Override
	public boolean usesDefaultDataAvailability() {
		return getPrefs().getBoolean("DEFAULT_DATA_AVAILABILITY", false);
	}

	@Override
	public void setDeviceId(String deviceToken) {
		getPrefs().putString("DEVICE_ID", deviceToken);
	}

	@Override
	public boolean isShowTips() {
		return getPrefs().getBoolean("SHOW_TIPS", true);
	}

	@Override
	public String getDeviceId() {
		return getPrefs().getString("DEVICE_ID");
	}

	@Override
	public void setInitialized(boolean initialized) {
		if (initialized) {
			// true goes to the subclass's setInitialized(); false removes the lowercase
			// "initialized" key here.
			setInitialized();
		} else {
			getPrefs().remove("initialized");
		}
	}

	@Override
	public void setRememberMe(boolean rememberMe) {
		getPrefs().putBoolean("REMEMBER_ME", rememberMe);
	}

	@Override
	public Map getTemplates() {
		// Same JSON map form as the overrides, written by setTemplates.
		return jsonToMap(getPrefs().getString("TEMPLATES"));
	}

	@Override
	public void setShowPrices(boolean showPrices) {
		getPrefs().putBoolean("SHOW_PRICES", showPrices);
	}

	@Override
	public boolean isShowPrices() {
		return getPrefs().getBoolean("SHOW_PRICES", true);
	}

	@Override
	public Stream streamItems() {
		// Read back through a set, so a repeated item comes once, at its first place, and every
		// item is text. Example: items written as 1, 2, 1 stream back as "1", "2".
		return setFromJson(getPrefs().getString("ITEMS")).stream();
	}

	@Override
	public void setTimeZone(String timeZone) {
		getPrefs().putString("TIME_ZONE", timeZone);
	}

	@Override
	public String getTimeZone() {
		return getPrefs().getString("TIME_ZONE");
	}

	@Override
	public void setCurrency(String currency) {
		getPrefs().putString("CURRENCY", currency);
	}

	@Override
	public void setJsonConfig(JSONObject jsonConfig) {
		// A null config passes null; getJsonConfig parses the text back.
		getPrefs().putString("JSON_CONFIG", jsonConfig == null ? null : jsonConfig.toString());
	}

	@Override
	public void setTemplates(Map templates) {
		getPrefs().putString("TEMPLATES", mapToJson(templates));
	}

	@Override
	public boolean isStreaming() {
		return getPrefs().getBoolean("STREAMING", false);
	}

	@Override
	public String getCurrency() {
		return getPrefs().getString("CURRENCY");
	}

	@Override
	public long getLastModified() {
		return getPrefs().getLong("LAST_MODIFIED", 0L);
	}

	@Override
	public ManageableItemConfig getItemConfig(String key) {
		String raw = getPrefs().getString("ITEM_CONFIG_" + key);
		// Null when no config is stored under ITEM_CONFIG_ plus the key.
		return raw == null ? null : ManageableItemConfig.fromJson(raw);
	}

	@Override
	public void setLogLevel(String logLevel) {
		getPrefs().putString("LOG_LEVEL", logLevel);
	}

	@Override
	public boolean isBetaEnabled() {
		return getPrefs().getBoolean("BETA_ENABLED", false);
	}

	@Override
	public LinkedHashSet getFavoritesSet() {
		return setFromJson(getPrefs().getString("FAVORITES"));
	}

	@Override
	public void setBetaEnabled(boolean beta) {
		getPrefs().putBoolean("BETA_ENABLED", beta);
	}

	@Override
	public boolean isSynchronizing() {
		return getPrefs().getBoolean("SYNCHRONIZING", false);
	}

	@Override
	public void setFirstRun(boolean firstRun) {
		getPrefs().putBoolean("FIRST_RUN", firstRun);
	}

	@Override
	public boolean isFirstRunDone() {
		// Inverse of FIRST_RUN, which defaults to true, so this is false until setFirstRun(false).
		return !isFirstRun();
	}

	@Override
	public float getFontScale() {
		// 1.0, the unscaled size, when unset.
		return getPrefs().getFloat("FONT_SCALE", 1.0F);
	}

	@Override
	public LayoutSetting getLayout() {
		String name = getPrefs().getString("LAYOUT");
		// Null when no layout name is stored.
		return name == null ? null : new LayoutSetting(name);
	}

	@Override
	public void setRememberPassword(boolean rememberPassword) {
		getPrefs().putBoolean("REMEMBER_PASSWORD", rememberPassword);
	}

	@Override
	public long getUpdatedAt() {
		return getPrefs().getLong("UPDATED_AT", 0L);
	}

	@Override
	public void resetSessionKey() {
		// Leaves SESSION_TIMEOUT in place, unlike clearSession.
		getPrefs().remove("SESSION_KEY");
	}

	@Override
	public int getRetryCount() {
		return getPrefs().getInt("RETRY_COUNT", 0);
	}

	@Override
	public void setOffline(boolean offline) {
		getPrefs().putBoolean("OFFLINE", offline);
	}

	@Override
	public boolean isOffline() {
		return getPrefs().getBoolean("OFFLINE", false);
	}

	@Override
	public String getSessionKey() {
		return getPrefs().getString("SESSION_KEY");
	}

	@Override
	public String getAccountId() {
		// The LAST_ACCOUNT key, written by setLastAccount and setAccountId.
		return getPrefs().getString("LAST_ACCOUNT");
	}

	@Override
	public void setVerbose(boolean verbose) {
		getPrefs().putBoolean("VERBOSE", verbose);
	}

	@Override
	public boolean isHighlighted() {
		return getPrefs().getBoolean("HIGHLIGHTED", false);
	}

	@Override
	public long getSessionTimeout() {
		// 0 when no timeout is stored.
		return getPrefs().getLong("SESSION_TIMEOUT", 0L);
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		getPrefs().putBoolean("DEBUG_MODE", debugMode);
	}

	@Override
	public long getLastSyncTime() {
		return getPrefs().getLong("LAST_SYNC", 0L);
	}

	@Override
	public String getLogFile() {
		return getPrefs().getString("LOG_FILE");
	}

	@Override
	public void putSetting(String key, String value) {
		// The key is SETTING_ plus the caller's key, as in getSetting.
		getPrefs().putString("SETTING_" + key, value);
	}

	@Override
	public void setKeepAlive(boolean keepAlive) {
		getPrefs().putBoolean("KEEP_ALIVE", keepAlive);
	}

	@Override
	public boolean isKeepAlive() {
		return getPrefs().getBoolean("KEEP_ALIVE", false);
	}

	@Override
	public boolean isPrivate() {
		return getPrefs().getBoolean("PRIVATE", false);
	}

	@Override
	public void setRecent(LinkedHashSet linkedHashSet) {
		// Same JSON array form as setFavorites; getRecent reads it back through setFromJson.
		getPrefs().putString("RECENT", linkedHashSet == null ? null : new JSONArray(linkedHashSet).toString());
	}

	@Override
	public boolean isMuted() {
		return getPrefs().getBoolean("MUTED", false);
	}

	@Override
	public void setFormat(String format) {
		getPrefs().putString("FORMAT", format);
	}

	@Override
	public void setDefaultTab(String defaultTabEvents) {
		getPrefs().putString("DEFAULT_TAB", defaultTabEvents);
	}

	@Override
	public void setMuted(boolean muted) {
		getPrefs().putBoolean("MUTED", muted);
	}

	@Override
	public void setLoginActivity(Class loginActivity) {
		getPrefs().putString("LOGIN_ACTIVITY", loginActivity == null ? null : loginActivity.getName());
	}

	@Override
	public void setTrading(boolean b) {
		getPrefs().putBoolean("TRADING", b);
	}

	@Override
	public void setDefaults(Map defaultConfig) {
		getPrefs().putString("DEFAULTS", mapToJson(defaultConfig));
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		getPrefs().putBoolean("HIGHLIGHTED", highlighted);
	}

	@Override
	public boolean isTrading() {
		return getPrefs().getBoolean("TRADING", false);
	}

	@Override
	public void setRetryCount(int value) {
		getPrefs().putInt("RETRY_COUNT", value);
	}

	@Override
	public boolean isPrimary() {
		return getPrefs().getBoolean("PRIMARY", false);
	}

	@Override
	public String getFormat() {
		return getPrefs().getString("FORMAT");
	}

	@Override
	public void setItemStream(Stream stream) {
		JSONArray items = new JSONArray();
		// Each item is stored as its text form, so a null item becomes "null" and types are lost.
		stream.forEach(item -> items.put(String.valueOf(item)));
		getPrefs().putString("ITEMS", items.toString());
	}

	@Override
	public Class getLoginActivity() {
		// Resolved through classOf: null when unset or when the name no longer loads.
		return classOf(getPrefs().getString("LOGIN_ACTIVITY"));
	}

	@Override
	public boolean isSandbox() {
		return getPrefs().getBoolean("SANDBOX", false);
	}

	@Override
	public String getDefaultTab() {
		return getPrefs().getString("DEFAULT_TAB");
	}

	@Override
	public boolean isAllowTrading() {
		return getPrefs().getBoolean("ALLOW_TRADING", false);
	}

	@Override
	public boolean isStrictMode() {
		return getPrefs().getBoolean("STRICT_MODE", false);
	}

	@Override
	public void setLastLogin(long lastLogin) {
		getPrefs().putLong("LAST_LOGIN", lastLogin);
	}

	@Override
	public int getSortOrder() {
		return getPrefs().getInt("SORT_ORDER", 0);
	}

	@Override
	public boolean isCompact() {
		return getPrefs().getBoolean("COMPACT", false);
	}

	@Override
	public void setSubject(String key) {
		getPrefs().putString("SUBJECT", key);
	}

	@Override
	public String getSubject() {
		return getPrefs().getString("SUBJECT");
	}

	@Override
	public void setCompact(boolean compact) {
		getPrefs().putBoolean("COMPACT", compact);
	}

	@Override
	public void setSandbox(boolean b) {
		getPrefs().putBoolean("SANDBOX", b);
	}

	@Override
	public boolean checkFlag(boolean mode) {
		// The caller's mode is the default for an unset CHECK_FLAG, so until the key is written
		// the result is the argument itself.
		return getPrefs().getBoolean("CHECK_FLAG", mode);
	}

	@Override
	public boolean isActive() {
		return getPrefs().getBoolean("ACTIVE", false);
	}

	@Override
	public void setOverridesFor(String key, Map map) {
		// Read, change and rewrite of the whole overrides object: other keys are kept and an
		// existing key is replaced. Example: stored {"a":{...}} plus key "b" gives both "a" and
		// "b".
		Map all = getAllOverrides();
		all.put(key, map);
		setOverrides(all);
	}

	@Override
	public void setActive(boolean b) {
		getPrefs().putBoolean("ACTIVE", b);
	}

	@Override
	public void setMarketOpen(boolean b) {
		getPrefs().putBoolean("MARKET_OPEN", b);
	}

	@Override
	public void setAutoLock(boolean b) {
		getPrefs().putBoolean("AUTO_LOCK", b);
	}

	@Override
	public void setLastActive(long l) {
		getPrefs().putLong("LAST_ACTIVE", l);
	}

	@Override
	public boolean isMarketOpen() {
		return getPrefs().getBoolean("MARKET_OPEN", false);
	}

	@Override
	public void load() {
		// Only marks the store loaded; settings are read from the store on each access.
		m_loaded = true;
	}

	@Override
	public void setVersion(int version) {
		// Read back by getVersion, with 0 when unset.
		getPrefs().putInt("STATE_VERSION", version);
	}

	@Override
	public void loadState(Map m) {
		for (Object entry : m.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			// Each value is written by its runtime type; a Double, a map or any other type falls
			// to the string branch. Example: {"A":5, "B":2.5} writes the int 5 under A and the
			// text "2.5" under B.
			if (e.getValue() instanceof Integer) {
				getPrefs().putInt(String.valueOf(e.getKey()), (Integer) e.getValue());
			} else if (e.getValue() instanceof Long) {
				getPrefs().putLong(String.valueOf(e.getKey()), (Long) e.getValue());
			} else if (e.getValue() instanceof Float) {
				getPrefs().putFloat(String.valueOf(e.getKey()), (Float) e.getValue());
			} else if (e.getValue() instanceof Boolean) {
				getPrefs().putBoolean(String.valueOf(e.getKey()), (Boolean) e.getValue());
			} else {
				// A null value is passed as null text rather than removing the key.
				getPrefs().putString(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		// After the copy the store counts as loaded and dirty; isDirty stays true until save() or
		// clearState().
		m_loaded = true;
		m_dirty = true;
	}

	@Override
	public int getVersion() {
		return getPrefs().getInt("STATE_VERSION", 0);
	}

	@Override
	public void clearState() {
		// Resets only the two flags; the stored keys stay, and resetAll clears those.
		m_loaded = false;
		m_dirty = false;
	}

	@Override
	public void save() {
		// Dirty is cleared before the listeners run, so a listener that checks isDirty sees false.
		m_dirty = false;
		for (Runnable listener : m_listeners) {
			listener.run();
		}
	}

	@Override
	public boolean isLoaded() {
		return m_loaded;
	}

	@Override
	public boolean isDirty() {
		return m_dirty;
	}

	@Override
	public void saveAll(List aliasStore, Runnable finalCallback) {
		save();
		// The callback runs after every save listener; the list argument takes no part in the
		// save.
		if (finalCallback != null) {
			finalCallback.run();
		}
	}

	@Override
	public List getList() {
		// The store's keys, as the store lists them.
		return getPrefs().getKeys();
	}

	@Override
	public Map getMap() {
		return getPrefs().getAll();
	}

	@Override
	public ContractDetailsBuilder getBuilder(String alias) {
		return getContractDetails(alias);
	}

	@Override
	public void addListener(Runnable listener) {
		// No method of this class removes a listener, so each runs on every later save.
		m_listeners.add(listener);
	}

	@Override
	public boolean isOpenInRoot() {
		return getPrefs().getBoolean("OPEN_IN_ROOT", false);
	}

	@Override
	public boolean isExtendedPreviewEnabled() {
		return getPrefs().getBoolean("EXTENDED_PREVIEW_ENABLED", false);
	}

	@Override
	public void takeNewUserAction() {
		// A new user's action counts down the bot user state through the subclass.
		decrementBotUserState();
	}

	@Override
	public void setAccountId(String accountId) {
		// Account id and last account are one value, the LAST_ACCOUNT key.
		setLastAccount(accountId);
	}

	@Override
	public String lastAccountId() {
		return getAccountId();
	}

	// ---------------------- the same settings under other names ----------------------

	@Override
	public String getClarificationTimestamps() {
		// Methods from here forward to the settings they call, so a change under one name shows
		// under the other.
		return getContractClarificationTimestamp();
	}

	@Override
	public void setClarificationTimestamps(String info) {
		setContractClarificationTimestamp(info);
	}

	@Override
	public long getLastLoginTime() {
		return getLastLogin();
	}

	@Override
	public void setLastLoginTime(long time) {
		setLastLogin(time);
	}

	@Override
	public long getLoginMessagesTime() {
		return getLastShownCqeLoginMessages();
	}

	@Override
	public void setLoginMessagesShownTime(long time) {
		setLastShownCqeLoginMessages(time);
	}

	@Override
	public long getPendingTasksShownTime() {
		return getLastShownToastPendingTasks();
	}

	@Override
	public void setLastShownTime(long time) {
		setLastShownToastPendingTasks(time);
	}

	@Override
	public long getPendingTasksRequestTime() {
		return getLastSuccessPortalPendingTasks();
	}

	@Override
	public void markPendingTasksChecked(long time) {
		// markPendingTasksChecked and setPendingTasksSuccessTime both write the last portal
		// success time, which getPendingTasksRequestTime reads.
		setLastSuccessPortalPendingTasks(time);
	}

	@Override
	public void setPendingTasksSuccessTime(long time) {
		setLastSuccessPortalPendingTasks(time);
	}

	/**
	 * The contract details sections as the section editor edits them: each stored section, in the
	 * stored order, to whether it is shown (the shown ones first). Empty when nothing is stored.
	 */
	@Override
	public Map getSections() {
		// Insertion order is kept: all shown ids first, in their stored order, then the hidden
		// ones.
		Map<PersistentSection, Boolean> sections = new java.util.LinkedHashMap<>();
		Map visibility = getCdVisibilityMap();
		if (visibility != null) {
			// An id listed under both keys keeps its first (shown) place but ends as false,
			// because put replaces the value. Example: TRUE->[a,b], FALSE->[c,a] gives a=false,
			// b=true, c=false in the order a, b, c.
			for (Boolean shown : new Boolean[] {Boolean.TRUE, Boolean.FALSE}) {
				Object ids = visibility.get(shown);
				if (ids instanceof java.util.Collection) {
					for (Object id : (java.util.Collection) ids) {
						// Ids with no matching PersistentSection are dropped, so the editor never
						// sees sections it cannot name.
						PersistentSection section = PersistentSection.find(String.valueOf(id));
						if (section != null) {
							sections.put(section, shown);
						}
					}
				}
			}
		}
		return sections;
	}

	/** Stores the editor's sections (section to shown, in order) as the shown order and the hidden ones. */
	@Override
	public void saveSections(Map sections) {
		java.util.LinkedHashSet<String> shown = new java.util.LinkedHashSet<>();
		java.util.LinkedHashSet<String> hidden = new java.util.LinkedHashSet<>();
		for (Object e : sections.entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			// A PersistentSection key is stored by its id, any other key by its text form; only
			// Boolean.TRUE counts as shown, and false or null go to hidden.
			String id = entry.getKey() instanceof PersistentSection ? ((PersistentSection) entry.getKey()).getId() : String.valueOf(entry.getKey());
			(Boolean.TRUE.equals(entry.getValue()) ? shown : hidden).add(id);
		}
		// The same Boolean-keyed shape that getSections reads back through getCdVisibilityMap.
		Map<Boolean, java.util.Collection<String>> visibility = new java.util.LinkedHashMap<>();
		visibility.put(Boolean.TRUE, shown);
		visibility.put(Boolean.FALSE, hidden);
		setOrderedCdSections(visibility);
	}

	@Override
	public boolean isChartFirstShownTimeSet() {
		return hasFirstSeenChartTimeZoneBanner();
	}

	@Override
	public void setChartFirstShownTime(long utcMillis) {
		setFirstSeenChartTimeZoneBanner(utcMillis);
	}

	@Override
	public void setExchangeTimeZoneBannerDismissed(boolean dismissed) {
		setChartTimeZoneBannerDismissed(dismissed);
	}

	@Override
	public void setChartActivated(boolean activated) {
		getPrefs().putBoolean("CHART_ACTIVATED", activated);
	}

	@Override
	public boolean isUnderlyingTabSelected() {
		return isMktDataUnderlyingTabSelected();
	}

	@Override
	public void setUnderlyingTabSelected(boolean selected) {
		setMktDataUnderlyingTabSelected(selected);
	}

	@Override
	public Class lastActivity() {
		return getLastActiveActivity();
	}

	@Override
	public Class lastFragmentClass() {
		return getLastActiveFragment();
	}

	@Override
	public Class lastRootFragment() {
		// Same value as lastFragmentClass: both read the last active fragment.
		return getLastActiveFragment();
	}

	@Override
	public String lastTabTag() {
		return getPrefs().getString("LAST_TAB_TAG");
	}

	@Override
	public boolean keepLastWorkspace() {
		return getPrefs().getBoolean("KEEP_LAST_WORKSPACE", false);
	}

	@Override
	public void saveFragmentClass(Class fragment) {
		setLastActiveFragment(fragment);
	}

	@Override
	public void saveExtraData(String extra) {
		setLastActiveFragmentExtra(extra);
	}

	@Override
	public void setNewsLanguage(String language) {
		setNewsDefaultLanguage(language);
	}

	@Override
	public boolean isPushEnabled() {
		return isPushNotificationsEnabled();
	}

	@Override
	public void setPushEnabled(boolean enabled) {
		setPushNotificationsEnabled(enabled);
	}

	@Override
	public String pushToken() {
		// The push token is the stored registration id.
		return getGcmRegistrationId();
	}

	@Override
	public String companySearchSecTypes() {
		return getSearchFilterRaw();
	}

	/** Privacy mode is a setting of the device (PersistentSettings), shared by every user. */
	@Override
	public boolean isPrivacyModeEnabled() {
		PersistentSettings settings = PersistentSettings.instance;
		// A null instance reads as disabled, and setPrivacyModeEnabled then does nothing.
		return settings != null && settings.isPrivacyModeEnabled();
	}

	@Override
	public void setPrivacyModeEnabled(boolean enabled) {
		PersistentSettings settings = PersistentSettings.instance;
		if (settings != null) {
			settings.setPrivacyModeEnabled(enabled);
		}
	}

	public String savedScannerFilters(String accType) {
		// Same as getScannerFilters for the account type.
		return getScannerFilters(accType);
	}

	public void setFeedbackRequested(boolean requested) {
		getPrefs().putBoolean("FEEDBACK_REQUESTED", requested);
	}

	// ---------------------- helpers ----------------------

	public static String mapToJson(Map map) {
		// A null map gives null; new JSONObject(map) turns nested maps and collections into JSON,
		// which jsonToMap reads back with nested objects as maps.
		return map == null ? null : new JSONObject(map).toString();
	}

	/** A stored JSON object as a map (nested objects become maps); empty when none or malformed. */
	public static Map jsonToMap(String raw) {
		Map map = new HashMap();
		JSONObject json = jsonOf(raw);
		if (json == null) {
			return map;
		}
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = json.opt(key);
			// Nested objects are converted by recursion through their text; arrays and
			// JSONObject.NULL stay as org.json values. Example: {"a":{"b":1},"c":[2]} gives
			// a={b=1} and c as a JSONArray.
			map.put(key, value instanceof JSONObject ? jsonToMap(value.toString()) : value);
		}
		return map;
	}

	public static LinkedHashSet setFromJson(String raw) {
		LinkedHashSet set = new LinkedHashSet();
		if (StringUtils.isEmpty(raw)) {
			return set;
		}
		try {
			JSONArray array = new JSONArray(raw);
			for (int i = 0; i < array.length(); i++) {
				// Elements keep their JSON types (strings, numbers, booleans); a repeated element
				// is kept once, at its first place.
				set.add(array.get(i));
			}
		} catch (JSONException e) {
			// A malformed array fails in the constructor, before any element is added, so the
			// result is an empty set.
			Logger.error("BaseStorage: stored list is not valid JSON: " + e);
		}
		return set;
	}

	public static JSONObject jsonOf(String raw) {
		if (StringUtils.isEmpty(raw)) {
			// Null or empty text gives null without parsing.
			return null;
		}
		try {
			return new JSONObject(raw);
		} catch (JSONException e) {
			// Malformed text is logged and read as no value.
			Logger.error("BaseStorage: stored object is not valid JSON: " + e);
			return null;
		}
	}

	/** The class of a stored class name; null when none is stored or it no longer resolves. */
	public static Class classOf(String name) {
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		try {
			// Class.forName loads with this class's loader and runs the named class's static
			// initializer.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			Logger.error("BaseStorage: stored class not found: " + name);
			return null;
		}
	}
}
