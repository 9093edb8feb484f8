/*
 * Supplies a ViewPager2 with one page for each entry in the tabs list, and each tab is keyed by a
 * NotificationMode. Position lookups in createFragment and getPageTitle read tabs directly, so
 * list order is page order. indexOfMode and modeAt translate between positions and modes. Each
 * PagerTab builds its page fragment from the host and its title from a live unread or message
 * count, so a title shows the count at the moment it is asked for.
 */
package zenralio.shared.fyi;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.shared.app.AppHostContext;

import app.android.ServiceLocator;
import app.resources.AndroidResources;
import app.resources.ids.StringIds;

import html.HtmlUtils;

import appstate.AppStateHolder;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

public abstract class FyiPagerAdapter extends FragmentStateAdapter {
    protected final HasFyiFragment host;
    /**
     * Resolved once, when the class is initialized, and shared by every instance.
     */
    protected static final String fyiTabLabel =  AndroidResources.getString(StringIds.fyiTab);
    protected static final String bulletinTabLabel = AndroidResources.getString(StringIds.bulletinsTab);

    /**
     * Nothing in this class adds to this list, so whatever fills it sets the page count and order.
     */
    protected final List<PagerTab> tabs = new ArrayList<PagerTab>();
    private final AppHostContext appModel;

    public FyiPagerAdapter(final HasFyiFragment host, final Fragment fragment) {
        super(fragment);
        this.host = host;
        // Captured once at construction; a null model makes the bulletin tab show a count of 0.
        appModel = ServiceLocator.getTradingNavigator().appHostContext();
    }

    public class PagerTab {
        protected final NotificationMode mode;

        public PagerTab(final NotificationMode type) {
            this.mode = type;
        }

        public Fragment createPageFragment() {
            Fragment fragment;
            if (mode == NotificationMode.FYI) {
                BaseActivityCallbacks fyiPage = host.fyiFragment();
                // Only the FYI mode produces a page. BULLETIN, TWS_PUSH and any other mode log a
                // warning and yield null, and so does a host with no FYI page.
                fragment = fyiPage == null ? null : fyiPage.getFragment();
            } else {
                Logger.warn(
                    String.format(
                        "NotificationPagerAdapter: unknown Tab '%s'.",
                        mode
                    )
                );
                fragment = null;
            }
            return fragment;
        }

        public String buildTitle() {
            String title;
            if (mode == NotificationMode.FYI) {
                // Titles follow " %s (%s)" with a leading space, so a label L with 3 unread gives
                // " L (3)".
                title = String.format(" %s (%s)", fyiTabLabel, FyiUnreadCounterMgr.INSTANCE.getCountWithZero());
            } else if (mode == NotificationMode.BULLETIN) {
                int unread = appModel == null
                    ? 0
                    : appModel.bulletins().getUnreadCount();
                title = String.format(" %s (%s)", bulletinTabLabel, unread);
            } else if (mode == NotificationMode.TWS_PUSH) {
                int pushCnt = AppStateHolder.getInstance().pushMessageCount();
                title = String.format(
                    " %s (%s)",
                    HtmlUtils.resolve("${companyName}"),
                    pushCnt
                );
            } else {
                // A mode without a branch here gets a null title.
                title = null;
            }
            return title;
        }
    }

    public int indexOfMode(NotificationMode target) {
        for (int i = 0; i < tabs.size(); i++) {
            // Returns the first matching position, or -1 when no tab has the mode.
            if (tabs.get(i).mode == target) {
                return i;
            }
        }
        return -1;
    }

    public NotificationMode modeAt(int index) {
        if (index < 0 || index >= tabs.size()) {
            return null;
        }
        return tabs.get(index).mode;
    }

    @Override
    public Fragment createFragment(int position) {
        // A position outside 0..size-1 makes List.get throw IndexOutOfBoundsException.
        PagerTab tab = tabs.get(position);
        return tab.createPageFragment();
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public CharSequence getPageTitle(int position) {
        PagerTab tab = tabs.get(position);
        return tab.buildTitle();
    }
}
