package zenralio.shared.orderstrades;

import java.util.ArrayList;
import java.util.List;

import control.FeatureFlags;
import localization.StringResources;
import zenralio.app.R;

/**
 * The pages of the orders/trades screen, in tab order. Positions count only the enabled pages.
 */
public enum OrdersTradesPageType {
    ORDERS("orders", R.string.ORDERS),
    TRADES("trades", R.string.TRADES),
    TRANSACTIONS("transactions", R.string.TRANSACTIONS),
    RECURRING("recurring", R.string.RECURRING_INVESTMENTS),
    CARBON_TRANSACTIONS("carbon_transactions", R.string.CARBON_TRANSACTIONS),
    DIRECT_DEBITS("direct_debits", R.string.DIRECT_DEBITS);

    private final String m_codeName;
    private final int m_titleId;

    OrdersTradesPageType(String codeName, int titleId) {
        m_codeName = codeName;
        m_titleId = titleId;
    }

    public String codeName() {
        return m_codeName;
    }

    public String title() {
        return StringResources.getString(m_titleId);
    }

    /**
     * @param userFilter the user's tab choice is applied on top of availability; no page is hidden by it yet
     */
    public boolean enabledWithFilter(boolean userFilter) {
        if (this == DIRECT_DEBITS) {
            return FeatureFlags.isDirectDebitSupported();
        }
        return true;
    }

    public boolean enabled() {
        return enabledWithFilter(true);
    }

    private static List<OrdersTradesPageType> enabledPages() {
        List<OrdersTradesPageType> list = new ArrayList<>();
        for (OrdersTradesPageType type : values()) {
            if (type.enabled()) {
                list.add(type);
            }
        }
        return list;
    }

    public static OrdersTradesPageType byCodeName(String codeName) {
        for (OrdersTradesPageType type : values()) {
            if (type.m_codeName.equals(codeName)) {
                return type;
            }
        }
        return null;
    }

    /** The enabled page at this tab position; null when out of range. */
    public static OrdersTradesPageType byPosition(int position) {
        List<OrdersTradesPageType> pages = enabledPages();
        return (position >= 0 && position < pages.size()) ? pages.get(position) : null;
    }

    public static int pagesQty() {
        return enabledPages().size();
    }

    /** Tab position of the page with this code name; -1 when unknown or disabled. */
    public static int resolvePageNameToIndex(String codeName) {
        OrdersTradesPageType type = byCodeName(codeName);
        return type == null ? -1 : enabledPages().indexOf(type);
    }
}
