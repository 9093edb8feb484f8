package zenralio.activity.lorvavia;

/**
 * An authenticator alert page shown on its own (outside the authenticator flow): the alert's
 * image, title, text and buttons, with the buttons going to the button listener.
 */
public class LorvaViaSimpleAlertFragment extends LorvaViaAlertFragment {
    public LorvaViaSimpleAlertFragment() {
        super();
    }
}
