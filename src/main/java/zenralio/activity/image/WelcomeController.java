package zenralio.activity.image;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;

/**
 * Runs the welcome screen: shows the welcome page and opens the contact form.
 */
public class WelcomeController extends LorvaViaFragmentController
{
	private static final String PAGE_TAG = "zenralio.activity.image.WelcomePage";

	public WelcomeController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId)
	{
		super(savedInstanceState, hostFragment, containerViewId);
		if (fragmentManager().findFragmentByTag(PAGE_TAG) == null)
		{
			showFragment(new WelcomeFragment(), PAGE_TAG);
		}
	}

	/** The welcome screen has content for every user of this app. */
	public static boolean shouldShowWelcome()
	{
		return true;
	}

	/** Opens the contact-us page. */
	public void contactUs()
	{
		FragmentActivity activity = getHostActivity();
		if (activity != null)
		{
			activity.startActivity(new Intent(activity, app.webapp.contactus.ContactUsActivity.class));
		}
	}
}
