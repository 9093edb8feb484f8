package zenralio.activity.melneno.restapiwebapp.lens;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;

/**
 * Lens container that lets the launch arguments switch the account chooser off.
 */
public abstract class LensWebAppContainerWithAccountSelector<ChildFragmentType extends RestWebAppFragment> extends ContainerForWebAppWithAccountSelector<ChildFragmentType>{
	@Override
	public boolean accountChooserEnabled(){
		// Defaults to enabled when the key is absent, or when the fragment has no arguments at all.
		return getArguments() == null || getArguments().getBoolean("zenralio.account.chooser_enabled", true);
	}
}
