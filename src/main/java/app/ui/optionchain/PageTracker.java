package app.ui.optionchain;

import utils.Logger;

/**
 * Counts the pages of the option chain that the user opens (expiries, legs reopened from the
 * panel).
 */
public class PageTracker {
    private int m_count;

    public void track() {
        m_count++;
        Logger.debug("option chain page opened: " + m_count);
    }

    public int count() {
        return m_count;
    }
}
