package control;

/** Which kind of client this app runs as; it decides which server features the UI offers. */
public enum AppType {
    ATWS(true, true),
    LITE(false, false);

    private static volatile AppType s_current = ATWS;

    private final boolean m_bulletins;
    private final boolean m_pendingTasksPopup;

    AppType(boolean bulletins, boolean pendingTasksPopup) {
        m_bulletins = bulletins;
        m_pendingTasksPopup = pendingTasksPopup;
    }

    public static AppType currentApp() { return s_current; }
    public static void setCurrentApp(AppType type) { s_current = type == null ? ATWS : type; }

    /** The name the app has at an external service (for example "atws-telemetry"). */
    public String nameForExternalService(AppServiceType service) {
        return name().toLowerCase(java.util.Locale.US) + (service == null ? "" : "-" + service.name().toLowerCase(java.util.Locale.US));
    }

    public boolean bulletinsAllowed() { return m_bulletins; }
    public boolean pendingTasksPopupAllowed() { return m_pendingTasksPopup; }
}
