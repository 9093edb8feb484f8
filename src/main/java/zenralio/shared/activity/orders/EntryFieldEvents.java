package zenralio.shared.activity.orders;

/**
 * How the user touched one entry of the order form (typed on the keyboard, picked from the drop-down or turned
 * the spinner): the ticket tells these to the order entry telemetry.
 */
public class EntryFieldEvents {

    /** Told of each kind of touch. */
    public interface Callbacks {
        void onKeyboardTouched();

        void onDropdownTouched();

        void onSpinnerTouched();
    }

    private Callbacks m_callbacks;

    public void setCallbacks(Callbacks callbacks) {
        m_callbacks = callbacks;
    }

    public void keyboardTouched() {
        if (m_callbacks != null) {
            m_callbacks.onKeyboardTouched();
        }
    }

    public void dropdownTouched() {
        if (m_callbacks != null) {
            m_callbacks.onDropdownTouched();
        }
    }

    public void spinnerTouched() {
        if (m_callbacks != null) {
            m_callbacks.onSpinnerTouched();
        }
    }
}
