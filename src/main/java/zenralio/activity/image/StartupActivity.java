/*
 * Concrete startup screen: hosts a StartupFragment and, after the base setup, applies transparent
 * bars and the load-screen background.
 */
package zenralio.activity.image;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import zenralio.app.R;

public class StartupActivity extends BaseStartupActivity
{
	@Override
	public Fragment createFragment()
	{
		return new StartupFragment();
	}

	@Override public void onCreateGuarded(Bundle bundle)
	{
		super.onCreateGuarded(bundle);

		makeBarsTransparentIfNeeded();
		setWindowBackground(R.drawable.loadscreen);
	}
}
