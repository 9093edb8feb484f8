package menu;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zenralio.activity.base.Refreshable;

/**
 * The navigation menus that show now. When the menu's content changes (features, accounts, links)
 * every registered menu is refreshed.
 */
public final class MenuListeners {
    private static final List<Refreshable> s_listeners = new CopyOnWriteArrayList<>();

    private MenuListeners() {
    }

    public static void add(Refreshable listener) {
        if (listener != null && !s_listeners.contains(listener)) {
            s_listeners.add(listener);
        }
    }

    public static void remove(Refreshable listener) {
        s_listeners.remove(listener);
    }

    public static void refreshAll() {
        for (Refreshable l : s_listeners) {
            l.refresh();
        }
    }

    public static int count() {
        return s_listeners.size();
    }
}
