package zenralio.shared.persistent;

/**
 * The introductions the order ticket offers for its newer features: each shows a "new" badge
 * until the user hides it and an intro until the user closes it.
 */
public enum OrderEntryIntro {
    OCA;

    private volatile boolean m_closed;
    private volatile boolean m_badgeHidden;

    public boolean badgeCanBeShown() {
        return !m_badgeHidden;
    }

    public void hideNewBadge() {
        m_badgeHidden = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    public void close() {
        m_closed = true;
    }
}
