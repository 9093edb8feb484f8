package portfolio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The portfolio fields (flags) a portfolio request asks for, in order, each once. */
public class PartFlags {
    private final List<String> m_flags = new ArrayList<>();

    public PartFlags add(String flag) {
        if (flag != null && flag.length() > 0 && !m_flags.contains(flag)) {
            m_flags.add(flag);
        }
        return this;
    }

    public boolean contains(String flag) { return m_flags.contains(flag); }
    public List<String> values() { return Collections.unmodifiableList(m_flags); }
    public boolean isEmpty() { return m_flags.isEmpty(); }

    /** The flags as the request writes them: comma separated. */
    public String encode() { return String.join(",", m_flags); }

    /** Same as encode(). */
    public String build() { return encode(); }

    @Override
    public String toString() {
        return encode();
    }
}
