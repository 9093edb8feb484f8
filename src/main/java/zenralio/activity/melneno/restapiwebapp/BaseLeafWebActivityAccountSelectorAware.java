/*
 * Base activity for one web-app fragment that is never the navigation root, so it closes like a
 * leaf screen. Back presses, layout changes, nav menu clicks, new intents and privacy-mode setup
 * are passed to the hosted fragment when one exists. When there is no fragment, the base
 * activity's behaviour applies instead. Back press and nav menu clicks end either in
 * finishWebAppActivity or in the base back handling, depending on what the fragment answers.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import zenralio.activity.base.BaseSingleFragmentActivity;
import zenralio.activity.base.NavigationRootAware;
import zenralio.activity.base.BackPressHandler;
import zenralio.activity.navmenu.NavMenuController;
import zenralio.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;

public abstract class BaseLeafWebActivityAccountSelectorAware<Frag extends BaseContainerForWebAppWithAccountSelector> extends
		BaseSingleFragmentActivity<Frag> implements NavigationRootAware, BackPressHandler {
	@Override
	public boolean enableImpactTradeLaunchpad()
	{
		return false;
	}

	@Override
	public void finishWebAppActivity()
	{
			if (isNavigationRoot())
		    {
				NavMenuController.handleExit(this, navigationDrawer());
		    }
	        else
	        {
	            // Hands back RESULT_OK with an empty Intent, so a caller waiting for a result sees
	            // success with no extras.
	            setResult(Activity.RESULT_OK, new Intent());
	            this.finish();
	        }
	}

	/**
	 * Final, so subclasses cannot turn this leaf activity into a navigation root.
	 */
	@Override
	public final boolean isNavigationRoot()
	{
		return false;
	}

	@Override
	public void onBackPressed()
	{
		Frag frag = fragment();
		// The fragment gets the first chance at back, and the activity is finished only when the
		// fragment returns false. With no fragment, a back press does nothing.
		if(frag != null && !frag.onBackPressed())
		{
			finishWebAppActivity();
		}
	}

	@Override
	public void onLayoutChanged(View view, int v, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		super.onLayoutChanged(view, v, top, right, bottom, oldLeft, oldTop, oldRight,
				oldBottom);
		Frag frag = fragment();
		if(frag != null)
		{
			frag.onLayoutChanged(view, v, top, right, bottom, oldLeft, oldTop, oldRight,
				oldBottom);
		}
	}

	@Override
	public void onNavMenuClick(View view)
	{
		Frag frag = fragment();
		if (frag != null)
		{
			// The fragment answers in three states. Null leaves the click with the fragment and
			// nothing more happens here, false falls back to the base nav menu action, and true
			// treats the click as a back press.
			Boolean res = frag.onNavMenuClick(view);
			if (res != null)
			{
				if (!res)
					super.onNavMenuClick(view);
				else
					super.onBackPressed();
			}
		}
		else
		{
			super.onNavMenuClick(view);
		}
	}

	@Override
	public void onNewIntentGuarded(Intent intent)
	{
		super.onNewIntentGuarded(intent);
		Frag frag = fragment();
		if(frag!=null)
		{
			frag.onNewIntent(intent);
		}
	}

	@Override
	public boolean supportsTheming() {
		return true;
	}

	@Override
	public boolean supportsWideScreen() {
		return true;
	}

	@Override
	public void setupPrivacyMode()
	{
		Frag frag = fragment();
		if (frag != null) {
			// The privacy-mode toggle follows the fragment's own setting.
			setupPrivacyMode(frag.isPrivacyModeToggleEnabled());
		} else {
			super.setupPrivacyMode();
		}
	}

	@Override
	public boolean supportsTooltips()
	{
		return true;
	}
}
