package zenralio.impact.lens;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.activity.melneno.restapiwebapp.lens.LensWebAppContainerWithAccountSelector;

/**
 * Lens container of the impact UI: one lens web app under the account chooser row.
 */
public abstract class ImpactContainerForWebAppWithAccountSelector<ChildFragmentType extends RestWebAppFragment>
        extends LensWebAppContainerWithAccountSelector<ChildFragmentType> {
}
