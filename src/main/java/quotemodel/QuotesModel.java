package quotemodel;

import java.util.UUID;

import contract.ContractDetailsBuilder;

import strings.StringUtils;

import utils.Quote;

import zenralio.shared.activity.quotes.QuotePageType;

/**
 * One page of the watchlist screen: its id and name, what kind of page it is, and the contracts it
 * lists in their order.
 */
public class QuotesModel {

    /** The most contracts one watchlist page holds. */
    public static final int MAX_CONTRACTS = 100;
    public static final int maxRows = MAX_CONTRACTS;
    public static final int maxQuotes = MAX_CONTRACTS;
    public static final int maxPageSize = MAX_CONTRACTS;

    private final String m_id;
    private String m_name;
    private String m_customName;
    private final QuotePageType m_pageType;
    private final boolean m_readOnly;
    private final String m_source;
    private boolean m_hidden;
    private boolean m_ready = true;
    private String m_scannerData;
    private final Quote m_contracts = new Quote();

    /** A new watchlist page called name, read from source. */
    public QuotesModel(String name, boolean readOnly, String source) {
        this(UUID.randomUUID().toString(), name, QuotePageType.WATCHLIST, readOnly, source);
    }

    public QuotesModel(String id, String name, QuotePageType pageType, boolean readOnly, String source) {
        m_id = id;
        m_name = name;
        m_pageType = pageType != null ? pageType : QuotePageType.WATCHLIST;
        m_readOnly = readOnly;
        m_source = source;
    }

    public String id() { return m_id; }
    public String getId() { return m_id; }
    public String pageId() { return m_id; }
    public String name() { return m_name; }
    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }
    public String customName() { return m_customName; }
    public void setCustomName(String customName) { m_customName = customName; }
    public String source() { return m_source; }
    public QuotePageType pageType() { return m_pageType; }
    public boolean isWatchlist() { return m_pageType == QuotePageType.WATCHLIST; }
    public boolean isScanner() { return m_pageType == QuotePageType.SCANNER; }
    public boolean isScannerPage() { return isScanner(); }
    public boolean isReadOnly() { return m_readOnly; }
    public boolean isHidden() { return m_hidden; }
    public void setHidden(boolean hidden) { m_hidden = hidden; }
    /** False while the page's contracts are still being loaded. */
    public boolean isReady() { return m_ready; }
    public void setReady(boolean ready) { m_ready = ready; }
    public String scannerData() { return m_scannerData; }
    public void setScannerData(String scannerData) { m_scannerData = scannerData; }
    /** The scanner definition of a scanner page (JSON), as its scanner request is built from. */
    public String scannerResponse() { return m_scannerData; }

    public String typeDescription() {
        return m_pageType.name() + (m_readOnly ? " (read only)" : "");
    }

    private android.os.Parcelable m_layoutState;
    private helpers.ExtendedEnum m_sort;
    private String m_layoutType;

    /** The scroll state of the page's list, kept while another page is shown. */
    public android.os.Parcelable layoutState() { return m_layoutState; }
    public void setLayoutState(android.os.Parcelable state) { m_layoutState = state; }

    /** The sort the page was last shown in, or null. */
    public helpers.ExtendedEnum sort() { return m_sort; }
    public void setSort(helpers.ExtendedEnum sort) { m_sort = sort; }

    /** The column layout the page's rows are subscribed with. */
    public String layoutType() { return m_layoutType; }
    public void setLayoutType(String layoutType) { m_layoutType = layoutType; }

    /** Whether the page shows the delayed-data column (scanner pages). */
    public boolean hasDelayedColumn() { return isScanner(); }

    public Quote contracts() { return m_contracts; }
    public Quote getContracts() { return m_contracts; }

    /** Appends the contract unless the page already lists it or is full. */
    public boolean addContract(ContractDetailsBuilder contract) {
        if (m_contracts.contains(contract) || m_contracts.size() >= MAX_CONTRACTS) {
            return false;
        }
        m_contracts.add(contract);
        return true;
    }

    /** The ids of the page's contracts (the page editor's rows), in order. */
    public String[] content() {
        String[] result = new String[m_contracts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((ContractDetailsBuilder) m_contracts.get(i)).getId();
        }
        return result;
    }

    /** Forgets the sort order kept in the contracts; the page keeps its own order. */
    public void resetSort() {
        for (Object c : m_contracts) {
            ((ContractDetailsBuilder) c).setSortIndex(-1);
        }
    }

    @Override
    public String toString() {
        return "QuotesModel[" + (StringUtils.isNotEmpty(m_name) ? m_name : m_id) + ", " + m_contracts.size() + " contracts]";
    }
}
