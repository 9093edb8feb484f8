/*
 * Container fragment for the balances web app: it creates the balances child fragment from its own
 * arguments and gives the account chooser a fixed allocation value, 4L.
 */
package zenralio.activity.melneno.restapiwebapp.balances;

import zenralio.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

public class BalancesContainerFragment extends ContainerForWebAppWithAccountSelector<BalancesWebAppFragment> {

    @Override
    public long accountChooserAllocations() {
        return 4L;
    }

    @Override
    public BalancesWebAppFragment createChildWebAppFragment() {
        return BalancesWebAppFragment.getInstance(getArguments());
    }
}
