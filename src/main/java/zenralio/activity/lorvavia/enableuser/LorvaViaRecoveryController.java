package zenralio.activity.lorvavia.enableuser;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import ibkeydata.LorvaViaAccount;
import manager.IbKeyManager;
import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;

/**
 * Runs a recovery of the device authenticator: a start page tells why; continuing opens the
 * recovery screen, closing it dismisses the recovery. Subclasses give the reason and the screens.
 */
public abstract class LorvaViaRecoveryController extends LorvaViaFragmentController {

    public final Bundle fragmentArgs;

    public LorvaViaRecoveryController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int containerViewId, Bundle fragmentArgs) {
        super(savedInstanceState, hostFragment, containerViewId);
        this.fragmentArgs = fragmentArgs;
        if (savedInstanceState == null) {
            showFragment(createStartRecoveryFragment(), LorvaViaStartRecoveryFragment.TAG);
        }
    }

    public abstract String getRecoveryReason();

    public abstract LorvaViaStartRecoveryFragment createStartRecoveryFragment();

    /** Opens the recovery screen; isDialogCanceled: the start page was left without confirming. */
    public abstract void startRecoveryActivity(boolean isDialogCanceled);

    public abstract LorvaViaAccount getAccount();

    public abstract void onRecoveryConfirmed();

    @Override
    public Object getController() {
        return getControllerManager().getOrCreate(getControllerKey());
    }

    public LorvaViaAccount.Store getAccountStore() {
        return new LorvaViaAccount.Store((IbKeyManager) getManager());
    }

    public String getUserId() {
        return ((IbKeyManager) getManager()).getUser();
    }

    /** The start page's continue: the recovery is confirmed, its screen opens and this one closes. */
    public void onContinue() {
        onRecoveryConfirmed();
        startRecoveryActivity(false);
        finish();
    }

    /** The recovery is left: the screen closes. */
    public void onDismiss() {
        finish();
    }

    public void finish() {
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
