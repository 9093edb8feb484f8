package listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import zenralio.shared.app.AppStartupParamsMgr;

/**
 * Carries what the launcher was opened with over to the login screen it starts, so a link or
 * notification that opened the app is still handled after login.
 */
public final class ClickIgnoreWhilePendingListener
{
	/** Set on a login intent started by the launcher. */
	public static final String EXTRA_FROM_STARTUP = "zenralio.startup.fromLauncher";

	private ClickIgnoreWhilePendingListener()
	{
	}

	/** Login started for a startup mode: the mode's name is already in the intent. */
	public static void prepareStartupIntent(AppStartupParamsMgr.StartupMode mode, Intent intent)
	{
		intent.putExtra(EXTRA_FROM_STARTUP, true);
	}

	/** Plain login: the launcher's own data and extras are passed on, without overriding any. */
	public static void prepareLoginIntent(Activity activity, Intent intent)
	{
		intent.putExtra(EXTRA_FROM_STARTUP, true);
		Intent launch = activity.getIntent();
		if (launch == null)
		{
			return;
		}
		if (intent.getData() == null && launch.getData() != null)
		{
			intent.setData(launch.getData());
		}
		Bundle extras = launch.getExtras();
		if (extras != null)
		{
			Bundle passed = new Bundle(extras);
			for (String key : extras.keySet())
			{
				if (intent.hasExtra(key))
				{
					passed.remove(key);
				}
			}
			intent.putExtras(passed);
		}
	}
}
