/*
 * Loads a named REST web app. Its init data comes from the web-app cache when present; otherwise
 * it is fetched by a link request through the control manager and then stored in the cache. Either
 * way a clone of the data passes through the prepareInitData2 hook into webAppParams, and
 * onLoadComplete then runs the base URL-logic load. Errors reach the host on the UI thread, or are
 * only logged when the host has no activity.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.app.Activity;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.app.R;
import zenralio.shared.web.WebAppParams;

import control.ControlManager;

import app.resources.AndroidResources;

import java.util.Map;

import pb.LinkCallback;
import pb.LinkInfo;

import utils.Logger;

import melneno.RestWebAppName;
import melneno.WebAppCache;

public class RestWebAppLoader extends RestWebAppUrlLogic
{
	public final RestWebAppName appName;

	public RestWebAppLoader(WebDrivenHost host, RestWebAppName appName)
	{
		super(host);
		this.appName = appName;
	}

	public void handleError(final int errCode, final String msg)
	{
		Activity activity = host.activity();
		if (activity != null)
		{
			activity.runOnUiThread(() -> reportError(errCode, msg));
			return;
		}

		Logger.error("Can't handle error processing. Activity is null. Error message: " + msg);
	}

	public final void reportError(int errCode, String msg)
	{
		host.canHandleMessage(errCode, msg);
	}

	/**
	 * Hook to adjust the init data taken from the webapp cache.
	 */
	public WebAppParams prepareInitData2(WebAppParams cachedInitData)
	{
		return cachedInitData;
	}

	public void onLoadComplete()
	{
		// Calls the base class load, not this class's override, so the cache lookup is not run
		// again.
		super.load();
	}
	
	@Override
	public void load()
	{
		WebAppCache cache = WebAppCache.find(appName);
		if (cache == null)
		{
			final RestWebAppName name = appName;
			ControlManager.instance().requestWebAppLinks(name, new LinkCallback()
			{
				@Override
				public void onError(String msg)
				{
					handleError(300, msg);
				}

				@Override
				public void onLinksReceived(Map params) {
					LinkInfo webappData = ControlManager.linkInfo(name, params);
					if (webappData != null) {
						WebAppParams newInitData = WebAppParams.fromPbParams(webappData);
						// Stored under appName, so the next load of this app takes the cached
						// branch below.
						WebAppCache.store(appName, newInitData);
						webAppParams = prepareInitData2(newInitData.clone());
						onLoadComplete();
						return;
					}
					// Links arrived but none were for this app. This is reported with the same
					// code, 300, as a failed request.
					handleError(300, AndroidResources.getString(R.string.NO_LINK_FOR_WEBAPP_ERROR));
				}
			});
		}
		else
		{
			webAppParams = prepareInitData2(cache.initData().clone());
			onLoadComplete();
		}
	}
}
