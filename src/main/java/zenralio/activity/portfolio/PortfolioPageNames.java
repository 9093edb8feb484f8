package zenralio.activity.portfolio;

import android.util.Pair;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.resources.AndroidResources;
import zenralio.app.R;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * The pages of the portfolio screen. The positions page comes first and is always shown;
 * the user orders and hides the others (PortfolioPagesEditActivity), and the order is kept in the
 * user's storage as "symbol:visible" entries.
 */
public enum PortfolioPageNames {
    POSITIONS(R.string.POSITIONS),
    ORDERS(R.string.ORDERS),
    TRADES(R.string.TRADES);

    private final int m_titleId;

    PortfolioPageNames(int titleId) {
        m_titleId = titleId;
    }

    /** The page's name as stored in arguments and settings. */
    public String symbol() {
        return name();
    }

    public String title() {
        return AndroidResources.getString(m_titleId);
    }

    /** The first page stays first and shown. */
    public boolean isFixed() {
        return this == POSITIONS;
    }

    /** The page stored under the symbol, or null for a symbol of no page. */
    public static PortfolioPageNames bySymbol(String symbol) {
        for (PortfolioPageNames page : values()) {
            if (page.symbol().equals(symbol)) {
                return page;
            }
        }
        return null;
    }

    /**
     * The pages in the user's order, each with whether it is shown; with nothing stored, all pages
     * in their own order, shown. Stored symbols of no page are skipped.
     */
    public static Stream<Pair<PortfolioPageNames, Boolean>> userOrderedPages() {
        final UserPersistentStorage storage = UserPersistentStorage.instance();
        final List<Pair<PortfolioPageNames, Boolean>> stored = storage == null ? List.of()
                : storage.getPortfolioPages()
                        .filter(entry -> bySymbol(entry.first) != null)
                        .map(entry -> Pair.create(bySymbol(entry.first), entry.second))
                        .collect(Collectors.toList());
        return stored.isEmpty() ? Stream.of(values()).map(page -> Pair.create(page, true)) : stored.stream();
    }

    /** The rows of the tab editor: the pages in the user's order, each with whether it is hidden. */
    public static List<Pair<PortfolioPageNames, Boolean>> itemsForManageTabs() {
        return userOrderedPages().map(page -> Pair.create(page.first, !page.second)).collect(Collectors.toList());
    }
}
