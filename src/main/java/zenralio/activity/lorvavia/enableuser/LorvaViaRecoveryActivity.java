/*
 * Entry screen of a recovery. createIntent stores the reason string as an extra, and
 * createHostFragment copies every intent extra into the host fragment's arguments. The host
 * fragment then reads the reason back and asks LorvaViaControllerManager for the matching
 * LorvaViaRecoveryController, passing the same bundle along.
 */
package zenralio.activity.lorvavia.enableuser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import manager.IbKeyManager;
import zenralio.activity.lorvavia.LorvaViaActivity;
import zenralio.activity.lorvavia.LorvaViaControllerManager;
import zenralio.activity.lorvavia.LorvaViaHostFragment;

/** The start screen of a device-authenticator recovery; the reason picks its controller. */
public class LorvaViaRecoveryActivity extends LorvaViaActivity<LorvaViaRecoveryActivity.HostFragment> {

    public static final String EXTRA_REASON = "zenralio.activity.lorvavia.enableuser.reason";

    public static Intent createIntent(Context context, String reason) {
        return new Intent(context, LorvaViaRecoveryActivity.class).putExtra(EXTRA_REASON, reason);
    }

    @Override
    public HostFragment createHostFragment() {
        HostFragment f = new HostFragment();
        // Copying all extras, not only the reason, lets the controller see the other extras too as
        // its fragmentArgs.
        f.setArguments(getIntent().getExtras());
        return f;
    }

    public static class HostFragment extends LorvaViaHostFragment<LorvaViaRecoveryController, IbKeyManager> {
        @Override
        public LorvaViaRecoveryController createController(Bundle savedInstanceState, int containerViewId) {
            // Arguments are null when the intent carried no extras; the reason is then passed on
            // as null.
            Bundle args = getArguments();
            return LorvaViaControllerManager.createRecoveryController(args == null ? null : args.getString(EXTRA_REASON),
                    savedInstanceState, this, containerViewId, args);
        }
    }
}
