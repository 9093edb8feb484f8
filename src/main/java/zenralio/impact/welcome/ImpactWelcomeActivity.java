package zenralio.impact.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.image.BaseStartupActivity;
import zenralio.app.R;

/**
 * Welcome screen of the impact design: the app's splash with a button that leads to login.
 */
public class ImpactWelcomeActivity extends BaseActivity
{
	public static final String EXTRA_CLEAR_TOP = "zenralio.impact.welcome.clearTop";

	public static Intent createIntent(Context context, boolean clearTop)
	{
		Intent intent = new Intent(context, ImpactWelcomeActivity.class);
		intent.putExtra(EXTRA_CLEAR_TOP, clearTop);
		if (clearTop)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** Opens the welcome screen; clearTop drops the screens above an open welcome screen. */
	public static void startActivity(Context context, boolean clearTop)
	{
		context.startActivity(createIntent(context, clearTop));
	}

	public static void start(Activity activity, boolean clearTop)
	{
		startActivity(activity, clearTop);
	}

	@Override
	public boolean allowShowNavMenu()
	{
		return false;
	}

	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{
		setContentView(R.layout.impact_welcome_activity);
		findViewById(R.id.impact_welcome_login).setOnClickListener(v -> BaseStartupActivity.startLoginActivity(this, true));
	}
}
