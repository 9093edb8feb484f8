package orders;

/**
 * How the order ticket must present a contract's orders: the compliance id that the order then
 * carries and the prompt the user confirms first. The rules send it as "complianceId;prompt".
 */
public class DisplayRule {
    private final String m_complianceId;
    private final String m_promptText;

    public DisplayRule(String complianceId, String promptText) {
        m_complianceId = complianceId;
        m_promptText = promptText;
    }

    public static DisplayRule parse(String text) {
        if (text == null) {
            return null;
        }
        int sep = text.indexOf(';');
        return sep < 0 ? new DisplayRule(text, null) : new DisplayRule(text.substring(0, sep), text.substring(sep + 1));
    }

    public String complianceId() { return m_complianceId; }
    public String promptText() { return m_promptText; }

    @Override
    public String toString() {
        return "DisplayRule[" + m_complianceId + ", " + m_promptText + "]";
    }
}
