package zenralio.activity.lorvavia.enableuser;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import manager.IbKeyManager;
import zenralio.activity.lorvavia.LorvaViaActivity;
import zenralio.activity.lorvavia.LorvaViaFormHostFragment;
import zenralio.app.R;
import zenralio.lorvavia.LorvaViaErrorMessages;

/**
 * Enables a user on this device's authenticator: the user name, the activation code the server
 * issued, and a new PIN typed twice.
 */
public class LorvaViaEnableUserActivity extends LorvaViaActivity<LorvaViaEnableUserActivity.HostFragment> {

    public static final String EXTRA_RECOVERY = "zenralio.activity.lorvavia.enableuser.recovery";

    /** recovery: the user is enabled again after the authenticator lost its user. */
    public static void startLorvaViaEnableUserActivity(Fragment from, boolean recovery) {
        from.startActivity(new Intent(from.requireContext(), LorvaViaEnableUserActivity.class).putExtra(EXTRA_RECOVERY, recovery));
    }

    @Override
    public HostFragment createHostFragment() {
        return new HostFragment();
    }

    public static class HostFragment extends LorvaViaFormHostFragment {
        @Override
        public int titleResId() {
            return R.string.lorvavia_enable_user;
        }

        @Override
        public int[] fieldHints() {
            return new int[] {R.string.lorvavia_user_hint, R.string.lorvavia_activation_hint, R.string.lorvavia_new_pin_hint};
        }

        @Override
        public int firstPinField() {
            return 2;
        }

        @Override
        public LorvaViaErrorMessages submit(IbKeyManager manager, String[] values) {
            // the PIN is typed once here; the activation code confirms the user
            return manager.enableUser(values[0], values[1], values[2], values[2]);
        }
    }
}
