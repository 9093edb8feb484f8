package zenralio.activity.melneno.restapiwebapp;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.shared.web.WebAppParams;

import melneno.RestWebAppName;

public abstract class RestWebAppInitDataLogic extends RestWebAppLoader {
	public final WebAppParams initData;

	public RestWebAppInitDataLogic(WebDrivenHost host, RestWebAppName appName, WebAppParams initData) {
		super(host, appName);
		this.initData = initData;
	}

	@Override
	public WebAppParams prepareInitData2(WebAppParams initData2) {
		// Order: own init data is copied over the cached values, then the SSO skip is forced, then
		// the base hook runs last.
		if (initData != null)
			initData2.copyFrom(initData);

		// This only ever sets the flag. A skip already present in copied data is never cleared.
		if (shouldSkipSso())
			initData2.setSkipSsoAuthentication(true);

		return super.prepareInitData2(initData2);
	}

	public boolean shouldSkipSso() {
		return false;
	}

	/** Whether the page is opened signed in (SSO); false opens it without SSO parameters. */
	public boolean isSsoEnabled() {
		return true;
	}

	@Override
	public boolean usesSso() {
		return isSsoEnabled() && super.usesSso();
	}

	/** Whether the web app may be shown at all; a disabled or ruled-out app loads no page. */
	public boolean isEnabled() {
		return true;
	}

	/** Whether the init data's display rules allow the web app. */
	public boolean isAllowedByDisplayRules() {
		return true;
	}

	@Override
	public void load() {
		if (!isEnabled() || !isAllowedByDisplayRules()) {
			handleError(ERROR_NO_INIT_DATA, "web app not allowed");
			return;
		}
		super.load();
	}

	/** The body posted with the page for the account, or null (pages load with GET). */
	public String buildPostData(account.Account account) {
		return null;
	}

	/** Whether back closes the web app rather than going back in the page. */
	public boolean isCloseOnBack() {
		return true;
	}

	/** Whether a loading overlay covers the page while it loads. */
	public boolean isLoadingOverlay() {
		return true;
	}

	public boolean isRefreshable() {
		return true;
	}

	/** Whether the page may place orders. */
	public boolean isTradingAllowed() {
		return true;
	}

	/** Whether the page is for one contract (its conid). */
	public boolean isConidRequired() {
		return false;
	}

	/** Whether the page works with all the user's accounts rather than the selected one. */
	public boolean useAllAccounts() {
		return false;
	}

	/** Whether the page may embed widgets. */
	public boolean isWidgetsAllowed() {
		return false;
	}

	/** Whether the page works without a connection to the server. */
	public boolean isOfflineMode() {
		return false;
	}

}
