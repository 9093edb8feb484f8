/*
 * Container fragment for the impact lens whose child is an impact lens web app fragment, given the
 * container's own arguments bundle.
 */
package zenralio.activity.melneno.restapiwebapp.lens.impact;

import zenralio.activity.melneno.restapiwebapp.lens.LensWebAppContainerWithAccountSelector;

public final class ImpLensContainerFragment extends LensWebAppContainerWithAccountSelector<ImpLensWebAppFragment> {
    public ImpLensContainerFragment() { super(); }
    @Override
    public ImpLensWebAppFragment createChildWebAppFragment(){
        return ImpLensWebAppFragment.getImpDashFragmentInstance(getArguments());
    }
}
