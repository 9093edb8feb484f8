/*
 * Activity with no creation logic of its own that keeps the navigation menu hidden.
 */
package zenralio.activity.orderpresets;

import android.os.Bundle;

import zenralio.activity.base.BaseActivity;

public class OrderPresetsActivity extends BaseActivity
{
	@Override
	public void onCreateGuarded(Bundle savedInstanceState)
	{

	}

	@Override
	public boolean allowShowNavMenu()
	{
		return false;
	}
}
