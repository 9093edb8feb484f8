package com.connection.connect;

/**
 * One message read from a Connection.
 */
public interface ConnectResponse {

    byte[] getData();
}
