/*
 * Wraps a persistent quote page as a selectable, keyed list row that supplies a display name, a
 * title and a key for identifying the row. The name falls back to preloaded resource strings when
 * the page has no data of its own.
 */
package zenralio.activity.quotes.edit;

import zenralio.activity.quotes.QuotesAdapter;
import zenralio.app.R;
import zenralio.shared.activity.quotes.QuotePageType;
import zenralio.shared.persistent.PersistentQuotePage;
import zenralio.shared.util.BaseUIUtil;

import java.util.List;

import app.keys.KeyedItem;
import app.resources.AndroidResources;
import recycler.RecyclerTableFragmentLogic;

import strings.StringUtils;

/**
 * Keyed item for a persistent quote page.
 */
public class QuotePageItem extends RecyclerTableFragmentLogic implements KeyedItem {
    /**
     * The label strings are resolved once, when the class is initialised, and every item shares
     * them.
     */
    public static final String NO_NAME = AndroidResources.getString(R.string.NONAME);
    public static final String CONTRACTS = AndroidResources.getString(R.string.CONTRACTS);
    public static final String SCANNER = AndroidResources.getString(R.string.SCANNER);
    public static final String WATCHLIST = AndroidResources.getString(R.string.WATCHLIST);
    public PersistentQuotePage page;
    public boolean selected;

    public QuotePageItem(PersistentQuotePage page, boolean selected) {
        this.page = page;
        this.selected = selected;
    }


    public String getDisplayName() {
        return StringUtils.isNotEmpty(page.getName())
                ? page.getName()
                : NO_NAME;
    }

    /**
     * Watchlists count only the rows that pass the adapter's visible-row filter, so three such
     * rows give WATCHLIST + " (3 " + CONTRACTS + ")". Any other page type gets just SCANNER.
     */
    public String getDisplayTitle(){
        if(page.getType() == QuotePageType.WATCHLIST) {
            final List scannerProxies = BaseUIUtil.filterList(page.getRows(), QuotesAdapter.visibleRowFilter);
            return WATCHLIST + " (" + scannerProxies.size() + " " + CONTRACTS + ")";
        }
        return SCANNER;
    }

    public PersistentQuotePage getPage() {
        return page;
    }

    /**
     * The page id is preferred; a page with an empty id is keyed by its name instead.
     */
    @Override
    public String getKey() {
        return StringUtils.isNotEmpty(page.getId())
               ? page.getId()
               : page.getName();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean newValue) {
        selected = newValue;
    }
}
