/*
 * Web app base that reloads itself when LensStatesManager reports a user-state change, but only
 * for instances built with isLens set. The listener is added in registerLensState and removed in
 * releaseLensState, so it hears changes only between those calls. Account name and display name
 * both come from the web app params, not from the account passed in.
 */
package zenralio.activity.melneno.restapiwebapp.lens;

import android.app.Activity;

import account.Account;
import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;

import strings.StringUtils;

import melneno.RestWebAppName;

public abstract class LensStateAwareWebApp extends RestWebAppInitDataLogic implements LensStatesManager.StateListener {
	public String accountId;
	public final boolean statesManaged;

	public LensStateAwareWebApp(WebDrivenHost host, RestWebAppName wdn, boolean isLens, WebAppParams url) {
		super(host, wdn, url);
		final Account acc = AppConfig.instance().currentAccount();
		// With no current account, accountId stays null.
		if(acc != null) {
			accountId = acc.id();
		}
		this.statesManaged = isLens;
	}

	@Override
	public void releaseLensState() {
		if(statesManaged){
			LensStatesManager.getInstance().removeListener(this);
		}
		super.releaseLensState();
	}

	@Override
	public String accountName(Account account) {
		return (webAppParams != null) ? StringUtils.nullToEmpty(webAppParams.getValueForAllAccounts()) : "";
	}

	@Override
	public String accountDisplayName(Account account) {
		return accountName(account);
	}

	@Override
	public boolean supportsAccountSwitch(){
		return true;
	}

	// Lens State Management
	@Override
	public void registerLensState(){
		super.registerLensState();
		if(statesManaged) {
			LensStatesManager.getInstance().addListener(this);
		}
	}

	@Override
	public void onUserStateChanged(String accountId, LensStatesManager.UserState oldState, LensStatesManager.UserState newState) {
		// Equal old and new states cause no reload, and the accountId argument, which hides the
		// field, is unused.
		if(oldState != newState){
			final Activity activity = host.activity();
			if(activity != null) {
				// The reload is posted to the activity's UI thread whatever thread delivers the
				// callback; with no attached activity the change is ignored.
				activity.runOnUiThread(this::reloadWebApp);
			}
		}
	}
	public final void reloadWebApp() { reload(true); }
}
