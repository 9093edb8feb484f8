/*
 * Screen for changing the authenticator PIN, built on the shared form host. The host fragment
 * supplies a title and three field hints (current PIN, new PIN, repeated PIN). submit hands the
 * entered values, in hint order, to IbKeyManager.changePin and returns its error messages.
 */
package zenralio.activity.lorvavia.changepin;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import manager.IbKeyManager;
import zenralio.activity.lorvavia.LorvaViaActivity;
import zenralio.activity.lorvavia.LorvaViaFormHostFragment;
import zenralio.app.R;
import zenralio.lorvavia.LorvaViaErrorMessages;

/**
 * Changes the PIN of the user enabled on this device's authenticator.
 */
public class LorvaViaChangePinActivity extends LorvaViaActivity<LorvaViaChangePinActivity.HostFragment> {

    public static void startLorvaViaChangePinActivity(Fragment from) {
        // requireContext throws IllegalStateException when the fragment is not attached, so call
        // this only from an attached fragment.
        from.startActivity(new Intent(from.requireContext(), LorvaViaChangePinActivity.class));
    }

    @Override
    public HostFragment createHostFragment() {
        return new HostFragment();
    }

    public static class HostFragment extends LorvaViaFormHostFragment {
        @Override
        public int titleResId() {
            return R.string.lorvavia_change_pin;
        }

        @Override
        public int[] fieldHints() {
            return new int[] {R.string.lorvavia_current_pin_hint, R.string.lorvavia_new_pin_hint, R.string.lorvavia_repeat_pin_hint};
        }

        @Override
        public int firstPinField() {
            // Index into fieldHints, pointing at the current-PIN field.
            return 0;
        }

        @Override
        public LorvaViaErrorMessages submit(IbKeyManager manager, String[] values) {
            // values follows the order of fieldHints: 0 is the current PIN, 1 the new one and 2
            // the repeated one.
            return manager.changePin(values[0], values[1], values[2]);
        }
    }
}
