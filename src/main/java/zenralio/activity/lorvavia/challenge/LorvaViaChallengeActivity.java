package zenralio.activity.lorvavia.challenge;

import android.content.Context;
import android.content.Intent;

import zenralio.activity.lorvavia.LorvaViaActivity;

/**
 * The challenge screen of the device authenticator: answers the login's second-factor challenge
 * (or a challenge the user types) with the passcode computed after the PIN.
 */
public class LorvaViaChallengeActivity extends LorvaViaActivity<LorvaViaChallengeHostFragment> {

    /** The screen for a login's second-factor challenge and the server's verifier of it. */
    public static Intent createIntent(Context context, String challenge, String verifier, boolean readOnlyAllowed, boolean multipleSecondFactors) {
        return new Intent(context, LorvaViaChallengeActivity.class)
                .putExtra("zenralio.auth.challenge", challenge)
                .putExtra("zenralio.auth.verifier", verifier)
                .putExtra("zenralio.form.login.ro", readOnlyAllowed)
                .putExtra("zenralio.auth.multiplesecondfactor", multipleSecondFactors);
    }

    @Override
    public LorvaViaChallengeHostFragment createHostFragment() {
        LorvaViaChallengeHostFragment fragment = new LorvaViaChallengeHostFragment();
        fragment.setArguments(LorvaViaChallengeHostFragment.createBundle(getIntent()));
        return fragment;
    }
}
