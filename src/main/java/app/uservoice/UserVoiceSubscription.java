/*
 * Runs the user voice web app through the shared REST web app machinery. createUrlLogic supplies a
 * UserVoiceUrlLogic that fixes the page's URL options and adds a clientVersion parameter. The page
 * sends custom data back, and "native_header" messages are handed to the UI thread, where
 * leftIconListener records the requested left icon and swaps the toolbar's navigation drawable.
 * isCloseIcon reads that recorded icon, so it reports false until a header message has arrived.
 */
package app.uservoice;

import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.BuildInfo;
import zenralio.shared.ui.TwsToolbar;
import zenralio.shared.web.WebAppParams;

import org.json.JSONObject;

import app.webapp.NativeHeaderProcessor;

import ssoserver.RestWebAppSsoParamsMgr;

import control.AppConfig;
import utils.Logger;
import utils.UrlParamUtil;

import melneno.RestWebAppName;

public class UserVoiceSubscription extends RestWebAppSubscription
{
	/**
	 * Stays null until a native header message names a known icon code.
	 */
	private WebDrivenSubscription.LeftIconType leftIconType;
	private final NativeHeaderProcessor leftIconListener = new NativeHeaderProcessor()
	{
		@Override
		public void onLeftIcon(String icon, String action, String item)
		{
			super.onLeftIcon(icon, action, item);
			// null means default behavior - ie go back
			leftIconType = WebDrivenSubscription.LeftIconType.getByCodeName(item);
			// An unknown or missing code falls back to the back arrow; refreshToolbar then makes
			// the new drawable visible.
			setNavDefaultDrawable(leftIconType != null ? leftIconType.navDrawable() : TwsToolbar.NavDefaultDrawable.BACK);
			refreshToolbar();
		}
	};

	@Override
	public String loggerName()
	{
		return "UserVoiceSubscription";
	}

	public UserVoiceSubscription(BaseSubscription.SubscriptionKey key, WebAppParams params)
	{
		super(key, params);
	}

	private void handleNativeHeader(JSONObject data)
	{
		leftIconListener.process(data);
	}

	public boolean isCloseIcon()
	{
		return WebDrivenSubscription.LeftIconType.CLOSE.equals(leftIconType);
	}

	@Override
	public String preProcessCustomSentData(JSONObject data, String vendor)
	{
		// Login results and native header messages both return null; only the latter also queue a
		// UI-thread update that changes the toolbar.
		if (isLoginResult(vendor))
		{
			return null;
		}
		else if (Logger.areEqual("native_header", vendor))
			runOnUiThread(() -> handleNativeHeader(data));

		return null;
	}

	/**
	 * Creates the url logic for the user voice web app.
	 */
	@Override
	public RestWebAppUrlLogic createUrlLogic()
	{
		WebAppParams instanceInitData = initData;
		// With no init data, a fresh WebAppParams is used and a warning is logged.
		if (instanceInitData == null)
		{
			logger().warning(".newLogicInstance no webapp init data. New one created");
			instanceInitData = new WebAppParams();
		}

		// When initData exists, this sets the relative URL on that same object, not on a copy.
		instanceInitData.setRelUrl("userVoice");
		return new UserVoiceUrlLogic(instanceInitData);
	}

	/**
	 * Url logic for the user voice window.
	 */
	public class UserVoiceUrlLogic extends RestWebAppInitDataLogic
	{
		/**
		 * Initializes object for concrete web app name and initialization data.
		 */
		public UserVoiceUrlLogic(WebAppParams instanceInitData)
		{
			super(UserVoiceSubscription.this, RestWebAppName.CES_and_RATING2, instanceInitData);
		}

		/**
		 * SSO, full screen and the native header are on; dark theme, account id, locale, caching,
		 * session and zoom are off.
		 */
		@Override
		public boolean usesSso()
		{
			return true;
		}

		@Override
		public boolean isFullScreen()
		{
			return true;
		}

		@Override
		public boolean usesNativeHeader()
		{
			return true;
		}

		@Override
		public boolean usesDarkTheme()
		{
			return false;
		}

		@Override
		public boolean addsAccountId()
		{
			return false;
		}

		@Override
		public boolean addsLocale()
		{
			return false;
		}

		@Override
		public boolean allowsCaching()
		{
			return false;
		}

		@Override
		public boolean needsSession()
		{
			return false;
		}

		@Override
		public boolean allowsZoom()
		{
			return false;
		}

		@Override
		public StringBuilder composeUrl(RestWebAppSsoParamsMgr.SsoParamsHolder ssoParamsHolder) throws RestWebAppUrlLogic.URLComposeException
		{
			StringBuilder sb = super.composeUrl(ssoParamsHolder);

			// For a nightly build this appends clientVersion=Android/Nightly/ followed by the app
			// version, otherwise Android/Prod/ and the version.
			UrlParamUtil.appendParam(sb, "clientVersion", "Android/" + (BuildInfo.isNightly() ? "Nightly" : "Prod") + "/" + AppConfig.instance().version());

			return sb;
		}
	}
}
