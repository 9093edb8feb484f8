package com.connection.connect;

/**
 * A message that can be written to a Connection: a type followed by tag=value fields.
 */
public interface ConnectMessage {

    /** Encodes one field value before it is written. */
    String encodeValue(String value);

    /** Fixed messages are sent before any other queued message. */
    boolean isFixed();

    /** Mutable messages may be resent with changed fields on a reconnect. */
    boolean isMutable();

    /** The wire form of the message body (type and fields). */
    default String encode() {
        return String.valueOf(this);
    }
}
