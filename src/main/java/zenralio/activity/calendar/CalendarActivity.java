/*
 * Hosts CalendarContainerFragment in a transparent coordinator-layout window with a back, search
 * and menu title bar and no bottom navigation. The static starters pack an optional relative URL
 * into a WebAppParams extra, and createFragment hands all intent extras to the container as its
 * arguments, which the container passes on to the calendar fragment.
 */
package zenralio.activity.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;
import zenralio.app.R;
import zenralio.shared.web.WebAppParams;

// container for calendar fragment with account selecor functionality
public class CalendarActivity extends BaseLeafWebActivityAccountSelectorAware<CalendarContainerFragment> {
    public static void startCalendarActivity(final Context context) {
        startCalendarActivity(context, null /*relUrl*/);
    }

    /**
     * relUrl may be null; the container treats a blank path as the cue to offer the account
     * selector when the calendar web app is cached.
     */
    public static void startCalendarActivity(final Context context, final String relUrl) {
        final Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra(
            "zenralio.activity.webapp.url.data",
            new WebAppParams()
                .setRelUrl(relUrl));
        context.startActivity(intent);
    }

    @Override
    public CalendarContainerFragment createFragment() {
        final CalendarContainerFragment fragment = new CalendarContainerFragment();
        fragment.setArguments(this.getIntent().getExtras());
        return fragment;
    }

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_default_back_search_3dot;
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public boolean isFeatureBottomNavMenu() {
        return false;
    }

    @Override
    public View.OnClickListener getSearchClickListener() {
        // Searching is delegated to the container, which forwards it to its child calendar
        // fragment.
        return v -> fragment().startSearch(CalendarActivity.this);
    }

    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) {
        // The container type is set before the base onCreateGuarded runs.
        setRootContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public void onFragmentResumed(final BaseActivityCallbacks fragment) {
        super.onFragmentResumed(fragment);
        // The toolbar is rebuilt each time a fragment resumes, so the title and navigation match
        // its current state.
        refreshToolbar();
    }
}
