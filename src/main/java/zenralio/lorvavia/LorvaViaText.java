package zenralio.lorvavia;

import values.Amount;
import zenralio.app.R;

/**
 * The verdicts the device authenticator gives on what the user typed.
 */
public final class LorvaViaText {

    private LorvaViaText() {
    }

    /** Nothing is wrong. */
    public static final Amount NULL_TEXT = new Amount(0);

    /** The typed challenge does not have the challenge's form. */
    public static final Amount INVALID_CHALLENGE = new Amount(R.string.lorvavia_invalid_challenge);
}
