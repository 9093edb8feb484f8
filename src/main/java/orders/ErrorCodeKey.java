package orders;

/** A key with a numeric code and an optional text: the base of the preset keys of OrderPreset. */
public class ErrorCodeKey {
    private final Integer m_code;
    private final String m_text;

    public ErrorCodeKey(Integer code, String text) {
        m_code = code;
        m_text = text;
    }

    public Integer getCode() { return m_code; }
    public String getText() { return m_text; }

    @Override
    public String toString() {
        return m_text != null ? m_code + ":" + m_text : String.valueOf(m_code);
    }
}
