package quotes;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import contract.ContractDetailsBuilder;

import utils.Quote;

import zenralio.shared.persistent.PersistentQuotePage;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * Holds the user's watchlist pages (the saved form, PersistentQuotePage) for the screens that add
 * to or read from watchlists outside the watchlist screen itself.
 */
public class QuoteManager {

    /** The source that new watchlist pages are read from. */
    public static final String defaultSource = "LOCAL";

    private static final QuoteManager s_instance = new QuoteManager();

    private final List<PersistentQuotePage> m_pages = new ArrayList<>();
    private final List<Runnable> m_afterRefresh = new ArrayList<>();
    private boolean m_loaded;
    private boolean m_refreshing;
    private Handler m_handler;

    public static QuoteManager instance() {
        return s_instance;
    }

    public static QuoteManager getRepository() {
        return s_instance;
    }

    /** The watchlist and scanner pages, in the order the watchlist screen shows them. */
    public synchronized List<PersistentQuotePage> quotePages() {
        if (!m_loaded) {
            load();
        }
        return new ArrayList<>(m_pages);
    }

    /** Reads the pages saved under the user's "quotes" setting (those the user's storage read, initQuotePages). */
    public synchronized void load() {
        m_pages.clear();
        UserPersistentStorage settings = UserPersistentStorage.instance;
        if (settings != null) {
            m_pages.addAll(settings.quotePages);
        }
        m_loaded = true;
    }

    /** Writes the pages to the user's "quotes" setting (and the user's storage reads them again). */
    public synchronized void save() {
        UserPersistentStorage settings = UserPersistentStorage.instance;
        String text = PersistentQuotePage.serialize(m_pages);
        if (settings != null && text != null) {
            settings.prefs.putString("quotes", text);
            settings.initQuotePages();
        }
    }

    public List<PersistentQuotePage> pages() {
        return quotePages();
    }

    /** Replaces the pages and saves them. */
    public synchronized void setPages(List<PersistentQuotePage> pages) {
        m_pages.clear();
        m_pages.addAll(pages);
        m_loaded = true;
        save();
    }

    /** Marks the pages as being reloaded; runAfterRefresh work waits until refreshed(). */
    public synchronized void refreshing() {
        m_refreshing = true;
    }

    public void refreshed() {
        List<Runnable> waiting;
        synchronized (this) {
            m_refreshing = false;
            waiting = new ArrayList<>(m_afterRefresh);
            m_afterRefresh.clear();
        }
        for (Runnable r : waiting) {
            post(r);
        }
    }

    /** Runs r on the main thread once the pages are up to date: now, or after the current reload. */
    public void runAfterRefresh(Runnable r) {
        synchronized (this) {
            if (m_refreshing) {
                m_afterRefresh.add(r);
                return;
            }
        }
        post(r);
    }

    /** Runs r on the main thread. */
    public void post(Runnable r) {
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_handler.post(r);
    }

    /** Whether the list holds the contract (same conid and exchange). */
    public static boolean containsContract(ContractDetailsBuilder contract, List contracts) {
        return contracts != null && contracts.contains(contract);
    }

    public static boolean matches(ContractDetailsBuilder contract, Quote contracts) {
        return containsContract(contract, contracts);
    }

    /** The user's page that page stands for (the same id, else the same name), or null. */
    public static PersistentQuotePage resolvePage(PersistentQuotePage page) {
        List<PersistentQuotePage> pages = s_instance.quotePages();
        for (PersistentQuotePage p : pages) {
            if (p == page || (p.getId() != null && p.getId().equals(page.getId()))) {
                return p;
            }
        }
        for (PersistentQuotePage p : pages) {
            if (p.pageName() != null && p.pageName().equals(page.pageName())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Puts the contracts of clip that the page lacks on it (then saves and stores the page); the
     * page's index on the watchlists screen, or -1 when nothing was put on it.
     */
    public static int indexOfPage(PersistentQuotePage page, List<ContractDetailsBuilder> clip) {
        boolean added = false;
        for (ContractDetailsBuilder contract : clip) {
            if (!containsContract(contract, page.quotes())) {
                added |= page.quotes().add(contract);
            }
        }
        return added ? pageChanged(page) : -1;
    }

    /**
     * Takes the contracts of clip off the page (then saves and stores the page); the page's index
     * on the watchlists screen, or -1 when the page held none of them.
     */
    public static int lastIndexOfPage(PersistentQuotePage page, List<ContractDetailsBuilder> clip) {
        boolean removed = false;
        for (ContractDetailsBuilder contract : clip) {
            removed |= page.quotes().remove(contract);
        }
        return removed ? pageChanged(page) : -1;
    }

    private static int pageChanged(PersistentQuotePage page) {
        page.setModified();
        s_instance.save();
        zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr.uploadWatchlists(java.util.Collections.singletonList(page), false);
        return s_instance.quotePages().indexOf(page);
    }

    public static void removeContract(ContractDetailsBuilder contract, PersistentQuotePage page) {
        if (page.quotes().remove(contract)) {
            page.setModified();
        }
    }
}
