package tables;

import java.util.Objects;

/**
 * The filter of an orders or trades list: the text the user searches the list for. Two filters
 * with the same text are equal, so a list is not filtered again for an unchanged filter.
 */
public class ListFilter {
    private final String m_text;

    public ListFilter(String text) {
        m_text = text;
    }

    public String text() {
        return m_text;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ListFilter) && Objects.equals(m_text, ((ListFilter) o).m_text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_text);
    }

    @Override
    public String toString() {
        return "ListFilter[" + m_text + "]";
    }
}
