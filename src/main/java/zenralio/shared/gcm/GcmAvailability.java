package zenralio.shared.gcm;

/**
 * Whether this device can receive push messages; when it cannot, the reason to show the user.
 */
public final class GcmAvailability {
    public static final GcmAvailability AVAILABLE = new GcmAvailability(true, null);

    private final boolean m_available;
    private final String m_reason;

    public GcmAvailability(boolean available, String reason) {
        m_available = available;
        m_reason = reason;
    }

    public static GcmAvailability unavailable(String reason) {
        return new GcmAvailability(false, reason);
    }

    public boolean available() {
        return m_available;
    }

    /** Why push is unavailable (null when available). */
    public String reason() {
        return m_reason;
    }

    @Override
    public String toString() {
        return m_available ? "available" : "unavailable: " + m_reason;
    }
}
