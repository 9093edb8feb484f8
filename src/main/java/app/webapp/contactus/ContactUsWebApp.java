/*
 * Opens the Contact Us page as a REST web app. Its URL logic allows anonymous loading, turns off
 * POST and appends three query parameters. They give the app context, the app flavour and whether
 * the current account is a master account.
 */
package app.webapp.contactus;

import account.Account;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.UrlParamUtil;

import melneno.RestWebAppName;

public class ContactUsWebApp extends RestWebAppSubscription {

	public ContactUsWebApp(final BaseSubscription.SubscriptionKey key, final WebAppParams startupParams) {
		super(key, startupParams);
	}

	@Override
	public RestWebAppUrlLogic createUrlLogic() {
		return new ContactUsUrlLogic(this);
	}

	public static class ContactUsUrlLogic extends RestWebAppInitDataLogic {

		public ContactUsUrlLogic(WebDrivenHost host) {
			super(host, RestWebAppName.CONTACT_US, null);
		}

		@Override
		public boolean allowsAnonymousAccess() {
			// The welcome screen opens the page before a login: then it loads without SSO.
			return true;
		}

		@Override
		public boolean usePost() {
			// Returning false turns off POST for this page.
			return false;
		}

		@Override
		public StringBuilder buildUrl(RestWebAppSsoParamsMgr.SsoParamsHolder paramsHolder) throws RestWebAppUrlLogic.URLComposeException {
			// Adds to whatever URL the superclass builds. context is APP or OPENWEB from settings,
			// the type parameter is LITE or PRO, and isMaster is "1" only for a non-null master
			// account. Example: app context, lite settings and no account give APP, LITE and "0".
			StringBuilder  builder = super.buildUrl(paramsHolder);
			UrlParamUtil.appendParam(builder, "context", AppConfig.instance().settings().isAppContext() ? "APP" : "OPENWEB");
			UrlParamUtil.appendParam(builder, "ibkrType", AppConfig.instance().settings().isLite() ? "LITE" : "PRO");
			Account currentAccount = getAccount();
			UrlParamUtil.appendParam(builder, "isMaster", (currentAccount != null) && currentAccount.isMaster() ? "1" : "0");

			return builder;
		}
	}
}
