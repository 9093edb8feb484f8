package app.sso;

import app.remote.CqeResponse;

import utils.StringCallback;

import zenralio.shared.app.BaseTwsPlatform;

/**
 * Waits for the explanation of a dialog (a service answer requested while the dialog is shown):
 * keeps the answer's text or the failure, and tells the dialog on the UI thread.
 */
public class DialogTimer implements StringCallback<CqeResponse> {
    private final Runnable m_onChange;
    private volatile String m_result;
    private volatile boolean m_failed;

    public DialogTimer(Runnable onChange) {
        m_onChange = onChange;
    }

    @Override
    public void onSuccess(CqeResponse response) {
        m_result = response == null ? null : response.getMessage();
        m_failed = m_result == null;
        changed();
    }

    @Override
    public void onResult(String error) {
        m_failed = true;
        changed();
    }

    /** The explanation text; null while it is awaited or when it failed. */
    public String result() {
        return m_result;
    }

    public boolean isFailed() {
        return m_failed;
    }

    private void changed() {
        if (m_onChange != null) {
            BaseTwsPlatform.runOnUiThread(m_onChange);
        }
    }
}
