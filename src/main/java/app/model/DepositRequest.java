package app.model;

/**
 * One text field of a request (header, body or query): it starts unset; get() gives "" while unset.
 */
public class DepositRequest {

    private volatile String m_value;

    public void set(String value) {
        m_value = value;
    }

    public String get() {
        String v = m_value;
        return v != null ? v : "";
    }

    /** True once a non-empty text is set. */
    public boolean hasValue() {
        String v = m_value;
        return v != null && !v.isEmpty();
    }

    @Override
    public String toString() {
        return get();
    }
}
