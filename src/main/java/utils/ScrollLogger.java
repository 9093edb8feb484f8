/*
 * Each logging call checks for a parent at call time, so a chain of these loggers stacks their
 * prefixes, outer tag last in front. The query methods follow the same rule: they answer from the
 * parent when there is one, else from the static facade's settings.
 */
package utils;

/**
 * Logger that puts its tag in front of every line and hands it to the parent logger, or to the
 * static {@link Logger} facade when there is no parent.
 */
public class ScrollLogger implements logging.Logger {
    private final logging.Logger m_parent;
    private final String m_prefix;

    public ScrollLogger(logging.Logger parent, String tag) {
        m_parent = parent;
        // Built once; for example tag "Scroll" turns "opened" into "Scroll opened". A null tag
        // yields the prefix "null ".
        m_prefix = tag + " ";
    }

    public ScrollLogger(String tag) {
        this(null, tag);
    }

    @Override
    public void debug(String text) {
        if (m_parent != null) m_parent.debug(m_prefix + text); else Logger.debug(m_prefix + text);
    }

    @Override
    public void log(String text) {
        if (m_parent != null) m_parent.log(m_prefix + text); else Logger.log(m_prefix + text);
    }

    @Override
    public void log(String text, boolean important) {
        if (m_parent != null) m_parent.log(m_prefix + text, important); else Logger.log(m_prefix + text, important);
    }

    @Override
    public void err(String text) {
        if (m_parent != null) m_parent.err(m_prefix + text); else Logger.error(m_prefix + text);
    }

    @Override
    public void err(String message, Throwable e) {
        if (m_parent != null) m_parent.err(m_prefix + message, e); else Logger.error(m_prefix + message, e);
    }

    @Override
    public void err(Exception e) {
        // A null message becomes the text "null". Routing through the two-argument err adds the
        // prefix exactly once.
        err(String.valueOf(e.getMessage()), e);
    }

    @Override
    public void warning(String text) {
        if (m_parent != null) m_parent.warning(m_prefix + text); else Logger.warning(m_prefix + text);
    }

    @Override
    public boolean logAll() {
        return m_parent != null ? m_parent.logAll() : Logger.isDebugEnabled();
    }

    @Override
    public boolean extLogEnabled() {
        return m_parent != null ? m_parent.extLogEnabled() : Logger.isExtLogEnabled();
    }

    @Override
    public String getErrorDetails(Throwable e) {
        // Without a parent the details are only the throwable's toString, or "null" for a null
        // throwable.
        return m_parent != null ? m_parent.getErrorDetails(e) : String.valueOf(e);
    }
}
