package ibkeystate;

/**
 * Where a new-password request stands: asked, answered with the new password, or refused.
 */
public class NewPasswordState {

    public enum Step {
        REQUESTED,
        DONE,
        FAILED
    }

    public volatile Step step = Step.REQUESTED;
    public volatile String password;
    public volatile String error;

    public void done(String newPassword) {
        password = newPassword;
        step = Step.DONE;
    }

    public void failed(String reason) {
        error = reason;
        step = Step.FAILED;
    }
}
