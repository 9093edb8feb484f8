package zenralio.activity.lorvavia;

import android.app.Activity;
import android.os.Bundle;

import manager.IbKeyManager;
import zenralio.lorvavia.LorvaViaErrorMessages;

/**
 * A device-authenticator screen made of one form (enable user, change PIN): the form's values go
 * to submit; the screen closes when it is done, else the error shows over the form.
 */
public abstract class LorvaViaFormHostFragment extends LorvaViaHostFragment<LorvaViaFormHostFragment.FormController, IbKeyManager> {

    public abstract int titleResId();

    public abstract int[] fieldHints();

    /** The index of the first field that takes a PIN. */
    public abstract int firstPinField();

    /** Null when done, else what is wrong. */
    public abstract LorvaViaErrorMessages submit(IbKeyManager manager, String[] values);

    @Override
    public FormController createController(Bundle savedInstanceState, int containerViewId) {
        return new FormController(savedInstanceState, this, containerViewId);
    }

    public static class FormController extends LorvaViaFragmentController {

        public FormController(Bundle savedInstanceState, LorvaViaFormHostFragment hostFragment, int containerViewId) {
            super(savedInstanceState, hostFragment, containerViewId);
            if (savedInstanceState == null) {
                LorvaViaFormFragment form = new LorvaViaFormFragment();
                form.setArguments(LorvaViaFormFragment.createBundle(hostFragment.titleResId(), hostFragment.fieldHints(), hostFragment.firstPinField()));
                fragmentManager().beginTransaction().add(containerViewId, form, getTransactionTag()).commit();
            }
        }

        @Override
        public IbKeyManager getController() {
            return getControllerManager().getOrCreate(getControllerKey());
        }

        public void onFormSubmitted(String[] values) {
            LorvaViaErrorMessages error = ((LorvaViaFormHostFragment) getHostFragment()).submit((IbKeyManager) getManager(), values);
            if (error != null) {
                showError(error);
            } else if (getHostActivity() != null) {
                getHostActivity().setResult(Activity.RESULT_OK);
                getHostActivity().finish();
            }
        }
    }
}
