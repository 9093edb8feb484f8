package zenralio.shared.persistent;

/**
 * Where the account portal is: its host, from the setting tws.portal.host (a local address by
 * default).
 */
public final class PortalSettings {

    public static final String HOST_PROPERTY = "tws.portal.host";

    private PortalSettings() {
    }

    public static String portalHost() {
        return System.getProperty(HOST_PROPERTY, "127.0.0.1");
    }
}
