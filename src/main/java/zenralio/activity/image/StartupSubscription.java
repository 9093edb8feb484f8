package zenralio.activity.image;

import android.app.Activity;

import zenralio.app.TwsApp;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.BaseTwsPlatform;

/**
 * State of the launcher screen that outlives the activity: 1 while the platform is not
 * initialized yet, 2 once it is (the app is then marked ready). The change is handed to the
 * bound launcher screen; a screen that is not resumed replays the state on resume.
 */
public class StartupSubscription extends BaseSubscription
{
	public static final int STATE_PLATFORM_INIT	= 1;
	public static final int STATE_READY			= 2;

	private volatile int m_state;

	public StartupSubscription(SubscriptionKey key)
	{
		super(key);
		if (BaseTwsPlatform.platformContext() != null)
		{
			m_state = STATE_READY;
			onPlatformReady();
		}
		else
		{
			m_state = STATE_PLATFORM_INIT;
			BaseTwsPlatform.whenPlatformReady(() ->
			{
				onPlatformReady();
				setState(STATE_READY);
			});
		}
	}

	/** With the platform initialized the app is ready for its screens. */
	private static void onPlatformReady()
	{
		TwsApp.getInstance().setReady(true);
	}

	public int state()
	{
		return m_state;
	}

	void setState(int state)
	{
		if (m_state == state)
		{
			return;
		}
		m_state = state;
		Activity activity = activity();
		if (activity instanceof BaseStartupActivity && ((BaseStartupActivity) activity).isResumedActivity())
		{
			((BaseStartupActivity) activity).onStateChange(state);
		}
	}
}
