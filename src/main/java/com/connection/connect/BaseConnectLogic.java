package com.connection.connect;

/**
 * Connect settings shared by every connection: timeouts and the port rule.
 */
public class BaseConnectLogic {

    public static final int DEFAULT_PORT = 4000;

    public static final Settings settings = new Settings();

    public static final String HOST_PROPERTY = "tws.server.host";
    public static final String PORT_PROPERTY = "tws.server.port";
    public static final String SSL_PROPERTY = "tws.server.ssl";
    public static final String DEFAULT_HOST = "127.0.0.1";

    /**
     * The trading server, from the settings: system properties tws.server.host (default
     * 127.0.0.1), tws.server.port (default DEFAULT_PORT) and tws.server.ssl (default false).
     */
    public static ConnectionParams serverParams(ConnectionType type) {
        String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
        int port;
        try {
            port = Integer.parseInt(System.getProperty(PORT_PROPERTY, String.valueOf(DEFAULT_PORT)));
        } catch (NumberFormatException e) {
            port = DEFAULT_PORT;
        }
        boolean ssl = Boolean.parseBoolean(System.getProperty(SSL_PROPERTY, "false"));
        return new ConnectionParams(host, port, ssl, type);
    }

    public static Settings getSettings() {
        return settings;
    }

    /** The port given in the params, or the default port when none is set. */
    public static int getPort(ConnectionParams params) {
        return params.getPort() > 0 ? params.getPort() : DEFAULT_PORT;
    }

    public static class Settings {
        public long connectTimeout = 15000;
        public int readTimeout = 30000;

        public long getConnectTimeout() {
            return connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }
    }
}
