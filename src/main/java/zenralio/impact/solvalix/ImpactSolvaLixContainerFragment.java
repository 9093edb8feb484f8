package zenralio.impact.solvalix;

import zenralio.activity.melneno.restapiwebapp.lens.fin.SolvaLixWebAppFragment;
import zenralio.impact.lens.ImpactContainerForWebAppWithAccountSelector;

/**
 * Builds the SolvaLix web fragment from this container's arguments, which the activity fills from
 * its intent extras.
 */
public class ImpactSolvaLixContainerFragment extends ImpactContainerForWebAppWithAccountSelector<SolvaLixWebAppFragment> {
    @Override
    public SolvaLixWebAppFragment createChildWebAppFragment() {
        return SolvaLixWebAppFragment.getSolvaLixFragmentInstance(this.getArguments());
    }
}
