/*
 * Leaf web activity for the impact lens that puts an impact lens container in place and picks its
 * title bar layout.
 */
package zenralio.activity.melneno.restapiwebapp.lens.impact;

import android.content.Context;
import android.content.Intent;

import zenralio.activity.melneno.restapiwebapp.BaseLeafWebActivityAccountSelectorAware;
import zenralio.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector;
import zenralio.app.R;

public class ImpLensWebActivity<Frag extends ContainerForWebAppWithAccountSelector> extends BaseLeafWebActivityAccountSelectorAware<Frag> {
	@Override
	public Frag createFragment() {
		ImpLensContainerFragment instance = new ImpLensContainerFragment();
		instance.setArguments(getIntent().getExtras());
		// The instance is always an ImpLensContainerFragment, so subclasses that bind Frag to
		// another type override this, as SolvaLixWebAppActivity does.
		return (Frag) instance;
	}

	public static Intent getStartIntent(Context ctx){ return new Intent(ctx, ImpLensWebActivity.class); }

	@Override
	public int customTitleLayoutId(){
		return (openInRoot()) ? R.layout.window_title_privacy_3dot : R.layout.window_title_privacy_back;
	}
}
