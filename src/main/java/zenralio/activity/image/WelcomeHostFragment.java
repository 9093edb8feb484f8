package zenralio.activity.image;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import zenralio.activity.lorvavia.LorvaViaHostFragment;

/**
 * Host of the welcome screen: runs the WelcomeController, which shows the welcome page.
 */
public class WelcomeHostFragment extends LorvaViaHostFragment<WelcomeController, Object>
{
	@Override
	public WelcomeController createController(Bundle savedInstanceState, int containerViewId)
	{
		return new WelcomeController(savedInstanceState, this, containerViewId);
	}

	/** Arguments of a new welcome screen (it needs none yet). */
	public static Bundle createBundle()
	{
		return new Bundle();
	}

	public WelcomeController controller()
	{
		return controller;
	}

	/** Dialogs of the welcome screen by id; null for an id it does not own. */
	public Dialog onCreateDialog(int id, Bundle args, Activity activity)
	{
		return null;
	}

	public void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
	}
}
