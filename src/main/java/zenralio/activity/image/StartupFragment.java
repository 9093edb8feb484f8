/*
 * Gives the launcher screen a bare FrameLayout with a fixed id and places the splash fragment in
 * it as a child fragment.
 */
package zenralio.activity.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import zenralio.app.R;
import zenralio.impact.splash.ImpactSplashFragment;

/**
 * Content of the launcher screen: the splash, shown while the app starts up.
 */
public class StartupFragment extends Fragment
{
	private static final String SPLASH_TAG = "splash";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout root = new FrameLayout(inflater.getContext());
		// The fixed id lets a splash fragment restored after recreation find its container again.
		root.setId(R.id.startup_splash_holder);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The tag check keeps a splash that the child fragment manager restored from being added a
		// second time.
		if (getChildFragmentManager().findFragmentByTag(SPLASH_TAG) == null)
		{
			getChildFragmentManager().beginTransaction().add(view.getId(), new ImpactSplashFragment(), SPLASH_TAG).commit();
		}
	}
}
