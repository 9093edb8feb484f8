package pages;

/**
 * Keeps track of a screen's pages (e.g. watchlist pages); at most MAX_PAGES are kept.
 */
public class PageTracker {
    public static final int MAX_PAGES = 50;

    private int m_current;

    public int currentPage() {
        return m_current;
    }

    public void setCurrentPage(int page) {
        m_current = page;
    }
}
