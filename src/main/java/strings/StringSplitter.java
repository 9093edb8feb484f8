/*
 * Walks a text piece by piece through the Iterator protocol, always holding the next non-empty
 * piece in m_next and the read position in m_pos. The constructor and each nextToken call run
 * advance, which skips empty pieces until a non-empty one is found or the text ends. countTokens
 * counts on a fresh splitter, so counting does not move this one.
 */
package strings;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits a text at every occurrence of a separator (which may be longer than one character).
 * Empty pieces between separators are skipped, as is a trailing separator.
 */
public class StringSplitter implements Iterator<String> {
    private final String m_text;
    private final String m_separator;
    private int m_pos;
    private String m_next;

    public StringSplitter(String text, String separator) {
        m_text = text == null ? "" : text;
        // A null or empty separator falls back to a line break.
        m_separator = separator == null || separator.length() == 0 ? "\n" : separator;
        advance();
    }

    private void advance() {
        m_next = null;
        while (m_pos < m_text.length()) {
            int end = m_text.indexOf(m_separator, m_pos);
            if (end < 0) {
                end = m_text.length();
            }
            String piece = m_text.substring(m_pos, end);
            // When no separator is left, end is the text length, so m_pos moves past the end and
            // the loop stops.
            m_pos = end + m_separator.length();
            if (piece.length() > 0) {
                m_next = piece;
                return;
            }
        }
    }

    public boolean hasMoreTokens() { return m_next != null; }

    public String nextToken() {
        if (m_next == null) {
            throw new NoSuchElementException();
        }
        String result = m_next;
        advance();
        return result;
    }

    @Override public boolean hasNext() { return hasMoreTokens(); }
    @Override public String next() { return nextToken(); }

    public int countTokens() {
        // Rebuilds the unread text from the pending piece, one separator and the rest; e.g.
        // "a,b,c" after one nextToken has m_next "b" and m_pos 4, giving "b,c" and a count of 2.
        // Math.min is needed because a trailing separator leaves m_pos past the text length.
        StringSplitter copy = new StringSplitter(m_next == null ? "" : m_next + m_separator + m_text.substring(Math.min(m_pos, m_text.length())), m_separator);
        int n = 0;
        while (copy.hasMoreTokens()) {
            copy.nextToken();
            n++;
        }
        return n;
    }
}
