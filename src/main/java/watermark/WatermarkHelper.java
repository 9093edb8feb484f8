package watermark;

import android.view.View;

/**
 * Keeps the account (allocation) watermark of a screen's view until destroyed.
 */
public class WatermarkHelper {
    private View m_view;
    private final Object m_data;
    private account.Account m_account;

    public WatermarkHelper(View view, Object data) {
        m_view = view;
        m_data = data;
    }

    public View view() {
        return m_view;
    }

    public Object data() {
        return m_data;
    }

    /** The account (or allocation) whose watermark is shown. */
    public void setAccount(account.Account account) {
        m_account = account;
    }

    public account.Account account() {
        return m_account;
    }

    public void destroy() {
        m_view = null;
    }
}
