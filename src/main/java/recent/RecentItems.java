package recent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.ConidEx;
import app.contracts2.SecurityType;

/**
 * The contracts the user opened lately (an order ticket adds its contract), most recent first;
 * a contract opened again moves to the front. At most MAX_ITEMS are kept.
 */
public final class RecentItems {

    public static final int MAX_ITEMS = 20;

    private static final List<ConidEx> ITEMS = new ArrayList<>();

    private RecentItems() {
    }

    public static synchronized void add(Context context, ConidEx conidEx, SecurityType secType) {
        if (conidEx == null || conidEx.isEmpty()) {
            return;
        }
        ITEMS.remove(conidEx);
        ITEMS.add(0, conidEx);
        while (ITEMS.size() > MAX_ITEMS) {
            ITEMS.remove(ITEMS.size() - 1);
        }
    }

    public static synchronized List<ConidEx> items() {
        return new ArrayList<>(ITEMS);
    }
}
