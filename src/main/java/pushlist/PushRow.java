package pushlist;

import java.io.Serializable;

import rows.EditableRow;

/**
 * One push message of the push list: its title shows always, its text while the row is expanded.
 * A separator row only divides the list (e.g. by day) and carries no message.
 */
public class PushRow extends EditableRow {

    private final Serializable m_key;
    private final String m_title;
    private final String m_text;
    private final long m_time;
    private final boolean m_separator;
    private boolean m_read;

    public PushRow(Serializable key, String title, String text, long time) {
        this(key, title, text, time, false);
    }

    private PushRow(Serializable key, String title, String text, long time, boolean separator) {
        m_key = key;
        m_title = title;
        m_text = text;
        m_time = time;
        m_separator = separator;
    }

    public static PushRow separator(String title) {
        return new PushRow(title, title, null, 0, true);
    }

    public Serializable getKey() {
        return m_key;
    }

    public String getTitle() {
        return m_title;
    }

    public String getText() {
        return m_text;
    }

    public long getTime() {
        return m_time;
    }

    public boolean isSeparator() {
        return m_separator;
    }

    public boolean isRead() {
        return m_read;
    }

    public void setRead(boolean read) {
        m_read = read;
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            m_read = true;
        }
    }
}
