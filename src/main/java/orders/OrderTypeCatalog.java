package orders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The decision makers the user's orders can name (the ticket's decision-maker drop-down): the one the trading settings
 * last reported (DecisionMakerHolder) is listed and is the default.
 */
public final class OrderTypeCatalog {

    /** An entry of the list: its key (sent with the order) and the text shown. */
    public static class CatalogItem {
        private final String m_key;
        private final String m_label;

        public CatalogItem(String key, String label) {
            m_key = key;
            m_label = label;
        }

        /** No item, or the item without a key (no decision maker). */
        public static boolean isEmptyItem(CatalogItem item) {
            return item == null || item.m_key == null || item.m_key.isEmpty();
        }

        public String getKey() {
            return m_key;
        }

        public String getLabel() {
            return m_label;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CatalogItem && String.valueOf(m_key).equals(String.valueOf(((CatalogItem) o).m_key));
        }

        @Override
        public int hashCode() {
            return String.valueOf(m_key).hashCode();
        }

        @Override
        public String toString() {
            return m_label;
        }
    }

    /** The value of an order that names no decision maker. */
    public static final CatalogItem NO_ITEM = new CatalogItem("", "");

    public static final OrderTypeCatalog CATALOG = new OrderTypeCatalog();

    private OrderTypeCatalog() {
    }

    /** The listed decision makers: the one the trading settings reported, or none. */
    public List getItems() {
        String current = DecisionMakerHolder.INSTANCE.getDecisionMaker();
        if (current == null || current.isEmpty()) {
            return Collections.emptyList();
        }
        List<CatalogItem> items = new ArrayList<>();
        items.add(new CatalogItem(current, current));
        return items;
    }

    /** The item a new order names: the first listed one, or NO_ITEM. */
    public CatalogItem getDefaultItem() {
        List items = getItems();
        return items.isEmpty() ? NO_ITEM : (CatalogItem) items.get(0);
    }

    /** The listed item of the key; NO_ITEM for an empty key, a new item for a key not listed (an order's own decision maker). */
    public CatalogItem findItem(String key) {
        if (key == null || key.isEmpty()) {
            return NO_ITEM;
        }
        for (Object item : getItems()) {
            if (key.equals(((CatalogItem) item).getKey())) {
                return (CatalogItem) item;
            }
        }
        return new CatalogItem(key, key);
    }
}
