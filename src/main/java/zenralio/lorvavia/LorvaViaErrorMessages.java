/*
 * Ties each authenticator error to a string resource id; getText() resolves that id through
 * AndroidResources when asked.
 */
package zenralio.lorvavia;

import app.resources.AndroidResources;
import zenralio.app.R;

/**
 * The errors the device authenticator shows, each with its text.
 */
public enum LorvaViaErrorMessages {
    INVALID_PIN(R.string.lorvavia_error_invalid_pin),
    PIN_MISMATCH(R.string.lorvavia_error_pin_mismatch),
    INVALID_CHALLENGE(R.string.lorvavia_error_invalid_challenge),
    USER_NOT_ENABLED(R.string.lorvavia_error_user_not_enabled),
    ACTIVATION_MISSING(R.string.lorvavia_error_activation),
    NETWORK_ERROR(R.string.lorvavia_error_network),
    SEAMLESS_FAILED(R.string.lorvavia_error_seamless);

    public final int textResId;

    LorvaViaErrorMessages(int textResId) {
        this.textResId = textResId;
    }

    /**
     * Looks the string up on every call; the constant holds only the id.
     */
    public String getText() {
        return AndroidResources.getString(textResId);
    }
}
