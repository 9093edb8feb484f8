/*
 * Final activity that creates a ViewLotsWebAppFragment and passes it the launching intent's extras
 * as arguments.
 */
package zenralio.activity.melneno.restapiwebapp.viewlots;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;

public final class ViewLotsWebAppActivity extends RestWebAppActivity<ViewLotsWebAppFragment> {

    @Override
    public ViewLotsWebAppFragment createFragment() {
        ViewLotsWebAppFragment fragment = new ViewLotsWebAppFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
