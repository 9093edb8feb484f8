package com.connection.connect;

/**
 * A response kept as the bytes read from the socket.
 */
public class RawResponse implements ConnectResponse {

    public final byte[] data;

    public RawResponse(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return new String(data, WireFormat.CHARSET);
    }
}
