/*
 * Keeps one signed-in user's settings and cached screen state in a PrefStore named after the user,
 * behind a static instance that init creates and resetInstance clears. The constructor reads
 * stored strings into in-memory holders (quote pages, messages, navigation expansions, section
 * order, search filters, intro items, web sections) and then seeds defaults for chart time zone,
 * tooltips, screenshots and order-screen flags. Most other methods read or write one prefs key
 * each, with the default fixed at the read. Quote pages take the longest path:
 * saveQuotePagesInternal snapshots the list, hands changed and deleted watchlists and scanners to
 * WatchlistToCcpStorageMgr, then on a background thread writes the text, updates a dirty timestamp
 * and swaps the in-memory list. After each init, static helpers move the time zone to shared
 * settings and rewrite web-section keys into a newer key format.
 */
package zenralio.shared.persistent;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import zenralio.activity.exercise.OptionFilter;
import zenralio.shared.activity.base.ChartTimeZoneType;
import zenralio.shared.activity.quotes.QuotePageType;
import zenralio.shared.app.AppInstance;
import zenralio.shared.app.BaseTwsPlatform;
import zenralio.shared.app.CounterMgr;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;
import zenralio.shared.ui.manageitems.ManageableItemConfig;
import zenralio.shared.ui.table.TaskFilter;
import zenralio.shared.ui.table.TableLayoutStore;
import zenralio.shared.ui.tooltip.TooltipType;
import zenralio.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONException;
import org.json.JSONObject;

import bulletins.Bulletin;
import ccpcloud.CcpQuotePage;
import app.contracts2.ConidEx;
import app.contracts2.SecurityType;
import control.AppConfig;
import control.FeatureFlags;
import contract.ContractDetailsBuilder;
import app.feature.IntroStorage;
import messaging.MessageEntry;
import proto.ProtoMessage;
import settings.SettingsSource;
import pages.PageTracker;
import manageable.StorageModel;
import manageable.StorageRegistry;
import strings.StringUtils;
import trades.TradeSortMethod;
import melneno.WebSections;

import utils.FeaturesHelper;
import utils.LogConfig;
import utils.Logger;
import utils.Quote;

/**
 * Serves as the AppSettings implementation for the current user; the static accessors below all
 * hand out the same instance field.
 */
public class UserPersistentStorage extends BaseStorage implements AppSettings {
	/**
	 * The current user's storage, or null before init, after resetInstance, or after init was
	 * given an empty user name. In this class it is assigned only by init and resetInstance.
	 */
	public static UserPersistentStorage instance;
	/**
	 * Backing store for every getter and setter here, named by buildPrefsName;
	 * getGcmRegistrationId also uses it as a lock.
	 */
	public final PrefStore prefs;
	/**
	 * Not final: a completed saveQuotePagesInternal replaces it with the saved copy through
	 * setQuotePages on a background thread, so a reference taken before the save is no longer the
	 * live list afterwards.
	 */
	public Quote quotePages = new Quote();
	/**
	 * Cache keyed by the full conidEx string, filled lazily by getContractDetails and emptied by
	 * clearCaches; it is never written to prefs.
	 */
	public final Map<String, ContractDetailsBuilder> contractBuilders = new HashMap<>();
	/**
	 * Parsed from FYI_INTRO_STORAGE_ID_2 at construction and written back only by
	 * saveFyiIntroAsync.
	 */
	public final IntroStorage fyiIntro = new IntroStorage();
	/**
	 * Parsed from ORDERED_CD_SECTIONS at construction; setters change it in memory, and
	 * saveOrderedCdSections writes it back.
	 */
	public final SectionOrderStore sectionOrder = new SectionOrderStore();
	/** Bulletins */
	public Bulletin lastBulletin;
	/**
	 * Anonymous subclass whose getType reports MESSAGES_TYPE; loaded from the "messages" key and
	 * written back synchronously by saveMessages.
	 */
	public final ProtoMessage messages = new ProtoMessage() {
		@Override
		public ProtoMessage.MessageType getType() {
			return ProtoMessage.MESSAGES_TYPE;
		}
	};
	/**
	 * Loaded from nav_expansions at construction; nothing in this class writes that key back.
	 */
	public final ProtoMessage navExpansions = new ProtoMessage();

	/**
	 * Null until initSearchFilter runs in the constructor; setSearchFilterSelected then edits this
	 * list in place and rewrites SEARCH_FILTER from it.
	 */
	public List<SecurityType> searchFilters;
	/**
	 * Filled by sectionStore.load in the constructor; its setters below pass prefs so each change
	 * is stored right away.
	 */
	public WebSectionStore sectionStore = new WebSectionStore();

	/**
	 * prefs must be assigned before anything else, because every init step reads through it.
	 * initNewUserFlags must follow initMessages: if it ran first, saveMessages would write a
	 * messages string holding only the new flag over the stored one, and initMessages would then
	 * load that.
	 */
	public UserPersistentStorage(String userName, Context context) {

		// init storage
		prefs = new PrefStore(buildPrefsName(userName), context);
		initQuotePages();
		initLastBulletin();
		Logger.info("User persistent init!", true);

		initLayouts();
		initMessages();
		initNewUserFlags();
		initNavExpansions();
		initFyiIntro();
		initSearchFilter();
		initOrderedCdSections();
		sectionStore.load(getPrefs());
		initShowAllOrders();

		// Registration comes after all stored state has been loaded but before the chart, tooltip
		// and screenshot defaults are seeded.
		StorageRegistry.StorageOps.register(this);

		// With the flag off, CHART_TIME_ZONE_TYPE_ID stays as stored and may be absent, and the
		// first-launch banner flag is not written either.
		if (FeatureFlags.isChartTimeZoneEnabled()) {
			initChartTimeZone();
			initChartTimeZoneBanner();
		}
		// Runs on every construction, but initTooltips acts only while isInitialized is false.
		initTooltips();
		initScreenshots();
	}

	/**
	 * Each user gets a separate store. Example: "u1" gives
	 * "zenralio.app.persistance.storage.u1". Changing the prefix would leave existing user
	 * data unreachable.
	 */
	public static String buildPrefsName(String userName) {
		return "zenralio.app.persistance.storage." + userName;
	}

	/**
	 * Gives the same name as buildPrefsName for the same user.
	 */
	public static String getConfigName(String userName) {
		return buildPrefsName(userName);
	}

	/** Settings moved from one user's file to another's: all but the SYSTEM_KEYS. */
	public static final Predicate<String> MIGRATION_FILTER = key -> !UserPersistentStorage.SYSTEM_KEYS.contains(key);

	/**
	 * Each element is cast to MessageEntry, so any other element type throws ClassCastException.
	 * The separator goes only between ids: ids "a" and "b" with "," give "a,b", and an empty list
	 * gives "".
	 */
	public static String joinIds(List entries, String separator) {
		StringBuilder builder = new StringBuilder();
		Iterator iterator = entries.iterator();
		while (iterator.hasNext()) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(((MessageEntry) iterator.next()).getId());
		}
		return builder.toString();
	}

	/**
	 * A null or empty user name only clears the instance. A second call with a name logs an error
	 * but still replaces the existing instance. migrateStorageKeys and FeaturesHelper.init run in
	 * both cases.
	 */
	public static void init(String userName, Context context) {
		if (StringUtils.isNotEmpty(userName)) {
			if (instance != null) {
				Logger.error("User persistent storage is already initialized!");
			}
			instance = new UserPersistentStorage(userName, context);
			Logger.info("SharedPersistentStorage.init(): " + instance, true);
		} else {
			resetInstance();
		}

		// Must run after instance is set, since both migrations it does read the new user's prefs.
		migrateStorageKeys();

		// a new user is forced into the simplified order entry view
		AppSettings settings = getSettings();
		if (instance != null) {
			// isNewUser stays true until clearNewUser writes false, so every init before that
			// forces the simplified order entry view on again.
			if (instance.isNewUser()) {
				if (LogConfig.getInstance().isLoggingEnabled()) {
					Logger.info("UserPersistentStorage.init: new user, forced \"Order Entry Simplified view to ON\"", true);
				}
				instance.setSimplifiedOrderEntry(true);
			} else {
				if (LogConfig.getInstance().isLoggingEnabled()) {
					Logger.info(String.format("UserPersistentStorage.init: \"%s\"", settings.isSimplifiedOrderEntry() ? "Order Entry Simplified view" : "Order Entry Complex View"), true);
				}
			}
		}
		FeaturesHelper.init();
	}

	public static AppSettings getSettings() {
		return instance; // may be null
	}

	/**
	 * The checked NoUserPersistentStorageException escapes without a throws clause, through
	 * requireInstance.
	 */
	public static AppSettings requireSettings() {
		return requireInstance();
	}

	public static UserPersistentStorage getInstance() {
		return instance;
	}

	// Other names callers use for the current user's storage; all may return null.
	public static UserPersistentStorage instance() { return instance; }
	public static UserPersistentStorage currentStorage() { return instance; }
	public static AppSettings current() { return instance; }
	public static AppSettings currentSettings() { return instance; }
	public static UserPersistentStorage getCurrent() { return instance; }
	public static AppSettings settings() { return instance; }
	public static AppSettings appSettings() { return instance; }
	public static AppSettings getAppSettings() { return instance; }
	public static AppSettings getUserSettings() { return instance; }
	public static SettingsSource getSettingsSource() { return instance; }
	public static UserSettings userSettings() { return instance; }

	/**
	 * When no instance is set, the caller gets NoUserPersistentStorageException itself, not a
	 * wrapper. Rethrowing through sneakyThrow lets this checked exception leave a method that
	 * declares none.
	 */
	public static UserPersistentStorage requireInstance() {
		try {
			UserPersistentStorage storage = instance;
			if (storage == null) {
				throw new NoUserPersistentStorageException();
			}
			return storage;
		} catch (Throwable thrown) {
			// sneakyThrow never returns; the throw keyword here only tells the compiler the method
			// ends.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Does two steps in order. First, when shared settings hold no time zone, it copies the user's
	 * TIME_ZONE value across. Second, it moves each key starting with CD4_WEB_SECTIONS to the
	 * CD4_WEB_2_SECTIONS_ form; for example, CD4_WEB_SECTIONSabc becomes CD4_WEB_2_SECTIONS_abc.
	 * The new prefix does not start with the old one, so a second run does not pick up keys it has
	 * already moved.
	 */
	public static void migrateStorageKeys() {
		SharedSettings sharedSettings = SharedStorageManager.getInstance();
		if (instance != null && StringUtils.isEmpty(sharedSettings.getTimeZone())) {
			sharedSettings.setTimeZone(instance.prefs.getString("TIME_ZONE"));
		}
		UserPersistentStorage storage = instance;
		if (storage != null) {
			// All matching keys are collected before any key is rewritten or removed. An empty
			// list returns early.
			List<String> webKeys = storage.prefs.getKeys().stream()
				.filter(key -> isWebSectionKey(key))
				.collect(Collectors.toList());
			if (webKeys.isEmpty()) {
				return;
			}
			webKeys.stream()
				.map(key -> stripWebSectionPrefix(key))
				.forEach(webId -> migrateWebSection(storage, webId));
		}
	}

	/**
	 * Resets CounterMgr before clearing the field; the log line still shows the instance being
	 * dropped.
	 */
	public static void resetInstance() {
		Logger.info("User persistent storage reset! " + instance, true);
		CounterMgr.reset();
		instance = null;
	}

	/**
	 * Rebuilds quotePages from the "quotes" string. Only the first PageTracker.MAX_PAGES entries
	 * are kept, in stored order, and anything beyond is dropped. resetModified marks the loaded
	 * list as unchanged, so saveQuotePagesIfModified does not save it back straight away.
	 */
	public final void initQuotePages() {
		quotePages.clear();

		String s = prefs.getString("quotes");
		Logger.debug("UserPersistentStorage.initQuotePages() content=" + s);
		if (!StringUtils.isEmpty(s)) {

			List retrievedPages = QuotePage.parseList(s);
			Logger.info("UserPersistentStorage.initQuotePages:pages=" + retrievedPages, true);
			if (retrievedPages != null && retrievedPages.size() > PageTracker.MAX_PAGES) {
				retrievedPages = retrievedPages.subList(0, PageTracker.MAX_PAGES);
			}
			quotePages.addAll(retrievedPages);
			quotePages.resetModified();

		} else {
			Logger.info("UserPersistentStorage.initQuotePages:no pages", true);
			// NOTE: just ignore if no pages saved
		}
	}

	/**
	 * A Bulletin is built even when no id is stored, so lastBulletin is non-null after
	 * construction.
	 */
	public final void initLastBulletin() {
		String lastReadId = prefs.getString("LAST_READ_BULLETIN_ID");
		lastBulletin = new Bulletin(lastReadId);
	}

	public final void initMessages() {
		String msg = prefs.getString("messages");
		if (StringUtils.isNotEmpty(msg)) {
			messages.parse(msg);
		}
	}

	public final void initFyiIntro() {
		String raw = prefs.getString("FYI_INTRO_STORAGE_ID_2");
		Logger.debug("UserPersistentStorage.initFYIIntro() content=" + raw);
		if (!StringUtils.isEmpty(raw)) {
			fyiIntro.parse(raw);
		}
	}

	public final void initNavExpansions() {
		String nexp = prefs.getString("nav_expansions");
		if (StringUtils.isNotEmpty(nexp)) {
			navExpansions.parse(nexp);
		}
	}

	/**
	 * For a user the platform reports as NEW_USER, the US_STOCKS_IN_SHARES message is added with
	 * an empty value and saved at once.
	 */
	public final void initNewUserFlags() {
		if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
			messages.put("US_STOCKS_IN_SHARES", "");
			saveMessages();
		}
	}

	/**
	 * A stored id always wins. Otherwise a new user gets EXCHANGE unless preferLocalChartTimeZone
	 * is set, and an upgrading user gets LOCAL. For example, an upgrade state other than NEW_USER
	 * always gives LOCAL, whatever the flag says.
	 */
	public final void initChartTimeZone() {
		if (getChartTimeZoneTypeId() != null) {
			return;
		}

		ChartTimeZoneType value = BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER && !FeatureFlags.preferLocalChartTimeZone()
			? ChartTimeZoneType.EXCHANGE
			: ChartTimeZoneType.LOCAL;
		setChartTimeZoneTypeId(value.getId());
	}

	public final void initChartTimeZoneBanner() {
		// a user who is new on this launch did not exist before the chart banner was added
		if (BaseTwsPlatform.UpgradeState.isNewUser()) {
			// wasExistingUserBeforeChartBanner defaults to true, so only new users need an
			// explicit false stored.
			setWasExistingUserBeforeChartBanner(false);
		}
	}

	/**
	 * While neither the local nor the cloud initialized flag is set, the MFUND_EXCHANGE_AD tooltip
	 * is recorded as shown through TooltipType.saveAsShown.
	 */
	public final void initTooltips() {
		if (!isInitialized()) {
			TooltipType.saveAsShown(TooltipType.MFUND_EXCHANGE_AD, this);
		}
	}

	/**
	 * Runs only while ALLOW_SCREENSHOTS is absent, so after the first launch a value the user
	 * changed is never overwritten. The same true value is also pushed to
	 * CalraRiaFragmentLogic.INSTANCE.
	 */
	public final void initScreenshots() {
		if (!hasKey("ALLOW_SCREENSHOTS")) {
			setAllowScreenshots(true);
			CalraRiaFragmentLogic.INSTANCE.setAllowScreenshots(true);
		}
	}

	/**
	 * The shared TableLayoutStore is reset before restoring, so a user with no stored layouts
	 * starts from the reset state, not from whatever the store held before.
	 */
	public void initLayouts() {
		TableLayoutStore.reset();
		String layouts = prefs.getString("layouts");
		if (!StringUtils.isEmpty(layouts)) {
			TableLayoutStore.restore(layouts);
		}
	}

	public final void initShowAllOrders() {
		// the legacy SHOW_ALL_ORDERS flag seeds the per-screen flags that are not stored yet
		if (CalraRiaFragmentLogic.INSTANCE.contains("SHOW_ALL_ORDERS")) {
			if (!prefs.contains("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN")) {
				// Example: SHOW_ALL_ORDERS is false and neither per-screen key is stored, so both
				// keys are written as false. A per-screen key that already exists is left as it
				// is.
				prefs.putBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", CalraRiaFragmentLogic.INSTANCE.getBoolean("SHOW_ALL_ORDERS"));
			}
			if (!prefs.contains("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN")) {
				prefs.putBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", CalraRiaFragmentLogic.INSTANCE.getBoolean("SHOW_ALL_ORDERS"));
			}
		}
	}

	/**
	 * getSearchFilterRaw falls back to all enabled types only when the key is absent. A stored
	 * empty string is parsed as it is.
	 */
	public final void initSearchFilter() {
		String filters = getSearchFilterRaw();
		Logger.debug("UserPersistentStorage.initSearchFilter() content=" + filters);
		searchFilters = SecurityType.parse(filters);
	}

	public final void initOrderedCdSections() {
		String raw = prefs.getString("ORDERED_CD_SECTIONS");
		if (!StringUtils.isEmpty(raw)) {
			sectionOrder.parse(raw);
		}
	}
	// ---------------------- end init ----------------------

	@Override
	public void saveOrderedCdSections() {
		// Serialization happens when the task runs, not when it is queued, so changes made to
		// sectionOrder in the meantime are written too.
		AppInstance.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				String content = sectionOrder.serialize();
				prefs.putString("ORDERED_CD_SECTIONS", content);
			}
		});
	}

	@Override
	public void setOrderedCdSections(Map visibilityToSectionMap) {
		sectionOrder.setVisibilityMap(visibilityToSectionMap);
		saveOrderedCdSections();
	}

	@Override
	public PrefStore getPrefs() {
		return prefs;
	}

	@Override
	public boolean isWatchlistRegionDefaultsImported() {
		return prefs.getBoolean("WATCHLIST_REGION_DEFAULTS_IMPORTED", false);
	}

	@Override
	public void setWatchlistRegionDefaultsImported(boolean val) {
		prefs.putBoolean("WATCHLIST_REGION_DEFAULTS_IMPORTED", val);
	}

	/** quote pages */
	@Override
	public void saveQuotePages(final List pages0, final Runnable onDone) {
		// Passes saveOnUpgrade as false, which is handed on to uploadWatchlists.
		saveQuotePagesInternal(pages0, false, onDone);
	}

	/**
	 * An empty list counts as all hidden and returns true. One visible page returns false at once.
	 */
	public final boolean allPagesHidden(List pages0) {
		for (QuotePage p : (List<QuotePage>) pages0) {
			if (!p.isHidden()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the pages, hands changed and deleted ones to the cloud storage manager
	 * and writes the copy to persistent storage in background.
	 */
	public void saveQuotePagesInternal(final List pages0, final boolean saveOnUpgrade, final Runnable onDone) {

		Logger.debug("  UserPersistentStorage.saveQuotePages(saveOnUpgrade=" + saveOnUpgrade + ")... items=" + pages0);

		// snapshot of current set
		final Quote pagesCopy = new Quote();
		for (QuotePage p : (List<QuotePage>) pages0) {
			pagesCopy.add(new QuotePage(p)); // copy
		}

		Logger.debug("   pagesCopy=" + pagesCopy);

		// A watchlist counts as deleted when it is in the current in-memory list but not in the
		// new copy, as judged by contains. Reserved watchlists are never deleted this way.
		final List deletedWatchlists = BaseUIUtil.filter(quotePages, new TaskFilter<CcpQuotePage>() {
			@Override
			public boolean accept(CcpQuotePage page) {
				return page.getType() == QuotePageType.WATCHLIST && !pagesCopy.contains(page) && !page.isReserved();
			}
		});

		// Unlike watchlists, scanners have no reserved exception.
		final List deletedScanners = BaseUIUtil.filter(quotePages, new TaskFilter<CcpQuotePage>() {
			@Override
			public boolean accept(CcpQuotePage page) {
				return page.getType() == QuotePageType.SCANNER && !pagesCopy.contains(page);
			}
		});

		final List<QuotePage> notDeletedWatchlists = new ArrayList<>();
		final List<QuotePage> notDeletedScanners = new ArrayList<>();
		// Only pages that are both modified and cloud-backed are uploaded, and each gets a uuid
		// first. Pages of other types end up in neither list.
		for (QuotePage page : (Iterable<QuotePage>) pagesCopy) {
			if (!(page.isModified() && page.isCloudBacked())) {
				continue;
			}

			page.ensureUuid();
			final QuotePageType pageType = page.getType();
			if (pageType == QuotePageType.WATCHLIST) {
				notDeletedWatchlists.add(page);
			} else if (pageType == QuotePageType.SCANNER) {
				notDeletedScanners.add(page);
			}
		}

		// Has to come after the loop, which reads isModified; the stored and in-memory copy then
		// starts out unchanged.
		pagesCopy.resetModified();

		// Uploads and deletes are started on the calling thread before the background write
		// begins.
		WatchlistToCcpStorageMgr.uploadWatchlists(notDeletedWatchlists, saveOnUpgrade);
		WatchlistToCcpStorageMgr.uploadScanners(notDeletedScanners);

		WatchlistToCcpStorageMgr.deleteWatchlists(deletedWatchlists);
		WatchlistToCcpStorageMgr.deleteScanners(deletedScanners);

		AppInstance.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				// saveQuotesTo compares the new text with the "quotes" value still stored, so it
				// must run before putString. In the other order the two would always match, and a
				// changed list would never be marked dirty.
				final String s = QuotePage.toStorageString(pagesCopy);
				Logger.debug("    saveQuotePages().run() toWrite=" + s);

				// save pages
				saveQuotesTo(UserPersistentStorage.this, s, pagesCopy);
				prefs.putString("quotes", s);
				touchWatchListChange();

				// The in-memory list is swapped only after the write. onDone then runs on this
				// background thread.
				setQuotePages(UserPersistentStorage.this, pagesCopy); // store in memory
				if (onDone != null) {
					onDone.run();
				}
			}
		});
	}

	/** Saves the quote pages only when the list or one of its pages was modified. */
	@Override
	public void saveQuotePagesIfModified(Runnable onDone) {
		if (!quotePages.isModified()) {
			boolean anyPageModified = false;
			for (Object page : quotePages) {
				if (((QuotePage) page).isModified()) {
					anyPageModified = true;
					break;
				}
			}
			if (!anyPageModified) {
				if (onDone != null) {
					onDone.run();
				}
				return;
			}
		}
		saveQuotePages(quotePages, onDone);
	}

	@Override
	public Quote getQuotePages() {
		return quotePages;
	}

	@Override
	public void clearCaches() {
		contractBuilders.clear();
		quotePages.clear();
	}

	/**
	 * Three cases. If all pages are hidden, the dirty mark is removed. If a mark already exists,
	 * of any age, it is restamped with the current time. Otherwise the mark is set only when the
	 * new text differs from the stored "quotes" value.
	 */
	public final void saveQuotesIfChanged(final String toWrite, List pages0) {
		if (allPagesHidden(pages0)) { //pro-active delete
			clearQuotesDirty();
		} else if (isQuotesDirty(false)) {
			// already dirty: refresh the mark
			markQuotesDirtyNow();
		} else {
			if (!StringUtils.equals(toWrite, prefs.getString("quotes"))) {
				markQuotesDirtyNow();
			}
		}
	}

	@Override
	public void setLastShownToastPendingTasks(long time) {
		prefs.putLong("LAST_SHOWN_TOAST_PENDING_TASKS", time);
	}

	@Override
	public long getLastShownToastPendingTasks() {
		// -1 means no time has been stored yet; the same holds for the portal getter below.
		return prefs.getLong("LAST_SHOWN_TOAST_PENDING_TASKS", -1L);
	}

	@Override
	public void setLastSuccessPortalPendingTasks(long time) {
		prefs.putLong("LAST_SUCCESS_CQE_PORTAL_PENDING_TASKS", time);
	}

	@Override
	public long getLastSuccessPortalPendingTasks() {
		return prefs.getLong("LAST_SUCCESS_CQE_PORTAL_PENDING_TASKS", -1L);
	}

	@Override
	public void setCdSectionOrder(LinkedHashSet sectionOrder) {
		// Memory only; saveOrderedCdSections writes it out.
		this.sectionOrder.setOrder(sectionOrder);
	}

	@Override
	public LinkedHashSet getCdSectionOrder() {
		return sectionOrder.getOrder();
	}

	@Override
	public LinkedHashSet getCdHiddenSections() {
		return sectionOrder.getHidden();
	}

	@Override
	public void setCdHiddenSections(LinkedHashSet sectionOrder0) {
		// Also memory only, like setCdSectionOrder.
		sectionOrder.setHidden(sectionOrder0);
	}

	@Override
	public Map getWebSectionVisibility(String webInstanceId) {
		return sectionStore.getVisibility(webInstanceId);
	}

	@Override
	public void setWebSectionVisibility(String webInstanceId, Map webDefaultSectionSetup) {
		// Stored right away through sectionStore, unlike the section-order setters above.
		sectionStore.saveVisibility(getPrefs(), webInstanceId, webDefaultSectionSetup);
	}

	@Override
	public Map getWebSectionsOrder() {
		return sectionStore.getSectionsOrder();
	}

	@Override
	public void setWebSectionsOrder(Map societyAndSections) {
		sectionStore.saveSectionsOrder(getPrefs(), societyAndSections);
	}

	@Override
	public Map getSectionVisibility() {
		return sectionStore.getSectionVisibility();
	}

	@Override
	public void setSectionVisibility(Map sectionVisibility) {
		sectionStore.saveSectionVisibility(getPrefs(), sectionVisibility);
	}

	/**
	 * A null or empty key returns false without asking prefs.
	 */
	public boolean hasKey(String key) {
		return StringUtils.isNotEmpty(key) && prefs.contains(key);
	}

	/**
	 * @return true if the quotes were marked dirty and, when checkTimeout is set,
	 * the mark is at least 60 seconds old
	 */
	@Override
	public boolean isQuotesDirty(boolean checkTimeout) {
		// A missing mark reads as -1, so a missing mark or a value of 0 or less counts as clean.
		long lastMarkedTime = prefs.getLong("quotes_dirty", -1L);
		if (lastMarkedTime > 0 && (!checkTimeout || isQuotesDirtyExpired(lastMarkedTime))) {
			return true; // dirty
		} else {
			return false;
		}
	}

	/**
	 * elapsedRealtime restarts at reboot, so a mark taken before a reboot can be larger than now.
	 * That negative delta counts as expired. Marked at 10000: now 55000 gives 45000, not expired;
	 * now 70000 gives 60000, expired. Marked at 500000: after a reboot, now 20000 gives -480000,
	 * expired.
	 */
	public final boolean isQuotesDirtyExpired(long lastMarkedTime) {
		long delta = SystemClock.elapsedRealtime() - lastMarkedTime;
		// a negative delta counts as expired
		return delta < 0 || delta >= 60000L;
	}

	/**
	 * Static entry point the background save task uses to reach saveQuotesIfChanged.
	 */
	public static void saveQuotesTo(UserPersistentStorage storage, String pages, List list) {
		storage.saveQuotesIfChanged(pages, list);
	}

	public static void setQuotePages(UserPersistentStorage storage, Quote pages) {
		storage.quotePages = pages;
	}

	public void markQuotesDirtyNow() {
		// Uses elapsedRealtime, not wall-clock time, to match isQuotesDirtyExpired.
		prefs.putLong("quotes_dirty", SystemClock.elapsedRealtime());
	}

	public void clearQuotesDirty() {
		prefs.remove("quotes_dirty");
	}

	/**
	 * Add, Remove from current list
	 */
	@Override
	public void setSearchFilterSelected(SecurityType type, boolean selected) {
		// A type is never added twice, and removing an absent type changes nothing. SEARCH_FILTER
		// is rewritten on every call, even when the list did not change.
		if (selected && !searchFilters.contains(type)) {
			searchFilters.add(type);
		}
		if (!selected && searchFilters.contains(type)) {
			searchFilters.remove(type);
		}
		prefs.putString("SEARCH_FILTER", SecurityType.join(searchFilters));
	}

	@Override
	public String getSearchFilterRaw() {
		String raw = prefs.getString("SEARCH_FILTER");
		return raw == null ? SecurityType.join(SecurityType.getEnabledTypes()) : raw;
	}

	@Override
	public Class getLastActiveActivity() {
		String lastFrag = prefs.getString("LAST_ACTIVE_ACTIVITY");
		try {
			return StringUtils.isEmpty(lastFrag) ? null : Class.forName(lastFrag);
		} catch (ClassNotFoundException e1) {
			Logger.error("last activity class not matched existing class name!" + lastFrag);
		}
		return null;
	}

	@Override
	public void setLastActiveFragment(Class fragment) {
		// Stored under its own key, separate from LAST_ACTIVE_ACTIVITY.
		prefs.putString("LAST_ACTIVE_FRAGMENT", fragment.getName());
	}

	@Override
	public Class getLastActiveFragment() {
		String lastFrag = prefs.getString("LAST_ACTIVE_FRAGMENT");
		try {
			return StringUtils.isEmpty(lastFrag) ? null : Class.forName(lastFrag);
		} catch (ClassNotFoundException e1) {
			Logger.error("last fragment class not matched existing class name!" + lastFrag);
		}
		return null;
	}

	@Override
	public String getLastActiveFragmentExtra() {
		return prefs.getString("LAST_ACTIVE_FRAGMENT_EXTRA");
	}

	@Override
	public void setLastActiveFragmentExtra(String nameExtra) {
		prefs.putString("LAST_ACTIVE_FRAGMENT_EXTRA", nameExtra);
	}

	@Override
	public JSONObject getAbFeaturesCache() {
		JSONObject json = null;
		try {
			String str = prefs.getString("AB_FEATURES_CACHE");
			return StringUtils.isNotEmpty(str) ? new JSONObject(str) : json;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	@Override
	public void setAbFeaturesCache(JSONObject currABFeaturesJson) {
		if (currABFeaturesJson != null) {
			prefs.putString("AB_FEATURES_CACHE", currABFeaturesJson.toString());
		} else {
			prefs.remove("AB_FEATURES_CACHE");
		}
	}

	@Override
	public boolean isInitialized() {
		return prefs.getBoolean("initialized") || isInitializedFromCloud();
	}

	public boolean isInitializedFromCloud() {
		return prefs.getBoolean("INITIALIZED_FROM_CLOUD");
	}

	@Override
	public void setInitialized() {
		prefs.putBoolean("initialized", true);
	}

	@Override
	public boolean isNewUser() {
		// Defaults to true, so a store that never had clearNewUser called counts as new.
		return prefs.getBoolean("userstate", true);
	}

	@Override
	public void clearNewUser() {
		prefs.putBoolean("userstate", false);
	}

	@Override
	public void setLastReadBulletin(Bulletin bulletin) {
		String id = bulletin.getId();
		prefs.putString("LAST_READ_BULLETIN_ID", id);
		lastBulletin = bulletin;
	}

	@Override
	public Bulletin getLastReadBulletin() {
		return lastBulletin;
	}

	@Override
	public boolean isHomePageShown() {
		return prefs.getBoolean("SHOWN_HOME_PAGE", false);
	}

	@Override
	public void clearMessages() {
		messages.clear();
		saveMessages();
	}

	@Override
	public void setHomePageShown(boolean seen) {
		prefs.putBoolean("SHOWN_HOME_PAGE", seen);
	}

	@Override
	public void setMktDataPanelExpanded(boolean expand) {
		prefs.putBoolean("CD4_MKT_DATA_PANEL_EXPANDED", expand);
	}

	@Override
	public boolean isMktDataPanelExpanded() {
		return prefs.getBoolean("CD4_MKT_DATA_PANEL_EXPANDED", false);
	}

	@Override
	public void setMktDataUnderlyingTabSelected(boolean expand) {
		prefs.putBoolean("CD4_MKT_DATA_PANEL_UNDER_LYING_TAB_SELECTED", expand);
	}

	@Override
	public boolean isMktDataUnderlyingTabSelected() {
		return prefs.getBoolean("CD4_MKT_DATA_PANEL_UNDER_LYING_TAB_SELECTED", false);
	}

	@Override
	public boolean isCloudMigrateDone() {
		return prefs.getBoolean("ccp_cloud_migrate_done", false);
	}

	public void setAllowScreenshots(boolean val) {
		prefs.putBoolean("ALLOW_SCREENSHOTS", val);
	}

	/**
	 * Defaults to true, the same value initScreenshots seeds.
	 */
	public boolean isAllowScreenshots() {
		return prefs.getBoolean("ALLOW_SCREENSHOTS", true);
	}

	@Override
	public void setCloudMigrateDone(boolean val) {
		prefs.putBoolean("ccp_cloud_migrate_done", val);
	}

	@Override
	public boolean isScannersCloudMigrateDone() {
		return prefs.getBoolean("ccp_scanners_cloud_migrate_done");
	}

	@Override
	public void setScannersCloudMigrateDone(boolean val) {
		prefs.putBoolean("ccp_scanners_cloud_migrate_done", val);
	}

	@Override
	public boolean isDisplayCashRows() {
		return prefs.getBoolean("display_cash_rows", true);
	}

	@Override
	public void setDisplayCashRows(boolean val) {
		prefs.putBoolean("display_cash_rows", val);
	}

	@Override
	public Long getWebMessagesMuteTime() {
		if (prefs.hasLong("WEB_MSG_MUTE_TIME")) {
			return new Long(prefs.getLong("WEB_MSG_MUTE_TIME"));
		}
		return null;
	}

	@Override
	public void muteWebMessages() {
		prefs.putLong("WEB_MSG_MUTE_TIME", System.currentTimeMillis());
	}

	@Override
	public void setLastActiveActivity(Class clazz) {
		prefs.putString("LAST_ACTIVE_ACTIVITY", clazz.getName());
	}

	@Override
	public void setWasExistingUserBeforeChartBanner(boolean wasExistingUser) {
		prefs.putBoolean("WAS_EXISTING_USER_BEFORE_CHART_EXCHANGE_TIME_ZONE_BANNER_ADDED", wasExistingUser);
	}

	@Override
	public void setPushNotificationsEnabled(boolean enablePushNotification) {
		prefs.putBoolean("push_notifications_enabled", enablePushNotification);
	}

	@Override
	public boolean isPushNotificationsEnabled() {
		return prefs.getBoolean("push_notifications_enabled", true);
	}

	@Override
	public void setChartTimeZoneSetByUser(boolean enable) {
		prefs.putBoolean("IS_CHART_EXCHANGE_TIME_ZONE_SETTING_SET_BY_USER", enable);
	}

	@Override
	public boolean isChartTimeZoneSetByUser() {
		return prefs.getBoolean("IS_CHART_EXCHANGE_TIME_ZONE_SETTING_SET_BY_USER", false);
	}

	@Override
	public void setChartTimeZoneTypeId(String chartTimeZoneTypeId) {
		prefs.putString("CHART_TIME_ZONE_TYPE_ID", chartTimeZoneTypeId);
	}

	@Override
	public void savePnlMode(String mode) {
		prefs.putString("CD_PNL_MODE", mode);
	}

	@Override
	public String getChartTimeZoneTypeId() {
		return prefs.getString("CHART_TIME_ZONE_TYPE_ID");
	}

	@Override
	public void setHideChartTimeZoneBannerUntilNextLogin(boolean enable) {
		prefs.putBoolean("DO_NOT_SHOW_CHART_EXCHANGE_TIME_ZONE_BANNER_UNTIL_NEXT_LOGIN", enable);
	}

	@Override
	public void setChartTimeZoneBannerDismissed(boolean isDismissed) {
		prefs.putBoolean("IS_CHART_EXCHANGE_TIME_ZONE_BANNER_DISMISSED_BY_USER", isDismissed);
	}

	@Override
	public void setShowExchangeCodes(boolean enable) {
		prefs.putBoolean("HIDE_EXCHANGE_CODES", !enable);
	}

	@Override
	public void setTradesGroupById(boolean group) {
		prefs.putBoolean("UNLIMITED_TRADES_GROUP_BY_ID", group);
	}

	@Override
	public boolean isTradesGroupById() {
		return prefs.getBoolean("UNLIMITED_TRADES_GROUP_BY_ID", true);
	}

	@Override
	public void setTradesGroupByAccount(boolean group) {
		prefs.putBoolean("UNLIMITED_TRADES_GROUP_BY_ACCOUNT", group);
	}

	@Override
	public boolean isTradesGroupByAccount() {
		return prefs.getBoolean("UNLIMITED_TRADES_GROUP_BY_ACCOUNT", false);
	}

	@Override
	public void setAllocationGroupsExpandState(String assignedSectionsIds) {
		// Null is stored as an empty string; the secondary setter below does the same.
		prefs.putString("ALLOCATION_GROUPS_EXPAND_STATE", StringUtils.nullToEmpty(assignedSectionsIds));
	}

	@Override
	public String getAllocationGroupsExpandState() {
		return prefs.getString("ALLOCATION_GROUPS_EXPAND_STATE");
	}

	@Override
	public void setSecondaryAllocationGroupsExpandState(String assignedSectionsIds) {
		prefs.putString("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE", StringUtils.nullToEmpty(assignedSectionsIds));
	}

	@Override
	public String getSecondaryAllocationGroupsExpandState() {
		return prefs.getString("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE");
	}

	@Override
	public boolean isPrivacyModeSnackbarMuted() {
		return prefs.getBoolean("PRIVACY_MODE_SNACKBAR_MUTED", false);
	}

	@Override
	public void setPrivacyModeSnackbarMuted(boolean muted) {
		prefs.putBoolean("PRIVACY_MODE_SNACKBAR_MUTED", muted);
	}

	public void touchWatchListChange() {
		prefs.putLong("WATCH_LIST_CHANGE_TIMESTAMP", System.currentTimeMillis());
	}

	@Override
	public void setLastTradeSortId(String sortId) {
		prefs.putString("LAST_TRADE_SORT_ID", sortId);
	}

	@Override
	public String getLastTradeSortId() {
		// Falls back to the default id from TradeSortMethod when none is stored.
		return prefs.getString("LAST_TRADE_SORT_ID", TradeSortMethod.Companion.getDefault().getId());
	}

	@Override
	public boolean isScannerMessageSeen() {
		return prefs.getBoolean("SCANNER_MSG_SEEN", false);
	}

	@Override
	public void setScannerMessageSeen(boolean seen) {
		prefs.putBoolean("SCANNER_MSG_SEEN", seen);
	}

	@Override
	public String getGcmRegistrationId() {
		final String regId;
		final int registeredVersion;
		synchronized (prefs) {
			regId = prefs.getString("gcm_registration_id", "");
			if (StringUtils.isEmpty(regId)) {
				return null;
			}

			registeredVersion = prefs.getInt("gcm_registration_version", Integer.MIN_VALUE);
		}
		final int currentVersion = BaseUIUtil.getAppVersionCode();
		if (registeredVersion != currentVersion) {
			Logger.info(String.format(
				"UserPersistentStorage: ignoring saved GCM reg ID since App version changed [%s -> %s], is required new registration.",
				registeredVersion, currentVersion), true);
			return null;
		}
		return regId;
	}

	@Override
	public void setPermissionTimestamp(String pt) {
		prefs.putString("permission_timestamp", pt);
	}

	@Override
	public String getPermissionTimestamp() {
		return prefs.getString("permission_timestamp");
	}

	@Override
	public void setBottomMenuEdited(boolean edited) {
		prefs.putBoolean("BOTTOM_MENU_EDITED", edited);
	}

	@Override
	public boolean isBottomMenuEdited() {
		return prefs.getBoolean("BOTTOM_MENU_EDITED", false);
	}

	@Override
	public void setLegacyBottomMenuId(String bottomMenuId) {
		prefs.putString("bottom_menu_id", bottomMenuId);
	}

	@Override
	public String getLegacyBottomMenuId() {
		return prefs.getString("bottom_menu_id");
	}

	@Override
	public String getBottomMenuId() {
		return prefs.getString("BOTTOM_MENU_ID");
	}

	@Override
	public void setPaperNoLongerPreviewAccepted(boolean newState) {
		prefs.putBoolean("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", newState);
	}

	@Override
	public boolean isPaperNoLongerPreviewAccepted() {
		return prefs.getBoolean("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", false);
	}

	@Override
	public void setPricePanelExpanded(boolean val) {
		prefs.putBoolean("IMPACT_ORDER_ENTRY_PRICE_PANEL_EXPANDED", val);
	}

	@Override
	public boolean isPricePanelExpanded() {
		return prefs.getBoolean("IMPACT_ORDER_ENTRY_PRICE_PANEL_EXPANDED", true);
	}

	@Override
	public boolean isBotUserStateActive() {
		// The counter starts at 1 when absent, so the state is active until the first decrement.
		return prefs.getInt("velvatia_userstate", 1) > 0;
	}

	@Override
	public void decrementBotUserState() {
		// There is no floor: each call lowers the value by one more, but the state stays inactive
		// for any value of 0 or below.
		prefs.putInt("velvatia_userstate", prefs.getInt("velvatia_userstate", 1) - 1);
	}

	@Override
	public boolean isShowCancelledOrders() {
		return prefs.getBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", true);
	}

	@Override
	public boolean isShowFilledOrders() {
		return prefs.getBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", true);
	}

	@Override
	public void setShowCancelledOrders(final boolean show) {
		prefs.putBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", show);
	}

	@Override
	public void setShowFilledOrders(final boolean show) {
		prefs.putBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", show);
	}

	@Override
	public void setShownTooltips(String tooltips) {
		prefs.putString("SHOWN_TOOLTIPS", tooltips);
	}

	@Override
	public String getShownTooltips() {
		// Never returns null, so callers can split the result directly.
		String tooltipsStr = prefs.getString("SHOWN_TOOLTIPS");
		return StringUtils.nullToEmpty(tooltipsStr);
	}

	@Override
	public void setBottomHelpPopupShown(boolean on) {
		prefs.putBoolean("BOTTOM_HELP_POPUP_SHOWN", on);
	}

	@Override
	public boolean isBottomHelpPopupShown() {
		return prefs.getBoolean("BOTTOM_HELP_POPUP_SHOWN", false);
	}

	@Override
	public void setBottomMenuHasTransactions(boolean on) {
		prefs.putBoolean("BOTTOM_MENU_HAS_TRANSACTIONS", on);
	}

	@Override
	public boolean hasBottomMenuTransactions() {
		return prefs.getBoolean("BOTTOM_MENU_HAS_TRANSACTIONS", false);
	}

	@Override
	public long getLastFyiResetTime() {
		return prefs.getLong("LAST_FYI_RESET_TIME", 0L);
	}

	@Override
	public ManageableItemConfig getManageableItemConfig(String id) {
		String modelStr = prefs.getString(id);
		if (modelStr == null) {
			return null;
		}
		return StorageModel.deserialize(modelStr);
	}

	@Override
	public void saveManageableItemConfig(String id, ManageableItemConfig config) {
		prefs.putString(id, StorageModel.serialize(config));
	}

	@Override
	public boolean isOptionsPermissionTapped() {
		return prefs.getBoolean("TRADING_PERMISSION_OPTIONS_TAPPED", false);
	}

	@Override
	public void setOptionsPermissionTapped(boolean tapped) {
		prefs.putBoolean("TRADING_PERMISSION_OPTIONS_TAPPED", tapped);
	}

	@Override
	public void setHasOptionPermission(boolean has) {
		prefs.putBoolean("has_option_permission", has);
	}

	@Override
	public boolean hasOptionPermission() {
		return prefs.getBoolean("has_option_permission", true);
	}

	@Override
	public void setLastFyiResetTime(long val) {
		prefs.putLong("LAST_FYI_RESET_TIME", val);
	}

	/**
	 * Calls setItems in memory only, without writing prefs, unlike saveFyiIntroAsync.
	 */
	public void saveFyiIntro(List items) {
		fyiIntro.setItems(items);
	}

	@Override
	public ProtoMessage getMessages() {
		return messages;
	}

	@Override
	public int getBottomMenuHintCounter() {
		return prefs.getInt("BOTTOM_MENU_HINT_COUNTER", 0);
	}

	@Override
	public void setBottomMenuId(String bottomMenuId) {
		prefs.putString("BOTTOM_MENU_ID", bottomMenuId);
	}

	@Override
	public void setBottomMenuHintCounter(int count) {
		prefs.putInt("BOTTOM_MENU_HINT_COUNTER", count);
	}

	@Override
	public void savePortfolioPages(Stream<Pair<String, Boolean>> tabs) {
		tabs.map(tab -> toPortfolioEntry(tab))
			.reduce((sb1, sb2) -> joinPortfolioEntries(sb1, sb2))
			.ifPresent(raw -> setPortfolioPages(raw));
	}

	@Override
	public Stream<Pair<String, Boolean>> getPortfolioPages() {
		// Names must contain neither "," nor ":", since both are used as separators on read. The
		// stream is lazy, so parsing happens only as the caller consumes it.
		final String raw = prefs.getString("PORTFOLIO_PAGES");
		return StringUtils.isEmpty(raw)
			? Stream.empty()
			: Arrays.stream(raw.split(","))
			.map(oneRaw -> parsePortfolioEntry(oneRaw));
	}

	public final void setPortfolioPages(StringBuilder rawStr) {
		prefs.putString("PORTFOLIO_PAGES", rawStr.toString());
	}

	public static StringBuilder toPortfolioEntry(Pair<String, Boolean> tab) {
		return new StringBuilder().append(tab.first).append(":").append(tab.second);
	}

	public static StringBuilder joinPortfolioEntries(StringBuilder first, StringBuilder second) {
		first.append(",");
		first.append(second);
		return first;
	}

	/**
	 * Any text other than "true" parses as false. An entry with no ":" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Pair<String, Boolean> parsePortfolioEntry(String oneRaw) {
		final String[] parts = oneRaw.split(":");
		return new Pair<>(parts[0], Boolean.valueOf(parts[1]));
	}

	@Override
	public void setMidpriceHelpShown(boolean val) {
		prefs.putBoolean("SHOWN_MIDPRICE_HELP", val);
	}

	@Override
	public boolean isMidpriceHelpShown() {
		return prefs.getBoolean("SHOWN_MIDPRICE_HELP", false);
	}

	@Override
	public void setCounters(String counters) {
		prefs.putString("COUNTERS", counters);
	}

	@Override
	public String getCounters() {
		return prefs.getString("COUNTERS");
	}

	/** The stored counters JSON, "{}" when none are stored. */
	public String countersData() {
		String counters = getCounters();
		return StringUtils.isEmpty(counters) ? "{}" : counters;
	}

	@Override
	public void setContractClarificationTimestamp(String info) {
		prefs.putString("CONTRACT_CLARIFICATION_TIME_STAMP", info);
	}

	@Override
	public String getContractClarificationTimestamp() {
		return prefs.getString("CONTRACT_CLARIFICATION_TIME_STAMP");
	}

	@Override
	public boolean isImpactWatchlistNotificationShown() {
		return prefs.getBoolean("SHOWN_IMPACT_WATCHLIST_NOTIFICATION", true);
	}

	@Override
	public void setImpactWatchlistNotificationShown(boolean val) {
		prefs.putBoolean("SHOWN_IMPACT_WATCHLIST_NOTIFICATION", val);
	}

	@Override
	public boolean isOptionsToolsOpened() {
		return prefs.getBoolean("OPTIONS_TOOLS_OPENED", false);
	}

	@Override
	public void setOptionsToolsOpened(boolean val) {
		prefs.putBoolean("OPTIONS_TOOLS_OPENED", val);
	}

	/** Returns the stored filter index once and removes it, -1 if none is stored. */
	@Override
	public int takeOptionExerciseFilterIndex() {
		// Because the key is removed, a second call returns -1 until the index is stored again.
		if (prefs.contains("OPTION_EXERCISE_SELECTED_FILTER_INDEX")) {
			int index = prefs.getInt("OPTION_EXERCISE_SELECTED_FILTER_INDEX");
			prefs.remove("OPTION_EXERCISE_SELECTED_FILTER_INDEX");
			return index;
		}
		return -1;
	}

	@Override
	public String getOptionExerciseFilterId() {
		return prefs.getString("OPTION_EXERCISE_SELECTED_FILTER_ID", OptionFilter.Companion.getDefault().getId());
	}

	@Override
	public void setOptionExerciseFilterId(String id) {
		prefs.putString("OPTION_EXERCISE_SELECTED_FILTER_ID", id);
	}

	@Override
	public String getTradeLaunchpadWatchlist() {
		return prefs.getString("TRADE_LAUNCHPAD_WATCHLIST");
	}

	@Override
	public void setTradeLaunchpadWatchlist(String nameExtra) {
		prefs.putString("TRADE_LAUNCHPAD_WATCHLIST", nameExtra);
	}

	@Override
	public int getOptionExerciseExpiringInDays() {
		// Defaults to 10 days when nothing is stored.
		return prefs.getInt("OPTION_EXERCISE_EXPIRING_IN_DAYS", 10);
	}

	@Override
	public void setOptionExerciseExpiringInDays(int expiringInDays) {
		prefs.putInt("OPTION_EXERCISE_EXPIRING_IN_DAYS", expiringInDays);
	}

	@Override
	public boolean isChartTimeZoneBannerHiddenUntilNextLogin() {
		return prefs.getBoolean("DO_NOT_SHOW_CHART_EXCHANGE_TIME_ZONE_BANNER_UNTIL_NEXT_LOGIN", false);
	}

	@Override
	public boolean isChartTimeZoneBannerDismissed() {
		return prefs.getBoolean("IS_CHART_EXCHANGE_TIME_ZONE_BANNER_DISMISSED_BY_USER", false);
	}

	@Override
	public void setShowPnlPercent(boolean showPnlPercentage) {
		prefs.putBoolean("QUOTE_DETAILS_SHOW_PNL_PERC", showPnlPercentage);
	}

	@Override
	public boolean isShowPnlPercent() {
		return prefs.getBoolean("QUOTE_DETAILS_SHOW_PNL_PERC");
	}

	@Override
	public long getFirstSeenChartTimeZoneBanner() {
		return prefs.getLong("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS", -1L);
	}

	@Override
	public void setFirstSeenChartTimeZoneBanner(long utcMillis) {
		prefs.putLong("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS", utcMillis);
	}

	@Override
	public void clearFirstSeenChartTimeZoneBanner() {
		prefs.remove("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS");
	}

	@Override
	public boolean isFeedbackTooltipShown() {
		return prefs.getBoolean("FEED_BACK_TOOLTIP_SHOWN", false);
	}

	@Override
	public void setFeedbackTooltipShown(boolean tooltipShown) {
		prefs.putBoolean("FEED_BACK_TOOLTIP_SHOWN", tooltipShown);
	}

	@Override
	public void setNewsDefaultLanguage(String language) {
		prefs.putString("NEWS2_DEFAULT_LANGUAGE", language);
	}

	@Override
	public String getNewsDefaultLanguage() {
		return prefs.getString("NEWS2_DEFAULT_LANGUAGE");
	}

	@Override
	public boolean isSearchFilterSelected(SecurityType type) {
		// Reads the in-memory list, which initSearchFilter filled from SEARCH_FILTER or from the
		// enabled types.
		return searchFilters.contains(type);
	}

	@Override
	public boolean isWatchlistReservedIdsImported() {
		return prefs.getBoolean("WATCHLIST_RESERVED_IDS_IMPORTED", false);
	}

	@Override
	public void setWatchlistReservedIdsImported(boolean val) {
		prefs.putBoolean("WATCHLIST_RESERVED_IDS_IMPORTED", val);
	}

	@Override
	public void setAutoDelayedAllowed(boolean val) {
		prefs.putBoolean("allow_auto_delayed", val);
	}

	@Override
	public boolean isAutoDelayedAllowed() {
		return prefs.getBoolean("allow_auto_delayed");
	}

	public void saveFyiIntroAsync(final List items) {
		// Items are added in memory at once, and the whole intro set is serialized later on a
		// background thread.
		fyiIntro.addItems(items);
		AppInstance.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				final String content = fyiIntro.serialize();
				Logger.debug("Saving saveFYIIntro: " + content);
				prefs.putString("FYI_INTRO_STORAGE_ID_2", content);
			}
		});
	}

	@Override
	public String getUserAccessRightsData() {
		return prefs.getString("USER_ACCESS_RIGHTS_DATA");
	}

	@Override
	public void setUserAccessRightsData(String data) {
		prefs.putString("USER_ACCESS_RIGHTS_DATA", data);
	}

	@Override
	public boolean isUserStorage() {
		return true;
	}

	@Override
	public boolean isShowExchangeCodes() {
		// Both conditions must hold, so when the user settings do not support exchange codes this
		// returns false whatever the user chose.
		return AppConfig.getInstance().getUserSettings().supportsExchangeCodes() && !prefs.getBoolean("HIDE_EXCHANGE_CODES", false);
	}

	@Override
	public void setQuotePageIndex(int index) {
		prefs.putInt("quote_page_index", index);
	}

	@Override
	public int getQuotePageIndex() {
		return prefs.getInt("quote_page_index");
	}

	@Override
	public boolean isPortfolioRibbonDropdownOpened() {
		return prefs.getBoolean("PORTFOLIO_RIBBON_DROPDOWN_OPENED", false);
	}

	@Override
	public void setPortfolioRibbonDropdownOpened(boolean val) {
		prefs.putBoolean("PORTFOLIO_RIBBON_DROPDOWN_OPENED", val);
	}

	@Override
	public void saveLayouts() {
		// An empty serialization leaves the stored layouts in place instead of erasing them.
		String tls = TableLayoutStore.getInstance().serialize();
		if (StringUtils.isNotEmpty(tls)) {
			prefs.putString("layouts", tls);
		}
	}

	@Override
	public Map getCdVisibilityMap() {
		return sectionOrder.getVisibilityMap();
	}

	@Override
	public void setOrdAnyMdSeen(boolean val) {
		prefs.putBoolean("ORDANYMD_SEEN", val);
	}

	@Override
	public boolean isOrdAnyMdSeen() {
		return prefs.getBoolean("ORDANYMD_SEEN", false);
	}

	@Override
	public boolean isRecurringInvestment() {
		return prefs.getBoolean("RECURRING_INVESTMENT", false);
	}

	/**
	 * Static accessors that give direct access to the instance's own holders.
	 */
	public static SectionOrderStore getSectionOrder(UserPersistentStorage upsm) {
		return upsm.sectionOrder;
	}

	public static IntroStorage getFyiIntro(UserPersistentStorage upsm) {
		return upsm.fyiIntro;
	}

	public static PrefStore getStoragePrefs(UserPersistentStorage upsm) {
		return upsm.prefs;
	}

	@Override
	public void saveMessages() {
		final String msg = messages.serialize();
		prefs.putString("messages", msg);
	}

	@Override
	public String getScannerFilters(String accType) {
		return prefs.getString("SCANNER_FILTERS" + accType);
	}

	@Override
	public void setScannerFilters(String accType, String filters) {
		prefs.putString("SCANNER_FILTERS" + accType, filters);
	}

	// ---------------------- helpers ----------------------

	public static boolean isWebSectionKey(String key) {
		// Newer keys start with CD4_WEB_2_SECTIONS_, which does not match this prefix.
		return key.startsWith("CD4_WEB_SECTIONS");
	}

	public static String stripWebSectionPrefix(String key) {
		// replace removes every occurrence of the text, not only the leading one.
		return key.replace("CD4_WEB_SECTIONS", "");
	}

	public String getWebSections(String ifaceId) {
		return prefs.getString("CD4_WEB_2_SECTIONS_" + ifaceId);
	}

	@Override
	public void setWebSections(String ifaceId, String csv) {
		prefs.putString("CD4_WEB_2_SECTIONS_" + ifaceId, csv);
	}

	public void removeKey(String key) {
		// Keys that are absent, null or empty are skipped.
		if (hasKey(key)) {
			this.prefs.remove(key);
		}
	}

	public final String getLegacyWebSections(String webId) {
		return prefs.getString("CD4_WEB_SECTIONS" + webId);
	}

	/**
	 * The stored value lists visible section ids separated by ",". It is rewritten as every known
	 * section with a 1 or 0 flag, in the order getSections gives. For example, stored "news,chart"
	 * with sections chart, news and ratios gives "chart:1,news:1,ratios:0". With no stored value
	 * or no section list, the old key stays in place, and the next migrateStorageKeys tries again.
	 */
	public static void migrateWebSection(UserPersistentStorage ups, String webId) {
		String rawVisibility = ups.getLegacyWebSections(webId);
		// Web instance contains sections content
		Collection<String> allSections = WebSections.getSections(webId);
		if (rawVisibility == null || allSections == null) {
			return;
		}

		List<String> rawVisibilityCfg = Arrays.asList(rawVisibility.split(","));
		String newVisibility = allSections.stream()
			.map((sectionId) -> encodeSectionFlag(rawVisibilityCfg, sectionId))
			.collect(Collectors.joining(","));
		// The new key is written before the old one is removed, so the data is always in at least
		// one of them.
		ups.setWebSections(webId, newVisibility);
		ups.removeKey("CD4_WEB_SECTIONS" + webId);
	}

	public static String encodeSectionFlag(List<String> rawVisibilityCfg, String sectionId) {
		// Example: "chart" in the visible list gives "chart:1"; a section not in the list gives
		// "ratios:0".
		return new StringBuilder().append(sectionId).append(":").append(rawVisibilityCfg.contains(sectionId) ? "1" : "0").toString();
	}

	@Override
	public void setRecurringInvestment(boolean enableRecurringInvestment) {
		prefs.putBoolean("RECURRING_INVESTMENT", enableRecurringInvestment);
	}

	@Override
	public void setRecurringTransactions(boolean enableRecurringTransactions) {
		prefs.putBoolean("RECURRING_TRANSACTIONS", enableRecurringTransactions);
	}

	@Override
	public boolean isRecurringTransactions() {
		return prefs.getBoolean("RECURRING_TRANSACTIONS", false);
	}

	@Override
	public void setLastUsedAllocation(String atId) {
		prefs.putString("ORDER_LAST_USED_ALLOCATION", atId);
	}

	@Override
	public String getLastUsedAllocation() {
		return prefs.getString("ORDER_LAST_USED_ALLOCATION");
	}

	@Override
	public String getQuoteDetailsTabs() {
		return prefs.getString("QUOTE_DETAILS_TABS");
	}

	@Override
	public void setQuoteDetailsTabs(String currentTabsCfg) {
		prefs.putString("QUOTE_DETAILS_TABS", currentTabsCfg);
	}

	@Override
	public boolean isSimplifiedOrderEntry() {
		return prefs.getBoolean("SIMPLIFIED_ORDER_ENTRY_MODE", false);
	}

	@Override
	public void setSimplifiedOrderEntry(boolean simplified) {
		prefs.putBoolean("SIMPLIFIED_ORDER_ENTRY_MODE", simplified);
	}

	@Override
	public boolean wasExistingUserBeforeChartBanner() {
		// Defaults to true; only initChartTimeZoneBanner stores false, and only for new users.
		return prefs.getBoolean("WAS_EXISTING_USER_BEFORE_CHART_EXCHANGE_TIME_ZONE_BANNER_ADDED", true);
	}

	@Override
	public ContractDetailsBuilder getContractDetails(String conidEx) {
		// Returns null for an empty id. Otherwise repeated calls return the same builder until
		// clearCaches empties the map.
		if (StringUtils.isEmpty(conidEx)) {
			return null;
		}

		ContractDetailsBuilder builder = contractBuilders.get(conidEx);
		if (builder == null) {
			int typeId = ConidEx.parseTypeId(conidEx);
			String name = ConidEx.parseName(conidEx);
			builder = new ContractDetailsBuilder(new ConidEx(typeId, name));
			contractBuilders.put(conidEx, builder);
		}
		return builder;
	}

	@Override
	public void setTradeActionsExpanded(boolean selected) {
		prefs.putBoolean("TRADE_ACTIONS_EXPANDED", selected);
	}

	@Override
	public boolean isTradeActionsExpanded() {
		return prefs.getBoolean("TRADE_ACTIONS_EXPANDED", true);
	}

	@Override
	public boolean hasFirstSeenChartTimeZoneBanner() {
		return prefs.contains("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS");
	}

	@Override
	public void setPaperUserLoggedInAsApplicant(boolean b) {
		prefs.putBoolean("PAPER_USER_LOGGED_IN_AS_APPLICANT", b);
	}

	@Override
	public void setChartZoom(float newLevel) {
		prefs.putFloat("CHART_ZOOM", newLevel);
	}

	@Override
	public float getChartZoom() {
		// Defaults to a zoom level of 1.0 when nothing is stored.
		return prefs.getFloat("CHART_ZOOM", 1.0F);
	}

	@Override
	public long getLastShownCqeLoginMessages() {
		return prefs.getLong("LAST_SHOWN_CQE_LOGIN_MESSAGES", -1L);
	}

	@Override
	public void setLastShownCqeLoginMessages(long time) {
		prefs.putLong("LAST_SHOWN_CQE_LOGIN_MESSAGES", time);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Checked exception that requireInstance raises when no user storage exists.
	 */
	public static class NoUserPersistentStorageException extends Exception {}

	/**
	 * Keys that MIGRATION_FILTER excludes from migration, so they stay in each user's own file,
	 * including the GCM registration pair and the initialized flag. MIGRATION_FILTER reads this
	 * set each time it is tested, so declaring it last does not matter.
	 */
	public static Set SYSTEM_KEYS = new HashSet<>(Arrays.asList(new String[]{"initialized", "BULLETINS", "LAST_READ_BULLETIN_ID",
		"TIME_ZONE", "LAST_ACTIVE_ACTIVITY", "layouts", "gcm_registration_id", "gcm_registration_version"}));
}
