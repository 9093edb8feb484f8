package app.contracts2;

/** A selector's search session: the source tag the search came with and the text the user typed. */
public class SessionContext {

    private final String m_prefix;
    private final String m_symbolText;

    public SessionContext(String prefix, String symbolText) {
        m_prefix = prefix;
        m_symbolText = symbolText;
    }

    public String getPrefix() { return m_prefix; }
    public String getSymbolText() { return m_symbolText; }
}
