package zenralio.activity.alrafen;

import zenralio.activity.base.BaseActivity;

/**
 * Base of the price-ladder order screens. While an order is being sent the screen holds its
 * transmit lock, so that a second transmit is ignored; the order logic releases it when the order
 * was confirmed or the confirmation was cancelled.
 */
public abstract class BaseAlraFenActivity extends BaseActivity {

    private volatile boolean m_transmitLocked;

    /** Takes the transmit lock; false when it is already held (an order is being sent). */
    public boolean lockTransmit() {
        if (m_transmitLocked) {
            return false;
        }
        m_transmitLocked = true;
        return true;
    }

    public void clearTransmitLock() {
        m_transmitLocked = false;
    }
}
