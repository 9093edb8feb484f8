/*
 * Hosts one LayoutManagerDebugFragment inside the base single-fragment activity and turns
 * navigation menu clicks into back presses.
 */
package zenralio.activity.layoutmanager.debug;

import android.view.View;

import zenralio.activity.base.BaseSingleFragmentActivity;

public final class LayoutManagerDebugActivity extends BaseSingleFragmentActivity<LayoutManagerDebugFragment> {
    @Override
    public LayoutManagerDebugFragment createFragment() {
        return LayoutManagerDebugFragment.Companion.newInstance();
    }

    @Override
    public void onNavMenuClick(View view) {
        // The view argument is ignored; any nav menu click goes through the standard back
        // handling.
        onBackPressed();
    }
}
