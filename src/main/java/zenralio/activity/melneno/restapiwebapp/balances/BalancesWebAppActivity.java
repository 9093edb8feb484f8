/*
 * Activity that hosts the balances screen: it uses a balances title layout and creates a
 * BalancesContainerFragment whose arguments are the launching intent's extras, which the container
 * passes on to its child web-app fragment.
 */
package zenralio.activity.melneno.restapiwebapp.balances;

import zenralio.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;
import zenralio.app.R;

public class BalancesWebAppActivity extends BaseLeafWebActivityAccountSelectorAware<BalancesContainerFragment> {

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_balances;
    }

    @Override
    public BalancesContainerFragment createFragment() {
        BalancesContainerFragment fragment = new BalancesContainerFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
