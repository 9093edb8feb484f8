package zenralio.shared.fyi;

/**
 * The tabs of the notifications screen: FYI messages, bulletins and push notifications. The code
 * name travels in intents and arguments ("zenralio.fyi.notification_mode").
 */
public enum NotificationMode {
    FYI("fyi"),
    BULLETIN("bulletin"),
    TWS_PUSH("tws_push");

    private final String m_codeName;

    NotificationMode(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /** The mode with this code name, or null for null or an unknown name. */
    public static NotificationMode getByCodeName(String codeName) {
        for (NotificationMode m : values()) {
            if (m.m_codeName.equals(codeName)) {
                return m;
            }
        }
        return null;
    }
}
