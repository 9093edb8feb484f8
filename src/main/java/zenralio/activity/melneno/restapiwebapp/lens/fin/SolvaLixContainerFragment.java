/*
 * Container fragment for the SolvaLix lens that builds its child web app fragment and hands the
 * child its own arguments bundle unchanged.
 */
package zenralio.activity.melneno.restapiwebapp.lens.fin;

import zenralio.activity.melneno.restapiwebapp.lens.LensWebAppContainerWithAccountSelector;

public final class SolvaLixContainerFragment extends LensWebAppContainerWithAccountSelector<SolvaLixWebAppFragment> {
    @Override
    public SolvaLixWebAppFragment createChildWebAppFragment(){
        return SolvaLixWebAppFragment.getSolvaLixFragmentInstance(getArguments());
    }
}
