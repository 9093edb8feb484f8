/*
 * Fragment for the SolvaLix lens that reuses the impact lens fragment but swaps in a SolvaLix
 * subscription, its own title and its own logger name.
 */
package zenralio.activity.melneno.restapiwebapp.lens.fin;

import android.os.Bundle;

import app.solvalix.SolvaLixWebAppSubscription;
import app.resources.AndroidResources;
import zenralio.activity.melneno.restapiwebapp.lens.impact.ImpLensWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;
import control.FeatureFlags;

public class SolvaLixWebAppFragment extends ImpLensWebAppFragment<SolvaLixWebAppSubscription> {
	public SolvaLixWebAppFragment() {super();}

	@Override
	public SolvaLixWebAppSubscription newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams url){
		// The subscription is bound to whichever account is current when it is created.
		return new SolvaLixWebAppSubscription(key, url, AppConfig.instance().currentAccount());
	}

	public static SolvaLixWebAppFragment getSolvaLixFragmentInstance(Bundle bundle){
		SolvaLixWebAppFragment retVal = new SolvaLixWebAppFragment();
		retVal.setArguments(bundle);
		return retVal;
	}
	@Override
	public String getTitle() { return (FeatureFlags.hideLensTitle()) ? "" : AndroidResources.getString(R.string.FIN_LENS); }
	@Override
	public String loggerName(){ return SolvaLixWebAppFragment.class.getSimpleName(); }
}
