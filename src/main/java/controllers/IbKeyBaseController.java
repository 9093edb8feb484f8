package controllers;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;

/**
 * A device-authenticator screen with one page: the page is added on a fresh start (found again by
 * its tag after recreation), and the screen listens to its manager while it is started.
 */
public abstract class IbKeyBaseController<G> extends LorvaViaFragmentController {

    public Fragment page;

    public IbKeyBaseController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId) {
        super(savedInstanceState, hostFragment, containerViewId);
        if (savedInstanceState == null) {
            page = createFragment();
            fragmentManager().beginTransaction().add(containerViewId, page, getTransactionTag()).commit();
        } else {
            page = fragmentManager().findFragmentByTag(getTransactionTag());
        }
    }

    /** The manager the screen works with, or null. */
    public abstract G getController();

    public abstract Fragment createFragment();

    public abstract String getTransactionTag();

    public abstract void registerListener();

    public abstract void unregisterListener();

    @Override
    public void onControllerStart() {
        registerListener();
    }

    @Override
    public void onControllerStop() {
        unregisterListener();
    }
}
