/*
 * Web app fragment for the impact lens that runs an SSO REST web app with account switching,
 * privacy mode and a config menu carrying account selector items. Its subscription is created for
 * the current account, and setup is moved into the deferred phase. The instance is kept across
 * configuration changes, and a return from a refresh request asks the loaded page to refresh.
 */
package zenralio.activity.melneno.restapiwebapp.lens.impact;

import android.content.Intent;
import android.os.Bundle;

import app.resources.AndroidResources;
import app.syridor.AccountImpactLens;
import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BoolStrategy;
import zenralio.activity.base.ActivityHelper;
import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;
import zenralio.shared.util.WebHtmlUtil;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.web.WebAppOption;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;
import control.FeatureFlags;

import java.util.List;

import org.json.JSONException;

import account.AccountSelector;

import melneno.WebAppType;

public class ImpLensWebAppFragment<Subs extends AccountImpactLens> extends RestWebAppFragment<Subs> implements ConfigMenuItems {
	@Override
	public String loggerName(){
		return ImpLensWebAppFragment.class.getSimpleName();
	}

	@Override
	public int getWebDrivenLayout(){ return R.layout.scrolling_web_driven_layout; }

	@Override
	public WebAppType webappType() {
		return WebAppType.RestApi_SSO;
	}

	@Override
	public boolean supportsAccountChange(){ return true; }

	@Override
	public Subs newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams url){
		// The base type is cast to Subs; subclasses whose Subs is another type override this, as
		// SolvaLixWebAppFragment does.
		return (Subs) new AccountImpactLens(key, url, AppConfig.instance().currentAccount());
	}

	public static ImpLensWebAppFragment<AccountImpactLens> getImpDashFragmentInstance(Bundle bundle){
		ImpLensWebAppFragment<AccountImpactLens> retVal = new ImpLensWebAppFragment<>();
		retVal.setArguments(bundle);
		return retVal;
	}

	@Override
	public String getTitle() { return AndroidResources.getString(R.string.IMPACT_LENS); }

	@Override
	public ActivityHelper createFragmentLogic(){
		// The initial setup is skipped and run in the deferred step instead
		return new ActivityHelper(this) {
			// The parent's setupDeferred never runs, since the override below does not call it;
			// only the parent's initial setup runs, at the deferred point.
			@Override
			public void setupInitial(){}
			@Override
			public void setupDeferred() {
				super.setupInitial();
			}
		};
	}

	@Override
	public BoolStrategy backPressActionForLoadedWebApp(){
		return BoolStrategy.NEVER_WITH_FALLBACK;
	}

	@Override
	public List<PageConfigContext> configItemsList(){
		final List<PageConfigContext> retVal = super.configItemsList();
		// getActivity() is cast to BaseActivity, so the host must be one; the account selector
		// items are appended after the parent's items.
		AccountSelector.addConfigItems((BaseActivity)getActivity(), retVal);
		return retVal;
	}
	@Override
	public boolean configItemsPresent() { return super.configItemsPresent() || FeatureFlags.lensConfigMenu.isEnabled(true); }

	@Override
	public boolean privacyModeSupport() { return true; }

	@Override
	public boolean isPrivacyModeToggleEnabled() {
		final WebAppParams params = WebHtmlUtil.getWebAppUrlData(getArguments());
		// Display rules that disable the toggle override the parent's answer; when no params are
		// found, the parent decides.
		if(params != null && WebAppOption.disablesPrivacyToggle(params.getDisplayRules())){
			return false;
		}
		return super.isPrivacyModeToggleEnabled();
	}

	@Override
	public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
		super.onCreateGuarded(savedInstanceState);
		// Retaining the instance keeps this fragment object across configuration changes of the
		// activity.
		setRetainInstance(true);
	}
	@Override
	public void onPauseGuarded(){
		super.onPauseGuarded();
	}

	@Override
	public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
		// The refresh message is sent only once the page has loaded; the parent handler runs for
		// every result either way.
		if(requestCode == ResultCodes.REQUEST_REFRESH_WEB_APP && pageLoaded()){
			// Ask the loaded web app to refresh
			sendToWebApp("{\"action\":\"refresh\"}");
		}
		super.onActivityResultGuarded(requestCode, resultCode, data);
	}
}
