package quotemodel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import contract.ContractDetailsBuilder;

import quotes.QuoteManager;

import strings.StringUtils;

import zenralio.shared.persistent.PersistentQuotePage;

/**
 * The pages of one quotes screen and which of them is shown. A dynamic tracker (the watchlist
 * screen) shows the user's saved pages and saves them back on persist(); other trackers keep one
 * page of their own named after the tracker.
 */
public class PageTracker {

    /** The most pages the watchlist screen keeps. */
    public static final int MAX_PAGES = 20;
    public static final int maxNumberOfPages = MAX_PAGES;

    private final String m_name;
    private final List<QuotesModel> m_models = new CopyOnWriteArrayList<>();
    private int m_currentIndex;
    private boolean m_initialized;

    public PageTracker(String name) {
        m_name = name;
        m_models.add(new QuotesModel(name, false, QuoteManager.defaultSource));
        reset();
    }

    /** Whether the pages are the user's saved pages. */
    public boolean isDynamic() {
        return true;
    }

    /** Reloads the user's saved pages; with none saved the tracker's own page stays. */
    public void reset() {
        List<PersistentQuotePage> saved = QuoteManager.instance().quotePages();
        if (!saved.isEmpty()) {
            m_models.clear();
            for (PersistentQuotePage page : saved) {
                m_models.add(page.toModel());
            }
        }
        if (m_currentIndex >= m_models.size()) {
            m_currentIndex = 0;
        }
    }

    public String name() { return m_name; }

    public List<QuotesModel> models() { return m_models; }
    public List<QuotesModel> getModels() { return m_models; }
    public List<QuotesModel> pages() { return m_models; }
    public int pageCount() { return m_models.size(); }

    public int currentIndex() { return m_currentIndex; }
    public int getCurrentIndex() { return m_currentIndex; }

    public void setCurrentIndex(int index) {
        if (index >= 0 && index < m_models.size()) {
            m_currentIndex = index;
        }
    }

    public void selectPage(int index) {
        setCurrentIndex(index);
    }

    public QuotesModel currentPage() {
        return m_models.isEmpty() ? null : m_models.get(Math.min(m_currentIndex, m_models.size() - 1));
    }

    public QuotesModel currentModel() { return currentPage(); }
    public QuotesModel getCurrentModel() { return currentPage(); }

    public boolean isInitialized() { return m_initialized; }
    public void setInitialized(boolean initialized) { m_initialized = initialized; }

    /** The name the page shows: its custom name, else its name, else its id. */
    public String pageName(QuotesModel model) {
        if (StringUtils.isNotEmpty(model.customName())) {
            return model.customName();
        }
        return StringUtils.isNotEmpty(model.name()) ? model.name() : model.id();
    }

    public String getPageTitle(QuotesModel model) {
        return pageName(model);
    }

    /** The index of the page with this name or id, or -1. */
    public int indexOfPage(String name) {
        for (int i = 0; i < m_models.size(); i++) {
            QuotesModel m = m_models.get(i);
            if (StringUtils.equals(pageName(m), name) || StringUtils.equals(m.id(), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The page a new contract goes to: the current page when it is a writable watchlist with room,
     * else the first such page; -2 when no page can take it.
     */
    public int pageIndexFor(ContractDetailsBuilder contract) {
        QuotesModel current = currentPage();
        if (canAdd(current, contract)) {
            return m_currentIndex;
        }
        for (int i = 0; i < m_models.size(); i++) {
            if (canAdd(m_models.get(i), contract)) {
                return i;
            }
        }
        return -2;
    }

    private static boolean canAdd(QuotesModel model, ContractDetailsBuilder contract) {
        return model != null && model.isWatchlist() && !model.isReadOnly()
                && (model.contracts().contains(contract) || model.contracts().size() < QuotesModel.MAX_CONTRACTS);
    }

    /** Appends the contract to the page unless the page lists it already. */
    public static boolean insertContract(QuotesModel model, ContractDetailsBuilder contract) {
        return model.addContract(contract);
    }

    /**
     * Saves the contracts of the page (e.g. a scanner's results) as a new watchlist of the user,
     * named after the page; the callback hears the name (onSuccess) or why it failed (onResult).
     */
    public static void saveSymbols(QuotesModel model, utils.StringCallback callback) {
        String name = StringUtils.isEmpty(model.name()) ? model.typeDescription() : model.name();
        PersistentQuotePage page = new PersistentQuotePage(new QuotesModel(name, false, QuoteManager.defaultSource));
        for (Object o : model.contracts()) {
            // a scanner's result names its contract by conid and exchange alone: the saved row takes its subscribed record's symbol and type
            ContractDetailsBuilder c = (ContractDetailsBuilder) o;
            ContractDetailsBuilder row = new ContractDetailsBuilder(c.conidEx(), c.symbol(), c.getSecTypeCode(), c.getDescription());
            row.setRecord((control.Record) control.AppConfig.getInstance().getSubscriptionRouter().recordsByKey.get(c.conidEx().encode()));
            page.getContracts().add(row);
        }
        zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr.addPage(page, name, callback);
    }

    /** Saves the pages as the user's pages (dynamic trackers only). */
    public void persist() {
        if (!isDynamic()) {
            return;
        }
        List<PersistentQuotePage> pages = new ArrayList<>();
        for (QuotesModel m : m_models) {
            pages.add(new PersistentQuotePage(m));
        }
        QuoteManager.instance().setPages(pages);
    }

    /** The pages were edited: they are kept, and sent to the server as the user's storage sends changed pages. */
    public void savePages() {
        persist();
        if (isDynamic()) {
            zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr.uploadWatchlists(QuoteManager.instance().quotePages(), false);
        }
    }

    /** The pages were edited: save them. */
    public void notifyChanged() {
        persist();
    }
}
