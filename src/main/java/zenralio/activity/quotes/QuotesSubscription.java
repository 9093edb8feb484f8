package zenralio.activity.quotes;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import contract.ContractDetailsBuilder;

import control.AppConfig;
import control.MktDataAvailability;
import control.Record;

import quotemodel.PageTracker;
import quotemodel.QuoteRow;
import quotemodel.QuotesModel;

import rows.EditableRow;

import strings.StringUtils;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.QuotesAdapterListener;
import zenralio.shared.activity.base.SubscriptionController;
import zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr;

/**
 * Screen state of a quotes screen: its pages (the page tracker), the rows of the page shown and
 * their market data. The rows in the visible frame are subscribed to their records
 * (AppConfig.subscribeRecord) and the records' updates reach the rows through the record handler.
 * The user's watchlists are fetched from the server once when the screen has none stored. It
 * outlives the Activity that shows it.
 */
public class QuotesSubscription extends ActivityBaseHolder {

    private final String m_layoutType;
    private boolean m_subscribed;
    private boolean m_dataLoaded;
    private boolean m_fetchStarted;
    private boolean m_forceRefresh;
    private boolean m_refreshing;
    private boolean m_resetPending;
    private boolean m_resetTimeTracker;
    private boolean m_scrollToItemHandled;
    private Object m_snapshot;
    private String m_symbol;
    private PageTracker m_pageTracker;
    private QuotesRecordHandler m_recordHandler;
    private QuotesScannerModel m_scannerModel;
    // Named in full: BaseSubscription's nested QuotesAdapterListener would hide the import here.
    private zenralio.shared.activity.base.QuotesAdapterListener m_rowListener;
    private List<QuoteRow> m_rows = new ArrayList<>();
    private final Set<String> m_subscribedKeys = new LinkedHashSet<>();
    private final List<QuoteRow> m_pending = new ArrayList<>();

    public QuotesSubscription(SubscriptionKey key, String layoutType) {
        super(key);
        m_layoutType = layoutType;
    }

    public String layoutType() { return m_layoutType; }

    // ---------------------------------------------------------------- pages

    /** The tracker of the screen's pages (the user's saved watchlist pages). */
    public PageTracker createPage(String name) {
        return new PageTracker(name);
    }

    public PageTracker pageTracker() {
        if (m_pageTracker == null) {
            m_pageTracker = createPage(m_layoutType);
        }
        return m_pageTracker;
    }

    /**
     * Fetches the user's watchlists from the server once, when the device keeps none; the screen
     * is refreshed when they arrive. Without anything to fetch the data counts as loaded.
     */
    public void subscribeIfNeeded() {
        PageTracker tracker = pageTracker();
        if (m_fetchStarted || m_dataLoaded) {
            return;
        }
        m_fetchStarted = true;
        if (!tracker.isDynamic() || !quotes.QuoteManager.instance().quotePages().isEmpty()) {
            m_dataLoaded = true;
            return;
        }
        WatchlistToCcpStorageMgr.fetchWatchlists(() -> {
            m_dataLoaded = true;
            m_forceRefresh = true;
            tracker.reset();
            BaseActivityCallbacks callbacks = callbacks();
            if (callbacks instanceof QuotesView) {
                ((QuotesView) callbacks).refreshIfNeeded(false);
            }
        });
    }

    public boolean isDataLoaded() { return m_dataLoaded; }
    public void setDataLoaded(boolean loaded) { m_dataLoaded = loaded; }

    /** Whether the screen must show its pages again (set after the pages were reloaded). */
    public boolean needsRefresh() { return m_forceRefresh && !m_refreshing; }
    public void setForceRefresh(boolean forceRefresh) { m_forceRefresh = forceRefresh; }
    public void setRefreshing(boolean refreshing) { m_refreshing = refreshing; }
    /** Off: no refresh of the pages is under way, so the screen shows them again when it resumes. */
    public void setRefreshEnabled(boolean enabled) { setRefreshing(enabled); }

    /** A watchlist was changed outside the screen (add-to-watchlist): the pages are shown again. */
    public void setWatchlistModified(boolean modified) {
        if (modified) {
            setForceRefresh(true);
        }
    }

    /** Whether the next refresh() shows the first page again (false: the shown page stays). */
    public void setResetTimeTracker(boolean reset) { m_resetTimeTracker = reset; }

    /** The user's pages changed outside the screen: the tracker reads them anew and the screen shows them. */
    public void refresh(boolean force) {
        PageTracker tracker = pageTracker();
        tracker.reset();
        if (m_resetTimeTracker) {
            tracker.setCurrentIndex(0);
        }
        setForceRefresh(force);
        BaseActivityCallbacks callbacks = callbacks();
        if (callbacks instanceof QuotesView) {
            ((QuotesView) callbacks).refreshIfNeeded(false);
        }
    }

    public boolean isResetPending() { return m_resetPending; }
    public void setResetPending(boolean resetPending) { m_resetPending = resetPending; }

    public boolean isScrollToItemHandled() { return m_scrollToItemHandled; }
    public void setScrollToItemHandled(boolean handled) { m_scrollToItemHandled = handled; }

    /** Forgets what was shown: the rows' subscriptions end. */
    public void resetState() {
        unsubscribeAll();
        m_forceRefresh = false;
    }

    public void setSnapshot(Object snapshot) { m_snapshot = snapshot; }
    public Object snapshot() { return m_snapshot; }

    /** Reads the pages again. */
    public void reload() {
        pageTracker().reset();
    }

    /** Whether a quote may be added to the page shown (a writable watchlist with room). */
    public boolean canAddQuote() {
        QuotesModel page = pageTracker().currentPage();
        return page != null && page.isWatchlist() && !page.isReadOnly()
                && page.contracts().size() < QuotesModel.MAX_CONTRACTS;
    }

    /** The contracts of the page shown whose details are still to be clarified. */
    public List<ContractDetailsBuilder> contractsToClarify() {
        return Collections.emptyList();
    }

    // ---------------------------------------------------------------- rows

    public List<QuoteRow> quoteRows() { return m_rows; }
    public List<QuoteRow> rows() { return m_rows; }

    public void setRows(List rows) {
        m_rows = rows;
    }

    /** The handler of the rows shown while they are subscribed, kept for a new adapter of the same page (not of another page). */
    public QuotesRecordHandler recordHandler() {
        QuotesAdapter shown = m_recordHandler != null ? m_recordHandler.getAdapter() : null;
        return !m_subscribed || shown != null && shown.page() != pageTracker().currentPage() ? null : m_recordHandler;
    }
    public void setRecordHandler(QuotesRecordHandler handler) { m_recordHandler = handler; }

    public boolean hasRowListener() { return m_rowListener != null; }
    /** The listener of the rows, kept for the screen shown next (the screen's own listener type). */
    @SuppressWarnings("unchecked")
    public <L extends zenralio.shared.activity.base.QuotesAdapterListener> L getRowListener() { return (L) m_rowListener; }
    public void setRowListener(zenralio.shared.activity.base.QuotesAdapterListener listener) { m_rowListener = listener; }

    /** Adds the contract to the page shown and a row for it. */
    public void addQuote(String pageKey, ContractDetailsBuilder contract, boolean recreate) {
        QuotesModel page = pageTracker().currentPage();
        if (page != null && page.addContract(contract)) {
            addRow(new QuoteRow(contract));
        }
    }

    /** Adds the row before the page's fake row and subscribes it. */
    public void addRow(QuoteRow row) {
        int at = m_rows.size();
        if (at > 0 && m_rows.get(at - 1).isFake()) {
            at--;
        }
        m_rows.add(at, row);
        subscribeRows();
    }

    /** Takes the row's contract off the page and ends the row's subscription. */
    public void removeQuote(String pageKey, QuoteRow row) {
        QuotesModel page = pageTracker().currentPage();
        if (page != null) {
            page.contracts().remove(row.contract());
        }
        unsubscribeRows(Collections.singletonList(row));
    }

    /** Takes all contracts off the page shown and ends its rows' subscriptions (before new scanner results). */
    public void clearQuotes() {
        QuotesModel page = pageTracker().currentPage();
        if (page != null) {
            page.contracts().clear();
        }
        unsubscribeAll();
        m_rows.clear();
    }

    /** The page shown lists the scanner's contracts (ContractDetailsBuilder) in their order. */
    public void setScannerQuotes(List quotes) {
        clearQuotes();
        for (Object quote : quotes) {
            if (quote instanceof ContractDetailsBuilder) {
                addQuote(null, (ContractDetailsBuilder) quote, false);
            }
        }
        setDataLoaded(true);
        setForceRefresh(true);
        BaseActivityCallbacks callbacks = callbacks();
        if (callbacks instanceof QuotesView) {
            ((QuotesView) callbacks).refreshIfNeeded(false);
        }
    }

    /** The rows were bound to the screen. */
    public void onRowsUpdated() {
    }

    /** A row's record went away. */
    public void onRowInvalidated(QuoteRow row) {
        m_pending.remove(row);
    }

    public void setSymbol(String symbol) { m_symbol = symbol; }
    public String symbol() { return m_symbol; }

    // ---------------------------------------------------------------- market data

    @Override
    public boolean wasSubscribed() { return m_subscribed; }

    /** Whether the rows are subscribed to market data (their frame is subscribed by subscribeRows). */
    public void setSubscribed(boolean subscribed) { m_subscribed = subscribed; }

    /** The rows' updates that are not shown yet are dropped. */
    public void clearPending() {
        m_pending.clear();
    }

    /** Subscribes the rows again if they were subscribed before the screen went away. */
    public void restoreSubscription(boolean wasSubscribed) {
        m_subscribed = wasSubscribed;
        if (wasSubscribed) {
            subscribeRows();
        }
    }

    /**
     * Subscribes the records of the rows in the visible frame (rows whose frame is unknown yet
     * count as in it) and ends the subscriptions of rows that left it.
     */
    public void subscribeRows() {
        if (!m_subscribed || m_recordHandler == null) {
            return;
        }
        for (QuoteRow row : new ArrayList<>(m_rows)) {
            String key = row.getKey();
            if (row.isFake() || key == null) {
                continue;
            }
            boolean inFrame = row.inFrame() == null || row.inFrame();
            if (inFrame && !m_subscribedKeys.contains(key)) {
                Record record = AppConfig.instance().subscribeRecord(key, m_recordHandler, MktDataAvailability.REALTIME);
                row.setRecord(record);
                m_subscribedKeys.add(key);
            } else if (inFrame && row.getRecord() == null) {
                // a new row of a contract that stayed subscribed (its page was edited) takes the subscribed record and shows it
                Record record = AppConfig.instance().subscribeRecord(key, m_recordHandler, MktDataAvailability.REALTIME);
                row.setRecord(record);
                m_recordHandler.onRecordChanged(record);
            } else if (!inFrame && m_subscribedKeys.remove(key)) {
                AppConfig.instance().unsubscribeRecord(key);
            }
        }
    }

    public void unsubscribeRows(List<QuoteRow> rows) {
        for (QuoteRow row : rows) {
            String key = row.getKey();
            if (key != null && m_subscribedKeys.remove(key)) {
                AppConfig.instance().unsubscribeRecord(key);
            }
        }
    }

    public void unsubscribeAll() {
        for (String key : new ArrayList<>(m_subscribedKeys)) {
            AppConfig.instance().unsubscribeRecord(key);
        }
        m_subscribedKeys.clear();
    }

    /** The keys of the records subscribed now. */
    public Set<String> subscribedKeys() {
        return Collections.unmodifiableSet(m_subscribedKeys);
    }

    /** The page shown becomes the subscribed one; a scanner page runs its scanner. */
    public void activate() {
        subscribeRows();
        QuotesModel page = pageTracker().currentPage();
        if (page != null && page.isScannerPage()) {
            if (m_scannerModel == null || !StringUtils.equals(page.getId(), m_scannerModel.getPageId())) {
                stopScanner();
                m_scannerModel = new QuotesScannerModel(this);
                scanner.ScannerPageLoader.getInstance().load(page);
            }
        } else {
            stopScanner();
        }
    }

    /** Ends the scanner of the scanner page shown before. */
    public void stopScanner() {
        if (m_scannerModel != null) {
            m_scannerModel.stopScanner();
            m_scannerModel = null;
        }
    }

    /** The controller the rows' views reach their records through. */
    public SubscriptionController controller() {
        return new SubscriptionController() {
            @Override public void subscribe(Object key, Object value) {
                subscribeRows();
            }

            @Override public void unsubscribe(Object key) {
                if (key != null && m_subscribedKeys.remove(key.toString())) {
                    AppConfig.instance().unsubscribeRecord(key.toString());
                }
            }

            @Override public void release(Object key, boolean removeNullEntries) {
                unsubscribe(key);
            }

            @Override public Object getKey() {
                return getSubscriptionKey();
            }

            @Override public Object getByKey(EditableRow row) {
                return row instanceof QuoteRow ? ((QuoteRow) row).getRecord() : null;
            }

            @Override public Object getByName(String name) {
                return AppConfig.instance().findRecord(name);
            }
        };
    }

    /** A tap on a row with a record: the screen opens the contract's details (open). */
    public void handleRecordClick(Activity activity, Record record, Runnable open) {
        open.run();
    }

    public BaseActivityCallbacks callbacks() {
        return getCallbacks();
    }

    public BaseActivityCallbacks getCurrentFragment() {
        return getFragment();
    }

    @Override
    public void onUnsubscribe() {
        stopScanner();
        unsubscribeAll();
    }

    /** Subscribed again (e.g. after a reconnect): the rows that were subscribed are subscribed anew. */
    @Override
    public void onSubscribe() {
        if (m_subscribed) {
            subscribeRows();
        }
    }

    @Override
    public String loggerName() {
        return "QuotesSubscription";
    }
}
