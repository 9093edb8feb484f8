package com.connection.connect;

import java.io.IOException;

/**
 * One socket connection to the trading server, carrying length-prefixed messages.
 */
public interface Connection {

    ConnectionParams getParams();

    void connect() throws IOException;

    void send(ConnectMessage message) throws IOException;

    void close();

    boolean isConnected();

    /**
     * Ends a connection attempt without a retry, for example when the user has to look at a
     * certificate first.
     */
    class FinishConnectionException extends IOException {
        public FinishConnectionException(Throwable cause) {
            super(cause);
        }
    }
}
