/*
 * Holds the address and purpose of one server connection. These are fixed at construction, and
 * redirectTarget is the only field that can change later; isRedirect reflects it.
 */
package com.connection.connect;

/**
 * Address and kind of one connection to the trading server.
 */
public class ConnectionParams {

    public final String host;
    public final int port;
    public final boolean ssl;
    public final ConnectionType type;
    /** Host that the server redirected this connection to, or null. */
    public String redirectTarget;

    public ConnectionParams(String host, int port, boolean ssl, ConnectionType type) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
        this.type = type;
    }

    public boolean isRedirect() {
        return redirectTarget != null;
    }

    public String getRedirectTarget() {
        return redirectTarget;
    }

    public String getHost() {
        return host;
    }

    /**
     * The port may be 0 or negative here; BaseConnectLogic.getPort replaces that with
     * DEFAULT_PORT.
     */
    public int getPort() {
        return port;
    }

    public boolean isSsl() {
        return ssl;
    }

    public ConnectionType getType() {
        return type;
    }

    /**
     * redirectTarget is not carried over, so the copy's isRedirect is false.
     */
    public ConnectionParams withType(ConnectionType newType) {
        return new ConnectionParams(host, port, ssl, newType);
    }

    @Override
    public String toString() {
        return "ConnectionParams[" + host + ":" + port + (ssl ? ", ssl" : "") + ", " + type + "]";
    }
}
