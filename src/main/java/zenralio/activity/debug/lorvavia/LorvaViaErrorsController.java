/*
 * Runs the debug error screens inside a host fragment. It starts on an error list and hands each
 * picked error to the inherited showError, then returns to the list once the alert is dismissed.
 * On a fresh start it adds the list fragment under the tag "errors". After a restore it looks up
 * the list and alert fragments by tag and registers itself on them again. This is needed because
 * their listeners are plain fields that are not kept across recreation.
 */
package zenralio.activity.debug.lorvavia;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import features.FeatureGate;

import zenralio.activity.lorvavia.LorvaViaAlertFragment;
import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;
import zenralio.lorvavia.LorvaViaErrorMessages;

public class LorvaViaErrorsController extends LorvaViaFragmentController implements LorvaViaErrorsFragment.LorvaViaErrorsListener {
	
	public static final String TAG  = FeatureGate.keyFor("DBG_ERROR");

	public LorvaViaErrorsFragment errorsFragment;
	public LorvaViaAlertFragment alertFragment;

	public LorvaViaErrorsController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId) {
		super(savedInstanceState, hostFragment, containerViewId);
		// A null state means first creation; otherwise the fragment manager has already restored
		// the fragments, and adding again would create duplicates.
		if (savedInstanceState == null) {
			// First time, errors
			errorsFragment = new LorvaViaErrorsFragment();
			fragmentManager().beginTransaction().add(containerViewId, errorsFragment, "errors").commit();
        } else {
            FragmentManager fm = fragmentManager();
            errorsFragment = (LorvaViaErrorsFragment) fm.findFragmentByTag("errors");
            alertFragment = (LorvaViaAlertFragment)fm.findFragmentByTag("alert");
            if (alertFragment != null)
            	alertFragment.setOnLorvaViaAlertFragmentListener(this);
         }
        // Null only when the restored state held no fragment tagged "errors"; showErrors then
        // creates one lazily.
        if (errorsFragment != null)
        	errorsFragment.setOnLorvaViaErrorsFragmentListener(this);
	}

	@Override
	public void onErrorSelected(LorvaViaErrorMessages error) {
		showError(error);
	}

	@Override
	public void onAlertLinkClicked(int link_id) {
	}

	/**
	 * Any dismissal, whatever the link id, returns to the error list.
	 */
	@Override
	public void onAlertDismissed(int link_id) {
		showErrors();
	}

    @Override
    public String controllerTag() {
        return TAG;
    }
    
	@Override
	public FeatureGate featureGate() {
		return null;
	}
	
    @Override
	public void onControllerStart() {
    }

	@Override
	public void onControllerStop() {
	}

    /**
     * If the error fragment does not already exist, creates it, then shows it.
     */
    public final void showErrors() {
        // An existing list fragment is reused, so its state and listener carry over; a new one
        // gets the listener before it is shown.
        if (errorsFragment == null) {
            errorsFragment = new LorvaViaErrorsFragment();
            errorsFragment.setOnLorvaViaErrorsFragmentListener(this);
        }
    	showFragment(errorsFragment, "errors");
    }

	@Override
	public BackPressedResult handleBackPressed() {
		BackPressedResult res = super.handleBackPressed();
		// Only if the base class did not consume back: when the list is missing or not attached,
		// back brings the list back and reports HANDLED_AND_NOTBACK instead of leaving the screen.
		if (!res.m_handled)  {
			if (errorsFragment == null || !errorsFragment.isAdded()) {
				// the errors fragment has not been shown yet or is not added by the fragment manager - show it
				showErrors();
				res = BackPressedResult.HANDLED_AND_NOTBACK;
			}
		}
		return res; 
	}
}
