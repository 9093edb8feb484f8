package com.connection.connect;

/**
 * Connect settings shared by every connection: timeouts and the port rule.
 */
public class BaseConnectLogic {

    public static final int DEFAULT_PORT = 4000;

    public static final Settings settings = new Settings();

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
