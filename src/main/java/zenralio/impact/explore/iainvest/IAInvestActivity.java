/*
 * Rest web app activity that hosts an IAInvestFragment built from the intent extras, opts into
 * theming, disables the trade launchpad and reports itself as not a navigation root.
 */
package zenralio.impact.explore.iainvest;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;

public final class IAInvestActivity extends RestWebAppActivity<IAInvestFragment> {
    @Override
    public boolean supportsTheming() {
        return true;
    }

    @Override
    public IAInvestFragment createFragment() {
        IAInvestFragment fragment = new IAInvestFragment();
        fragment.setArguments(this.getIntent().getExtras());
        return fragment;
    }

    @Override
    public boolean enableImpactTradeLaunchpad() {
        return false;
    }

    @Override
    public boolean isNavigationRoot() {
        return false;
    }
}
