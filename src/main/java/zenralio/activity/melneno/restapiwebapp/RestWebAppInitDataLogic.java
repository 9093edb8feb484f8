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

}
