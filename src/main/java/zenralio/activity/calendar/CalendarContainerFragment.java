/*
 * Container for the calendar web app fragment that decides whether the account selector is
 * offered. On a fresh start the selector is enabled only when a cached CALENDAR web app exists and
 * the launch parameters carry no relative path. After recreation the saved flag is reused, so that
 * choice carries over. The child CalendarFragment receives the same arguments as the container.
 */
package zenralio.activity.calendar;

import android.app.Activity;
import android.os.Bundle;

import zenralio.activity.melneno.WebDrivenFragment;
import zenralio.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.web.WebAppParams;

import melneno.RestWebAppName;
import melneno.WebAppCache;

import strings.StringUtils;

// calendar container, hosts account selector
public class CalendarContainerFragment extends ContainerForWebAppWithAccountSelector<CalendarFragment> {
    /**
     * Bundle key under which m_showAccountSelector is saved and restored.
     */
    private final String REST_WEBAPP_PRESENT = "Calendar.Show.Account.Selector";
    private boolean m_showAccountSelector;

    @Override
    public CalendarFragment createChildWebAppFragment() {
        return CalendarFragment.getCalendarFragmentInstance(this.getArguments());
    }

    @Override
    public boolean showWaterMark() {
        return false;
    }

    @Override
    public boolean startSearch(final Activity activity) {
        final WebDrivenFragment childFragment = m_childFragment;
        // Returns false while the child fragment has not been created yet.
        return childFragment != null && ((CalendarFragment) childFragment).startSearch(activity);
    }

    @Override
    public boolean accountChooserEnabled() {
        return m_showAccountSelector;
    }

    @Override
    public boolean changeAccountInApp() {
        return false;
    }

    @Override
    public long accountChooserAllocations() {
        return 2L;
    }

    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) {
        // The flag is settled before the base class creation runs; for example, arguments with a
        // relUrl of "search" leave the selector off even when the web app is cached.
        if (savedInstanceState != null) {
            m_showAccountSelector = savedInstanceState.getBoolean(REST_WEBAPP_PRESENT, false);
        } else {
            final Bundle args = this.getArguments();
            final WebAppParams params = WebHtmlUtil.getWebAppUrlData(args);
            final String initialPath = (params != null) ? params.getRelUrl() : null;
            m_showAccountSelector = WebAppCache.find(RestWebAppName.CALENDAR) != null
                && StringUtils.isBlank(initialPath);
        }
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public void onSaveInstanceGuarded(final Bundle outState) {
        super.onSaveInstanceGuarded(outState);
        outState.putBoolean(REST_WEBAPP_PRESENT, m_showAccountSelector);
    }
}
