package zenralio.impact.explore.iaportfolio;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.impact.explore.iainvest.IAInvestFragment;

/**
 * The IA portfolio page that a lens opens ("ia-url-open"): the page of the URL in its start params,
 * whose "invest" action starts the invest flow like the invest screen.
 */
public class IAPortfolioActivity extends RestWebAppActivity<IAInvestFragment> {
    @Override
    public IAInvestFragment createFragment() {
        IAInvestFragment fragment = new IAInvestFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
