package app.alert.mta;

import alerts.AlertInfo;

/**
 * Shows the alert of an MTA screen on its host and keeps the last alert stored, so that it can be
 * shown again after a pause or a restore.
 */
public class AlertPresenter {

    private final AlertHost m_host;
    private AlertInfo m_stored;
    private boolean m_storedPersistently;
    private boolean m_paused;

    public AlertPresenter(AlertHost host) {
        m_host = host;
    }

    /** The presenter works while its host has an activity. */
    public boolean isEnabled() {
        return m_host.getActivity() != null;
    }

    public void show(AlertInfo alertInfo, boolean oca2Option) {
        m_paused = false;
        if (alertInfo != null) {
            m_stored = alertInfo;
            m_host.updateFromAlertInfo(alertInfo);
        }
    }

    public void refresh() {
        show(m_host.subscription().getAlertInfo(), false);
    }

    public void store(AlertInfo alertInfo, boolean persistent) {
        m_stored = alertInfo;
        m_storedPersistently = persistent;
    }

    public AlertInfo stored() {
        return m_stored;
    }

    public boolean isStoredPersistently() {
        return m_storedPersistently;
    }

    public void reset() {
        m_stored = null;
        m_storedPersistently = false;
    }

    public void pause() {
        m_paused = true;
    }

    public boolean isPaused() {
        return m_paused;
    }

    public void restoreFrom(MtaAlertSubscription subscription) {
        AlertInfo ai = subscription.getAlertInfo();
        if (ai == null) {
            ai = m_stored;
        }
        show(ai, false);
    }

    public void saveTo(MtaAlertSubscription subscription) {
        if (m_stored == null) {
            m_stored = subscription.getAlertInfo();
        }
    }
}
