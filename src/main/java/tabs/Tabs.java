package tabs;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import app.android.ActivityRouter;
import app.android.ServiceLocator;

import app.resources.AndroidResources;

import zenralio.activity.homepage.HomepageFragment;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;

/**
 * The root tabs of the main screen, by tag, in the order they are shown. Each tab opens
 * RootContainerActivity with its root fragment (extra "zenralio.root.fragment"). The homepage tab
 * is offered only while the homepage is allowed, unless all tabs are asked for.
 */
public final class Tabs {
    public static final String HOMEPAGE = "HOMEPAGE";
    public static final String QUOTES = "QUOTES";
    public static final String PORTFOLIO = "PORTFOLIO";
    public static final String NEWS = "NEWS";

    private Tabs() {
    }

    public static Map<String, SectionRow> loadTabs(Context context, boolean allTabs) {
        final ActivityRouter router = ServiceLocator.getActivityRouter();
        final Map<String, SectionRow> tabs = new LinkedHashMap<>();
        if (allTabs || HomepageFragment.isHomePageAllowed()) {
            add(tabs, context, HOMEPAGE, R.string.shell_tab_home, router.getCalendarActivity());
        }
        add(tabs, context, QUOTES, R.string.WATCHLIST, router.getFilterActivity());
        add(tabs, context, PORTFOLIO, R.string.shell_tab_portfolio, router.getAccountActivity());
        add(tabs, context, NEWS, R.string.shell_tab_news, router.getNewsActivity());
        return tabs;
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<String, SectionRow> tabs, Context context, String tag, int titleId, Class<?> fragmentClass) {
        if (fragmentClass == null) {
            return;
        }
        // The intent names only the page: NavMenuController opens it in a new main screen
        // (openRootFragment), on top ("no_collapse": the main screen is the root of this app's stack),
        // and NavMenuBlankActivity's last-screen rule matches a tab by its page.
        final Intent intent = new Intent();
        intent.putExtra("zenralio.root.fragment", fragmentClass);
        intent.putExtra("no_collapse", "true");
        tabs.put(tag, new SectionRow(tag, AndroidResources.getString(titleId), 0, (Class<? extends Fragment>) fragmentClass, intent));
    }
}
